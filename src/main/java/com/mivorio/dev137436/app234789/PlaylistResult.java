package com.mivorio.dev137436.app234789;

import java.util.Locale;

/**
 *  Class PlaylistResult
 *
 *  The figures of a stream server's status page (Shoutcast v1 "7.html"), whose body is the
 *  list: current listeners, stream status, peak listeners, max listeners, unique listeners,
 *  bitrate, song title (the rest after the 6th comma).
 *
 */
public final class PlaylistResult
{
	private static final PlaylistResult EMPTY = new PlaylistResult(new int[6], "");

	public final int currentListeners;
	public final int status;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	public final int bitrate;
	private final String songTitle;

	private PlaylistResult(int[] figures, String songTitle)
	{
		this.currentListeners = figures[0];
		this.status = figures[1];
		this.peakListeners = figures[2];
		this.maxListeners = figures[3];
		this.uniqueListeners = figures[4];
		this.bitrate = figures[5];
		this.songTitle = songTitle;
	}

	/** The shared result with no figures and no title. */
	public static PlaylistResult empty()
	{
		return EMPTY;
	}

	public String getSongTitle()
	{
		return songTitle;
	}

	/**
	 * Reads a status page. Throws with id -1 when the page is not a status page (no body, or a
	 * figure that is not a number) and -3 when the list has fewer than 7 fields.
	 */
	public static PlaylistResult parseStatusPage(String page) throws BadPageException
	{
		String lower = page.toLowerCase(Locale.ROOT);
		int open = lower.indexOf("<body>");
		int close = lower.lastIndexOf("</body>");
		if (open < 0 || close < open) {
			throw new BadPageException(-1);
		}
		String[] fields = page.substring(open + 6, close).split(",", 7);
		int[] figures = new int[6];
		for (int i = 0; i < Math.min(6, fields.length); i++) {
			try {
				figures[i] = Integer.parseInt(fields[i].trim());
			} catch (NumberFormatException e) {
				throw new BadPageException(-1);
			}
		}
		if (fields.length < 7) {
			throw new BadPageException(-3);
		}
		return new PlaylistResult(figures, fields[6].trim());
	}

	/** A page that could not be read as a status page; errorId is -1 or -3. */
	public static final class BadPageException extends Exception
	{
		public final int errorId;

		BadPageException(int errorId)
		{
			super(errorId == -3 ? "status list too short" : "not a status page");
			this.errorId = errorId;
		}
	}
}
