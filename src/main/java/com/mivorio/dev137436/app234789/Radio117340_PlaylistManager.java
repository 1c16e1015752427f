/*
 * Handles playlist load, expand and save requests, which arrive as intents and run one at a time
 * on the IntentService worker thread; each outcome is reported by broadcast. setStatus records
 * progress both in a field and in private SharedPreferences, so the static isLoading, isExpanding
 * and isSaving checks can read the stored value from any context. A loaded or expanded playlist is
 * kept in a static field that the rest of the package shares. Cancel requests are caught in
 * onStartCommand on the main thread, which marks the volatile loader and expander so the running
 * work can see the cancellation.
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

/**
 *  Class Radio117340_PlaylistManager
 *
 *  This is an IntentService subclass which handles the loading, saving and expanding of playlists.
 *
 *  All work in here is run on a background thread so the file handling won't freeze the UI up. 
 */
public class Radio117340_PlaylistManager extends IntentService 
{
    /**
     * Name of the private SharedPreferences file that holds the single STATUS key, which setStatus
     * writes and getStatus reads.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager";

    /**
     * Actions that onHandleIntent accepts; CANCEL is acted on only in onStartCommand, and its
     * branch in onHandleIntent is empty.
     */
    private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_MANAGER_ACTION_CANCEL = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions, all sent with CATEGORY_DEFAULT: LOADED, NOT_LOADED, EXPANDED and SAVED
     * for normal outcomes, and ERROR for failures and cancellations.
     */
    private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = "com.mivorio.dev137436.app234789.Radio117340.PlaylistManager.broadcast.ERROR";

    /**
     * The FILES, TITLES, DESCRIPTIONS and TRACK_TYPES extras carry resource ids of string arrays,
     * and STATUS carries a PlaylistStatus name.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.mivorio.dev137436.app234789.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app234789.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app234789.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app234789.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app234789.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app234789.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app234789.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_MANAGER_EXTRA_STATUS = "com.mivorio.dev137436.app234789.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app234789.PlaylistManager.extra.PLAYLIST_ID";

    // One day
    private static final long PLAYLIST_MANAGER_FRESH_PLAYLIST_MAX_AGE_MILLISECONDS = 86400000L;

    // Current playlist that is loaded
    private static Playlist currentPlaylist = null;

    
    /**
     * 
     *  Used for keeping track of our scheduled work request for quick cancellation.
     * 
     */
	private volatile Playlist.Loader playlistLoader;
    /**
     * Volatile so that onStartCommand on the main thread sees the loader and expander that the
     * worker thread assigns, and can cancel them.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only a CANCEL request sets this flag and nothing here clears it, so it stays true for the
     * rest of this service instance.
     */
    private volatile boolean cancelled = false;
    // The current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     *  Get the current playlist
     *
     *  @return The current playlist
     */
    /*package*/ static Playlist getCurrentPlaylist()
    {
    	// Static, so it is shared by all instances and outlives each one; it holds whatever the
    	// last successful load or expansion, or setCurrentPlaylist, stored.
    	return currentPlaylist;
    }

    /**
     *  Get the last stored playlist status.
     *
     *  @return The playlist status.
     */
    /*package*/ static PlaylistStatus getStatus(ContextWrapper context)
    {
        // With no stored STATUS the result is UNKNOWN; a stored name that is not a PlaylistStatus
        // constant makes valueOf throw.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
        return result;
    }

