package com.mivorio.dev137436.app234789;

/**
 *  Class CacheStore
 *
 *  The audio cache, keyed by the source uri. Setters create a missing entry; getters answer
 *  empty, false or NONE values for unknown keys. Status changes go to the listener.
 */
public interface CacheStore
{
	interface Listener
	{
		void onStatusChanged(String fromUri, CacheItem.CacheStatus status);
	}

	/** Never null: CacheItem.empty() for an unknown key. */
	CacheItem getItem(String fromUri);
	/** Directory the cached files go to. */
	String getDirectory();
	void setListener(Listener listener);
	void setProgress(String fromUri, int percentComplete);
	void setProgressAndStatus(String fromUri, int percentComplete, CacheItem.CacheStatus status);
	void setStatus(String fromUri, CacheItem.CacheStatus status);
	void setPath(String fromUri, String toPath);
	void setHasFile(String fromUri, boolean hasFile);
	boolean hasItem(String fromUri);
	boolean hasFile(String fromUri);
	CacheItem.CacheStatus getStatus(String fromUri);
	String getPath(String fromUri);
	/** A file name unique to fromUri. */
	String getFileName(String fromUri);
	/** getDirectory() + "/" + getFileName(fromUri). */
	String createPath(String fromUri);
	/** Drops the entry of fromUri, and its file when deleteFile is set. */
	void evict(String fromUri, boolean deleteFile);
	/** Sets the stored playback position (ms) of the entry of fromUri. */
	void resetItem(String fromUri, int position);
}
