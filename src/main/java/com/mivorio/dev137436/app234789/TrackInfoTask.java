package com.mivorio.dev137436.app234789;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 *  Class TrackInfoTask
 *
 *  Base of the track-info fetches. The work runs in the background and returns the call-back
 *  to make, which then runs on the main thread; a cancelled task makes no call.
 *
 */
abstract class TrackInfoTask<Params>
	extends AsyncTask<Params, Void, Runnable>
{
	/** Fetches the info for one parameter and returns the call-back to run on the main thread. */
	abstract Runnable fetch(Params param);

	@SafeVarargs
	@Override
	protected final Runnable doInBackground(Params... params)
	{
		return fetch(params[0]);
	}

	@Override
	protected final void onPostExecute(Runnable delivery)
	{
		delivery.run();
	}

	/** Reads the tags once the retriever has its source, then releases it. Unreadable tags stay "". */
	static TrackInfo readTags(MediaMetadataRetriever retriever)
	{
		TrackInfo info = new TrackInfo();
		try {
			info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
			info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
			info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
			info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			release(retriever);
		}
		return info;
	}

	static void release(MediaMetadataRetriever retriever)
	{
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String tag(MediaMetadataRetriever retriever, int key)
	{
		String value = retriever.extractMetadata(key);
		return value != null ? value.trim() : "";
	}
}