    /**
     * Is the playlist expanding now
     * 
     * @return True if the expander is currently running, false otherwise
     */
    /*package*/ static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the playlist loading now
     * 
     * @param context The context
     * @return True if the loader is currently running, false otherwise
     */
    /*package*/ static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so a stored EXPANDING makes
        // all three checks true, while a stored SAVING makes this one false.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Is the playlist saving now
     * 
     * @param context The context
     * @return True if the saver is currently running, false otherwise
     */
    /*package*/ static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Radio117340_PlaylistManager() 
    {
        // The name passed to the superclass is used for its worker thread.
        super("Radio117340_PlaylistManager");
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
	@Override
	public void onDestroy()
	{
       // savePlaylist reuses playlistLoader for writing, so the loader is left alone while the
       // status is SAVING and a save in progress can finish; the expander is cancelled whatever
       // the status.
       if((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // Cancel any load that is still going on
            playlistLoader.state = Playlist.Loader.State.CANCELLED;
        }
        if((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
		super.onDestroy();
	}
    
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Each branch sets its status first, so getStatus reports the running operation while the
		// work is under way.
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String loadFileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
				// Without the extra the limit is one day; zero or a negative value turns off the
				// age check in loadPlaylist.
				final long maxWantedAge =  
						intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MANAGER_FRESH_PLAYLIST_MAX_AGE_MILLISECONDS);
				
				if ((loadFileName != null) && !"".equals(loadFileName)) {
	                // Blocks on the worker thread and may leave the status at FRESH, STALE,
	                // NOT_FOUND or ERROR_LOADING.
	                Playlist list = loadPlaylist(loadFileName, maxWantedAge);

	                // Don't allow the callback and potential expansion if cancelled or the loader or expander have been cancelled.
	                if (cancelled || 
	                		((playlistLoader != null) && playlistLoader.isCancelled()) ||
	                		((playlistExpander != null) && playlistExpander.isCancelled())) {
	                	// A cancel that arrived during the load overrides the result, so even a
	                	// loaded list is dropped and the current playlist is not changed.
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(loadFileName, null);
	                }
	                else if(list != null) {
	                   if(list != null) {
	                        // The list becomes the current playlist before the broadcast goes out,
	                        // so receivers can fetch it with getCurrentPlaylist.
	                        Intent bIntent = new Intent();
	                        bIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
	                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        
	                        // Set this as the current playlist.
	                        Radio117340_PlaylistManager.setCurrentPlaylist(list);
	                        
	                        bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, loadFileName);
	                        sendBroadcast(bIntent);
	                    }
	                }
	                else {
	                    // The broadcast carries the status loadPlaylist left; for example, a saved
	                    // copy older than maxWantedAge gives STALE and a missing file gives
	                    // NOT_FOUND.
	                    Intent bIntent = new Intent();
	                    bIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
	                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
	                    bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, loadFileName);
	                    sendBroadcast(bIntent);
	                }
				}
				else {
		            // A null or empty file name fails at once with ERROR_LOADING and no loader is
		            // created.
		            setStatus(PlaylistStatus.ERROR_LOADING);
		            broadcastError(loadFileName, null);
				}
			}
			else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist last loaded or expanded; when there is none, the
				// final else reports ERROR_EXPANDING with no file name or id.
				Playlist originalPlaylist = getCurrentPlaylist();
				
                Playlist expandedPlaylist = null;
				if (originalPlaylist != null) {
	                final String playlistId = originalPlaylist.id;
					// Each resource-id extra falls back to 0 when missing, and getStringArray
					// throws for any id that does not name a string array, so callers must supply
					// all four.
					final int filesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
					// Saving after expansion needs the flag to be set and a file name that is not
					// empty; savePlaylist then checks the name again.
					final boolean saveAfterExpanding = !"".equals(saveFileName) && 
							intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, 
							false);

	                // Don't expand the list if cancelled
                    if(cancelled) {
    					// A cancel that came before the expander was created stops here, and the
    					// broadcast names the original playlist.
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		        	broadcastError(null, originalPlaylist.id);
    		        	return;
                    }
                    else if (originalPlaylist != null) {
                    	Resources resources = getResources();
                    	if(resources != null) {
                            // Assigned to the volatile field before expand runs, so a CANCEL
                            // handled in onStartCommand can stop it mid-expansion.
                            playlistExpander = 
                            		new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if(playlistExpander != null) {
                            	final String[] files = resources.getStringArray(filesResId);
                    			final String[] titles = resources.getStringArray(titlesResId);
                    			final String[] descriptions = resources.getStringArray(descriptionsResId);
                    			final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            	playlistExpander.description = originalPlaylist.description;
                                playlistExpander.author = originalPlaylist.author;
                                playlistExpander.imageUrl = originalPlaylist.imageUrl;
                                playlistExpander.link = originalPlaylist.link;
                                expandedPlaylist = 
                                		playlistExpander.expand(
                                				files,
                                				titles,
                                				descriptions,
                                				trackTypes).build();
                            }
                    	}
                    }

