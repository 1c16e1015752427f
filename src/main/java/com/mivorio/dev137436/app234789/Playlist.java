package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *  Class Playlist
 *
 *  The stations of a radio screen, the current track and the modes that pick the next one.
 *  A Loader saves and reads a playlist file; a PlaylistExpander builds a playlist from the
 *  station arrays, fetching the entries that are remote station lists.
 */
public class Playlist
{
	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	// Remote station lists are fetched and replaced by their entries while the list is built.
	public enum ExpandMode { AUTOMATIC }

	// MANUAL is a next or previous request; COMPLETED is the end of the current track.
	public enum MoveReason { MANUAL, COMPLETED }

	private static Random random;

	public String id;
	public String title;
	public String folder;
	public String subfolder;
	public String prefix;
	public String suffix;
	public String description;
	public String author;
	public String imageUrl;
	public String link;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private int currentIndex = -1;

	// The shuffle order is drawn from one generator shared by all playlists.
	static void ensureLoaded()
	{
		if (random == null) {
			random = new Random();
		}
	}

	/**
	 * True when a station entry is a remote station list (type playlist, or a .pls or .m3u
	 * file), which the playlist manager has to fetch and expand.
	 */
	static boolean canExpand(Context context, int typesResId, int filesResId)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < files.length; i++) {
			String file = files[i].toLowerCase();
			if ((i < types.length && AudioItem.Kind.fromName(types[i]) == AudioItem.Kind.PLAYLIST)
					|| file.endsWith(".pls") || file.endsWith(".m3u") || file.endsWith(".m3u8")) {
				return true;
			}
		}
		return false;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index)
	{
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrent()
	{
		return getItem(currentIndex);
	}

	// The key of a track in the audio cache is its address.
	public String getTrackKey(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.url : null;
	}

	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameTrack(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).url != null && items.get(i).url.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	// Two instances hold the same playlist when they have the same id.
	public boolean isSamePlaylist(Playlist other)
	{
		return other != null && id != null && id.equals(other.id);
	}

	// Only this very instance matches; see isSamePlaylist for another instance of the same list.
	public boolean matches(Object other)
	{
		return this == other;
	}

	/**
	 * Moves to the track that follows. At the end of a completed track ONE_TRACK stays on it and
	 * SHUFFLE draws another one; past the last track only ALL_TRACKS goes back to the first.
	 *
	 * @return false when there is no next track; the current index is then unchanged
	 */
	public boolean moveToNext(MoveReason reason)
	{
		if (items.isEmpty()) {
			return false;
		}
		if (reason == MoveReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
			ensureLoaded();
			int next = random.nextInt(items.size() - 1);
			currentIndex = (next >= currentIndex) ? next + 1 : next;
			return true;
		}
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the track before; before the first only ALL_TRACKS goes round to the last.
	 */
	public boolean moveToPrevious()
	{
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			currentIndex = items.size() - 1;
			return true;
		}
		return false;
	}

	/**
	 *  Class Loader
	 *
	 *  Saves a playlist to a file in the app's files directory, with the time it was saved, and
	 *  reads it back.
	 */
	public static class Loader
	{
		public enum State { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }

		public volatile State state = State.PENDING;
		// When the file that load() read was saved.
		public long savedTimeMillis;
		private Playlist playlist;
		private JSONObject json;

		public Loader()
		{
		}

		public Loader(Playlist playlist)
		{
			this.playlist = playlist;
		}

		public boolean isPending()
		{
			return state == State.PENDING;
		}

		public boolean isRunning()
		{
			return state == State.LOADING || state == State.SAVING;
		}

		public boolean isLoading()
		{
			return state == State.LOADING;
		}

		public boolean isSaving()
		{
			return state == State.SAVING;
		}

		public boolean isCancelled()
		{
			return state == State.CANCELLED;
		}

		public boolean hasFailed()
		{
			return state == State.FAILED;
		}

		/**
		 * Reads the file. A missing file throws FileNotFoundException; a file that is not a
		 * playlist leaves the loader failed.
		 */
		public void load(Context context, String fileName) throws IOException
		{
			state = State.LOADING;
			InputStream in = context.openFileInput(fileName);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int count; (count = in.read(buffer)) != -1 && state != State.CANCELLED; ) {
					bytes.write(buffer, 0, count);
				}
				if (state == State.CANCELLED) {
					return;
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				savedTimeMillis = json.getLong("savedTime");
				state = State.DONE;
			} catch (JSONException e) {
				e.printStackTrace();
				state = State.FAILED;
			} finally {
				in.close();
			}
		}

		// Builds the playlist that load() read.
		public Playlist createPlaylist(Context context)
		{
			if (json == null) {
				return null;
			}
			Playlist list = new Playlist();
			list.id = json.optString("id", null);
			list.title = json.optString("title", null);
			list.folder = json.optString("folder", null);
			list.subfolder = json.optString("subfolder", null);
			list.prefix = json.optString("prefix", null);
			list.suffix = json.optString("suffix", null);
			list.description = json.optString("description", null);
			list.author = json.optString("author", null);
			list.imageUrl = json.optString("imageUrl", null);
			list.link = json.optString("link", null);
			JSONArray array = json.optJSONArray("items");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject entry = array.optJSONObject(i);
				AudioItem item = new AudioItem(entry.optString("title"), entry.optString("url"),
						AudioItem.Kind.fromName(entry.optString("kind")));
				item.artist = entry.optString("artist");
				item.album = entry.optString("album");
				item.year = entry.optString("year");
				item.description = entry.optString("description");
				list.items.add(item);
			}
			return list;
		}

		public void save(Context context, String fileName) throws IOException
		{
			state = State.SAVING;
			try {
				JSONObject out = new JSONObject();
				out.put("savedTime", System.currentTimeMillis());
				out.putOpt("id", playlist.id);
				out.putOpt("title", playlist.title);
				out.putOpt("folder", playlist.folder);
				out.putOpt("subfolder", playlist.subfolder);
				out.putOpt("prefix", playlist.prefix);
				out.putOpt("suffix", playlist.suffix);
				out.putOpt("description", playlist.description);
				out.putOpt("author", playlist.author);
				out.putOpt("imageUrl", playlist.imageUrl);
				out.putOpt("link", playlist.link);
				JSONArray array = new JSONArray();
				for (AudioItem item : playlist.items) {
					array.put(new JSONObject().put("title", item.title).put("url", item.url)
							.put("artist", item.artist).put("album", item.album).put("year", item.year)
							.put("description", item.description).put("kind", item.kind.name()));
				}
				out.put("items", array);
				OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				try {
					stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					stream.close();
				}
				state = State.DONE;
			} catch (JSONException e) {
				state = State.FAILED;
				throw new IOException(e);
			}
		}
	}

	/**
	 *  Class PlaylistExpander
	 *
	 *  Builds a playlist from the station arrays. Each entry of type playlist is fetched and
	 *  replaced by the stations it lists; if one can't be fetched the expansion fails and
	 *  build() returns null.
	 */
	public static class PlaylistExpander
	{
		private enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		public String playlistKey;
		public String title;
		public String description;
		public String author;
		public String imageUrl;
		public String link;
		public String folder;
		public String subfolder;
		public String prefix;
		public String suffix;
		public ExpandMode expandMode = ExpandMode.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String ownerClass;

		private final List<AudioItem> items = new ArrayList<AudioItem>();
		private volatile State state = State.PENDING;

		public PlaylistExpander(Context context)
		{
			this.title = AppNameHelper.getAppName(context, AppNameHelper.getAppNameResId(context));
		}

		public PlaylistExpander(String id, String title)
		{
			this.playlistKey = id;
			this.title = title;
		}

		public boolean isPending()
		{
			return state == State.PENDING;
		}

		public boolean isRunning()
		{
			return state == State.RUNNING;
		}

		public boolean isCancelled()
		{
			return state == State.CANCELLED;
		}

		public void cancel()
		{
			state = State.CANCELLED;
		}

		public PlaylistExpander withResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId)
		{
			Resources resources = context.getResources();
			return expand(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
					resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
		}

		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			if (state == State.CANCELLED) {
				return this;
			}
			state = State.RUNNING;
			for (int i = 0; i < files.length && state == State.RUNNING; i++) {
				String entryTitle = i < titles.length ? titles[i] : "";
				String entryDescription = i < descriptions.length ? descriptions[i] : "";
				AudioItem.Kind kind = AudioItem.Kind.fromName(i < types.length ? types[i] : "");
				if (kind == AudioItem.Kind.PLAYLIST) {
					try {
						for (AudioItem item : fetchStations(files[i], entryTitle)) {
							item.description = entryDescription;
							items.add(item);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (state == State.RUNNING) {
							state = State.FAILED;
						}
					}
				} else {
					String file = files[i];
					if (kind == AudioItem.Kind.ASSET) {
						file = (prefix != null ? prefix : "") + file + (suffix != null ? suffix : "");
						if (subfolder != null && subfolder.length() > 0) {
							file = subfolder + "/" + file;
						}
					}
					AudioItem item = new AudioItem(entryTitle, file, kind);
					item.description = entryDescription;
					items.add(item);
				}
			}
			if (state == State.RUNNING) {
				state = State.DONE;
			}
			return this;
		}

		/**
		 * Reads a .pls or .m3u station list. Entries without a title of their own take the
		 * title of the list.
		 */
		private List<AudioItem> fetchStations(String listUrl, String listTitle) throws IOException
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(listUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			StringBuilder body = new StringBuilder();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + listUrl);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = reader.readLine()) != null; ) {
					body.append(line).append('\n');
				}
			} finally {
				connection.disconnect();
			}
			List<AudioItem> stations = new ArrayList<AudioItem>();
			List<String> titles = new ArrayList<String>();
			boolean pls = body.indexOf("[playlist]") >= 0;
			String pendingTitle = null;
			BufferedReader lines = new BufferedReader(new StringReader(body.toString()));
			for (String line; (line = lines.readLine()) != null; ) {
				line = line.trim();
				if (pls && line.matches("(?i)file\\d+=.*")) {
					stations.add(new AudioItem(listTitle, line.substring(line.indexOf('=') + 1).trim(), AudioItem.Kind.STREAM));
				} else if (pls && line.matches("(?i)title\\d+=.*")) {
					titles.add(line.substring(line.indexOf('=') + 1).trim());
				} else if (!pls && line.startsWith("#EXTINF:")) {
					pendingTitle = line.substring(line.indexOf(',') + 1).trim();
				} else if (!pls && line.length() > 0 && !line.startsWith("#")) {
					stations.add(new AudioItem(pendingTitle != null ? pendingTitle : listTitle, line, AudioItem.Kind.STREAM));
					pendingTitle = null;
				}
			}
			for (int i = 0; i < stations.size() && i < titles.size(); i++) {
				if (titles.get(i).length() > 0) {
					stations.get(i).title = titles.get(i);
				}
			}
			if (stations.isEmpty()) {
				throw new IOException("No stations in " + listUrl);
			}
			return stations;
		}

		// The playlist built so far, or null when the expansion failed.
		public Playlist build()
		{
			if (state == State.FAILED) {
				return null;
			}
			Playlist list = new Playlist();
			list.id = playlistKey;
			list.title = title;
			list.description = description;
			list.author = author;
			list.imageUrl = imageUrl;
			list.link = link;
			list.folder = folder;
			list.subfolder = subfolder;
			list.prefix = prefix;
			list.suffix = suffix;
			list.shuffleMode = shuffleMode;
			list.repeatMode = repeatMode;
			list.items.addAll(items);
			return list;
		}
	}
}
