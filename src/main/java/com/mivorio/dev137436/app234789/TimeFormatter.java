/*
 * Turns milliseconds into h:mm:ss, or into m:ss when under an hour.
 */
package com.mivorio.dev137436.app234789;

import java.util.Locale;

/**
 *  Class TimeFormatter
 *
 *  Formats a playback position: 0:00, 4:05, 1:02:03.
 */
final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	static String format(int milliseconds)
	{
		// Negative input counts as 0, giving 0:00. 3723000 ms is 3723 s: 1 hour, 62 % 60 = 2
		// minutes and 3 seconds, giving 1:02:03.
		int seconds = Math.max(0, milliseconds) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
