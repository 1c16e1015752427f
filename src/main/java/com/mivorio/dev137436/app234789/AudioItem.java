package com.mivorio.dev137436.app234789;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Class AudioItem
 *
 *  One entry of a playlist: a live stream, a remote file or a file bundled in the assets.
 */
public class AudioItem implements Parcelable
{
	/**
	 * The track types named by the stations' type arrays. PLAYLIST is a remote .pls or .m3u list
	 * that the playlist manager expands into its entries.
	 */
	public enum Kind
	{
		STREAM, FILE, ASSET, PLAYLIST;

		public boolean isLiveStream()
		{
			return this == STREAM;
		}

		// Unknown names are read as remote files.
		public static Kind fromName(String name)
		{
			for (Kind kind : values()) {
				if (kind.name().equalsIgnoreCase(name)) {
					return kind;
				}
			}
			return FILE;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", Kind.FILE);

	public String title;
	public String url;
	public String artist = "";
	public String album = "";
	public String year = "";
	public String description = "";
	public Kind kind;

	public AudioItem(String title, String url, Kind kind)
	{
		this.title = title;
		this.url = url;
		this.kind = kind;
	}

	public static AudioItem empty()
	{
		return EMPTY;
	}

	public boolean isAsset()
	{
		return kind == Kind.ASSET;
	}

	// The asset's path: relative to the playlist's folder when one is set.
	public String assetPath(String folder)
	{
		return (folder != null && folder.length() > 0) ? folder + "/" + url : url;
	}

	// Only remote files can be downloaded to the cache.
	public boolean isDownloadable()
	{
		return kind == Kind.FILE;
	}

	// A live stream has no tags of its own, so its address is shown with its title.
	public boolean showsUrl()
	{
		return kind.isLiveStream();
	}

	public boolean isSameTrack(AudioItem other)
	{
		return other != null && equal(url, other.url) && equal(title, other.title);
	}

	public static boolean areSameTrack(AudioItem first, AudioItem second)
	{
		return first != null && first.isSameTrack(second);
	}

	private static boolean equal(String first, String second)
	{
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(title);
		out.writeString(url);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(description);
		out.writeString(kind.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			String title = in.readString();
			String url = in.readString();
			AudioItem item = new AudioItem(title, url, Kind.FILE);
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.description = in.readString();
			item.kind = Kind.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
