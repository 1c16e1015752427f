/*
 * Reads the tags of an asset's file descriptor with a MediaMetadataRetriever in fetch, always
 * closes the descriptor, and returns a Runnable that passes the result to the callback.
 */
package com.mivorio.dev137436.app234789;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 *  Class AssetMetadataTask
 *
 *  Reads the tags of an asset through its descriptor, which it closes when done.
 *
 */
final class AssetMetadataTask
	extends TrackInfoTask<AssetFileDescriptor>
{
	private final LoadCallback callback;

	AssetMetadataTask(LoadCallback callback)
	{
		this.callback = callback;
	}

	@Override
	Runnable fetch(AssetFileDescriptor fd)
	{
		// Stays a new TrackInfo when setting the source or reading the tags throws, so the
		// callback still gets a result.
		TrackInfo info = new TrackInfo();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			info = readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			release(retriever);
		} finally {
			// Runs on success and failure alike, because fetch owns the descriptor.
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final TrackInfo result = info;
		return () -> callback.onLoaded(result);
	}
}
