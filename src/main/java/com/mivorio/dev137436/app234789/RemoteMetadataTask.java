/*
 * In the background, reads the tags of a remote URL and wraps them in a call-back that hands them
 * to the LoadCallback on the main thread.
 */
package com.mivorio.dev137436.app234789;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 *  Class RemoteMetadataTask
 *
 *  Reads the tags of a remote track file by its URL.
 *
 */
final class RemoteMetadataTask
	extends TrackInfoTask<String>
{
	private final LoadCallback callback;

	RemoteMetadataTask(LoadCallback callback)
	{
		this.callback = callback;
	}

	@Override
	Runnable fetch(String url)
	{
		TrackInfo info = new TrackInfo();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
			info = readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			release(retriever);
		}
		final TrackInfo result = info;
		return () -> callback.onLoaded(result);
	}
}
