package com.mivorio.dev137436.app234789;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 *  Class DownloadUtils
 *
 *  HTTP download helpers for FileDownloader.
 */
public final class DownloadUtils
{
	/** Bytes read between two onProgress calls, so progress is not reported for every read. */
	private static final int REPORT_INTERVAL = 64 * 1024;
	/** Longest time between two onProgress calls, so a cancel stops a slow download soon. */
	private static final long REPORT_NANOS = 500000000L;

	public interface ProgressCallback
	{
		/**
		 * Called after each REPORT_INTERVAL bytes or REPORT_NANOS, and at the end, with the bytes
		 * read since the last call. Returning true stops the download.
		 */
		boolean onProgress(long byteCount);

		/** Called for every read with the bytes just read. */
		void addBytes(long byteCount);
	}

	private DownloadUtils()
	{
	}

	/**
	 * Opens an HTTP(S) connection to uri, not yet connected. acceptHeader and userAgent set the
	 * Accept and User-Agent request headers when not null. A uri that is not http or https throws.
	 */
	public static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException
	{
		URLConnection connection = new URL(uri).openConnection();
		if (!(connection instanceof HttpURLConnection))
		{
			throw new IOException("Not an HTTP url: " + uri);
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (acceptHeader != null)
		{
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null)
		{
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return (HttpURLConnection) connection;
	}

	/**
	 * True when the response's media type (without parameters such as charset) is one of
	 * mimeTypes. Reading the type connects. A response without a type is accepted.
	 */
	public static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes)
	{
		String contentType = connection.getContentType();
		if (contentType == null)
		{
			return false;
		}
		String mediaType = contentType.split(";", 2)[0].trim();
		for (String mimeType : mimeTypes)
		{
			if (mediaType.equalsIgnoreCase(mimeType))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the response body to file. An error status throws from getInputStream. When the
	 * callback stops the download, or it fails, the partial file is deleted, so it is never taken
	 * for a complete download later.
	 */
	public static void writeToFile(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException
	{
		// The response is opened before the file, so a failed request leaves an existing file alone.
		try (InputStream in = connection.getInputStream())
		{
			boolean complete = false;
			try (OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[16 * 1024];
				long unreported = 0;
				long reportedAt = System.nanoTime();
				boolean stopped = false;
				int n;
				while (!stopped && ((n = in.read(buffer)) != -1))
				{
					out.write(buffer, 0, n);
					callback.addBytes(n);
					unreported += n;
					if ((unreported >= REPORT_INTERVAL) || (System.nanoTime() - reportedAt >= REPORT_NANOS))
					{
						stopped = callback.onProgress(unreported);
						unreported = 0;
						reportedAt = System.nanoTime();
					}
				}
				complete = !stopped && !((unreported > 0) && callback.onProgress(unreported));
			}
			finally
			{
				if (!complete)
				{
					file.delete();
				}
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
