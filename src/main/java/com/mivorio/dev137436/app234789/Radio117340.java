/*
 * Runs a radio screen: a list of stations or tracks in a RecyclerView, play, pause and stop
 * controls, and a track-info dialog. Playback is driven through a bound AudioService. The activity
 * sends it play, pause, stop, next and previous intents, and it updates the controls from the
 * service's state and from its broadcasts. The playlist is either built straight from array
 * resources or loaded and expanded by Radio117340_PlaylistManager. That manager answers with
 * broadcasts, which PlaylistManagerReceiver merges with the service's playlist through
 * syncServicePlaylist. The playlist field is shared by the activity, the adapter and often the
 * service, so changes to its index, shuffle or repeat are seen by all three. onStart binds the
 * service and registers the receivers, and onStop saves the playlist, unbinds and unregisters.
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
import android.content.res.AssetFileDescriptor;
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
import android.support.v7.app.AlertDialog;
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

public class Radio117340 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.OnTrackSelectedListener, PlaylistAdapter.OnContextMenuCreateListener {

  /**
   * Set true in onRetainCustomNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingInstance;
  /**
   * The playlist the adapter shows. When the service already holds the same playlist, this field
   * is replaced by the service's object, so both sides share one current index and player state.
   * It is null until onCreate builds it or the playlist manager delivers one.
   */
  private Playlist playlist;

  /**
   * Set in onCreate. No null check guards its use in playTrack, onClick or the receivers.
   */
  protected RecyclerView playlistRecycler;
  /**
   * Read by savePlaybackState to store the first fully visible row, and by updateAdapter to scroll
   * back to that row.
   */
  protected LinearLayoutManager layoutManager;

  /**
   * -1 until onCreate picks the app name's string resource.
   */
  int appNameResId = -1;
  /**
   * Background colour from onToolbarSwatchReady, painted onto the music controls layout.
   */
  private int toolbarColor;
  /**
   * Starting colour int, replaced by applyColorTheme with the toolbar theme's colour or the
   * swatch's text colour, then used to tint the play, pause and stop icons and the title and time
   * texts.
   */
  private int textColor = -536870913;
  /**
   * Derived in applyColorTheme from the toolbar theme, with textColor as the fallback.
   */
  private int accentTextColor = -536870913;

  /**
   * Static, so one value is shared by every instance of this activity in the process.
   */
  private static boolean firstRun = true;

  /**
   * Root view of dialog 2, inflated once in onCreateDialog, filled in onPrepareDialog, and read in
   * onSaveInstanceState for its scroll offset.
   */
  private View trackInfoView;
  /**
   * True while the track info dialog should be showing. It is cleared by its OK button or by
   * cancelling, and saved across recreation so the dialog can be restored.
   */
  boolean showingTrackInfo;
  /**
   * Scroll offset of the description area, restored by a posted scrollTo in onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * These strings fill the sections of dialog 2. showTrackInfo resets artist, album and year to
   * empty, so those sections stay hidden unless a saved state brings back other values.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info is being fetched. It is saved as a parcelable, so after recreation
   * onCreate can see that a fetch was running.
   */
  AudioItem trackInfoItem;
  /**
   * The running metadata fetch. It is cancelled when the progress dialog is cancelled and in
   * onDestroy.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Volatile, so a write on any thread is visible to the UI thread. isNewStatusUrl compares
   * against it to skip fetching status for that URL again.
   */
  volatile String lastBadStatusUrl;

  /**
   * Pending sound type (1 ringtone, 2 notification, 3 alarm) and playlist index. They carry a
   * set-as-sound request across the settings screen and the permission dialog, and -1 means
   * nothing is pending.
   */
  private int permissionRequestType = -1;
  private int pendingItemIndex = -1;
  /**
   * Refreshed in onStart from the default play mode preference.
   */
  private PlayMode streamType = PlayMode.STREAM;
  /**
   * Created on first use by showToast and then reused.
   */
  private Toast toast = null;

  /**
   * Cleared when the cache service disconnects.
   */
  private CacheStore pendingLoader;
  /**
   * Cancelled and dropped in onStop.
   */
  private CacheStatusTask cacheStatusTask;

  private AudioService audioService;
  private AudioCacheService audioCacheService;
  /**
   * True between the cache connection's connect and disconnect callbacks.
   */
  private boolean cacheBound;

  /**
   * serviceBinding is set before bindService, so a second onStart does not bind again while the
   * first bind is still pending. onStop unbinds when either flag is set.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * These flags decide which context menu entries onCreateTrackContextMenu adds and which groups
   * onContextItemSelected acts on. shareMenuEnabled decides whether the toolbar keeps its share
   * item.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = false;
  private boolean shareMenuEnabled = false;
  /**
   * Phase of the blinking time text, flipped on each blink run.
   */
  private boolean blinkVisible = false;
  /**
   * Created with the activity, so its runnables run on the thread that built the activity. Fetch
   * callbacks use it to reach the dialogs.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation taken in onCreate.
   */
  private int rotation = -1;
  /**
   * Static, so every instance uses one checker for isParentReachable.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

  /**
   * Each receiver is non-null only while registered, from onStart to onStop. The null checks in
   * onStart stop a second registration.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;

  /**
   * The binder gives the AudioService. The connection then either hands it the activity's playlist
   * or adopts the service's copy, and starts any pending auto-play.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // serviceRef.get() may give null, so serviceBound is set even when audioService stays null,
      // and the calls below check audioService first.
      ServiceBinder binder = (ServiceBinder) service;
      Radio117340.this.audioService = (AudioService) binder.serviceRef.get();
      Radio117340.this.serviceBound = true;
      Radio117340.this.updatePlaybackUi();
      // When the service is paused on this playlist, the time text stops blinking and stays at the
      // paused position.
      if (Radio117340.this.audioService != null && Radio117340.this.isPlaybackActive() && Radio117340.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
        if (Radio117340.this.blinkTask != null) {
          Radio117340.this.blinkTask.stop();
        }
      }

      if (Radio117340.this.playlist != null && Radio117340.this.audioService != null) {
        Playlist playlist = Radio117340.this.audioService.getPlaylist();
        // A service with no playlist, or an empty one, takes the activity's playlist with
        // auto-start off, so binding alone never starts sound.
        if (playlist == null || playlist.size() == 0) {
          Radio117340.this.audioService.setPlaylist(Radio117340.this.playlist);
          Radio117340.this.audioService.playerType = 3;
          Radio117340.this.audioService.setAutoStart(false);
        } else if (Radio117340.this.playlist.isSamePlaylist(playlist)) {
          PlaylistAdapter adapter;
          Radio117340.this.playlist = playlist;
          Radio117340.this.audioService.playerType = 3;
          Radio117340.this.audioService.setAutoStart(false);
          adapter = (PlaylistAdapter) Radio117340.this.playlistRecycler.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }

        // Auto-play starts the first track once and clears the flag. onCreate resets the flag to
        // false.
        if (Radio117340.this.pendingAutoPlay) {
          Radio117340.this.playTrack(0);
          Radio117340.this.pendingAutoPlay = false;
        }
      }
    }

    // Only the flag is cleared. audioService keeps its last reference until onDestroy.
    @Override
    public final void onServiceDisconnected(ComponentName name) {
      Radio117340.this.serviceBound = false;
    }

  };

  /**
   * On connect it asks the cache service to load its saved state file. On disconnect it drops the
   * bound flag and the pending loader.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      Radio117340.this.audioCacheService = (AudioCacheService) binder.serviceRef.get();
      Radio117340.this.cacheBound = true;
      // The load request is made on every connect, so cache state is reread after each rebind.
      Radio117340.this.audioCacheService.requestLoad("Radio117340_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      Radio117340.this.cacheBound = false;
      Radio117340.this.pendingLoader = null;
    }
  };

  // Toggles the visibility of the current time text each time it runs
  private BlinkScheduler blinkTask = new BlinkScheduler(new Runnable() {

    @Override
    public final void run() {
      if (Radio117340.this.currentTimeView != null) {
        // Visibility is set from the flag before the flag is flipped. With blinkVisible false, one
        // run hides the text, and the next run shows it again.
        if (Radio117340.this.blinkVisible) {
          Radio117340.this.currentTimeView.setVisibility(View.VISIBLE);
        } else {
          Radio117340.this.currentTimeView.setVisibility(View.INVISIBLE);
        }
        Radio117340.this.blinkVisible = !Radio117340.this.blinkVisible;
      }
    }
  });

  /**
   * Builds the "listening to" text from the item's tags. For example, title "Song" with artist
   * "A", no album and year "1999" gives "Song (A, 1999)". With no title only the URL is used, and
   * with neither the text is empty, so callers fall back to the app's name.
   */
  private String getNowPlayingText(AudioItem item) {
    String status = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);
        // The suffix joins artist, album and year with ", " in that order, skipping empty parts.
        // For example, artist empty, album "B" and year "2001" give "(B, 2001)". Title alone gives
        // just the title, with no parentheses.
        if (hasArtist || hasAlbum || hasYear) {
          String suffix = "";
          if (hasArtist) {
            suffix += artist;
            if (hasAlbum) {
              suffix += ", " + album;
            }
            if (hasYear) {
              suffix += ", " + year;
            }
          } else if (hasAlbum) {
            suffix += album;
            if (hasYear) {
              suffix += ", " + year;
            }
          } else if (hasYear) {
            suffix += year;
          }
          status += title + " (" + suffix + ")";
        } else {
          status = title;
        }
        // Items that show their URL append it after a space. Title "Song" with no tags and URL "u"
        // gives "Song u".
        if (item.showsUrl()) {
          if (status.length() > 0) {
            status += " ";
          }
          status += item.url;
        }
      } else {
        String url = item.url;
        if (url != null && url.length() > 0) {
          status = item.url;
        }
      }
    }
    // The text is wrapped in the listening_to format string, and empty text stays empty.
    return status.length() > 0 ? getString(R.string.listening_to, status) : "";
  }

  /**
   * Polls the service position once a second while it plays and reschedules itself with
   * postDelayed on the seek bar, or on the time text when there is no seek bar. When playback
   * stops, the chain ends until updatePlaybackUi or a Playing broadcast posts it again.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public final void run() {
      if (Radio117340.this.audioService != null) {
        if (Radio117340.this.seekBar != null) {
          int position = Radio117340.this.audioService.getPosition();
          // A position of -1 means the service has none, so the text shows "0:00" rather than a
          // formatted -1.
          if (position != -1) {
            Radio117340.this.seekBar.setProgress(position);
            Radio117340.this.setCurrentTimeText(TimeFormatter.format(position));
          } else {
            Radio117340.this.seekBar.setProgress(position);
            Radio117340.this.setCurrentTimeText("0:00");
          }
          if (Radio117340.this.audioService.isPlaying()) {
            Radio117340.this.seekBar.postDelayed(Radio117340.this.progressUpdater, 1000);
          }
        } else {
          int position = Radio117340.this.audioService.getPosition();
          if (position != -1) {
            Radio117340.this.setCurrentTimeText(TimeFormatter.format(position));
          } else {
            Radio117340.this.setCurrentTimeText("0:00");
          }
          if (Radio117340.this.audioService.isPlaying()) {
            Radio117340.this.currentTimeView.postDelayed(Radio117340.this.progressUpdater, 1000);
          }
        }

      }
    }
  };

  /**
   * The type and index are stored first so onRequestPermissionsResult can resume after the system
   * dialog. The type doubles as the request code. The types 1, 2 and 3 map to the RingtoneManager
   * types ringtone, notification and alarm, the only ones getSoundTypeName accepts.
   */
  private void requestSaveWithPermission(int type, int index) {
    this.permissionRequestType = type;
    this.pendingItemIndex = index;
    // With the storage permission already held, the sound is set at once. Otherwise the system
    // permission request runs, and onRequestPermissionsResult finishes the job.
    int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      // If the user denied the permission before, the rationale dialog comes first, and its OK
      // button issues the real request with the pending type as the request code.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Only the positive button keeps the pending type and index, so the permission result
            // can still use them.
            switch (which) {
              case DialogInterface.BUTTON_NEGATIVE: {
                Radio117340.this.permissionRequestType = -1;
                Radio117340.this.pendingItemIndex = -1;
                break;
              }
              case DialogInterface.BUTTON_POSITIVE: {
                ActivityCompat.requestPermissions(Radio117340.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Radio117340.this.permissionRequestType);
                break;
              }
              default: {
                Radio117340.this.permissionRequestType = -1;
                Radio117340.this.pendingItemIndex = -1;
              }
            }
          }

        }, new DialogInterface.OnCancelListener() {

          @Override
          public final void onCancel(DialogInterface dialog) {
            Radio117340.this.permissionRequestType = -1;
            Radio117340.this.pendingItemIndex = -1;
          }

        });
      } else {
        // The type is passed as the request code, so onRequestPermissionsResult can tell ringtone,
        // notification and alarm apart.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
      }
    } else {
      // Type 1 becomes TYPE_RINGTONE, 2 becomes TYPE_NOTIFICATION and 3 becomes TYPE_ALARM. Any
      // other value falls through without setting a sound, and the pending state is cleared either
      // way.
      switch (type) {
        case 1: {
          this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
          break;
        }
        case 2: {
          this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        }
        case 3: {
          this.setAsSound(index, RingtoneManager.TYPE_ALARM);
          break;
        }
      }
      this.permissionRequestType = -1;
      this.pendingItemIndex = -1;
    }
  }

  /**
   * Keeps type and index pending and asks the user to grant modify-system-settings. OK opens the
   * system screen with request code 50, and onActivityResult resumes with
   * requestSaveWithPermission once canWriteSettings is true. Cancel, dismiss or any other button
   * clears the pending values.
   */
  private void requestWriteSettings(int type, int index) {
    this.permissionRequestType = type;
    this.pendingItemIndex = index;
    this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE: {
            Radio117340.this.permissionRequestType = -1;
            Radio117340.this.pendingItemIndex = -1;
            break;
          }
          case DialogInterface.BUTTON_POSITIVE: {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            // The package URI makes the settings screen open on this app's own entry.
            intent.setData(Uri.parse("package:com.mivorio.dev137436.app234789"));
            Radio117340.this.startActivityForResult(intent, 50);
            break;
          }
          default: {
            Radio117340.this.permissionRequestType = -1;
            Radio117340.this.pendingItemIndex = -1;
          }
        }
      }

    }, new DialogInterface.OnCancelListener() {

      @Override
      public final void onCancel(DialogInterface dialog) {
        Radio117340.this.permissionRequestType = -1;
        Radio117340.this.pendingItemIndex = -1;
      }

    });
  }

  /**
   * maxAgeMillis is the maximum age in milliseconds of a saved playlist that may be loaded.
   */
  private void loadPlaylist(long maxAgeMillis) {
    // The LOAD action asks the manager service to read the saved playlist file in the background.
    // It answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
    // PlaylistManagerReceiver, and a file older than maxAgeMillis is not to be loaded.
    Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.LOAD", null, this, Radio117340_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio117340_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    this.startService(intent);
  }

  @Override
  public final void onTrackSelected(int trackIndex) {
    // Negative indices from the adapter, such as a click on no row, are ignored.
    if (trackIndex >= 0) {
      this.playTrack(trackIndex);
      getEventName();
      this.getActivityTitleForAnalytics();
    }
  }

  /**
   * Receives the result of a metadata fetch. It clears the task and item, then posts to the
   * handler so dialog 3 is removed and dialog 2 is shown on the handler's thread.
   */
  void showTrackInfo(final AudioItem item, final PlaylistResult result) {
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable() {
        @Override
        public final void run() {
          // The progress dialog is removed rather than dismissed, so the next showDialog(3) builds
          // a new one and onPrepareDialog starts a fresh fetch.
          Radio117340.this.removeDialog(3);
          // An empty result, which is the identity of PlaylistResult.empty(), and null both lead
          // to the plain title with no status section.
          if (result != null && result != PlaylistResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
              // When the stream reports a song, the title becomes the item title, a blank line and
              // the song title.
              Radio117340.this.trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            } else {
              Radio117340.this.trackInfoTitle = item.title;
            }
            // The status section is built as one string: online or offline, current and unique
            // listeners, peak, maximum and bitrate, one per line.
            Radio117340.this.trackInfoShoutcast = (result.status != 0 ? Radio117340.this.getString(R.string.metadata_status_online) : Radio117340.this.getString(R.string.metadata_status_offline)) + newline + Radio117340.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline + Radio117340.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + newline + Radio117340.this.getString(R.string.metadata_max_listeners, result.maxListeners) + newline + Radio117340.this.getString(R.string.metadata_bitrate, result.bitrate);
          } else {
            Radio117340.this.trackInfoTitle = item.title;
            Radio117340.this.trackInfoShoutcast = "";
          }
          Radio117340.this.trackInfoArtist = "";
          Radio117340.this.trackInfoAlbum = "";
          Radio117340.this.trackInfoYear = "";
          Radio117340.this.trackInfoDescription = item.description;
          Radio117340.this.trackInfoScrollY = 0;
          Radio117340.this.showingTrackInfo = true;
          Radio117340.this.showDialog(2);
          Radio117340.this.isNewStatusUrl(item.url);
        }
      });
    }
  }

  /**
   * Each entry uses its group id for the action and its item id for the playlist index, and
   * onContextItemSelected reads both back. An invalid index gives an empty menu.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
    if (this.playlist != null && this.playlist.isValidIndex(index)) {
      AudioItem item = this.playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        // Group 6 is track info, offered only when the row has an item.
        menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Ringtone is offered only on devices with telephony; setAsSound refuses a ringtone without
      // it as well.
      if (this.ringtoneEnabled && this.hasPhoneService()) {
        menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
      }

      if (this.notificationEnabled) {
        menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmEnabled) {
        menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareEnabled) {
        menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // An item id of -1 carries no track index, so it goes to the superclass untouched.
    int itemId = item.getItemId();
    boolean handled;
    if (itemId != -1) {
      switch (item.getGroupId()) {
        case 1: {
          if (this.ringtoneEnabled) {
            // Setting a sound needs two grants in order. Write-settings comes first, and without
            // it the settings screen is opened and onActivityResult chains back into
            // requestSaveWithPermission. Storage comes second, handled inside
            // requestSaveWithPermission.
            if (this.canWriteSettings()) {
              this.requestSaveWithPermission(1, itemId);
              break;
            }
            this.requestWriteSettings(1, itemId);
          }
          break;
        }
        case 2: {
          if (this.notificationEnabled) {
            if (this.canWriteSettings()) {
              this.requestSaveWithPermission(2, itemId);
              break;
            }
            this.requestWriteSettings(2, itemId);
          }
          break;
        }
        case 3: {
          if (this.alarmEnabled) {
            if (this.canWriteSettings()) {
              this.requestSaveWithPermission(3, itemId);
              break;
            }
            this.requestWriteSettings(3, itemId);
          }
          break;
        }
        case 4: {
          if (this.shareEnabled) {
            Intent sendIntent;
            if (this.playlist != null) {
              AudioItem selected = this.playlist.getItem(itemId);
              if (selected != null) {
                String message = this.getNowPlayingText(selected);
                // A row with no title and no URL gives empty text, so the share falls back to the
                // app's name.
                if (message.length() == 0) {
                  message = this.getString(R.string.listening_to, AppNameHelper.getAppName(this, this.appNameResId));
                }
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", message);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                sendIntent = null;
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              sendIntent = null;
            }
            if (sendIntent != null) {
              this.startActivity(sendIntent);
            }
          }
          break;
        }
        case 6: {
          if (this.playlist != null) {
            AudioItem selected = this.playlist.getItem(itemId);
            if (selected != null) {
              this.trackInfoItem = selected;
              this.showDialog(3);
            }
          }
          break;
        }
        case 11: {
          if (this.playlist != null) {
            AudioItem selected = this.playlist.getItem(itemId);
            // Only downloadable items that are not live streams are downloaded. A bound cache
            // service is called directly. Otherwise a DOWNLOAD intent starts the service, with
            // AUTOPLAY true here and false for group 12.
            if (selected != null && selected.isDownloadable() && !selected.kind.isLiveStream()) {
              if (this.audioCacheService != null) {
                this.audioCacheService.download(selected.url, false, true);
              } else {
                Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selected.url);
                intent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", true);
                this.startService(intent);
              }
              getEventName();
              this.getActivityTitleForAnalytics();
            }
          }
          break;
        }
        case 12: {
          if (this.playlist != null) {
            AudioItem selected = this.playlist.getItem(itemId);
            if (selected != null && selected.isDownloadable() && !selected.kind.isLiveStream()) {
              if (this.audioCacheService != null) {
                this.audioCacheService.download(selected.url, false, false);
                break;
              }
              Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selected.url);
              intent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", false);
              this.startService(intent);
            }
          }
          break;
        }
        case 13: {
          if (this.playlist != null && this.audioCacheService != null) {
            AudioItem selected = this.playlist.getItem(itemId);
            if (selected != null) {
              // Cancelling needs the bound cache service, and without it the item is ignored.
              this.audioCacheService.cancelDownload(selected.url);
            }
          }
          break;
        }
        case 14: {
          this.playTrack(itemId);
          getEventName();
          this.getActivityTitleForAnalytics();
          break;
        }
        case 15: {
          this.playTrack(itemId);
          getEventName();
          this.getActivityTitleForAnalytics();
          break;
        }
        case 16: {
          // Pause (16) and stop (17) act only when the row is the current track of the playlist
          // the service is playing. For any other row nothing happens.
          if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
            this.audioService.playerType = 3;
            this.audioService.setAutoStart(false);
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
          }
          break;
        }
        case 17: {
          if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
            this.audioService.playerType = 3;
            this.audioService.setAutoStart(false);
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
          }
          break;
        }
        case 18: {
          if (this.audioService != null && this.playlist != null) {
            boolean changed;
            // For the service's current track, the player is released before the cache entry for
            // that track key is reset to 0. Other rows only reset the cache entry, and that needs
            // the cache service. The list is redrawn only when something changed.
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
              this.audioService.playerType = 3;
              this.audioService.setAutoStart(false);
              this.audioService.release();
              if (this.audioCacheService != null) {
                this.audioCacheService.resetItem(this.playlist.getTrackKey(itemId), 0);
              }
              changed = true;
            } else if (this.audioCacheService != null) {
              this.audioCacheService.resetItem(this.playlist.getTrackKey(itemId), 0);
              changed = true;
            } else {
              changed = false;
            }
            if (changed) {
              RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        case 19: {
          if (this.playlist != null) {
            AudioItem selected = this.playlist.getItem(itemId);
            if (selected != null) {
              if (this.audioCacheService != null) {
                this.audioCacheService.deleteCachedFile(selected.url);
                break;
              }
              // Without a bound cache service, the delete is sent as a DELETE intent that starts
              // the service.
              Intent intent = new Intent("com.mivorio.dev137436.app234789.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", selected.url);
              this.startService(intent);
            }
          }
          break;
        }
        default:
          return super.onContextItemSelected(item);
      }
      // Every listed group counts as handled, even when its checks led to no action.
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Stores the first fully visible row (0 when none is fully visible), the player state name and
   * the current index in the activity's private preferences. commit writes them before returning,
   * so updateAdapter can read listIndex back on the next start.
   */
  private void savePlaybackState() {
    if (this.layoutManager != null) {
      int firstVisibleItem = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisibleItem == -1) {
        firstVisibleItem = 0;
      }
      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor prefsEd = prefs.edit();
        if (prefsEd != null) {
          prefsEd.putInt("listIndex", firstVisibleItem);
          if (this.playlist != null) {
            prefsEd.putString("playerState", this.playlist.playerState.name());
            prefsEd.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          prefsEd.commit();
        }
      }
    }
  }

  /**
   * True when the cache service is bound, the URL is non-empty, and the file at the path the cache
   * gives for it exists.
   */
  private boolean isCachedFile(String url) {
    return this.audioCacheService != null && url != null && url.length() > 0
        && new File(this.audioCacheService.getPath(url)).exists();
  }

  /**
   * Reconciles cache entries with the playlist and with the service's playback off the UI thread,
   * and redraws the list only if an entry changed. It reads everything through its activity field,
   * which must be set before execute.
   */
  final class CacheStatusTask extends AsyncTask {

    Radio117340 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      boolean update = false;
      if (this.activity.playlist != null && this.activity.audioCacheService != null) {
        // The Wi-Fi state is read once per run and decides whether queued entries start
        // downloading.
        boolean isOnWifi = ConnectivityChecker.isOnWifi();
        if (this.activity.audioService != null) {
          boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
          // When the service plays another playlist, an empty item is used as the current one, so
          // no row matches it.
          AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
          int size = this.activity.playlist.size();
          int i = 0;
          while (i < size) {
            if (this.isCancelled()) break;
            AudioItem item = this.activity.playlist.getItem(i);
            if (item != null) {
              String url = item.url;
              boolean isCurrent = item.isSameTrack(current);
              if (this.activity.audioCacheService.hasItem(url)) {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                // A pinned entry is evicted unless the cached file is present on disk.
                if (cacheItem.pinned && !this.activity.isCachedFile(url)) {
                  this.activity.audioCacheService.evict(url, false);
                  update = true;
                }
                CacheItem.CacheStatus status = cacheItem.status;
                // Off Wi-Fi, or for any entry that is not queued, entries marked playing or
                // streaming that are not the service's current track are set to STOPPED. On Wi-Fi,
                // queued entries that are downloadable and not live start downloading. For
                // example, a QUEUED entry off Wi-Fi stays queued.
                if (!isOnWifi || status != CacheItem.CacheStatus.QUEUED) {
                  if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                    if (!samePlaylist || !isCurrent) {
                      this.activity.audioCacheService.setStatus(url, CacheItem.CacheStatus.STOPPED);
                      update = true;
                    }
                  }
                } else if (item.isDownloadable() && !item.kind.isLiveStream()) {
                  this.activity.audioCacheService.download(item.url, false, false);
                }
              }
              // The current row then takes STREAMING or PLAYING while the service plays, PAUSED
              // while paused, and no change otherwise.
              if (samePlaylist && isCurrent) {
                if (this.activity.audioService.isPlaying()) {
                  if (this.activity.audioService.isStreaming()) {
                    this.activity.audioCacheService.setStatus(url, CacheItem.CacheStatus.STREAMING);
                    update = true;
                  } else {
                    this.activity.audioCacheService.setStatus(url, CacheItem.CacheStatus.PLAYING);
                    update = true;
                  }
                } else if (this.activity.audioService.isPaused()) {
                  this.activity.audioCacheService.setStatus(url, CacheItem.CacheStatus.PAUSED);
                  update = true;
                }
              }
            }
            ++i;
          }
        } else {
          // Without the audio service, the task only evicts pinned entries whose files are
          // missing.
          int n = this.activity.playlist.size();
          for (int i = 0; i < n; ++i) {
            if (this.isCancelled()) break;
            AudioItem item = this.activity.playlist.getItem(i);
            if (item == null) continue;
            String url = item.url;
            if (!this.activity.audioCacheService.hasItem(url)) continue;
            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
            if (cacheItem.pinned && !this.activity.isCachedFile(url)) {
              this.activity.audioCacheService.evict(url, false);
              update = true;
            }
          }
        }
      }
      // The flag is boxed to a Boolean, which onPostExecute unboxes.
      return update;
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object object) {
      Boolean b = (Boolean) object;
      // A cancelled task never redraws, even if it changed entries before the cancel.
      if (!this.isCancelled() && b.booleanValue()) {
        if (this.activity.playlistRecycler != null) {
          RecyclerView.Adapter adapter = this.activity.playlistRecycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are ignored unless the service is playing this activity's playlist, so another
      // screen's playback never changes these controls.
      if (!Radio117340.this.isPlaybackActive()) return;

      if ("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.STATE");
        // valueOf throws if the extra is missing or is not a PlaybackState name.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
          // Preparing shows the service's title and the pause button, starts the blink and resets
          // the position to zero while the stream buffers.
          case Preparing: {
            if (Radio117340.this.audioService != null) {
              Radio117340.this.setTrackTitle(Radio117340.this.audioService.getCurrentTitle());
            }
            Radio117340.this.updatePlayPauseButtons(true);
            if (Radio117340.this.blinkTask != null && Radio117340.this.currentTimeView != null) {
              Radio117340.this.blinkTask.start();
              Radio117340.this.currentTimeView.setVisibility(View.VISIBLE);
            }

            if (Radio117340.this.seekBar != null) {
              Radio117340.this.seekBar.setProgress(0);
            }

            Radio117340.this.setCurrentTimeText("0:00");
            break;
          }
          // Playing goes through updatePlaybackUi, which also restarts the once-a-second progress
          // polling.
          case Playing: {
            Radio117340.this.updatePlaybackUi();
            Radio117340.this.updatePlayPauseButtons(true);
            if (Radio117340.this.blinkTask != null && Radio117340.this.currentTimeView != null) {
              Radio117340.this.blinkTask.start();
              Radio117340.this.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          }
          // Paused shows the play button and stops the blink, so the time text stays in its last
          // state.
          case Paused: {
            Radio117340.this.updatePlayPauseButtons(false);
            if (Radio117340.this.blinkTask != null) {
              Radio117340.this.blinkTask.stop();
            }
            break;
          }
          case Stopped: {
            if (Radio117340.this.seekBar == null) {
              // The seek bar is looked up again because onStop drops the cached reference.
              Radio117340.this.seekBar = (SeekBar) Radio117340.this.findViewById(R.id.seekbar);
            }
            if (Radio117340.this.seekBar != null) {
              Radio117340.this.seekBar.setProgress(0);
            }
            Radio117340.this.setCurrentTimeText("0:00");
            Radio117340.this.updatePlayPauseButtons(false);

            if (Radio117340.this.blinkTask != null && Radio117340.this.currentTimeView != null) {
              Radio117340.this.blinkTask.start();
              Radio117340.this.currentTimeView.setVisibility(View.VISIBLE);
            }

            // The title is cleared unless it already shows the no-track text.
            if (Radio117340.this.statusText != null && !Radio117340.this.statusText.equals(Radio117340.this.getString(R.string.no_track))) {
              Radio117340.this.setTrackTitle("");
            }
            break;
          }
        }

        // After each state change the list is redrawn, so row indicators match the new state.
        RecyclerView.Adapter adapter = Radio117340.this.playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev137436.app234789.broadcast.POSITION_CHANGED".equals(action)) {
        if (Radio117340.this.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app234789.extra.SEEK_POSITION", 0);
          Radio117340.this.seekBar.setProgress(seekPosition);
          Radio117340.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
        } else {
          int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app234789.extra.SEEK_POSITION", 0);
          Radio117340.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
        }
      } else if ("com.mivorio.dev137436.app234789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.NOW_PLAYING_TEXT");
        if (text == null || text.length() == 0) {
          text = Radio117340.this.getString(R.string.no_track);
        } else if (Radio117340.this.audioService != null && Radio117340.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
          if (Radio117340.this.statusText != null && !Radio117340.this.statusText.equals(Radio117340.this.getString(R.string.no_track))) {
            text = "";
          }
        }

        Radio117340.this.setTrackTitle(text);
      } else if ("com.mivorio.dev137436.app234789.broadcast.TRACK_CHANGED".equals(action)) {

      } else if ("com.mivorio.dev137436.app234789.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE");
        if (message != null) {
          Radio117340.this.setTrackTitle(message);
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

  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // autoPlay is worked out before the playlist is replaced: true when the service has no
        // playlist or holds the same playlist as the activity.
        boolean autoPlay = Radio117340.this.audioService != null
            && (Radio117340.this.audioService.getPlaylist() == null
            || Radio117340.this.audioService.getPlaylist().isSamePlaylist(Radio117340.this.playlist));
        // A loaded playlist always starts with repeat off and keeps the current shuffle mode.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = Radio117340.this.getShuffleMode();
        // The manager passes the loaded playlist through a static holder, not through the intent.
        Playlist persistedPlaylist = Radio117340_PlaylistManager.getCurrentPlaylist();
        if (persistedPlaylist != null) {
          Radio117340.this.playlist = persistedPlaylist;
          Radio117340.this.playlist.repeatMode = repeatMode;
          Radio117340.this.playlist.shuffleMode = shuffleMode;
          // The loaded playlist takes the service's current index and state when both are the same
          // playlist, goes to the adapter, and is saved again.
          Radio117340.this.syncServicePlaylist(Radio117340.this.playlist);
          Radio117340.this.updateAdapter();
          Radio117340.this.savePlaylist();
          if (autoPlay) {
            Radio117340.this.audioService.setPlaylist(Radio117340.this.playlist);
            Radio117340.this.audioService.playerType = 3;
          }
          Radio117340.this.updatePlaybackUi();
          if (Radio117340.this.audioService != null && Radio117340.this.isPlaybackActive() && Radio117340.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            if (Radio117340.this.blinkTask != null) {
              Radio117340.this.blinkTask.stop();
            }
          }
        }
      } else if ("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // When nothing was loaded, for example because the file was missing or too old, the
        // playlist is expanded afresh from the resources.
        Radio117340.this.refreshPlaylist();
      } else if ("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same handling as a load, except nothing is saved here. refreshPlaylist already asked the
        // manager to save after expanding. The refresh spinner stops even when no playlist came
        // back.
        boolean autoPlay = Radio117340.this.audioService != null
            && (Radio117340.this.audioService.getPlaylist() == null
            || Radio117340.this.audioService.getPlaylist().isSamePlaylist(Radio117340.this.playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = Radio117340.this.getShuffleMode();
        Playlist persistedPlaylist = Radio117340_PlaylistManager.getCurrentPlaylist();
        if (persistedPlaylist != null) {
          Radio117340.this.playlist = persistedPlaylist;
          Radio117340.this.playlist.repeatMode = repeatMode;
          Radio117340.this.playlist.shuffleMode = shuffleMode;
          Radio117340.this.syncServicePlaylist(Radio117340.this.playlist);
          Radio117340.this.updateAdapter();
          if (autoPlay) {
            Radio117340.this.audioService.setPlaylist(Radio117340.this.playlist);
            Radio117340.this.audioService.playerType = 3;
          }
        }
        Radio117340.this.stopRefreshAnimation();
      } else if ("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

      } else if ("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusName = intent.getStringExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.STATUS");
        if (statusName != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
            // Only an expansion error stops the spinner. Other statuses are ignored, and a missing
            // status extra skips the whole branch.
            case ERROR_EXPANDING: {
              Radio117340.this.stopRefreshAnimation();
              break;
            }
          }
        }
      }
    }
  }

  /**
   * True only when the service is known and holds the same playlist as the activity. Most controls
   * and receivers use it to tell "our" playback from another screen's.
   */
  private boolean isPlaybackActive() {
    return this.audioService != null
        && this.playlist != null
        && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }

  /**
   * Before Android 6.0 the system-settings permission is granted at install, so no check is
   * needed.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || Settings.System.canWrite(this);
  }

  /**
   * A missing telephony manager counts as having a phone. Only a reported phone type of NONE
   * counts as no phone.
   */
  private boolean hasPhoneService() {
    TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
    return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Radio117340_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  private static String getEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    // A background of -1 means the swatch gave no colour, and the controls keep their current
    // background. The text colour still goes to applyColorTheme, where -1 means using the toolbar
    // theme.
    if (backgroundColor != -1) {
      this.toolbarColor = backgroundColor;
      LinearLayout layout = (LinearLayout) this.findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(this.toolbarColor);
      }
    }

    this.applyColorTheme(textColor);
  }

  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private MenuItem refreshMenuItem;
  /**
   * Set when a refresh spinner was requested before the menu item existed. onCreateOptionsMenu
   * starts it then.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the options menu keeps its refresh item. It is true when the playlist can be expanded
   * from resources.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  private SeekBar seekBar;
  private boolean pendingAutoPlay;

  /**
   * Last text given to setTrackTitle, saved across recreation and compared with the no-track
   * string when playback stops.
   */
  private String statusText;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Request codes here are the permission types from requestSaveWithPermission, and they map to
    // the RingtoneManager types ringtone, notification and alarm. An empty grantResults array
    // means the request was interrupted, and it is treated as a denial.
    switch (requestCode) {
      case 1:
        // The pending index is used as stored. After any result the pending state is cleared, so a
        // second result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsSound(this.pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    this.permissionRequestType = -1;
    this.pendingItemIndex = -1;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 50 is the write-settings screen opened by requestWriteSettings. Returning with the
    // grant moves on to the storage step, and returning without it drops the pending request.
    if (requestCode == 50) {
      if (this.canWriteSettings()) {
        if (this.permissionRequestType != -1 && this.pendingItemIndex != -1) {
          this.requestSaveWithPermission(this.permissionRequestType, this.pendingItemIndex);
        }
      } else {
        this.permissionRequestType = -1;
        this.pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * One listener serves both buttons and tells them apart by the button constant. Back or a touch
   * outside the dialog reaches the cancel listener instead.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
  }

  @Override
  protected void setContentView() {
    this.setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Each pause saves the list position and player state, so they survive the process being
    // killed.
    this.savePlaybackState();
    this.retainingInstance = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setToolbarTitle(R.string.Radio117340_activity_title);

    // The stub is replaced by the radio controls layout. An inflated id of NO_ID keeps the id
    // given in that layout.
    ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(ViewStub.NO_ID);
      View inflated = stub.inflate();

      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // The buttons are looked up once and share this activity as their click listener, and onClick
    // tells them apart by view id.
    if (this.playButton == null) {
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }

    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }

    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if (this.stopButton == null) {
      this.stopButton = (ImageButton) this.findViewById(R.id.stop);
    }

    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    this.playlistRecycler = (RecyclerView) this.findViewById(R.id.recycler);
    // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
    this.playlistRecycler.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.playlistRecycler.setLayoutManager(this.layoutManager);

    boolean hasTrackInfoChanged = false;

    if (this.appNameResId == -1) {
      this.appNameResId = AppNameHelper.getAppNameResId(this);
    }

    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBadStatusUrl = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (this.trackInfoItem != null) {
        // A saved item means a fetch was running when the activity was destroyed. It forces a
        // fresh playlist load below.
        hasTrackInfoChanged = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        this.setTrackTitle(this.statusText);
      }
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    this.pendingAutoPlay = false;
    // When no load is running, an expandable playlist is loaded from its saved file. The age limit
    // is 0 while track info is pending, and otherwise 86400000 ms, that is 24 hours. A fixed
    // playlist is built from the resource arrays at once and shown.
    if (!Radio117340_PlaylistManager.isLoading(this)) {
      this.playlistExpandable = Playlist.canExpand(this, R.array.Radio117340_track_types, R.array.Radio117340_track_files);
      if (this.playlistExpandable) {
        this.needRefreshAction = true;
        this.loadPlaylist(this.showingTrackInfo || hasTrackInfoChanged ? 0 : 86400000L);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.playlistKey = "Radio117340/radio_playlist_234789_137436_117340";
        builder = builder.withResources(this, R.array.Radio117340_track_files, R.array.Radio117340_track_titles, R.array.Radio117340_track_descriptions, R.array.Radio117340_track_types);
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClass = this.getClass().getName();
        this.playlist = builder.build();
        this.updateAdapter();
      }
    } else {
      // With a load already running, the flags are computed again only on a fresh start, since
      // saved state holds them otherwise. The spinner shows if the running job is an expansion.
      if (savedInstanceState == null) {
        boolean playlistExpandable = Playlist.canExpand(this, R.array.Radio117340_track_types, R.array.Radio117340_track_files);
        this.playlistExpandable = playlistExpandable;
        this.needRefreshAction = playlistExpandable;
      }
      if (Radio117340_PlaylistManager.isExpanding(this)) {
        this.startRefreshAnimation();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
    AdLoader.attach(this, contentLayout);

    WindowManager wm = (WindowManager) this.getSystemService("window");
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }

    // -1 makes applyColorTheme take its colours from the toolbar theme.
    this.applyColorTheme(-1);
  }

  /**
   * Dialogs are managed by id. Each is built once here, and onPrepareDialog runs on every
   * showDialog. Id 2 shows the track info, and id 3 is the progress dialog that starts the fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 2: {
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(this.trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                Radio117340.this.showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                Radio117340.this.showingTrackInfo = false;
              }
            }).create();

        break;
      }
      case 3: {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(this.getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        // Cancelling the progress dialog cancels the fetch and removes the dialog, so the next
        // request builds a new one and starts a new fetch. Without a task, the cancel leaves the
        // fields alone.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            if (Radio117340.this.trackInfoTask != null) {
              Radio117340.this.trackInfoTask.cancel(true);
              Radio117340.this.trackInfoTask = null;
              Radio117340.this.trackInfoItem = null;
              Radio117340.this.removeDialog(3);
            }
          }
        });
        dialog = progress;
        break;
      }
      default: {
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share item is kept and forced onto the toolbar only when sharing from the menu is on.
    // Otherwise it is removed.
    if (this.shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item is kept only for expandable playlists. A spinner requested before the menu
    // existed starts now that the item can be found.
    if (this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.startProgressWhenReady) {
        this.startRefreshAnimation();
      }
    } else {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  protected void onDestroy() {
    // The running fetch is cancelled and the service reference dropped, so nothing keeps using
    // this activity after it is gone.
    super.onDestroy();
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean answer = false;
    switch (item.getItemId()) {
      case R.id.share: {
        // The message comes first from the active service's title, plus its URL for items that
        // show one. Otherwise it comes from the playlist's current item, and then from the app
        // name. A service title equal to the no-track text counts as no title.
        String message = "";
        if (this.audioService != null && this.audioService.isActive()) {
          String title = this.audioService.getCurrentTitle();
          if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
            message = this.getString(R.string.listening_to, title);
          }
          AudioItem currentItem = this.audioService.getCurrentItem();
          if (currentItem != null && currentItem.showsUrl()) {
            if (message.length() > 0) {
              message = message + " ";
            }
            message = message + currentItem.url;
          }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
          message = this.getNowPlayingText(this.playlist.getCurrent());
        }
        if (message.length() == 0) {
          String appTitle = AppNameHelper.getAppName(this, this.appNameResId);
          message = this.getString(R.string.listening_to, appTitle);
        }
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", message);
        this.startActivity(sendIntent);
        answer = true;
        break;
      }
      case R.id.stop: {
        if (this.audioService != null) {
          // The menu stop sends the stop action to the service, and it is ignored while no service
          // is bound.
          Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(stopIntent);
        }
        answer = true;
        break;
      }
      case R.id.refresh: {
        // The list position is saved before the refresh, so updateAdapter can scroll back to it
        // after expansion.
        this.savePlaybackState();
        this.refreshPlaylist();
        getEventName();
        this.getActivityTitleForAnalytics();
        answer = true;
        break;
      }
      // The shuffle entries leave answer false, so the item is also passed to the superclass.
      case R.id.shuffle_mode_on: {
        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      }
      case R.id.shuffle_mode_off: {
        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      }
      // The repeat entries count as handled only when a playlist exists. Otherwise the superclass
      // sees them.
      case R.id.repeat_mode_off: {
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.OFF, null);
          answer = true;
        }
        break;
      }
      case R.id.repeat_mode_single: {
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          answer = true;
        }
        break;
      }
      case R.id.repeat_mode_all: {
        if (this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          answer = true;
        }
        break;
      }
      case R.id.goto_current_track: {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        answer = true;
        break;
      }
    }
    if (!answer) {
      answer = super.onOptionsItemSelected(item);
    }
    return answer;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      // Each section has a heading, a divider line and a text. All three are shown only when the
      // section's string is non-empty and hidden with GONE otherwise, so empty sections take no
      // space.
      if (this.showingTrackInfo && this.trackInfoView != null) {
        TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
            titleText.setText(this.trackInfoTitle);
          } else {
            titleText.setText(this.getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so it runs after layout. Scrolling earlier would have no
              // content height to scroll within.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, Radio117340.this.trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      // Dialog 3 starts the fetch for trackInfoItem. Live streams get station status, and other
      // items get tag metadata from an asset file or from their remote URL. Each path reports back
      // through a callback that ends in showTrackInfo.
      AudioItem theItem = this.trackInfoItem;
      if (theItem != null) {
        // A live stream is fetched only when its URL differs from lastBadStatusUrl. For the URL
        // stored there, the dialog opens straight away with the title alone.
        if (theItem.kind.isLiveStream()) {
          if (this.isNewStatusUrl(theItem.url)) {
            this.trackInfoItem = theItem;
            Radio117340PlaylistCallback callback = new Radio117340PlaylistCallback(this, theItem);
            MetadataFetchTask task = new MetadataFetchTask(callback);
            this.trackInfoTask = task;
            task.execute(theItem.url);
          } else {
            this.showTrackInfo(theItem, PlaylistResult.empty());
          }
        } else {
          this.trackInfoItem = theItem;
          Radio117340TrackInfoCallback callback = new Radio117340TrackInfoCallback(this, theItem);
          if (theItem.isAsset()) {
            AssetMetadataTask task = new AssetMetadataTask(callback);
            this.trackInfoTask = task;
            try {
              String url = theItem.url;
              String audioFolder = this.playlist.folder;
              // Asset paths are relative to the playlist folder when one is set. For example,
              // folder "radio" and URL "a.mp3" open "radio/a.mp3".
              if (audioFolder != null && !"".equals(audioFolder)) {
                url = audioFolder + "/" + url;
              }
              AssetFileDescriptor fileDescriptor = this.getAssets().openFd(url);
              task.execute(fileDescriptor);
            } catch (IOException e) {
              e.printStackTrace();
              this.trackInfoTask = null;
              this.trackInfoItem = null;
              if (this.handler != null) {
                this.handler.post(new Radio117340ShowItemInfo(this, theItem));
              }
            }
          } else {
            RemoteMetadataTask task = new RemoteMetadataTask(callback);
            this.trackInfoTask = task;
            task.execute(theItem.url);
          }
        }
      } else if (this.handler != null) {
        // With no item, which can happen when the dialog is re-prepared after the state was
        // cleared, a failure runnable is posted.
        this.handler.post(new Radio117340TrackInfoFailed(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (this.audioService != null) {
          // Play hands the activity's playlist to the service and asks it to play the playlist's
          // current index, or 0 when there is no playlist. Without a bound service the tap does
          // nothing.
          this.audioService.setPlaylist(this.playlist);
          this.audioService.playerType = 3;
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev137436.app234789.extra.PLAYER_TYPE", 3);
          startService(intent);
          getEventName();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (this.audioService != null) {
          Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(pauseIntent);
        }
      } else if (id == R.id.stop) {
        if (this.audioService != null) {
          Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(stopIntent);
        }
      } else if (id == R.id.prev) {
        // When the service is playing this playlist, the previous and next actions go to the
        // service. Otherwise only the local index moves, and the list is redrawn to show it.
        if (this.isPlaybackActive()) {
          Intent prevIntent = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
          startService(prevIntent);
        } else if (this.playlist != null) {
          this.playlist.moveToPrevious();
          RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (this.isPlaybackActive()) {
          Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(nextIntent);
        } else if (this.playlist != null) {
          this.playlist.moveToNext(Playlist.MoveReason.MANUAL);
          RecyclerView.Adapter adapter = this.playlistRecycler.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle) {
        if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
        } else {
          this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Each step shows its own
        // toast, and with no playlist the cycle starts from OFF.
        Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode) {
          case OFF: {
            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
            break;
          }
          case ONE_TRACK: {
            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS: {
            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
            break;
          }
        }
      }
    }

  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists refresh on return. An already expanded status triggers a new
    // expansion, and a saved status reloads the file if it is under 24 hours old.
    if (this.playlistExpandable) {
      AdLoader.reload();
      PlaylistStatus status = Radio117340_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        this.refreshPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        this.loadPlaylist(86400000L);
      }
    }

  }

  /**
   * Makes a newly loaded playlist agree with the service before handing it over. If the service
   * holds a different playlist, it is left alone and nothing is handed over.
   */
  private void syncServicePlaylist(Playlist playlist) {
    if (this.audioService != null && playlist != null) {
      Playlist currentPlaylist = this.audioService.getPlaylist();
      if (currentPlaylist != null) {
        // Playlist data must be loaded before playlists can be compared.
        Playlist.ensureLoaded();
        // The comparison uses this.playlist, which every caller sets to the argument first.
        if (!currentPlaylist.matches(this.playlist)) {
          if (!currentPlaylist.isSamePlaylist(playlist)) {
            return;
          }
          int currentIndex = currentPlaylist.getCurrentIndex();
          // The service's index is kept when it still points at the service's current item.
          // Otherwise the item is searched for in the new playlist, first as an item and then by
          // URL. For example, if the service's current item sits at index 4 of the new list, the
          // index becomes 4. An index that is not found, -1, is not applied.
          if (currentIndex == -1 || !AudioItem.areSameTrack(currentPlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
            currentIndex = -1;
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
              currentIndex = playlist.indexOf(currentItem);
              if (currentIndex == -1) {
                currentIndex = playlist.indexOfUri(currentItem.url);
              }
            }
          }
          if (playlist.isValidIndex(currentIndex)) {
            playlist.setCurrentIndex(currentIndex);
          }
        }
        // The player state is copied so the new playlist reports the same state as the service.
        playlist.playerState = this.audioService.getPlaybackState();
      }
      this.audioService.setPlaylist(playlist);
      this.audioService.playerType = 3;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The default play mode is read on every start, so a preference change takes effect on return.
    this.streamType = PodcastPreferences.getDefaultPlayMode(this);
    if (!this.serviceBound && !this.serviceBinding) {
      this.serviceBinding = true;
      // BIND_AUTO_CREATE creates the service if it is not running. The START action and the player
      // type extra travel with the bind intent.
      Intent intent = new Intent("com.mivorio.dev137436.app234789.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev137436.app234789.extra.PLAYER_TYPE", 3);

      this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    if (this.audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev137436.app234789.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev137436.app234789.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev137436.app234789.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev137436.app234789.broadcast.ERROR");
      // All three receivers add the DEFAULT category to their filters.
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.registerReceiver(this.audioServiceReceiver, filter);
      }
    }

    if (this.setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev137436.app234789.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null) {
        this.registerReceiver(this.setRingtoneReceiver, filter);
      }
    }

    if (this.playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null) {
        this.registerReceiver(this.playlistManagerReceiver, filter);
      }
    }

    // This refreshes from the existing service reference. A fresh bind refreshes again in
    // onServiceConnected.
    this.updatePlaybackUi();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (this.trackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    }

    savedInstanceState.putString("LastBad7Html", this.lastBadStatusUrl);
    savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read from the live view only while the dialog shows. Otherwise the
    // stored value is saved as is.
    if (this.showingTrackInfo && this.trackInfoView != null) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    savedInstanceState.putString("StatusText", this.statusText);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless a save is already running.
    if (this.playlistExpandable && !Radio117340_PlaylistManager.isSaving(this)) {
      this.savePlaylist();
    }

    if (this.cacheStatusTask != null) {
      this.cacheStatusTask.cancel(true);
      this.cacheStatusTask = null;
    }

    // Unbinding is done whenever a bind was started, even if it has not connected yet.
    if (this.serviceBound || this.serviceBinding) {
      this.unbindService(this.serviceConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }

    if (this.audioServiceReceiver != null) {
      this.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.setRingtoneReceiver != null) {
      this.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }

    if (this.playlistManagerReceiver != null) {
      this.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }

    // The cached views are dropped, so the next start looks them up again.
    this.trackTitleView = null;
    this.seekBar = null;
    this.stopRefreshAnimation();
  }

  /**
   * True only for a non-null URL that differs from the last one stored in lastBadStatusUrl.
   */
  private boolean isNewStatusUrl(String url) {
    return url != null && !url.equals(this.lastBadStatusUrl);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * textColor -1 takes the colour from the toolbar theme, and a theme id of 0 keeps the previous
   * colour. The accent falls back to textColor. Only play, pause, stop, the title and the current
   * time are tinted.
   */
  private void applyColorTheme(int textColor) {
    if (textColor == -1) {
      int toolbarThemeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if (toolbarThemeId != 0) {
        this.textColor = ThemeUtils.getColor(ThemeUtils.resolveTheme(this, toolbarThemeId));
      }
    } else {
      this.textColor = textColor;
    }

    this.accentTextColor = this.textColor;
    int toolbarThemeId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
    if (toolbarThemeId != 0) {
      this.accentTextColor = ThemeUtils.getAccentColor(ThemeUtils.resolveTheme(this, toolbarThemeId), this.textColor);
    }

    ImageView image = (ImageView) findViewById(R.id.play);
    if (image != null) {
      image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }

    image = (ImageView) findViewById(R.id.pause);
    if (image != null) {
      image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    TextView text = (TextView) findViewById(R.id.track_title);
    if (text != null) {
      text.setTextColor(this.textColor);
    }
    text = (TextView) findViewById(R.id.time_current);
    if (text != null) {
      text.setTextColor(this.textColor);
    }

    image = (ImageView) findViewById(R.id.stop);
    if (image != null) {
      image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      // One Toast is created and reused. A new message replaces the text of the current toast.
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  private void setTrackTitle(String title) {
    // statusText is updated even when the view cannot be found, so the saved state still holds the
    // latest title.
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
    }

    if (this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }

  private void updatePlaybackUi() {
    // Nothing is refreshed unless the service plays this playlist. The title is set only while no
    // title view is cached, which playTrack makes happen by clearing it.
    if (this.audioService != null && this.isPlaybackActive()) {
      if (this.audioService.isActive()) {
        if (this.trackTitleView == null) {
          this.setTrackTitle(this.audioService.getCurrentTitle());
        }
        // The position text is set at once, and polling starts one second later while the service
        // plays. An inactive service shows "0:00".
        int position = this.audioService.getPosition();
        if (position != -1) {
          this.setCurrentTimeText(TimeFormatter.format(position));
        } else {
          this.setCurrentTimeText("0:00");
        }

        if (this.audioService.isPlaying()) {
          if (this.currentTimeView != null) {
            this.currentTimeView.postDelayed(this.progressUpdater, 1000);
          }
        }
      } else {
        this.setCurrentTimeText("0:00");
      }
      this.updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void setCurrentTimeText(String currentTime) {
    if (this.currentTimeView == null) {
      this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(currentTime);
    }
  }

  private void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.SAVE", null, this, Radio117340_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio117340_playlist.json");
    // The playlist goes to the manager through its static holder before the SAVE intent starts, so
    // the service finds it when it runs.
    Radio117340_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  private void playTrack(int trackIndex) {
    if (this.playlist != null) {
      // The index is set first so the adapter and the service see the chosen track as current.
      this.playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) this.playlistRecycler.getAdapter();
    // A missing adapter or item, or no bound service, leaves only the index change.
    AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
    if (item != null && this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoStart(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", trackIndex);
      this.startService(intent);
      // The cached title view is cleared, so updatePlaybackUi writes the new track's title.
      this.trackTitleView = null;
      // Without a connection, the play intent is also used to bind, and onServiceConnected
      // refreshes the controls.
      if (!this.serviceBound) {
        this.serviceBinding = true;
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      } else {
        this.updatePlaybackUi();
      }
    }
  }

  /**
   * Preconditions: external storage mounted, a valid index, a non-live item, and for ringtones
   * a phone. The type must be a RingtoneManager ringtone, notification or alarm type, otherwise
   * getSoundTypeName throws.
   */
  private void setAsSound(int index, int type) {
    // The external storage state must be exactly "mounted". Any other state ends with a toast.
    boolean hasExternalStorage = "mounted".equals(Environment.getExternalStorageState());
    if (hasExternalStorage) {
      if (this.playlist != null) {
        AudioItem item = null;
        if (this.playlist.isValidIndex(index)) {
          item = this.playlist.getItem(index);
        }
        if (item != null) {
          if (item.kind.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
          } else if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
            intent.putExtra("com.mivorio.dev137436.app234789.SetRingtoneService.RINGTONE_TYPE", type);
            this.startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Gives the display name for a RingtoneManager type, used in toasts.
   */
  private String getSoundTypeName(int type) {
    String message;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE: {
        message = this.getString(R.string.ringtone);
        break;
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
        message = this.getString(R.string.notification_sound);
        break;
      }
      case RingtoneManager.TYPE_ALARM: {
        message = this.getString(R.string.alarm_sound);
        break;
      }
      default: {
        throw new IllegalArgumentException("Invalid type: " + type);
      }
    }
    return message;
  }

  private void updatePlayPauseButtons(boolean playing) {
    // Pause shows only while playing this activity's playlist. Otherwise play shows, so exactly
    // one of the two is visible whenever both are found.
    boolean needPause = playing && this.isPlaybackActive();
    if (this.playButton == null) {
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }
    if (this.playButton != null) {
      if (needPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }
    if (this.pauseButton != null) {
      if (needPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void startRefreshAnimation() {
    // Without the refresh item yet, the request is remembered in startProgressWhenReady, and
    // onCreateOptionsMenu starts the spinner later.
    if (this.refreshMenuItem != null) {
      MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_spinner);
      this.startProgressWhenReady = false;
    } else {
      this.startProgressWhenReady = true;
    }
  }

  private void stopRefreshAnimation() {
    if (this.refreshMenuItem != null) {
      MenuItemCompat.setActionView(this.refreshMenuItem, null);
    }
    this.startProgressWhenReady = false;
  }

  /**
   * The mode is applied to the activity's playlist and to the service's, then stored as
   * PLAYLIST_MODE in the shared AudioActivity preferences. A toast shows only for non-empty text.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
    if (this.playlist != null) {
      this.playlist.shuffleMode = shuffleMode;
    }

    Playlist currentPlaylist = (this.audioService != null ? this.audioService.getPlaylist() : null);
    if (currentPlaylist != null) {
      currentPlaylist.shuffleMode = shuffleMode;
    }

    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEd = prefs.edit();
      if (prefsEd != null) {
        prefsEd.putString("PLAYLIST_MODE", shuffleMode.name());
        prefsEd.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      this.showToast(toastMessage);
    }
  }

  /**
   * Repeat goes through the service's setter, and also onto the activity's playlist, and is stored
   * as REPEAT_MODE in the same preferences.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(repeatMode);
    }

    if (this.playlist != null) {
      this.playlist.repeatMode = repeatMode;
    }

    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEd = prefs.edit();
      if (prefsEd != null) {
        prefsEd.putString("REPEAT_MODE", repeatMode.name());
        prefsEd.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      this.showToast(toastMessage);
    }
  }

  /**
   * The playlist's mode wins, then the service's, and SEQUENTIAL is used when neither exists.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode;
    if (this.playlist != null) {
      shuffleMode = this.playlist.shuffleMode;
    } else if (this.audioService != null) {
      shuffleMode = this.audioService.getShuffleMode();
    } else {
      shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return shuffleMode;
  }

  private void refreshPlaylist() {
    // Builds a playlist with only its key and modes, publishes it through the manager's static
    // holder, and asks the service to expand it from the four resource arrays.
    // SAVE_AFTER_EXPANDING makes the manager save the result, which comes back as
    // PLAYLIST_EXPANDED or ERROR.
    Intent intent = new Intent("com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio117340_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.playlistKey = "Radio117340/radio_playlist_234789_137436_117340";
    builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
    builder.shuffleMode = this.getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClass = this.getClass().getName();
    Playlist playlist = builder.build();
    Radio117340_PlaylistManager.setCurrentPlaylist(playlist);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILES_RES_ID", R.array.Radio117340_track_files);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio117340_track_titles);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio117340_track_descriptions);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio117340_track_types);
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", "Radio117340_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    this.startService(intent);
    this.startRefreshAnimation();
  }

  private void updateAdapter() {
    if (this.playlistRecycler != null) {
      PlaylistAdapter adapter;
      // The adapter is created once with this activity as its context, selection listener and
      // context-menu listener. Later calls only swap its playlist.
      if (this.playlistRecycler.getAdapter() == null) {
        adapter = new PlaylistAdapter(this, this, this, this.playlist,
            R.layout.audio_list_row_radio117340);
        this.playlistRecycler.setAdapter(adapter);
      } else {
        adapter = (PlaylistAdapter) this.playlistRecycler.getAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        // The list scrolls back to the row saved by savePlaybackState, or to row 0 when none was
        // saved.
        int listIndex = prefs.getInt("listIndex", 0);
        if (this.layoutManager != null) {
          this.layoutManager.scrollToPosition(listIndex);
        }
      }

      if (this.pendingAutoPlay && this.playlist != null && this.audioService != null) {
        boolean isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Precedence makes this "stopped, or (paused and on another playlist)". A service paused
        // on this playlist keeps its place, while a stopped service plays the first track. The
        // flag is cleared either way.
        if (this.audioService.isStopped() || this.audioService.isPaused() && !isSamePlaylist) {
          this.playTrack(0);
        }
        this.pendingAutoPlay = false;
      }
    }
  }

}
