package com.mivorio.dev137436.app234789;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 *  Class AudioCacheMap
 *
 *  The audio cache as a map from source uri to CacheItem. It travels to the saver and back from
 *  the loader as a Parcelable, and is stored by them as JSON. The listener is not carried along.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheStore.Listener listener;

	public AudioCacheMap()
	{
	}

	private AudioCacheMap(Parcel in)
	{
		for (int n = in.readInt(); n > 0; n--)
		{
			CacheItem item = new CacheItem();
			String key = in.readString();
			item.path = in.readString();
			item.hasFile = in.readInt() != 0;
			item.progress = in.readInt();
			item.status = CacheItem.CacheStatus.valueOf(in.readString());
			item.pinned = in.readInt() != 0;
			item.position = in.readInt();
			items.put(key, item);
		}
	}

	/** The entry of fromUri, created when missing. */
	private CacheItem item(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		if (item == null)
		{
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		return (item != null) ? item : CacheItem.empty();
	}

	/**
	 * The app's own cache folder on external storage (what Context.getExternalCacheDir() names on
	 * primary storage). The map has no Context, so the path is built from Environment.
	 */
	@Override
	public String getDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev137436.app234789/cache/audio").getPath();
	}

	@Override
	public void setListener(CacheStore.Listener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setProgress(String fromUri, int percentComplete)
	{
		item(fromUri).progress = percentComplete;
	}

	@Override
	public void setProgressAndStatus(String fromUri, int percentComplete, CacheItem.CacheStatus status)
	{
		item(fromUri).progress = percentComplete;
		setStatus(fromUri, status);
	}

	/** The listener hears only real changes, so setting the same status again is silent. */
	@Override
	public void setStatus(String fromUri, CacheItem.CacheStatus status)
	{
		CacheItem item = item(fromUri);
		if (item.status != status)
		{
			item.status = status;
			if (listener != null)
			{
				listener.onStatusChanged(fromUri, status);
			}
		}
	}

	@Override
	public void setPath(String fromUri, String toPath)
	{
		item(fromUri).path = toPath;
	}

	@Override
	public void setHasFile(String fromUri, boolean hasFile)
	{
		item(fromUri).hasFile = hasFile;
	}

	@Override
	public boolean hasItem(String fromUri)
	{
		return items.containsKey(fromUri);
	}

	@Override
	public boolean hasFile(String fromUri)
	{
		return getItem(fromUri).hasFile;
	}

	@Override
	public CacheItem.CacheStatus getStatus(String fromUri)
	{
		return getItem(fromUri).status;
	}

	@Override
	public String getPath(String fromUri)
	{
		return getItem(fromUri).path;
	}

	/** A name-based UUID of the uri, so equal uris share a file and different ones don't, plus the uri's extension. */
	@Override
	public String getFileName(String fromUri)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(fromUri);
		return UUID.nameUUIDFromBytes(fromUri.getBytes(StandardCharsets.UTF_8)).toString()
				+ ((extension.length() > 0) ? "." + extension : "");
	}

	@Override
	public String createPath(String fromUri)
	{
		return getDirectory() + "/" + getFileName(fromUri);
	}

	/** A dropped entry reads as NONE from now on, which the listener hears. */
	@Override
	public void evict(String fromUri, boolean deleteFile)
	{
		CacheItem item = items.remove(fromUri);
		if (item != null)
		{
			if (deleteFile && (item.path.length() > 0))
			{
				new File(item.path).delete();
			}
			if ((item.status != CacheItem.CacheStatus.NONE) && (listener != null))
			{
				listener.onStatusChanged(fromUri, CacheItem.CacheStatus.NONE);
			}
		}
	}

	@Override
	public void resetItem(String fromUri, int position)
	{
		item(fromUri).position = position;
	}

	/** The map as JSON, one object per uri, for AudioCacheSaver. */
	JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			json.put(entry.getKey(), new JSONObject()
					.put("path", item.path)
					.put("hasFile", item.hasFile)
					.put("progress", item.progress)
					.put("status", item.status.name())
					.put("pinned", item.pinned)
					.put("position", item.position));
		}
		return json;
	}

	/** Reads what toJson wrote, for AudioCacheLoader. */
	static AudioCacheMap fromJson(String text) throws JSONException
	{
		AudioCacheMap map = new AudioCacheMap();
		JSONObject json = new JSONObject(text);
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			JSONObject fields = json.getJSONObject(key);
			CacheItem item = new CacheItem();
			item.path = fields.getString("path");
			item.hasFile = fields.getBoolean("hasFile");
			item.progress = fields.getInt("progress");
			item.status = CacheItem.CacheStatus.valueOf(fields.getString("status"));
			item.pinned = fields.getBoolean("pinned");
			item.position = fields.getInt("position");
			map.items.put(key, item);
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.path);
			dest.writeInt(item.hasFile ? 1 : 0);
			dest.writeInt(item.progress);
			dest.writeString(item.status.name());
			dest.writeInt(item.pinned ? 1 : 0);
			dest.writeInt(item.position);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
