package com.mivorio.dev137436.app234789;

import android.os.AsyncTask;

import java.io.File;

/**
 *  Class FileDeleter
 *
 *  Deletes the file at the path given to execute() on a worker thread and tells the callback on
 *  the main thread whether it was deleted.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean>
{
	public interface Callback
	{
		void onComplete(boolean didComplete);
	}

	private final Callback callback;

	public FileDeleter(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onComplete(deleted);
	}
}
