/*
 * Exercises the two radio screens against a ServiceHost that actually starts and binds the app's
 * services. For the in-memory screen it checks rows, clicks and the saved scroll position. For the
 * expandable screen it checks the save, reload, staleness and refresh cycle through its playlist
 * manager. It also covers the up and current-track menu items, and the release of the service
 * binding when a screen stops early. Each test gets a fresh host in setUp. open() and close() each
 * wait on a newly registered saved-broadcast listener, so one phase's broadcast cannot satisfy the
 * next phase's wait.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {
    /**
     * Rows the expandable screen shows after a fresh expansion; its middle title differs from the
     * in-memory screen's, and the reload check edits exactly this title in the saved file.
     */
    private static final List<String> EXPANDED = Arrays.asList("Mivorio Live", "Station Stand-in", "Station chime");

    private ServiceHost host;
    private File file;

    @Before
    public void setUp() {
        host = new ServiceHost();
        // The playlist file the expandable screen saves to; tests edit or age it directly to steer
        // what the next start loads.
        file = RuntimeEnvironment.getApplication().getFileStreamPath("Radio117340_playlist.json");
    }

    @Test
    public void radio18623ListsItsStationsBuiltInMemoryAndWiresItsRows() {
        Radio18623 radio = Robolectric.buildActivity(Radio18623.class).setup().get();
        // A condition that is already true makes runUntil do a single pass, running pending
        // service starts and idling the main looper once, which is enough for the list to be laid
        // out.
        host.runUntil(() -> true);
        assertEquals(Arrays.asList("Mivorio Live", "Station jingle", "Station chime"), rows(radio.recyclerView));
        assertEquals(PlaylistStatus.UNKNOWN, Radio18623_PlaylistManager.getStatus(radio));

        ListView list = (ListView) radio.recyclerView.getChildAt(0);
        list.getChildAt(1).performClick();
        Intent play = shadowOf(radio.getApplication()).peekNextStartedService();
        // Clicking the second row starts the audio service with that row's index, so the extra
        // reads 1; the default of -1 would mean the extra was absent.
        assertEquals(1, play.getIntExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", -1));
        assertTrue(list.getChildAt(2).performLongClick());
        assertEquals("Station chime", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void radio117340ExpandsSavesReloadsAndRefreshesThroughItsManager() throws Exception {
        // Port 8765 is the one the station resources name; stopping in finally keeps a failed
        // assertion from leaving the port bound for later tests.
        StationServer station = new StationServer(8765, 32);
        station.start();
        try {
            ActivityController<Radio117340> first = open();
            assertEquals(EXPANDED, rows(first.get().playlistRecycler));
            close(first);

            // The saved file is read on the next start: an edit to it shows.
            String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            Files.write(file.toPath(), saved.replace("Station Stand-in", "From the file").getBytes("UTF-8"));
            ActivityController<Radio117340> second = open();
            assertEquals(Arrays.asList("Mivorio Live", "From the file", "Station chime"), rows(second.get().playlistRecycler));
            close(second);

            // A day later it is stale and the list is expanded again.
            PlaylistManagerTest.ageFile(file, 25 * 3600 * 1000L);
            Radio117340 radio = open().get();
            assertEquals(EXPANDED, rows(radio.playlistRecycler));

            // Refresh expands again; its spinner stops on the answer, an error as well.
            MenuItem refresh = shadowOf(radio).getOptionsMenu().findItem(R.id.refresh);
            // The first refresh runs with the station up and ends in SAVED; the station is stopped
            // at the end of each pass, so the second refresh cannot expand and ends in
            // ERROR_EXPANDING.
            for (PlaylistStatus answer : new PlaylistStatus[] {PlaylistStatus.SAVED, PlaylistStatus.ERROR_EXPANDING}) {
                assertTrue(radio.onOptionsItemSelected(refresh));
                // While a refresh runs, the item's action view is a progress bar; a null action
                // view means the spinner has been removed.
                assertTrue(refresh.getActionView() instanceof ProgressBar);
                assertTrue(host.runUntil(() -> refresh.getActionView() == null));
                assertTrue(host.runUntil(() -> Radio117340_PlaylistManager.getStatus(radio) == answer));
                station.stop();
            }
        } finally {
            station.stop();
        }
    }

    /**
     * The qualifier gives a 250dp-high screen; the test needs row 2 to be the first completely
     * visible item after setSelection, and again after the restart.
     */
    @Test
    @Config(qualifiers = "h250dp")
    public void listPositionIsSavedOnPauseAndRestored() {
        ActivityController<Radio18623> first = Robolectric.buildActivity(Radio18623.class).setup();
        host.runUntil(() -> true);
        ListView list = (ListView) first.get().recyclerView.getChildAt(0);
        list.setSelection(2);
        host.runUntil(() -> true);
        assertEquals(2, first.get().layoutManager.findFirstCompletelyVisibleItemPosition());
        // The position is saved on pause, so the pause-stop-destroy sequence must finish before
        // the second instance is built.
        first.pause().stop().destroy();

        Radio18623 second = Robolectric.buildActivity(Radio18623.class).setup().get();
        host.runUntil(() -> true);
        assertEquals(2, second.layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void upGoesHomeAndGotoCurrentTrackSaysThereIsNone() {
        Radio18623 radio = Robolectric.buildActivity(Radio18623.class).setup().get();
        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(radio).clickMenuItem(android.R.id.home);
        // Up must start the class named first in the activity_000_classes array and finish this
        // screen.
        assertEquals(radio.getResources().getStringArray(R.array.activity_000_classes)[0],
                shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void aScreenStoppedBeforeItsServiceAnswersReleasesTheBinding() {
        for (Class<? extends Activity> screen : Arrays.asList(Radio18623.class, Radio117340.class)) {
            // Nothing idles the looper between start and stop, so the screen stops before its
            // connection is told of the service.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create().start();
            // The connection is a private field read by name; the check is that stop unbinds this
            // very object.
            Object connection = ReflectionHelpers.getField(controller.get(), "serviceConnection");
            assertTrue(shadowOf(controller.get().getApplication()).getBoundServiceConnections().contains(connection));
            controller.stop();
            assertFalse(screen.getSimpleName(), shadowOf(controller.get().getApplication()).getBoundServiceConnections().contains(connection));
        }
    }

    /**
     * Opens the expandable screen and waits until its list shows and the manager's saved broadcast
     * has come, so that none is left over for close().
     */
    private ActivityController<Radio117340> open() {
        // Registering before the screen is built means a save broadcast sent during setup is not
        // missed.
        List<Intent> saved = PlaylistManagerTest.listen("Radio117340", "PLAYLIST_SAVED");
        ActivityController<Radio117340> screen = Robolectric.buildActivity(Radio117340.class).setup();
        assertTrue(host.runUntil(() -> screen.get().playlistRecycler.getAdapter() != null && !saved.isEmpty()));
        return screen;
    }

    /** Leaves the screen, which saves its list again, and waits for that save. */
    private void close(ActivityController<Radio117340> screen) {
        List<Intent> saved = PlaylistManagerTest.listen("Radio117340", "PLAYLIST_SAVED");
        screen.pause().stop().destroy();
        assertTrue(host.runUntil(() -> !saved.isEmpty()));
    }

    /**
     * Collects the titles of the visible child rows of the list the recycler holds as its first
     * child; rows scrolled off screen are not counted.
     */
    private static List<String> rows(RecyclerView recycler) {
        ListView list = (ListView) recycler.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
