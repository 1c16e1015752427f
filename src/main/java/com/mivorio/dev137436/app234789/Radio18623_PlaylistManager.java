/*
 * An IntentService that runs LOAD, EXPAND and SAVE requests one after another on its worker
 * thread, keeping the working playlist in a static field that other components read through
 * getCurrentPlaylist. Each step writes a PlaylistStatus both to a field and to shared preferences
 * through setStatus, so the static isExpanding-style checks can see the current state from outside
 * the service. Outcomes are reported as broadcasts whose extras carry the file name, playlist id
 * or status name. EXPAND works on whatever currentPlaylist holds, so a LOAD or setCurrentPlaylist
 * must come first. CANCEL is handled in onStartCommand on the main thread, so it can take effect
 * while a queued request is still running.
 */
package com.mivorio.dev137436.app234789;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio18623_PlaylistManager extends IntentService {
   /**
    * These are volatile because onStartCommand and onDestroy run on the main thread and cancel
    * these objects while onHandleIntent may still be using them on the worker thread.
    */
   private volatile Playlist.Loader loader;
   private volatile Playlist.PlaylistExpander expander;
   private volatile PlaylistStatus status;
   private volatile boolean cancelled;
   /**
    * Shared by every instance and by static callers; LOAD and successful EXPAND replace it, and
    * SAVE and EXPAND read it.
    */
   private static Playlist currentPlaylist;

   public Radio18623_PlaylistManager() {
      super("Radio18623_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   /**
    * Returns a playlist only when the loader finished without being cancelled or failing and the
    * saved copy passes the age check. A cancelled or failed load that throws nothing returns null
    * and leaves the status as the caller set it.
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
      Playlist playlist = null;
      this.loader = new Playlist.Loader();
      if (this.loader != null) {
         try {
            long startTime = System.currentTimeMillis();
            this.loader.load(this, fileName);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
               long age = startTime - this.loader.savedTimeMillis;
               // A maxAge of zero or less turns the age check off. Example: with the one-day
               // default and a copy saved 3,600,000 ms before startTime, age is 3,600,000, so the
               // result is FRESH; a timestamp later than startTime gives a negative age and STALE.
               if (maxAgeMilliseconds <= 0L || age >= 0L && age <= maxAgeMilliseconds) {
                  playlist = this.loader.createPlaylist(this);
                  this.setStatus(PlaylistStatus.FRESH);
               } else {
                  this.setStatus(PlaylistStatus.STALE);
               }
            }
         } catch (FileNotFoundException ex) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * Returns UNKNOWN when nothing has been stored yet. The stored string goes through valueOf, so
    * it must match a PlaylistStatus name exactly, as setStatus writes it.
    */
   static PlaylistStatus getStatus(ContextWrapper context) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;

      SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager", Context.MODE_PRIVATE);
      if (sp != null && sp.contains("STATUS")) {
         result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return result;
   }

   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   /**
    * A null playlist, or a null or empty file name, skips the save and ends in ERROR_SAVING with
    * an error broadcast. Otherwise the outcome is SAVED with a PLAYLIST_SAVED broadcast, or
    * ERROR_SAVING when save throws.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if (playlist != null && fileName != null && !"".equals(fileName)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.loader = new Playlist.Loader(playlist);
         if (this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, fileName);
         } catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
         }

         this.setStatus(PlaylistStatus.SAVED);
         Intent intent = new Intent();
         intent.setAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intent.addCategory("android.intent.category.DEFAULT");
         intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", fileName);
         this.sendBroadcast(intent);
         return;
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(fileName, null);
   }

   /**
    * The field feeds the status extra of later broadcasts, and the preference serves the static
    * queries. commit writes synchronously on the calling thread.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;

      SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager", Context.MODE_PRIVATE);
      if (sp != null) {
         SharedPreferences.Editor ed = sp.edit();
         if (ed != null) {
            ed.putString("STATUS", status.name());
            ed.commit();
         }
      }

   }

   /**
    * The current status name is always attached, so receivers can tell which step failed. The file
    * name and playlist id are added only when non-null.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.STATUS", this.status.name());
      if (fileName != null) {
         intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", fileName);
      }

      if (playlistId != null) {
         intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.sendBroadcast(intent);
   }

   static boolean isExpanding(ContextWrapper context) {
      return getStatus(context) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      // A loader that is mid-load or mid-save is marked cancelled, except while the status is
      // SAVING, so a save in progress is allowed to finish.
      if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
         this.loader.state = Playlist.Loader.State.CANCELLED;
      }

      if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         String action = intent.getAction();
         if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME");
            // When the extra is absent, the maximum age is 86,400,000 ms (24 hours).
            long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (fileName != null && !"".equals(fileName)) {
               Playlist playlist = this.loadPlaylist(fileName, maxAgeMilliseconds);
               // Cancellation is checked after loading and wins over any playlist that was
               // produced, so a result loaded just before a CANCEL is dropped.
               if (this.cancelled || this.loader != null && this.loader.isCancelled()
                     || this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
                  return;
               }

               if (playlist != null) {
                  if (playlist != null) {
                     intent = new Intent();
                     intent.setAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     intent.addCategory("android.intent.category.DEFAULT");
                     currentPlaylist = playlist;
                     intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", fileName);
                     this.sendBroadcast(intent);
                  }
               } else {
                  // The status extra tells why nothing was loaded: STALE, NOT_FOUND,
                  // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                  intent = new Intent();
                  intent.setAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  intent.addCategory("android.intent.category.DEFAULT");
                  intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.STATUS", this.status.name());
                  intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME", fileName);
                  this.sendBroadcast(intent);
               }
            } else {
               // A missing or empty file name never reaches the loader.
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            }
         } else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.EXPAND".equals(action)) {
            Playlist playlist = null;
            this.setStatus(PlaylistStatus.EXPANDING);
            // Reads the static field once, so a concurrent setCurrentPlaylist can't swap the
            // playlist partway through the expansion.
            Playlist currPlaylist = currentPlaylist;
            if (currPlaylist != null) {
               String playlistId = currPlaylist.id;
               int filesResId = intent.getIntExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypeResId = intent.getIntExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String fileName = intent.getStringExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME");
               // An empty file name forces saving off. A null name still honours the extra, and
               // savePlaylist then ends in ERROR_SAVING.
               boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
               // Once a CANCEL has set this flag, it stays set for this service instance, so a
               // later EXPAND that reaches the same instance stops here.
               if (this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, currPlaylist.id);
                  return;
               } else {
                  if (currPlaylist != null) {
                     Resources resources = this.getResources();
                     if (resources != null) {
                        this.expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.title);
                        if (this.expander != null) {
                           // The four resource arrays are passed together to expand, which builds
                           // the new playlist from the current playlist's folder, subfolder,
                           // prefix and suffix.
                           String[] files = resources.getStringArray(filesResId);
                           String[] titles = resources.getStringArray(titlesResId);
                           String[] descriptions = resources.getStringArray(descriptionsResId);
                           String[] trackTypes = resources.getStringArray(trackTypeResId);
                           this.expander.folder = currPlaylist.folder;
                           this.expander.subfolder = currPlaylist.subfolder;
                           this.expander.prefix = currPlaylist.prefix;
                           this.expander.suffix = currPlaylist.suffix;
                           playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                     }
                  }
               }

               // A cancel that arrives during expand is checked before the result is used, so a
               // partly built playlist never replaces currentPlaylist.
               if (this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
               } else if (playlist != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  if (playlist != null) {
                     intent = new Intent();
                     intent.setAction("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     intent.addCategory("android.intent.category.DEFAULT");
                     currentPlaylist = playlist;
                     intent.putExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     this.sendBroadcast(intent);
                  }

                  // The expanded broadcast goes out before saving, so receivers see EXPANDED first
                  // and then a SAVED or error broadcast.
                  if (saveAfterExpanding) {
                     this.savePlaylist(playlist, fileName);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            } else {
               // With no current playlist there is no id to report, so both error extras are left
               // out.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
            // ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME"));
         } else if ("com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.CANCEL".equals(action)) {
            // The work for CANCEL is done in onStartCommand, so nothing is left to do when the
            // queued intent arrives here.
            ;
         }
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // This runs on the main thread before the intent is queued, so setting the flag and
      // cancelling the loader and expander reach a request that is already running. stopSelf ends
      // the service once the queue has drained.
      if (intent != null && "com.mivorio.dev137436.app234789.Radio18623.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         this.cancelled = true;
         if (this.loader != null) {
            this.loader.state = Playlist.Loader.State.CANCELLED;
         }

         if (this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The CANCEL intent is still handed to super, so it is queued and later reaches
      // onHandleIntent, where it does nothing.
      return super.onStartCommand(intent, flags, startId);
   }
}