                    // Don't allow the callback and potential save if the expander has been cancelled.
                    if((playlistExpander != null) && playlistExpander.isCancelled()) {
    					// A cancel during expand overrides any built result, so the current
    					// playlist stays the original one.
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		        	broadcastError(null, playlistId);
                    }
                    else if(expandedPlaylist != null) {
						// EXPANDED is set and broadcast first; a following save then moves the
						// status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

                        if(expandedPlaylist != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Set this as the current playlist.
                            setCurrentPlaylist(expandedPlaylist);
                            
                            bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            sendBroadcast(bIntent);
                        }

                        if(saveAfterExpanding) {
                        	savePlaylist(expandedPlaylist, saveFileName);
                        }
                    }
                    else {
						// Reached when resources were null or expand and build produced no
						// playlist; the error names the original playlist id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
			        	broadcastError(null, playlistId);
                    }
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, null);
				}
			}
			else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
	            final String saveFileName =  
	            		intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
	            // Saves whatever getCurrentPlaylist returns; a null playlist or a missing name
	            // ends in an ERROR_SAVING broadcast.
	            savePlaylist(getCurrentPlaylist(), saveFileName);
			}
			else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
				// Cancel action handled in onStartCommand so we can deal with it while the operation is running.
			}
        }
		return;
	}

	/**
	 *  Callback on starting the service
	 *
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Note that we deal with this here rather than in onHandleIntent so we can actually stop the running
    	// expansion or load if need be rather than waiting for it to complete.
    	if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
				// These run on the main thread while onHandleIntent may still be working, and the
				// worker checks the flags once load or expand returns.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.Loader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which checks the loader and expander a second time.
				stopSelf();
			}
    	}
		// The CANCEL intent is still passed to the superclass, so it also reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
    }

    /**
     *  Load the playlist
     *
     *  @param loadFileName The name of the playlist to load
     *
     */
    private Playlist loadPlaylist(final String loadFileName, final long maxAge)
    {
        Playlist list = null;
    	// Kept in the field rather than a local, so a CANCEL can mark it as cancelled while load
    	// is blocked.
    	playlistLoader = new Playlist.Loader();
		
        if(playlistLoader != null) {
	        try {
	        	// The time is taken before loading, so the time spent loading does not count
	        	// toward the file's age.
	        	long now = System.currentTimeMillis();
		        playlistLoader.load(this, loadFileName);

		        // Don't allow the callback and potential expansion if cancelled.
                if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {

	                if(maxAge > 0) {
		                // Example: with maxAge of one day and a file saved 25 hours before now,
		                // age exceeds maxAge, so the status becomes STALE and null is returned; a
		                // save time later than now gives a negative age, which is also STALE.
		                long age = now - playlistLoader.savedTimeMillis;
		                if((age < 0) || (age > maxAge)) {
		    				setStatus(PlaylistStatus.STALE);
		                }
		                else {
	                		list = playlistLoader.createPlaylist(this);
	                		setStatus(PlaylistStatus.FRESH);
		                }
	                }
	                else {
	                	list = playlistLoader.createPlaylist(this);
	                	setStatus(PlaylistStatus.FRESH);
	                }
                }
	        }
	        catch(FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file gives NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch(IOException ioe) {
	        	ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        // Null unless the load completed without failing or being cancelled and passed the age
        // check.
        return list;
    }
    
    /**
     *  Set the current playlist globally
     * 
     *  @param newplaylist The new play list
     *
     */
    /*package*/ static void setCurrentPlaylist(Playlist newplaylist)
    {
    	currentPlaylist = newplaylist;
    }

    /**
     *  Fully save the file right now.
     *
     */
    private void savePlaylist(Playlist currentPlaylist, String saveFileName)
    {
        if((currentPlaylist != null) && (saveFileName != null) && !"".equals(saveFileName)) {
        	setStatus(PlaylistStatus.SAVING);
        	// Replaces playlistLoader with a loader built from the playlist to write; onDestroy
        	// leaves it running while the status is SAVING.
        	playlistLoader = new Playlist.Loader(currentPlaylist);
                
            if(playlistLoader == null) {
            	return;
            }
	        try {
	        	playlistLoader.save(this, saveFileName);
				setStatus(PlaylistStatus.SAVED);

                Intent bIntent = new Intent();
                bIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, saveFileName);
                sendBroadcast(bIntent);
                // Returning here skips the shared error tail below, which runs on bad arguments or
                // after an IOException.
                return;
	        }
	        catch(IOException ioe) {
	        	ioe.printStackTrace();
	        }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFileName, null);
    }

    
    /**
     *  Set the playlist running status.
     * 
     *  @param newStatus The new status
     *
     */
    private void setStatus(PlaylistStatus newStatus)
    {
    	// The field feeds broadcasts and onDestroy, while the stored copy serves the static status
    	// checks.
    	status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
        	SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
            	editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }
    
    /**
     *  Send a broadcast when something went wrong
     *
     *  @param errorFile The error file
     *  @param playlistId The id of the playlist
     *
     */
    private void broadcastError(String errorFile, String playlistId)
    {
        Intent bIntent = new Intent();
        bIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // The status last set tells receivers which kind of failure or cancellation occurred, for
        // example NOT_FOUND or CANCELLED_EXPANDING.
        bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if(errorFile != null) {
        	bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, errorFile);
        }
        if(playlistId != null) {
        	bIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bIntent);
    }
}
