package com.mivorio.dev137436.app234789;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 *  Class MetadataFetchTask
 *
 *  Reads a live stream's status page "7.html" at the root of the stream's host and port.
 *  On failure the callback gets onError(streamUrl, id) (-1 not a status page, -3 list too
 *  short, -2 not readable) and then onPlaylistResult(null).
 *
 */
final class MetadataFetchTask
	extends TrackInfoTask<String>
{
	/** A status page is small; reading stops here so a server answering with audio is not read on. */
	private static final int MAX_PAGE_BYTES = 16 * 1024;

	interface PlaylistCallback
	{
		void onPlaylistResult(PlaylistResult result);

		default void onError(String streamUrl, int errorId) {}
	}

	private final PlaylistCallback callback;

	MetadataFetchTask(PlaylistCallback callback)
	{
		this.callback = callback;
	}

	@Override
	Runnable fetch(final String streamUrl)
	{
		PlaylistResult result = null;
		int errorId = 0;
		try {
			result = PlaylistResult.parseStatusPage(readStatusPage(streamUrl));
		} catch (PlaylistResult.BadPageException e) {
			errorId = e.errorId;
		} catch (IOException e) {
			errorId = -2;
		}
		final PlaylistResult found = result;
		final int error = errorId;
		return () -> {
			if (found == null) {
				callback.onError(streamUrl, error);
			}
			callback.onPlaylistResult(found);
		};
	}

	private static String readStatusPage(String streamUrl) throws IOException
	{
		URL stream = new URL(streamUrl);
		URLConnection connection = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// Shoutcast servers give the status page only to browsers; others get the stream
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			int count;
			while (page.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
				page.write(buffer, 0, count);
			}
		}
		return new String(page.toByteArray(), StandardCharsets.UTF_8);
	}
}
