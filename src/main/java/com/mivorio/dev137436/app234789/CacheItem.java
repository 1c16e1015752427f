package com.mivorio.dev137436.app234789;

/**
 *  Class CacheItem
 *
 *  One entry of the audio cache: where its file goes, whether the file is there, how far the
 *  download got, its status, the keep flag and the stored playback position.
 */
public class CacheItem
{
	public enum CacheStatus
	{
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	private static final CacheItem EMPTY = new CacheItem();

	public CacheStatus status = CacheStatus.NONE;
	public String path = "";
	public boolean hasFile;
	/** Download progress in percent. */
	public int progress;
	public boolean pinned;
	/** Playback position in ms. */
	public int position;

	/**
	 * The shared item answered for unknown keys. It is never stored, so nothing writes to it.
	 */
	public static CacheItem empty()
	{
		return EMPTY;
	}
}
