/*
 * An Android activity that lists a radio playlist in a RecyclerView and controls playback through
 * a bound AudioService. Per-row context actions cover track info, sharing, setting a ringtone,
 * notification or alarm sound, and cache downloads. onCreate either asks
 * Radio18623_PlaylistManager to load the saved JSON playlist or builds the list straight from
 * array resources. The manager replies by broadcast, and PlaylistManagerReceiver installs the
 * result in the shared playlist field, which is also handed to the service. onStart binds the
 * service and registers the receivers; onStop undoes both, so the screen follows playback only
 * while started. Track info runs through dialog 3, a progress dialog that starts the fetch, and
 * then dialog 2, which shows the result.
 */
package com.mivorio.dev137436.app234789;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity acts as the click listener for the transport buttons and as the PlaylistAdapter's
 * row and context-menu listener, which is why refreshPlaylistList passes itself to the adapter
 * constructor more than once.
 */
public class Radio18623 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.OnTrackSelectedListener, PlaylistAdapter.OnContextMenuCreateListener {

	/**
	 * Background pass that reconciles each playlist row's cache entry with the files on disk and
	 * with the service's playback state. It returns whether anything changed, so rows are redrawn
	 * only when needed. The activity field must be set before execute, because doInBackground
	 * dereferences it without a null check.
	 */
	final class CacheStatusTask extends AsyncTask {

		/**
		 * Owning activity; its playlist, cacheService and audioService fields are read from the
		 * background thread during doInBackground.
		 */
		Radio18623 activity;

		@Override // android.os.AsyncTask
		protected final void onCancelled() {
		}

