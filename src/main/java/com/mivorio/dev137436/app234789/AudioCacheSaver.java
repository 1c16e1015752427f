package com.mivorio.dev137436.app234789;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 *  Class AudioCacheSaver
 *
 *  Writes the AudioCacheMap it is given to the named file in the app's files folder, as JSON, and
 *  answers SAVED or ERROR with the file name. AtomicFile keeps the previous file until the new
 *  one is complete.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.mivorio.dev137436.app234789.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev137436.app234789.extra.AUDIO_CACHE");
		AtomicFile file = new AtomicFile(new File(getFilesDir(), filename));
		FileOutputStream out = null;
		String action;
		try
		{
			out = file.startWrite();
			out.write(cache.toJson().toString().getBytes(StandardCharsets.UTF_8));
			file.finishWrite(out);
			action = "com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.SAVED";
		}
		catch (IOException | JSONException e)
		{
			e.printStackTrace();
			if (out != null)
			{
				file.failWrite(out);
			}
			action = "com.mivorio.dev137436.app234789.AudioCacheSaver.broadcast.ERROR";
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev137436.app234789.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
