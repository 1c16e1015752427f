/*
 * Tests how PlaylistResult reads the comma-separated body of a status page. The first six fields
 * fill the listener counts, status and bitrate, and everything after the sixth comma is the song
 * title, commas included. Short lists and pages of another kind must throw BadPageException with
 * the error id given.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The stream server's status page "7.html": current, status, peak, max, unique, bitrate, song. */
public class StatusPageTest {
    @Test
    public void readsTheFiguresInOrderAndKeepsCommasInTheSongTitle() throws Exception {
        PlaylistResult result = PlaylistResult.parseStatusPage("<HTML><meta><BODY>3,1,9,32,5,128,Band - Song, live</BODY></HTML>");
        assertEquals(3, result.currentListeners);
        assertEquals(1, result.status);
        assertEquals(9, result.peakListeners);
        assertEquals(32, result.maxListeners);
        assertEquals(5, result.uniqueListeners);
        assertEquals(128, result.bitrate);
        assertEquals("Band - Song, live", result.getSongTitle());
    }

    @Test
    public void aShortListAndAPageThatIsNotAStatusPageAreRefused() {
        // Four fields must give error id -3, and a page or line with no figures -1.
        assertRefused(-3, "<html><body>3,1,9,32</body></html>");
        assertRefused(-1, "<html><body><h1>Station</h1><p>Welcome</p></body></html>");
        assertRefused(-1, "ICY 200 OK");
    }

    /**
     * The page doubles as the assertion message, so a failure shows which input was accepted or
     * got the wrong id.
     */
    private static void assertRefused(int errorId, String page) {
        try {
            PlaylistResult.parseStatusPage(page);
            fail(page);
        } catch (PlaylistResult.BadPageException e) {
            assertEquals(page, errorId, e.errorId);
        }
    }
}
