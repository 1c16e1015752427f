package com.mivorio.dev137436.app234789;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 *  Class SetRingtoneService
 *
 *  Copies an item's sound (an asset, a local file or a remote one) to shared storage, registers it with the
 *  media store and makes it the default ringtone, notification or alarm sound. Answers with the
 *  broadcast RINGTONE_SET, or ERROR (with ERROR_MESSAGE) when it cannot.
 */
public class SetRingtoneService extends IntentService
{
	private static final String PREFIX = "com.mivorio.dev137436.app234789.SetRingtoneService.";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String error;
		try {
			error = setSound(item, folder, type);
		} catch (IOException | SecurityException e) {
			// SecurityException: the app may not write system settings.
			error = e.toString();
		}
		Intent result = new Intent(PREFIX + (error == null ? "RINGTONE_SET" : "ERROR"));
		result.addCategory(Intent.CATEGORY_DEFAULT);
		if (error != null) {
			result.putExtra(PREFIX + "ERROR_MESSAGE", error);
		}
		sendBroadcast(result);
	}

	// Returns null when the sound is set, else why it is not.
	private String setSound(AudioItem item, String folder, int type) throws IOException
	{
		if (item.kind.isLiveStream()) {
			return "A live stream cannot be saved: " + item.url;
		}
		InputStream in;
		String name;
		if (item.isAsset()) {
			in = getAssets().open(item.assetPath(folder));
			name = new File(item.url).getName();
		} else if (item.url.startsWith("http:") || item.url.startsWith("https:")) {
			// A remote file: an error status or an unreachable address throws from getInputStream.
			in = DownloadUtils.openConnection(item.url, null, null, 30000, 60000).getInputStream();
			name = new File(Uri.parse(item.url).getPath()).getName();
		} else {
			File source = new File(item.url.startsWith("file:") ? Uri.parse(item.url).getPath() : item.url);
			in = new FileInputStream(source);
			name = source.getName();
		}
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Shared storage belongs to the media store: it makes the file, and the sound is
			// written through it (it refuses a DATA path).
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				in.close();
				return "The media store did not take " + name;
			}
			copy(in, getContentResolver().openOutputStream(uri));
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			dir.mkdirs();
			File target = new File(dir, name);
			copy(in, new FileOutputStream(target));
			values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
			uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
			if (uri == null) {
				return "The media store did not take " + target;
			}
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return null;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try (InputStream input = in; OutputStream output = out) {
			byte[] buffer = new byte[8192];
			for (int count; (count = input.read(buffer)) != -1; ) {
				output.write(buffer, 0, count);
			}
		}
	}
}