		@Override // android.os.AsyncTask
		protected final void onPostExecute(Object result) {
			// The result is the Boolean built by doInBackground, so the cast and unboxing always
			// see a non-null value.
			Boolean changed = (Boolean) result;
			// Skips the redraw if the task was cancelled, which onStop does, or if the pass
			// changed nothing.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Stays false unless at least one eviction or status write happened during the pass.
			boolean changed = false;
			// Without both a playlist and a bound cache service there is nothing to reconcile, and
			// false is returned.
			if (activity.playlist != null && activity.cacheService != null) {
				// The Wi-Fi state is read once for the whole pass, so queued downloads start only
				// when the device is on Wi-Fi at the start of the pass.
				boolean isOnWifi = ConnectivityChecker.isOnWifi();
				if (activity.audioService != null) {
					// When the service plays a different list, currentItem is AudioItem.empty(),
					// so sameTrack is false on every row. Any PLAYING or STREAMING status left in
					// this list is then reset to STOPPED below.
					boolean playingCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem currentItem = playingCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					// isCancelled is checked before each item, so cancel(true) from onStop ends
					// the loop between items rather than only at the end.
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.url;
							boolean sameTrack = item.isSameTrack(currentItem);
							if (activity.cacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								// A pinned entry whose file no longer exists at the cache path is
								// evicted. A null or empty URI counts as not cached and is evicted
								// as well.
								if (cacheItem.pinned) {
									boolean isCached = activity.cacheService != null && uri != null
											&& uri.length() > 0
											&& new File(activity.cacheService.getPath(uri)).exists();
									if (!isCached) {
										activity.cacheService.evict(uri, false);
										changed = true;
									}
								}
								CacheItem.CacheStatus cacheStatus = cacheItem.status;
								// Queued entries start downloading only on Wi-Fi, and only for
								// items that are downloadable and not live streams.
								if (isOnWifi && cacheStatus == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable() && !item.kind.isLiveStream()) {
										activity.cacheService.download(item.url, false, false);
									}
								} else if (cacheStatus == CacheItem.CacheStatus.PLAYING
										|| cacheStatus == CacheItem.CacheStatus.STREAMING) {
									// A PLAYING or STREAMING status on any row other than the
									// service's current track is stale and is set to STOPPED.
									if (!playingCurrent || !sameTrack) {
										activity.cacheService.setStatus(
												uri, CacheItem.CacheStatus.STOPPED);
										changed = true;
									}
								}
							}
							// The current track takes its status from the service: STREAMING while
							// streaming, PLAYING while playing otherwise, and PAUSED when paused.
							// Because changed is set on every such write, a list that is playing
							// reports a change on every pass, even when the status is the same.
							if (playingCurrent && sameTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setStatus(
												uri, CacheItem.CacheStatus.STREAMING);
										changed = true;
									} else {
										activity.cacheService.setStatus(
												uri, CacheItem.CacheStatus.PLAYING);
										changed = true;
									}
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setStatus(
											uri, CacheItem.CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without an audio service, only the eviction of pinned entries whose files
					// are missing runs. Play statuses and queued downloads are left as they are.
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.url;
							if (activity.cacheService
									.hasItem(uri)) {
								if (activity.cacheService
										.getItem(uri).pinned) {
									boolean isCached = activity.cacheService != null && uri != null
											&& uri.length() > 0
											&& new File(activity.cacheService.getPath(uri)).exists();
									if (!isCached) {
										activity.cacheService.evict(uri, false);
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			return changed;
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * Turns the playlist manager's broadcasts into activity state. LOADED and EXPANDED both adopt
	 * the manager's current playlist. LOADED also saves it and refreshes the playback UI, while
	 * EXPANDED hides the refresh spinner. NOT_LOADED falls back to expanding from resources, and
	 * an ERROR with status ERROR_EXPANDING only hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the field is replaced, so it compares against the old list. The
				// new list is pushed only when the service exists and either has no playlist or is
				// playing the old list. A missing service, or a service on another list, is left
				// untouched.
				boolean pushToService = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService
						.getPlaylist().isSamePlaylist(playlist)) {
					pushToService = false;
				}
				// Repeat is forced OFF. Shuffle is read through getShuffleMode while the field
				// still holds the old list, so the previous list's mode carries over to the new
				// one.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// This local variable shadows the field, which is why the field is written through
				// Radio18623.this below.
				Playlist playlist = Radio18623_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Radio18623.this.playlist = playlist;
					Radio18623.this.playlist.repeatMode = repeatMode;
					Radio18623.this.playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist may hand the list to the service itself. The
					// pushToService step below calls setPlaylist again only under its own
					// condition.
					syncServicePlaylist(Radio18623.this.playlist);
					refreshPlaylistList();
					// Writes the adopted list back to the JSON file through the manager's SAVE
					// action.
					savePlaylist();
					if (pushToService) {
						audioService.setPlaylist(Radio18623.this.playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					// If the service is paused on this list, the blinker is stopped, matching the
					// Paused branch of AudioServiceReceiver.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (blinkHelper != null) {
							blinkHelper.stop();
						}
					}
				}
			} else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist could be used, so the list is rebuilt from the array resources
				// and the spinner is shown until the expansion reports back.
				loadPlaylistFromResources();
			} else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same push rule as the LOADED branch, computed against the list held before this
				// broadcast.
				boolean pushToService = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService
						.getPlaylist().isSamePlaylist(playlist)) {
					pushToService = false;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Radio18623_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Radio18623.this.playlist = playlist;
					Radio18623.this.playlist.repeatMode = repeatMode;
					Radio18623.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Radio18623.this.playlist);
					refreshPlaylistList();
					if (pushToService) {
						audioService.setPlaylist(Radio18623.this.playlist);
						audioService.playerType = 3;
					}
				}
				// The spinner is hidden even when the manager had no playlist to offer.
				hideRefreshAction();
			} else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The extra holds a PlaylistStatus constant name. PlaylistStatus.valueOf throws
				// IllegalArgumentException for any other non-null string, and a null extra is
				// skipped.
				String errorCode = intent
						.getStringExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.STATUS");
				if (errorCode != null) {
					// Only ERROR_EXPANDING has an effect; it ends the refresh spinner that
					// loadPlaylistFromResources started.
					PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Updates the transport controls from the service's broadcasts. Every action is ignored unless
	 * the service is currently playing this activity's list, so another list's playback never
	 * changes this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingCurrentPlaylist()) {
				if ("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.STATE");
					// The state extra must be a PlaybackState constant name; Enum.valueOf throws
					// on null or on any unknown string.
					switch (AudioService.PlaybackState.valueOf(state)) {
						case Preparing:
							// Preparing shows the service's title, switches to the pause button
							// and resets the seek bar and time label to zero.
							if (audioService != null) {
								setTrackTitle(audioService.getCurrentTitle());
							}
							updatePlayPauseButtons(true);
							if (blinkHelper != null && currentTimeView != null) {
								blinkHelper.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							break;
						case Stopped:
							// The seek bar reference is cleared in onStop, so it is looked up
							// again here.
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							updatePlayPauseButtons(false);
							if (blinkHelper != null && currentTimeView != null) {
								blinkHelper.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							// The title is blanked on stop unless the no_track placeholder is
							// showing, which is left as it is.
							if (statusText != null && !statusText.equals(
									getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						case Playing:
							// Playing refreshes the whole playback UI, which also starts the
							// one-second progress ticker.
							updatePlaybackUi();
							updatePlayPauseButtons(true);
							if (blinkHelper != null && currentTimeView != null) {
								blinkHelper.start();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							updatePlayPauseButtons(false);
							if (blinkHelper != null) {
								blinkHelper.stop();
							}
							break;
						default:
							break;
					}
					// Rows are redrawn after every state change so each row's indicator follows
					// the service. recyclerView is not null-checked here and is expected to exist
					// since onCreate.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev137436.app234789.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// A missing position extra reads as 0, which shows as 0:00. Without a seek
						// bar, only the time label is updated.
						int position = intent
								.getIntExtra("com.mivorio.dev137436.app234789.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						int position = intent
								.getIntExtra("com.mivorio.dev137436.app234789.extra.SEEK_POSITION", 0);
						setCurrentTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev137436.app234789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying;
					String title = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.NOW_PLAYING_TEXT");
					// An empty or missing text shows the no_track string. A real text that arrives
					// while the service is stopped and a real title is already showing blanks the
					// title. For example, if the service is stopped, statusText is "Song A" and
					// "Song B" arrives, the title becomes "".
					if (title == null || title.length() == 0) {
						nowPlaying = getString(R.string.no_track);
					} else {
						nowPlaying = title;
						if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
								&& statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
					setTrackTitle(nowPlaying);
				} else if ("com.mivorio.dev137436.app234789.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev137436.app234789.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE");
					// A broadcast error message replaces the title; a missing message leaves the
					// title unchanged.
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}

	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app234789.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev137436.app234789.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}

	/**
	 * Shared by every instance. isParentReachable asks it about the "material" parent.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;

	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;

	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" and compared with the
	 * no_track string to decide whether a real title is showing.
	 */
	private String statusText;

	/**
	 * View references are looked up lazily. trackTitleView and seekBar are cleared in onStop and
	 * in playTrack, and found again on next use.
	 */
	private TextView trackTitleView;

	private TextView currentTimeView;

	private SeekBar seekBar;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * -1 means the app name resource is not resolved yet; onCreate fills it through AppNameHelper.
	 */
	int appNameResId = -1;

	/**
	 * Display rotation captured in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * These four flags gate both the context-menu entries and the matching handlers in
	 * onContextItemSelected. Each starts out false.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = false;

	/**
	 * Controls whether the share action appears in the options menu; when false,
	 * onCreateOptionsMenu removes it.
	 */
	private boolean shareVisible = false;

	/**
	 * Runs the blink runnable built in the constructor, which toggles the time label between
	 * visible and invisible.
	 */
	private BlinkScheduler blinkHelper;

	/**
	 * Blink phase: each run applies this value and then flips it.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created in the constructor, so it posts to the thread that constructed the activity.
	 * Metadata callbacks post their dialog work through it.
	 */
	private final Handler handler;

	/**
	 * Scroll offset of the track-info dialog, restored after the dialog lays out and saved in the
	 * bundle.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings are the content of dialog 2. They are written by showTrackInfo or a
	 * metadata callback, read in onPrepareDialog, and saved in the bundle so the dialog survives
	 * recreation.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * True while dialog 2 is meant to be visible; its OK button and cancel listener clear it.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	/**
	 * Item whose info dialog 3 is currently fetching. It is saved as "GettingTrackInfo", and a
	 * non-null value on restore makes onCreate load the playlist with a zero age limit.
	 */
	AudioItem trackInfoPendingItem;

	/**
	 * The running metadata fetch. It is cancelled by onDestroy and by cancelling dialog 3, and
	 * cleared when a result arrives.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Null until the options menu is built, and also when refreshNeeded is false.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set when the spinner was requested before the menu existed; onCreateOptionsMenu replays the
	 * request.
	 */
	private boolean progressPending;

	/**
	 * Live-stream URL whose status fetch returned null. isNewStatusUrl uses it to skip fetching
	 * that URL again. It is written from the fetch callback and saved in the bundle.
	 */
	volatile String lastBadStatusUrl;

	/**
	 * The activity's list. onServiceConnected replaces it with the service's own instance when
	 * both describe the same playlist.
	 */
	private Playlist playlist;

	private AudioCacheService cacheService;

	private boolean cacheBound;

	/**
	 * Result of Playlist.canExpand on the track types and files. It decides between the manager's
	 * load path and the direct build in onCreate, and whether onStop and onRestart involve the
	 * manager.
	 */
	private boolean playlistExpandable;

	/**
	 * Whether the refresh item stays in the options menu.
	 */
	private boolean refreshNeeded;

	/**
	 * serviceBinding becomes true when bindService is called and serviceBound when the connection
	 * arrives. onStop unbinds if either is set, and onStart binds only when neither is.
	 */
	private boolean serviceBound = false;

	private boolean serviceBinding = false;

	private AudioService audioService;

	private CacheStore.Listener cacheStatusListener;

	/**
	 * Permission type (1, 2 or 3) and list position waiting on a dialog, system permission request
	 * or settings screen. -1 in both means nothing is pending.
	 */
	private int pendingRequestCode = -1;

	private int pendingItemIndex = -1;

	private CacheStatusTask cacheTask;

	private SetRingtoneReceiver ringtoneReceiver;

	private AudioServiceReceiver audioServiceReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Read from PodcastPreferences at every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;

	/**
	 * One toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private Toast toast = null;

	private int toolbarColor;

	/**
	 * Both colors are replaced by applyToolbarTheme, which onCreate calls with -1.
	 */
	private int toolbarThemeColor = -536870913;

	private int toolbarActiveColor = -536870913;

	/**
	 * When true, track 0 is played once the list and the service are both ready, by
	 * refreshPlaylistList or onServiceConnected. The flag is then cleared. onCreate resets it to
	 * false.
	 */
	private boolean autoPlayPending;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder exposes the service through serviceRef. get() can return null, which is
			// why later steps check audioService even though serviceBound is set.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updatePlaybackUi();
			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (blinkHelper != null) {
					blinkHelper.stop();
				}
			}
			// A service with no list or an empty list receives this activity's list without
			// autostart. If the service already plays the same playlist, the activity adopts the
			// service's instance so both share the current index and state, and the adapter is
			// pointed at it. A service playing some other list is left alone.
			if (playlist != null && audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				if (playlist == null || playlist.size() == 0) {
					audioService.setPlaylist(Radio18623.this.playlist);
					audioService.playerType = 3;
					audioService.setAutoStart(false);
				} else if (Radio18623.this.playlist.isSamePlaylist(playlist)) {
					Radio18623.this.playlist = playlist;
					audioService.playerType = 3;
					audioService.setAutoStart(false);
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
				// A pending auto-play starts track 0 here when the service connects after the list
				// was ready.
				if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; the audioService reference is kept until onDestroy.
			serviceBound = false;
		}

	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once bound, the cache service is asked to load its state from the activity's cache
			// file.
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			cacheService.requestLoad("Radio18623_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheStatusListener = null;
		}

	};

	/**
	 * Builds the share text for a track and always wraps it in the listening_to string. A title
	 * gets "(album, artist, year)" from whichever of those are non-empty. For example, title
	 * "Song" with album "LP", year "1999" and no artist gives "Song (LP, 1999)". The URL is
	 * appended when showsUrl() is true. An item without a title falls back to its URL, and a null
	 * track gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String metadata;
		String nowPlaying = "";
		if (track != null) {
			nowPlaying = track.title;
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = track.album;
				String artist = track.artist;
				String year = track.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String opening = nowPlaying + " (";
					if (hasAlbum) {
						metadata = opening + album;
						if (hasArtist) {
							metadata += ", " + artist;
						}
						if (hasYear) {
							metadata += ", " + year;
						}
					} else if (hasArtist) {
						metadata = opening + artist;
						if (hasYear) {
							metadata += ", " + year;
						}
					} else if (hasYear) {
						metadata = opening + year;
					} else {
						metadata = opening;
					}
					nowPlaying = metadata + ")";
				}
				if (track.showsUrl()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += track.url;
				}
			} else {
				String url = track.url;
				if (url != null && url.length() > 0) {
					nowPlaying = track.url;
				} else {
					nowPlaying = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	private boolean canWriteSettings() {
		// Before Android M, WRITE_SETTINGS is granted at install time, so no runtime check
		// applies.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return Settings.System.canWrite(this);
	}

	/**
	 * Used to withhold the ringtone option and action on devices that report no phone radio.
	 */
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE marks a device
		// without a phone radio, such as a Wi-Fi-only tablet.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the playlist manager to read the saved JSON playlist no older than maxAgeMillis;
		// 86400000 ms is 24 × 60 × 60 × 1000, one day. The outcome comes back as a PLAYLIST_LOADED
		// or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.LOAD", null, this,
				Radio18623_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio18623_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void loadPlaylistFromResources() {
		// Starts the manager's EXPAND action on the four track arrays and saves the result to the
		// JSON file afterwards. Before that, the manager's current playlist is set to one built by
		// the expander with these settings but without the resources that onCreate's direct build
		// adds. The spinner runs until EXPANDED or ERROR_EXPANDING arrives.
		Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio18623_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.playlistKey = "Radio18623/radio_playlist_234789_137436_18623";
		expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClass = getClass().getName();
		Radio18623_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio18623_track_files);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio18623_track_titles);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio18623_track_descriptions);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio18623_track_types);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio18623_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	// Hands the given playlist to the audio service, keeping the service's current track when it plays the same list.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a list. A service that has no list simply receives the
		// new one.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Playlist.ensureLoaded runs before the matches comparison.
				Playlist.ensureLoaded();
				// If the service's list does not match the activity's list, it is touched only
				// when it is the same playlist as the new one; otherwise the method returns
				// without calling setPlaylist.
				if (!oldPlaylist.matches(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The current position is carried over. The service list's own index is kept
					// if it still points at the service's current item. Otherwise that item is
					// looked up in the new list, first as an item and then by URL. For example, if
					// index 2 no longer holds current track B and B sits at 5 in the new list, the
					// new list's index becomes 5.
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSameTrack(
							oldPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.url);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a list, even when no index
				// was transferred.
				newPlaylist.playerState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its list. It then scrolls to the
	 * row saved by savePlaylistPosition in the activity's private preferences, and runs any
	 * pending auto-play.
	 */
	private void refreshPlaylistList() {
		SharedPreferences preferences;
		int listIndex;
		PlaylistAdapter adapter;

		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
						R.layout.audio_list_row_radio18623));
			} else {
				adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				listIndex = preferences.getInt("listIndex", 0);
				if (layoutManager != null) {
					layoutManager.scrollToPosition(listIndex);
				}
			}
			if (autoPlayPending
					&& playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play starts only if the service is stopped, or paused on a different list.
				// The flag is cleared either way, so it fires at most once.
				if (audioService.isStopped() || audioService.isPaused() && !playing) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * The pending fields are filled first because both the rationale dialog and the system
	 * permission request finish asynchronously and need them later. pendingRequestCode holds the
	 * permission type (1, 2 or 3) and pendingItemIndex holds the list position passed as
	 * item.
	 */
	private void requestRingtonePermission(int permissionType, int item) {
		// The pending fields are cleared again at the end when the permission is already granted.
		// If a rationale is needed, a dialog asks first and the positive button requests the
		// permission. Otherwise the system request is made directly, with permissionType as the
		// request code so onRequestPermissionsResult can route the answer.
		pendingRequestCode = permissionType;
		pendingItemIndex = item;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE");
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

					@Override // android.content.DialogInterface.OnClickListener
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Any way of leaving the dialog other than the positive button clears
							// the pending request.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Radio18623.this,
										new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
										pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingItemIndex = -1;
								break;
							default:
								pendingRequestCode = -1;
								pendingItemIndex = -1;
								break;
						}
					}

				}, new DialogInterface.OnCancelListener() {

					@Override // android.content.DialogInterface.OnCancelListener
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingItemIndex = -1;
					}

				});
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
					permissionType);
			return;
		}
		// With the permission held, the type maps straight to the RingtoneManager type: 1
		// ringtone, 2 notification, 3 alarm.
		switch (permissionType) {
			case 1:
				setRingtoneFromItem(item, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtoneFromItem(item, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtoneFromItem(item, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRequestCode = -1;
		pendingItemIndex = -1;
	}

	private void requestWriteSettingsPermission(int permissionType, int item) {
			// Saves the request, then offers the system write-settings screen for this package.
			// Request code 50 ties that screen to onActivityResult, which rechecks the permission
			// and continues into requestRingtonePermission with the saved values.
			pendingRequestCode = permissionType;
			pendingItemIndex = item;
			showPermissionDialog(getString(R.string.write_settings_permission_request),
					new DialogInterface.OnClickListener() {

						@Override // android.content.DialogInterface.OnClickListener
						public final void onClick(DialogInterface dialog, int which) {
							Intent intent;
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
									intent.setData(Uri.parse("package:com.mivorio.dev137436.app234789"));
									startActivityForResult(intent, 50);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingRequestCode = -1;
									pendingItemIndex = -1;
									break;
								default:
									pendingRequestCode = -1;
									pendingItemIndex = -1;
									break;
							}
						}

					}, new DialogInterface.OnCancelListener() {

						@Override // android.content.DialogInterface.OnCancelListener
						public final void onCancel(DialogInterface dialog) {
							pendingRequestCode = -1;
							pendingItemIndex = -1;
						}

					});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnCancelListener onCancelListener) {
		// One click listener serves both buttons and tells them apart by the which argument. The
		// cancel listener covers leaving the dialog with back or an outside tap.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	private void showRefreshAction() {
		// Without a menu item yet, the request is only recorded, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_spinner);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			// progressPending is cleared even when there is no menu item, so a later menu build
			// does not bring the spinner back.
			MenuItemCompat.setActionView(refreshMenuItem, null);
		}
		progressPending = false;
	}

	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing this activity's list; in every other case the
		// play button shows. The stop button is not touched.
		boolean playingCurrent = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingCurrent) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingCurrent) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void updatePlaybackUi() {
		// Acts only when the service is on this list. An active service sets the title if the view
		// reference was cleared (by playTrack or onStop) and shows the position, with -1 shown as
		// 0:00. While playing, it restarts the one-second progress ticker; removing earlier
		// callbacks first keeps repeated calls from stacking tickers.
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getCurrentTitle());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(progressRunnable);
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void applyToolbarTheme(int color) {
		// -1 means "use the theme": the color comes from the toolbar_theme attribute, and a zero
		// attribute keeps the previous color. The active color is the theme's accent, with the
		// theme color as the fallback. The chosen theme color then tints the play, pause and stop
		// icons and colors the title and time text.
		if (color == -1) {
			int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				this.toolbarThemeColor = ThemeUtils.getColor(ThemeUtils.resolveTheme(this, themeAttr));
			}
		} else {
			this.toolbarThemeColor = color;
		}
		this.toolbarActiveColor = this.toolbarThemeColor;
		int themeAttr2 = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
		if (themeAttr2 != 0) {
			this.toolbarActiveColor = ThemeUtils.getAccentColor(ThemeUtils.resolveTheme(this, themeAttr2), this.toolbarThemeColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(this.toolbarThemeColor);
		}
		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(this.toolbarThemeColor);
		}
		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Checks in order: external storage must be mounted; a playlist must exist; the position must
	 * be valid; the item must not be a live stream; and a ringtone additionally needs telephony.
	 * Each failure shows its own toast. Only when all pass is SetRingtoneService started with the
	 * item, the playlist folder and the type.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
		AudioItem selectedItem;
		Intent intent;
		String storageState = Environment.getExternalStorageState();
		if ("mounted".equals(storageState)) {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				} else {
					selectedItem = null;
				}
				if (selectedItem != null) {
					if (selectedItem.kind.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gives the readable name used in the error toasts. Any type other than the three
	 * RingtoneManager types throws.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored.
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	private boolean isNewStatusUrl(String url) {
		// False for a null URL and for the URL last recorded as giving no status, so that stream's
		// status is not fetched again.
		return url != null && !url.equals(lastBadStatusUrl);
	}

	void showTrackInfo(final AudioItem item, final PlaylistResult result) {
		// Task and pending item are cleared before posting, so a recreation in between does not
		// restart the fetch.
		trackInfoTask = null;
		trackInfoPendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					String newline;
					removeDialog(3);
					// Without a usable result, only the item title shows and the status section
					// stays hidden. Otherwise the song title follows the item title after a blank
					// line, and the status section lists online or offline (status non-zero means
					// online), then listeners, peak, maximum and bitrate, one per line.
					if (result == null || result == PlaylistResult.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					} else {
						newline = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + newline + newline + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						trackInfoShoutcast = (result.status != 0 ? Radio18623.this.getString(R.string.metadata_status_online) : Radio18623.this.getString(R.string.metadata_status_offline)) + newline + Radio18623.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline + Radio18623.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + newline + Radio18623.this.getString(R.string.metadata_max_listeners, result.maxListeners) + newline + Radio18623.this.getString(R.string.metadata_bitrate, result.bitrate);
					}
					// Streams carry no artist, album or year, so those sections are blanked and
					// hidden by onPrepareDialog.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// Dialog 3 was removed first, so the progress dialog is gone before dialog 2
					// opens.
					Radio18623.this.showDialog(2);
					Radio18623.this.isNewStatusUrl(item.url);
				}

			});
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastString) {
		// Updates the activity's list and the service's list, stores the mode name under
		// PLAYLIST_MODE in the shared preferences file, and shows the toast only for non-empty
		// text.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Same order as setShuffleMode: service, local list, then preferences.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString) {
		// The service is updated through its setRepeatMode method instead of a field. The mode
		// name is stored under REPEAT_MODE in the same preferences file that setShuffleMode uses.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void playTrack(int index) {
		AudioItem item;
		Intent intent;

		if (this.playlist != null) {
			// The activity's current index moves even when playback cannot start below.
			this.playlist.setCurrentIndex(index);
		}
		// The item is taken from the adapter, so recyclerView must be set. Nothing is played
		// without an adapter item or a service.
		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		} else {
			item = null;
		}
		if (item != null && this.audioService != null) {
			// The service gets this list and then a play action for the index. The title reference
			// is cleared so the next updatePlaybackUi writes the new title.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoStart(false);
			intent = new Intent(this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", index);
			startService(intent);
			this.trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind; the
			// connection callback then refreshes the UI.
			if (!this.serviceBound) {
				this.serviceBinding = true;
				bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	private static String getAnalyticsEventName() {
		// Returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	private boolean isPlayingCurrentPlaylist() {
		// True only when the service exists and its list is the same playlist as the activity's.
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	public Radio18623() {
		// Each blink run applies the current phase and then flips it. Starting from false, the
		// label goes invisible, then visible, then invisible again, and so on. Without a time
		// view, nothing changes.
		this.blinkHelper = new BlinkScheduler(new Runnable() {

			@Override
			public void run() {
				boolean nextVisible = true;
				if (currentTimeView != null) {
					if (blinkVisible) {
						currentTimeView.setVisibility(View.VISIBLE);
					} else {
						currentTimeView.setVisibility(View.INVISIBLE);
					}
					if (blinkVisible) {
						nextVisible = false;
					}
					blinkVisible = nextVisible;
				}
			}
		});
		handler = new Handler();
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the text still reaches the
		// saved bundle.
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The activity's list takes priority, then the service, then SEQUENTIAL when neither
		// exists.
		Playlist.ShuffleMode shuffleMode;
		if (playlist != null) {
			shuffleMode = playlist.shuffleMode;
		} else if (audioService != null) {
			shuffleMode = audioService.getShuffleMode();
		} else {
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private void savePlaylistPosition() {
		if (layoutManager != null) {
			// Uses the first fully visible row; -1, meaning no row is fully visible, is stored as
			// 0. With a playlist, the player state and current track index are stored too.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void savePlaylist() {
		// The manager saves whatever it holds as the current playlist, so the activity's list is
		// installed there before the SAVE action starts.
		Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.SAVE", null, this,
				Radio18623_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio18623_playlist.json");
		Radio18623_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	@Override
	public final void onTrackSelected(int position) {
		// Negative positions are ignored.
		if (position >= 0) {
			playTrack(position);
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
		}
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Radio18623_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared checker with the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onRestoreInstanceState(Bundle instanceState) {
		super.onRestoreInstanceState(instanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded. A playlist the manager last expanded is expanded
		// again; a saved one is loaded with a one-day age limit.
		if (playlistExpandable) {
			AdLoader.reload();
			PlaylistStatus status = Radio18623_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				loadPlaylistFromResources();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position and player state each time the activity leaves the foreground.
		savePlaylistPosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any metadata fetch so its callback does not post into a finished activity. The
		// service reference is dropped here rather than in onStop.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoPendingItem = null;
		this.audioService = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only if the manager is not already busy saving or expanding it.
		if (playlistExpandable && !Radio18623_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Cancelling here makes a running cache pass skip its redraw in onPostExecute.
		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}
		// The ticker starts again from onServiceConnected after the next onStart.
		if (this.currentTimeView != null) {
			this.currentTimeView.removeCallbacks(progressRunnable);
		}
		// Unbinds whenever a bind was started, even if the connection never arrived, and resets
		// both flags so onStart binds again.
		if (this.serviceBound || this.serviceBinding) {
			unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		// Each receiver registered in onStart is unregistered and cleared here, so the next
		// onStart registers a fresh one.
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// The view references are re-found on demand after the next start.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshAction();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The default play mode is re-read on every start, picking up preference changes.
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only when no bind is in progress or held. The intent carries the service's START
		// action and a player type of 3.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev137436.app234789.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app234789.extra.PLAYER_TYPE", 3);
			bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// A receiver is created only while its field is null, so each onStart/onStop pair
		// registers and unregisters exactly once.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app234789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app234789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app234789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app234789.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app234789.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new PlaylistManagerReceiver();
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		// Refreshes with whatever service reference is held; on first start there is none and the
		// call does nothing until the connection arrives.
		updatePlaybackUi();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onToolbarSwatchReady(int defaultColor, int colorOnColor) {
		// A default color of -1 leaves the controls' background alone. The second color always
		// goes to applyToolbarTheme, where -1 means "read from the theme".
		if (defaultColor != -1) {
			this.toolbarColor = defaultColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.toolbarColor);
			}
		}
		applyToolbarTheme(colorOnColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the write-settings screen. If the permission is now held and a request is
		// pending, the storage-permission step runs; if it is still missing, the pending request
		// is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingItemIndex != -1) {
					requestRingtonePermission(pendingRequestCode, pendingItemIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the permission type given to requestPermissions. A granted result
		// runs the matching action for the saved position. The pending fields are cleared
		// afterwards in every case, including codes passed to super.
		switch (requestCode) {
			case 1:
				// pendingItemIndex carries the list position saved by
				// requestRingtonePermission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingItemIndex = -1;
	}

	@Override
	public void onCreate(Bundle state) {
		// Builds the views, restores track-info and spinner state from the bundle, and then
		// chooses how the playlist is obtained.
		super.onCreate(state);
		setToolbarTitle(R.string.Radio18623_activity_title);

		// Inflate the music controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Replaces the controls stub with the radio_controls layout; if inflation yields
			// nothing, the stub is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated controls with the id given in their own layout.
			stub.setInflatedId(ViewStub.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Find and configure the play/pause/stop buttons.
		if (playButton == null) {
			// The three transport buttons route to onClick; prev, next and the mode indicators are
			// handled there by id too.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The list is laid out vertically by a LinearLayoutManager, which savePlaylistPosition
		// also uses to read the scroll position.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (this.appNameResId == -1) {
			appNameResId = AppNameHelper.getAppNameResId(this);
		}
		boolean pendingTrackInfo = false;
		// Restores state saved by onSaveInstanceState. A pending track-info item marks that dialog
		// 3 must fetch again.
		if (state != null) {
			this.showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			this.lastBadStatusUrl = state.getString("LastBad7Html");
			this.trackInfoPendingItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			if (this.trackInfoPendingItem != null) {
				pendingTrackInfo = true;
			}
			this.trackInfoTitle = state.getString("TrackInfoTitle");
			this.trackInfoAlbum = state.getString("TrackInfoAlbum");
			this.trackInfoArtist = state.getString("TrackInfoArtist");
			this.trackInfoYear = state.getString("TrackInfoYear");
			this.trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			this.trackInfoDescription = state.getString("TrackInfoDescription");
			this.trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			this.statusText = state.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressPending = state.getBoolean("StartProgressWhenActionReady");
			this.refreshNeeded = state.getBoolean("NeedRefreshAction");
			this.playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		autoPlayPending = false;
		// While the manager is still loading or expanding, no new request is started and its
		// broadcast will deliver the list. On a fresh start, expandability is still computed, and
		// the spinner shows if an expansion is in progress.
		if (Radio18623_PlaylistManager.isLoadingOrExpanding(this)) {
			if (state == null) {
				this.playlistExpandable = Playlist.canExpand(this, R.array.Radio18623_track_types,
						R.array.Radio18623_track_files);
				this.refreshNeeded = this.playlistExpandable;
			}
			if (Radio18623_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		} else {
			this.playlistExpandable = Playlist.canExpand(this, R.array.Radio18623_track_types, R.array.Radio18623_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				long maxAge;
				// A restored track-info dialog uses a zero age limit; otherwise a saved playlist
				// up to one day old is accepted.
				if (this.showingTrackInfo || pendingTrackInfo) {
					maxAge = 0;
				} else {
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built directly from the array resources, with no
				// manager round trip, and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.playlistKey = "Radio18623/radio_playlist_234789_137436_18623";
				expander = expander.withResources(this,
						R.array.Radio18623_track_files, R.array.Radio18623_track_titles,
						R.array.Radio18623_track_descriptions, R.array.Radio18623_track_types);
				expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClass = getClass().getName();
				this.playlist = expander.build();
				refreshPlaylistList();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
		applyToolbarTheme(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		switch (id) {
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}

				}).create();
			case 3:
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoPendingItem = null;
							removeDialog(3);
						}
					}

				});
				return dialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 is refilled from the trackInfo fields on each showing. Dialog 3 starts the
		// metadata fetch for trackInfoPendingItem.
		super.onPrepareDialog(id, dialog);
		AudioItem pendingItem;
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty title shows the track_has_no_title string instead.
					if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
						titleTextView.setText(getString(R.string.track_has_no_title));
					} else {
						titleTextView.setText(this.trackInfoTitle);
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, shoutcast and description each hide their heading, divider
				// line and text when empty, and show them otherwise.
				if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the dialog has laid out;
							// earlier, the ScrollView has no height to scroll within.
							scrollView.post(new Runnable() {

								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}

							});
						}
					}
				}
			}
		} else if (id == 3) {
			pendingItem = this.trackInfoPendingItem;
			// Live streams fetch station status unless the URL already failed, in which case info
			// shows at once with an empty result. Assets are read from the APK, and every other
			// item is fetched from its URL.
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
				if (pendingItem.kind.isLiveStream()) {
					if (isNewStatusUrl(pendingItem.url)) {
						this.trackInfoPendingItem = pendingItem;
						MetadataFetchTask.PlaylistCallback streamListener = new MetadataFetchTask.PlaylistCallback() {

							@Override
							public void onPlaylistResult(PlaylistResult result) {
								// No result means the stream's status page could not be used
								if (result == null) {
									lastBadStatusUrl = item.url;
								}
								showTrackInfo(item, result);
							}

						};
						MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
						this.trackInfoTask = streamTask;
						streamTask.execute(pendingItem.url);
					} else {
						showTrackInfo(pendingItem, PlaylistResult.empty());
					}
				} else {
					this.trackInfoPendingItem = pendingItem;
					LoadCallback trackListener = new LoadCallback() {

						@Override
						public void onLoaded(TrackInfo info) {
							// The loaded tags replace the dialog fields; an empty loaded title
							// falls back to the playlist item's title.
							final String title = info.title, album = info.album, artist = info.artist, year = info.year;
							trackInfoTask = null;
							trackInfoPendingItem = null;
							// The result is posted to the handler, which removes dialog 3 and then
							// shows dialog 2.
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										removeDialog(3);
										trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}

								});
							}
						}

					};
					if (pendingItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(trackListener);
						this.trackInfoTask = task;
						try {
							String uri = pendingItem.url;
							String folder = this.playlist.folder;
							// Asset paths are relative to the playlist folder. For example, folder
							// "music" and URL "a.mp3" give "music/a.mp3", while a null or empty
							// folder uses the URL alone. playlist must be non-null here.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoPendingItem = null;
							if (this.handler != null) {
								this.handler.post(new Runnable() {

									@Override
									public void run() {
										showTrackInfo(item, PlaylistResult.empty());
									}

								});
							}
						}
					} else {
						RemoteMetadataTask metadataTask = new RemoteMetadataTask(trackListener);
						this.trackInfoTask = metadataTask;
						metadataTask.execute(pendingItem.url);
					}
				}
			} else if (this.handler != null) {
				// With nothing pending, for example after a restore where the fetch had already
				// finished, the progress dialog is removed.
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						removeDialog(3);
					}

				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// Share is pinned to the action bar when visible and removed otherwise. The refresh item
		// is kept only when a refresh is needed, and a spinner requested before the menu existed
		// is shown now.
		if (this.shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (this.refreshNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				showRefreshAction();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.share:
				String shareText = "";
				// Share text comes from the service's title while it is active, unless it is the
				// no_track placeholder, plus the URL when showsUrl() is true. Otherwise it comes
				// from the list's current item. With neither, it falls back to "listening to" the
				// app name.
				if (this.audioService != null && this.audioService.isActive()) {
					String nowPlaying = this.audioService.getCurrentTitle();
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem audioItem = this.audioService.getCurrentItem();
					if (audioItem != null && audioItem.showsUrl()) {
						if (shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + audioItem.url;
					}
				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					shareText = buildNowPlayingText(this.playlist.getCurrent());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId));
				}
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				startActivity(intent);
				result = true;
				break;
			case R.id.stop:
				// Stop is sent as a service intent, not called directly, so the service handles it
				// like other transport actions.
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			case R.id.refresh:
				// Refresh saves the scroll position and re-expands the playlist from resources,
				// showing the spinner.
				savePlaylistPosition();
				loadPlaylistFromResources();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				result = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle cases leave result false, so super.onOptionsItemSelected also sees
				// the item.
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				// This item always shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position and the group id is the action. An id of -1 goes
		// straight to super, and unknown groups return super's answer directly.
		int position = item.getItemId();
		boolean handled;
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						// Setting a sound needs write-settings access first. With it, the
						// storage-permission step runs; without it, the settings screen is offered
						// and the flow continues in onActivityResult.
						if (canWriteSettings()) {
							requestRingtonePermission(1, position);
							break;
						}
						requestWriteSettingsPermission(1, position);
					}
					break;
				case 2:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(2, position);
							break;
						}
						requestWriteSettingsPermission(2, position);
					}
					break;
				case 3:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(3, position);
							break;
						}
						requestWriteSettingsPermission(3, position);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String text = buildNowPlayingText(selectedItem);
								String shareText = text.length() == 0
										? getString(R.string.listening_to, AppNameHelper.getAppName(this, appNameResId))
										: text;
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Track info is requested by recording the item and opening dialog 3,
							// whose preparation starts the fetch.
							trackInfoPendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						// Groups 11 and 12 both download only downloadable, non-live items,
						// through the bound cache service or else through a DOWNLOAD intent. They
						// differ only in the last flag and in the AUTOPLAY extra: true for 11,
						// false for 12.
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.kind.isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.url, false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selectedItem.url);
								intent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", true);
								startService(intent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.kind.isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.url, false, false);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selectedItem.url);
							intent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.url);
						}
					}
					break;
				case 14: {
					playTrack(position);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				}
				case 15: {
					playTrack(position);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				}
				case 16:
					// Pause and stop apply only to the row that is current in the list the service
					// is playing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the playing row the service is released before its cache entry is
						// reset; for other rows only the cache entry is reset. Rows are redrawn
						// only if something was done.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoStart(false);
							audioService.release();
							if (cacheService != null) {
								cacheService.resetItem(playlist.getTrackKey(position), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.resetItem(playlist.getTrackKey(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Deletes the cached file through the bound service, or else through a
							// DELETE intent to the cache service.
							if (cacheService != null) {
								cacheService.deleteCachedFile(selectedItem.url);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selectedItem.url);
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play gives the service this list and the current index, or 0 without a list. No
			// service means no action.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app234789.extra.PLAYER_TYPE", 3);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service when it plays this list. Otherwise they only
				// move the list's own index and redraw the rows, without starting playback.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(Playlist.MoveReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, showing a toast for the new
				// state.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(
							Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(
							Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a list it
				// starts from OFF.
				Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (currentMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * One-second progress ticker. It reposts itself only while the service is playing, so pause or
	 * stop ends it after the next tick. A position of -1 sets the bar to -1 and shows 0:00. It is
	 * posted on the seek bar when one exists, otherwise on the time label.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (audioService != null) {
				int seekPosition;
				if (seekBar != null) {
					seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				} else {
					seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		super.onSaveInstanceState(instanceState);
		// The pending item is saved only while a fetch is outstanding; onCreate treats its
		// presence as a reason to fetch again.
		if (this.trackInfoPendingItem != null) {
			instanceState.putParcelable("GettingTrackInfo", this.trackInfoPendingItem);
		}
		instanceState.putString("LastBad7Html", this.lastBadStatusUrl);
		instanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is kept in the field.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				instanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		// These keys match the ones onCreate reads back when restoring.
		instanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		instanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		instanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		instanceState.putString("TrackInfoYear", this.trackInfoYear);
		instanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		instanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		instanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		instanceState.putBoolean("NeedRefreshAction", this.refreshNeeded);
		instanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		instanceState.putString("StatusText", this.statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		this.retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

}
