package com.mivorio.dev137436.app234789;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 *  Class AudioCacheLoader
 *
 *  Reads the named file that AudioCacheSaver wrote and answers LOADED with the AudioCacheMap,
 *  or ERROR, each with the file name.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
		Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
		try
		{
			AudioCacheMap cache;
			try
			{
				byte[] data = new AtomicFile(new File(getFilesDir(), filename)).readFully();
				cache = AudioCacheMap.fromJson(new String(data, StandardCharsets.UTF_8));
			}
			catch (FileNotFoundException e)
			{
				// A cache never saved yet is an empty cache, not a failure: LOADED makes it the
				// service's loaded file, so it is saved under this name later.
				cache = new AudioCacheMap();
			}
			broadcast.setAction("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.LOADED");
			broadcast.putExtra("com.mivorio.dev137436.app234789.extra.AUDIO_CACHE", cache);
		}
		catch (IOException | JSONException e)
		{
			e.printStackTrace();
			broadcast.setAction("com.mivorio.dev137436.app234789.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(broadcast);
	}
}
