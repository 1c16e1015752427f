/*
 * Keeps an audio download cache in an Android service: it holds an AudioCacheMap as its CacheStore
 * and forwards the CacheStore calls to it, except setListener, which it keeps for itself. It
 * starts the FileDownloader, AudioCacheSaver and AudioCacheLoader services and listens for their
 * result broadcasts. Each result is matched against the URI or filename the service is tracking,
 * then re-broadcast under AudioCache actions. Switching cache files goes save-then-load:
 * requestLoad saves the loaded map first, and the saver receiver starts the queued load once that
 * save ends. A LOADED result replaces the whole store with the map from the broadcast, so the
 * status listener is attached again.
 */
package com.mivorio.dev137436.app234789;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
	/**
	 * Set to null in onDestroy; the delegating methods below then return empty defaults instead of
	 * forwarding.
	 */
	private CacheStore cacheStore;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * True from the moment a save service is started until a SAVED, CANCELLED or ERROR broadcast
	 * for savingFilename arrives.
	 */
	private boolean saving;
	/**
	 * Used to skip a repeat save of the same file and to ignore saver broadcasts for any other
	 * filename.
	 */
	private String savingFilename;
	private boolean loading;
	/**
	 * Loader broadcasts are only handled when their filename equals this value.
	 */
	private String loadingFilename;
	/**
	 * Empty means no cache file has been loaded yet, so requestLoad can load at once without
	 * saving first.
	 */
	private String loadedFilename = "";
	/**
	 * Holds a load that waits for the current save to finish; empty means nothing is waiting.
	 */
	private String nextFilename = "";
	/**
	 * Outside listener; the store itself gets a wrapper that broadcasts STATUS_CHANGE and then
	 * calls this one.
	 */
	private CacheStore.Listener listener;
	
	private final Handler handler;

	public AudioCacheService() 
	{
		super();
		this.handler = new Handler();
		// onCreate replaces this map only when it is null or AudioCacheMap.EMPTY, so the instance
		// made here is normally the one used.
		this.cacheStore = new AudioCacheMap();
	}
	
	/**
	 * On API 33 and later, receivers are registered with RECEIVER_NOT_EXPORTED so broadcasts from
	 * other apps are not delivered to them. Older versions take no flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Hands the whole map to AudioCacheSaver as a parcelable extra, so cacheStore must really be
	 * an AudioCacheMap for the cast to work. A null or empty filename, a null store, or the same
	 * filename as the save in progress starts nothing. Example: two calls with "a.dat" start one
	 * save, because the second call finds savingFilename already equal to "a.dat".
	 */
	private void startSave(String filename)
	{
		if ((filename != null) && (filename.length() > 0))
		{
			if (cacheStore != null)
			{
				if (!filename.equals(savingFilename))
				{
					Intent intent = new Intent(this, AudioCacheSaver.class);
					intent.putExtra("com.mivorio.dev137436.app234789.extra.AUDIO_CACHE", (AudioCacheMap)cacheStore);
	        		intent.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
	    			// The flags are set before startService, so a quick reply from the saver
	    			// already finds savingFilename matching.
	    			saving = true;
	    			savingFilename = filename;
	        		startService(intent);	
				}
			}
		}
	}
	
	@Override
	public final CacheItem getItem(String fromUri) 
	{
		// Falls back to CacheItem.empty() once onDestroy has cleared the store. The other
		// delegating methods use the same pattern with "", false or NONE.
		return (cacheStore != null) ? cacheStore.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final String getDirectory()
	{
		return (cacheStore != null) ? cacheStore.getDirectory() : "";
	}
	
	@Override
	public final void setListener(CacheStore.Listener listener)
	{
		// Kept on the service rather than passed to the store, because the store is replaced on
		// each LOADED broadcast while this field stays.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fromUri, int percentComplete)
	{
		if (cacheStore != null)
		{
			cacheStore.setProgress(fromUri, percentComplete);
		}
	}

	@Override
	public final void setProgressAndStatus(String fromUri, int percentComplete, CacheItem.CacheStatus status) 
	{
		if (cacheStore != null)
		{
			cacheStore.setProgressAndStatus(fromUri, percentComplete, status);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheItem.CacheStatus status) 
	{
		if (cacheStore != null)
		{
			cacheStore.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setPath(String fromUri, String toPath) 
	{
		if (cacheStore != null)
		{
			cacheStore.setPath(fromUri, toPath);
		}
	}

	@Override
	public final void setHasFile(String fromUri, boolean hasFile) 
	{
		if (cacheStore != null)
		{
			cacheStore.setHasFile(fromUri, hasFile);
		}
	}

	@Override
	public final boolean hasItem(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.hasItem(fromUri) : false;
	}

	@Override
	public final boolean hasFile(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.hasFile(fromUri) : false;
	}

	@Override
	public final CacheItem.CacheStatus getStatus(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.getStatus(fromUri) : CacheItem.CacheStatus.NONE;
	}

	@Override
	public final String getPath(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.getPath(fromUri) : "";
	}

	@Override
	public final String getFileName(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.getFileName(fromUri) : "";
	}

	@Override
	public final String createPath(String fromUri) 
	{
		return (cacheStore != null) ? cacheStore.createPath(fromUri) : "";
	}

	@Override
	public final void evict(String fromUri, boolean deleteFile)
	{
		if (cacheStore != null)
		{
			cacheStore.evict(fromUri, deleteFile);
		}
	}

	@Override
	public final void resetItem(String fromUri, int position)
	{
		if (cacheStore != null)
		{
			cacheStore.resetItem(fromUri, position);
		}
	}


	public IBinder onBind(Intent intent)
	{
		ServiceBinder<AudioCacheService> binder = new ServiceBinder<AudioCacheService>(this);
		return binder;
	}

	/**
	 * Returning true tells Android to call onRebind, not onBind, when clients bind again later.
	 */
	public boolean onUnbind(Intent intent)
	{

		return true;
	}

	public void onCreate()
	{
		if ((cacheStore == null) || (cacheStore == AudioCacheMap.EMPTY))
		{
			cacheStore = new AudioCacheMap();
		}
		// The wrapper sends STATUS_CHANGE for every status change the store reports, then forwards
		// it to the outside listener if one is set.
		cacheStore.setListener(new CacheStore.Listener() {
			
			@Override
			public final void onStatusChanged(final String fromUri, final CacheItem.CacheStatus status) 
			{	
				broadcastStatusChange(fromUri, status);
				if (listener != null)
				{
					listener.onStatusChanged(fromUri, status);
				}
			}
		});
		// Setup a receiver to handle downloader messages
    	if (downloaderReceiver == null)
    	{
    		IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADING");
    		filter.addAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev137436.app234789.FileDownloader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		downloaderReceiver = new FileDownloaderReceiver();
    		// Each receiver is created and registered only once, because its field is checked
    		// first; onDestroy clears the fields again.
    		if (downloaderReceiver != null)
    		{
    			registerAppReceiver(downloaderReceiver, filter);
    		}
    	}
    	// Setup a receiver to handle saver messages
    	if (saverReceiver == null)
    	{
    		IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.SAVED");
    		filter.addAction("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		saverReceiver = new AudioCacheSaverReceiver();
    		if (saverReceiver != null)
    		{
    			registerAppReceiver(saverReceiver, filter);
    			// The saving and loading flags start out cleared only when their receiver is first
    			// registered.
    			saving = false;
    			savingFilename = "";
    		}
    	}  
    	// Setup a receiver to handle loader messages
    	if (loaderReceiver == null)
    	{
    		IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.LOADED");
    		filter.addAction("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		loaderReceiver = new AudioCacheLoaderReceiver();
    		if (loaderReceiver != null)
    		{
    			registerAppReceiver(loaderReceiver, filter);
    			loading = false;
    			loadingFilename = "";
    		}
    	}
	}

	
	public void onDestroy()
	{
		// Cleanup receivers
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFilename = "";
		}
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFilename = "";
		}
		// Save cache
    	startSave(loadedFilename);
    	
		if (cacheStore != null)
		{
			cacheStore.setListener(null);
		}
		// After this, the store-based methods return defaults and startLoad and startSave do
		// nothing.
		cacheStore = null;
	}

	/**
	 * Every start intent must carry an action, because action.equals is called on it directly.
	 * Unknown actions fall through all branches and are ignored.
	 */
	public int onStartCommand(Intent intent, int flags, int id)
	{
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.START"))
		{
			// Just here to start the service
		}
		else if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.SAVE_CACHE"))
		{
			String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0))
			{
				// SAVE_CACHE and LOAD_CACHE both use this fixed filename when the extra is missing
				// or empty.
				filename = "com.mivorio.dev137436.app234789_cache.dat";
			}
			startSave(filename);
		}
		else if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.LOAD_CACHE"))
		{
			String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0))
			{
				filename = "com.mivorio.dev137436.app234789_cache.dat";
			}
			startLoad(filename);
		}
		else if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.SET_ITEM"))
		{
			// Nothing to do
		}
		else if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.DOWNLOAD"))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
	    	boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app234789.extra.OVERWRITE", false);
	    	boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", false);
	    	download(fromUri, overwrite, autoplay);
		}
		else if (action.equals("com.mivorio.dev137436.app234789.AudioCache.action.DELETE"))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
	    	deleteCachedFile(fromUri);
		}
		// START_NOT_STICKY means the system does not restart the service with a null intent after
		// killing it.
		return START_NOT_STICKY; 
	}	 

	    
	/**
	 * Turns FileDownloader broadcasts into status changes and AudioCache broadcasts, but only for
	 * URIs the store already holds an item for. URIs that are unknown, null or empty are dropped.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && cacheStore.hasItem(fromUri))
				{	
					String toPath = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.TO_PATH");
					cacheStore.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
					Intent newIntent = new Intent();
					newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.DOWNLOADING");
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", toPath);
					sendBroadcast(newIntent);
				}
			}
			if ("com.mivorio.dev137436.app234789.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && cacheStore.hasItem(fromUri))
				{	
					String toPath = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.TO_PATH");
					// The file flag is set before the status, so anything reacting to the
					// DOWNLOADED status can already see the file.
					cacheStore.setHasFile(fromUri, true);
					cacheStore.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", false);
					Intent newIntent = new Intent();
					newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.DOWNLOADED");
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", toPath);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", autoplay);
					sendBroadcast(newIntent);
				}
			}
			else if ("com.mivorio.dev137436.app234789.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && cacheStore.hasItem(fromUri))
				{					
					cacheStore.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
				}
			}
			else if ("com.mivorio.dev137436.app234789.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && cacheStore.hasItem(fromUri))
				{	
					cacheStore.setStatus(fromUri, CacheItem.CacheStatus.ERROR);
					String message = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE");	
					// With a message, the ERROR broadcast carries that message and the URI.
					// Without one, broadcastError sends an ERROR whose FILE extra is empty.
					if ((message != null) && (message.length() > 0))
					{
						Intent newIntent = new Intent();
						newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.ERROR");
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE", message);
						newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FILE", fromUri);
						sendBroadcast(newIntent);
					}
					else
					{
						broadcastError();
					}
				}
			}
		}
	}
	
	/**
	 * Acts only on broadcasts whose filename matches savingFilename. Each outcome, whether saved,
	 * cancelled or failed, clears the saving state and then starts any load queued in
	 * nextFilename, so a failed save does not block the load requested after it.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
				if ((filename != null) && (filename.equals(savingFilename)))
				{					
	    			Intent newIntent = new Intent();
	    			newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.SAVED");
	    			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
	    			sendBroadcast(newIntent); 
	    			
	    			// No longer saving
	    			saving = false;
					savingFilename = "";
					// If somebody requested another load, start it.
					if ((nextFilename != null) && (nextFilename.length() > 0))
					{
						// Example: requestLoad("b.dat") while "a.dat" is loaded sets nextFilename
						// to "b.dat" and saves "a.dat". The SAVED broadcast for "a.dat" lands here
						// and loads "b.dat".
						startLoad(nextFilename);
						nextFilename = "";
					}
				}
			}
			else if ("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{	
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");	
				if ((filename != null) && (filename.equals(savingFilename)))
				{	
					broadcastCancelled(filename);
					// No longer saving
					saving = false;
					savingFilename = "";
					// If somebody requested a load, start it.
					if ((nextFilename != null) && (nextFilename.length() > 0))
					{
						startLoad(nextFilename);
						nextFilename = "";
					}
				}
			}
			else if ("com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.ERROR".equals(action))
			{	
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");	
				if ((filename != null) && (filename.equals(savingFilename)))
				{	
					broadcastError();
					// No longer saving
					saving = false;
					savingFilename = "";
					// If somebody requested a load, start it.
					if ((nextFilename != null) && (nextFilename.length() > 0))
					{
						startLoad(nextFilename);
						nextFilename = "";
					}
				}
			}
		}
	}
	
	/**
	 * On LOADED, the parceled map becomes the new store and loadedFilename is updated. CANCELLED
	 * and ERROR only clear the loading state, so the old store and loadedFilename stay as they
	 * were.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
				if ((filename != null) && (filename.equals(loadingFilename)))
				{	
					loadedFilename = filename;
					// This replaces the store object, and the new object has none of the old
					// listener wiring, so the wrapper is attached again below.
					cacheStore = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev137436.app234789.extra.AUDIO_CACHE");
					if (filename.equals(nextFilename))
					{
						nextFilename = "";
					}
					cacheStore.setListener(new CacheStore.Listener() {
						
						@Override
						public final void onStatusChanged(final String fromUri, final CacheItem.CacheStatus status) 
						{	
							broadcastStatusChange(fromUri, status);
							if (listener != null)
							{
								listener.onStatusChanged(fromUri, status);
							}
						}
					});
					
					Intent newIntent = new Intent();
					newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.LOADED");
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
					sendBroadcast(newIntent); 	
	    			
	    			// No longer loading
	    			loading = false;
					loadingFilename = "";
				}
				
			}
			else if ("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{	
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");	
				if ((filename != null) && (filename.equals(loadingFilename)))
				{	
					broadcastCancelled(filename);
					// No longer loading
	    			loading = false;
					loadingFilename = "";
				}
			}
			else if ("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.ERROR".equals(action))
			{	
				String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");	
				if ((filename != null) && (filename.equals(loadingFilename)))
				{	
					broadcastError();
					// No longer loading
	    			loading = false;
					loadingFilename = "";
				}
			}
		}
	}
	
	/**
	 * Starts AudioCacheLoader for the filename unless a load of that same file is already tracked.
	 * It also needs a non-null store, even though a successful load will replace that store.
	 */
	private void startLoad(String filename)
	{	
		if ((filename != null) && (filename.length() > 0))
    	{
			if (cacheStore != null)
			{
				if (!filename.equals(loadingFilename))
				{
					Intent intent = new Intent(this, AudioCacheLoader.class);
	    			intent.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
	    			loading = true;
	    			loadingFilename = filename;
	    			startService(intent);
	    			// Clears nextFilename when it names this file, so the saver receiver will not
	    			// start the same load a second time.
	    			if (filename.equals(nextFilename))
	    			{
	    				nextFilename = "";
	    			}
				}
			}
    	}
	}
	
	/**
	 * The filename must be non-null, because length() is called on it. If nothing is loaded yet,
	 * it loads at once. If a different file is loaded, that file is saved first and this one waits
	 * in nextFilename. Asking for the file that is already loaded only cancels any waiting
	 * request.
	 */
	public final void requestLoad(String filename)
	{
		if (filename.length() > 0)
		{
			if ((loadedFilename == null) || (loadedFilename.length() == 0))
	    	{
				startLoad(filename);
	    	}
	    	else if (!filename.equals(loadedFilename))
	    	{
	    		nextFilename = filename;
	    		startSave(loadedFilename);
	    	}
	    	else
	    	{
	    		nextFilename = "";
	    	}
		}
	}
	
	/**
	 * Starts a download of fromUri into the cache with the FileDownloader service.
	 * If the file is already cached and overwrite is false, broadcasts ALREADY_IN_CACHE instead.
	 * @return true if the file was already cached or a download was started
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
	{
		if (cacheStore != null)
    	{
	    	if ((fromUri != null) && (fromUri.length() > 0))
	    	{
	    		// If the store claims a file but it is gone from disk, the code falls through and
	    		// downloads it again.
	    		if (!overwrite && cacheStore.hasFile(fromUri))
	    		{
	    			String toPath = cacheStore.getPath(fromUri);
	    			if (new File(toPath).exists())
	    			{
	    				cacheStore.setStatus(fromUri, CacheItem.CacheStatus.READY);
		    			Intent newIntent = new Intent();
						newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.ALREADY_IN_CACHE");
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
						newIntent.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", toPath);
	        			newIntent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", autoplay);
						sendBroadcast(newIntent); 
						return true;
	    			}
	    		}
	    		// Returns false with no status change when no connection is available.
	    		if (ConnectivityChecker.isAvailable())
	    		{
	    			// The item is marked QUEUED before its path is made, then the path is stored
	    			// and read back for the TO_PATH extra, so the downloader writes to the same
	    			// path the store records.
	    			cacheStore.setStatus(fromUri, CacheItem.CacheStatus.QUEUED);
		    		File directory = new File(cacheStore.getDirectory());
		    		if (!directory.exists())
		    		{
		    			directory.mkdirs();
		    		}	
					String toPath = cacheStore.createPath(fromUri);
					cacheStore.setPath(fromUri, toPath);
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
					intent.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", cacheStore.getPath(fromUri));
					intent.putExtra("com.mivorio.dev137436.app234789.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.mivorio.dev137436.app234789.extra.AUTOPLAY", autoplay);
					intent.putExtra("com.mivorio.dev137436.app234789.extra.OVERWRITE", false);
					ArrayList<String> badMimeTypes = new ArrayList<String>(); 
					badMimeTypes.add("text/html");
					intent.putStringArrayListExtra("com.mivorio.dev137436.app234789.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
					startService(intent);
					return true;
	    		}
	    	}
    	}
	    return false;
	}
	
	/**
	 * Sends a cancel only when the item is DOWNLOADING; an item still QUEUED is left alone here.
	 * The result arrives later as the downloader's CANCELLED broadcast, which the receiver above
	 * turns into a status.
	 */
	public final void cancelDownload(String fromUri)
	{
		if (cacheStore != null)
    	{
	    	if ((fromUri != null) && (fromUri.length() > 0))
	    	{
				CacheItem.CacheStatus status = cacheStore.getStatus(fromUri);
				if (status == CacheItem.CacheStatus.DOWNLOADING)
				{
					Intent intent = new Intent("com.mivorio.dev137436.app234789.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		    		intent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
		    		startService(intent);
				}
	    	}
    	}
	}
	
	/**
	 * Deletes the cached file of fromUri on a background task.
	 * Broadcasts DELETED when the file was deleted, ERROR when it could not be deleted.
	 * @return false if the cache, the uri or the cached file is not available
	 */
	public final boolean deleteCachedFile(final String fromUri)
	{
		// Returns false when there is no store, no URI, no connection, or no file flag. A true
		// result only means the work was handled or started; for a file that exists, the outcome
		// arrives later as a DELETED or ERROR broadcast.
		if (cacheStore != null)
    	{
	    	if ((fromUri != null) && (fromUri.length() > 0))
	    	{
	    		if (ConnectivityChecker.isAvailable())
	    		{
		    		if (cacheStore.hasFile(fromUri))
					{
						final String toPath = cacheStore.getPath(fromUri);
						// With an empty stored path, nothing is changed, yet the method still ends
						// up returning true.
						if ((toPath != null) && (toPath.length() > 0))
				    	{
				    		File existingFile = new File(toPath);
							if (existingFile.exists()) 						
							{
								new FileDeleter(new FileDeleter.Callback() {					
									@Override
									public final void onComplete(final boolean didComplete)
									{
										if (didComplete)
										{
											cacheStore.setHasFile(fromUri, false);
											cacheStore.setStatus(fromUri, CacheItem.CacheStatus.READY);
										    Intent newIntent = new Intent();
											newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.DELETED");
											newIntent.addCategory(Intent.CATEGORY_DEFAULT);
											newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FROM_URI", fromUri);
	            	              			newIntent.putExtra("com.mivorio.dev137436.app234789.extra.TO_PATH", toPath);
											sendBroadcast(newIntent);
							    		}
										else
										{
											final String errorMessage = getString(R.string.unable_to_delete_file, toPath);
										    Intent newIntent = new Intent();
											newIntent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.ERROR");
											newIntent.addCategory(Intent.CATEGORY_DEFAULT);
											newIntent.putExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE", errorMessage);
											newIntent.putExtra("com.mivorio.dev137436.app234789.extra.FILE", fromUri);
											sendBroadcast(newIntent);
				    					}
									}
								}).execute(toPath);
							}
							else
							{
								// The file is already gone from disk, so the flag and status are
								// reset at once without a background task.
								cacheStore.setHasFile(fromUri, false);
								cacheStore.setStatus(fromUri, CacheItem.CacheStatus.READY);
							}
						}	
					}	
					else 
					{
						return false;
					}	
	    		}   
	    		else
	    		{
	    			return false;
	    		}
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
		else
		{
			return false;
		}		
		return true;
	}
	
	/**
	 * The status is sent as its enum name, so receivers must map the string back to a CacheStatus
	 * themselves.
	 */
	final void broadcastStatusChange(String fromUri, CacheItem.CacheStatus status)
    {
    	Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev137436.app234789.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev137436.app234789.extra.FILE", fromUri);
		sendBroadcast(intent);
    }
    
    /**
     * Used when there is no specific message; FILE is set to an empty string, not to a URI.
     */
    final void broadcastError()
    {
    	Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev137436.app234789.extra.FILE", "");
		sendBroadcast(intent);
    }
    
    /**
     * Serves cancelled saves and cancelled loads alike; the FILENAME extra is the only thing that
     * tells them apart.
     */
    final void broadcastCancelled(String filename)
    {
    	Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app234789.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
		sendBroadcast(intent);
    }
}
