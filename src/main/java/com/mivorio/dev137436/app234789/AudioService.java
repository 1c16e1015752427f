package com.mivorio.dev137436.app234789;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 *  Class AudioService
 *
 *  Plays the tracks of a playlist with a MediaPlayer, one player per track. The screens bind it,
 *  send it the play, pause, stop, previous and next actions and follow its broadcasts. The
 *  playback position of a track that is not a live stream is kept in its audio cache entry.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public enum PlaybackState { Preparing, Playing, Paused, Stopped }

	private static final String ACTION = "com.mivorio.dev137436.app234789.audio.action.";
	private static final String BROADCAST = "com.mivorio.dev137436.app234789.broadcast.";
	private static final String EXTRA = "com.mivorio.dev137436.app234789.extra.";

	public int playerType;

	private Playlist playlist;
	private PlaybackState state = PlaybackState.Stopped;
	private boolean autoStart;
	// The track the service is on; it stays after a stop so the screens can find its row.
	private AudioItem currentItem;
	private MediaPlayer player;
	private boolean prepared;
	private AudioCacheService cacheService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			Object service = (binder instanceof ServiceBinder) ? ((ServiceBinder<?>) binder).serviceRef.get() : null;
			cacheService = (service instanceof AudioCacheService) ? (AudioCacheService) service : null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheService = null;
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		release();
		unbindService(cacheConnection);
		cacheService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = (intent != null) ? intent.getAction() : null;
		if (getPlayAction().equals(action))
		{
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			if (playlist != null && playlist.size() > 0)
			{
				int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
				// A playlist with no current track starts from its first.
				if (!playlist.isValidIndex(index))
				{
					index = 0;
				}
				if (state != PlaybackState.Stopped && playlist.getItem(index).isSameTrack(currentItem))
				{
					playlist.setCurrentIndex(index);
					if (state == PlaybackState.Paused)
					{
						resume();
					}
				}
				else
				{
					play(index);
				}
			}
		}
		else if (getPauseAction().equals(action))
		{
			pause();
		}
		else if (getStopAction().equals(action))
		{
			release();
		}
		else if (getNextAction().equals(action) || getPrevAction().equals(action))
		{
			boolean moved = (playlist != null) && (getNextAction().equals(action)
					? playlist.moveToNext(Playlist.MoveReason.MANUAL) : playlist.moveToPrevious());
			// A stopped service only moves to the track; otherwise it plays it.
			if (moved && state == PlaybackState.Stopped)
			{
				currentItem = playlist.getCurrent();
				sendBroadcast(newBroadcast("TRACK_CHANGED"));
			}
			else if (moved)
			{
				play(playlist.getCurrentIndex());
			}
		}
		// The START action only starts the service.
		return START_NOT_STICKY;
	}

	public String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION + "STOP";
	}

	public String getPrevAction()
	{
		return ACTION + "PREVIOUS";
	}

	public String getNextAction()
	{
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * Hands the service a playlist. With auto start on, a stopped service plays its current track.
	 */
	public void setPlaylist(Playlist playlist)
	{
		if (this.playlist != null && this.playlist != playlist)
		{
			this.playlist.playerState = PlaybackState.Stopped;
		}
		this.playlist = playlist;
		if (playlist != null)
		{
			playlist.playerState = state;
			if (autoStart && state == PlaybackState.Stopped && playlist.getCurrent() != null)
			{
				play(playlist.getCurrentIndex());
			}
		}
	}

	public void setAutoStart(boolean autoStart)
	{
		this.autoStart = autoStart;
	}

	public PlaybackState getPlaybackState()
	{
		return state;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public String getCurrentTitle()
	{
		return (currentItem != null && currentItem.title != null) ? currentItem.title : "";
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode)
	{
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}
	}

	/** The playback position in ms, -1 while no track is prepared. */
	public int getPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	public boolean isActive()
	{
		return state != PlaybackState.Stopped;
	}

	// Every track but an asset is played from its network address.
	public boolean isStreaming()
	{
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * Stops playback: the position is saved to the track's cache entry and the player released.
	 */
	public void release()
	{
		if (state != PlaybackState.Stopped)
		{
			savePosition();
			releasePlayer();
			setState(PlaybackState.Stopped);
		}
	}

	private void play(int index)
	{
		savePosition();
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		sendBroadcast(newBroadcast("TRACK_CHANGED"));
		sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getCurrentTitle()));
		setState(PlaybackState.Preparing);
		try
		{
			if (currentItem.isAsset())
			{
				AssetFileDescriptor fd = getAssets().openFd(currentItem.assetPath(playlist.folder));
				try
				{
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
				finally
				{
					fd.close();
				}
			}
			else
			{
				player.setDataSource(currentItem.url);
			}
			player.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			fail();
		}
	}

	private void pause()
	{
		if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
		{
			if (prepared)
			{
				player.pause();
				savePosition();
			}
			setState(PlaybackState.Paused);
		}
	}

	// A track paused before it was prepared goes back to preparing; onPrepared then starts it.
	private void resume()
	{
		if (prepared)
		{
			player.start();
			setState(PlaybackState.Playing);
		}
		else
		{
			setState(PlaybackState.Preparing);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (mp != player)
		{
			return;
		}
		prepared = true;
		if (cacheService != null && !currentItem.kind.isLiveStream())
		{
			int position = cacheService.getItem(currentItem.url).position;
			if (position > 0)
			{
				mp.seekTo(position);
				sendBroadcast(newBroadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
			}
		}
		if (state == PlaybackState.Preparing)
		{
			mp.start();
			setState(PlaybackState.Playing);
		}
	}

	/**
	 * A finished track starts from the beginning next time. The playlist picks the next track by
	 * its repeat and shuffle modes; without one playback stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (mp != player)
		{
			return;
		}
		if (cacheService != null && !currentItem.kind.isLiveStream())
		{
			cacheService.resetItem(currentItem.url, 0);
		}
		releasePlayer();
		if (playlist != null && playlist.moveToNext(Playlist.MoveReason.COMPLETED))
		{
			play(playlist.getCurrentIndex());
		}
		else
		{
			setState(PlaybackState.Stopped);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (mp == player)
		{
			fail();
		}
		return true;
	}

	// Stopped goes out before the message, since the screens blank their title on Stopped.
	private void fail()
	{
		releasePlayer();
		setState(PlaybackState.Stopped);
		String name = (currentItem.title != null && currentItem.title.length() > 0) ? currentItem.title : currentItem.url;
		sendBroadcast(newBroadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, name)));
	}

	private void savePosition()
	{
		if (prepared && cacheService != null && !currentItem.kind.isLiveStream())
		{
			cacheService.resetItem(currentItem.url, player.getCurrentPosition());
		}
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		prepared = false;
	}

	private void setState(PlaybackState state)
	{
		this.state = state;
		if (playlist != null)
		{
			playlist.playerState = state;
		}
		sendBroadcast(newBroadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType).putExtra(EXTRA + "CURRENT_ITEM", currentItem));
	}

	private Intent newBroadcast(String name)
	{
		return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
	}
}
