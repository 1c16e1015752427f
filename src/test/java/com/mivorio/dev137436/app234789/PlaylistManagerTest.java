/*
 * Runs each scenario once for each screen, Radio117340 and Radio18623, against that screen's
 * PlaylistManager service. Requests are intents whose action and target class are built from the
 * package prefix, the screen name and a verb (EXPAND, LOAD, SAVE, CANCEL), started on the
 * application. Results come back as broadcasts that listen collects into received, and request
 * waits through the ServiceHost for the one it names. The current playlist and status are set and
 * read through static methods of the matching manager class, chosen by first. Saved playlists go
 * to a per-screen JSON file, and ageFile moves back its savedTime to test freshness.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both screens' playlist managers, started by intent through the ServiceHost. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    static final String PKG = "com.mivorio.dev137436.app234789.";
    static final String EXTRA = PKG + "PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The name serves as the test label and as the prefix of every class, action and file name
        // used.
        return Arrays.asList(new Object[] {"Radio117340"}, new Object[] {"Radio18623"});
    }

    private final String screen;
    private final boolean first;
    private List<Intent> received;
    private Application app;
    private ServiceHost host;
    private File file;

    public PlaylistManagerTest(String screen) {
        this.screen = screen;
        // true selects the Radio117340 manager's static methods, false the Radio18623 ones.
        this.first = screen.equals("Radio117340");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new ServiceHost();
        // The file sits in the app's files directory; the managers are given only its name.
        file = app.getFileStreamPath(screen + "_playlist.json");
        // Registered before any request so no broadcast can be missed.
        received = listen(screen, "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR");
    }

    @Test
    public void expandSavesTheFileAndLoadReadsItBackOnlyWhileFresh() throws Exception {
        // Expansion needs a current playlist; this empty one has the id Radio/test.
        setCurrent(new Playlist.PlaylistExpander("Radio/test", "Test").build());
        // Both screens are fed Radio18623's station arrays, so the expected rows are the same
        // either way.
        request(expand("Radio18623"), "PLAYLIST_EXPANDED");
        // The save broadcast follows the expansion. Passing null waits for it without a new
        // request and without clearing received.
        request(null, "PLAYLIST_SAVED");

        // Clearing the current playlist shows that the load below fills it from the file.
        setCurrent(null);
        request(load(), "PLAYLIST_LOADED");
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = first ? Radio117340_PlaylistManager.getCurrentPlaylist() : Radio18623_PlaylistManager.getCurrentPlaylist();
        assertEquals("Radio/test", loaded.id);
        assertEquals(3, loaded.size());
        assertEquals("Station jingle", loaded.getItem(1).title);

        // Moving savedTime back 25 hours makes the same load report STALE instead of loading.
        ageFile(file, 25 * 3600 * 1000L);
        assertEquals("STALE", request(load(), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        assertTrue(file.delete());
        assertEquals("NOT_FOUND", request(load(), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
    }

    @Test
    public void expandWithoutAPlaylistAndSaveWithoutAFileNameReportErrors() throws Exception {
        setCurrent(null);
        // With no current playlist, the expansion fails with ERROR_EXPANDING.
        assertEquals("ERROR_EXPANDING", request(expand("Radio18623"), "ERROR").getStringExtra(EXTRA + "STATUS"));

        setCurrent(new Playlist.PlaylistExpander("Radio/test", "Test").build());
        // SAVE without a FILENAME extra fails with ERROR_SAVING and writes no file.
        assertEquals("ERROR_SAVING", request(intent("SAVE"), "ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
        assertFalse(file.exists());
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        // The station list at localhost:8765 answers nothing until the expansion is cancelled.
        ServerSocket station = new ServerSocket(8765);
        // An array so the accepting thread can publish the socket to the lambda below.
        Socket[] held = new Socket[1];
        // Accepts one connection and holds it open without answering, so the expansion stays
        // blocked on it.
        new Thread(() -> {
            try {
                held[0] = station.accept();
            } catch (Exception e) {
                // closed by the test
            }
        }).start();
        setCurrent(new Playlist.PlaylistExpander("Radio/test", "Test").build());
        app.startService(expand("Radio117340"));
        // The expansion is under way once it has connected.
        assertTrue(host.runUntil(() -> held[0] != null));

        app.startService(intent("CANCEL"));
        host.runUntil(() -> true);
        // Closing both sockets releases the blocked expansion and frees port 8765 for later tests.
        station.close();
        held[0].close();
        // The ERROR broadcast may already be in received, which request(null, …) keeps rather than
        // clearing.
        assertEquals("CANCELLED_EXPANDING", request(null, "ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void anExpandAfterACancelOnTheSameManagerEndsCancelledOnce() throws Exception {
        setCurrent(new Playlist.PlaylistExpander("Radio/test", "Test").build());
        // CANCEL, EXPAND and LOAD are started back to back on one manager, and both later requests
        // are expected to end cancelled.
        app.startService(intent("CANCEL"));
        app.startService(expand("Radio18623"));
        app.startService(load());
        String error = PKG + screen + ".PlaylistManager.broadcast.ERROR";
        List<String> statuses = new ArrayList<>();
        // The list is rebuilt from received on each poll until the load's cancellation appears.
        // The exact list then shows that each was reported once, expansion first.
        assertTrue(host.runUntil(() -> {
            statuses.clear();
            received.stream().filter(i -> i.getAction().equals(error)).forEach(i -> statuses.add(i.getStringExtra(EXTRA + "STATUS")));
            return statuses.contains("CANCELLED_LOADING");
        }));
        assertEquals(Arrays.asList("CANCELLED_EXPANDING", "CANCELLED_LOADING"), statuses);
    }

    /** Starts the request (if any) and returns the first broadcast of that name since. */
    private Intent request(Intent request, String broadcast) {
        // null means the request was already started; received is kept so that earlier broadcasts
        // count.
        if (request != null) {
            received.clear();
            app.startService(request);
        }
        String action = PKG + screen + ".PlaylistManager.broadcast." + broadcast;
        // Labelled with the broadcast's name if it never arrives.
        assertTrue(broadcast, host.runUntil(() -> received.stream().anyMatch(i -> i.getAction().equals(action))));
        return received.stream().filter(i -> i.getAction().equals(action)).findFirst().get();
    }

    private Intent intent(String action) throws Exception {
        // An explicit intent to the screen's manager class, looked up by name so one test body
        // covers both screens.
        return new Intent(PKG + screen + ".PlaylistManager.action." + action, null, app, Class.forName(PKG + screen + "_PlaylistManager"));
    }

    private Intent load() throws Exception {
        return intent("LOAD").putExtra(EXTRA + "FILENAME", file.getName());
    }

    /** Expands the given screen's station arrays and saves the result. */
    private Intent expand(String stations) throws Exception {
        Intent intent = intent("EXPAND").putExtra(EXTRA + "FILENAME", file.getName()).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
            // The verb is lowercased and its track_ prefix stripped: FILES gives
            // Radio18623_track_files and TRACK_TYPES gives Radio18623_track_types.
            String name = stations + "_track_" + array.toLowerCase().replace("track_", "");
            intent.putExtra(EXTRA + array + "_RES_ID", app.getResources().getIdentifier(name, "array", app.getPackageName()));
        }
        return intent;
    }

    private void setCurrent(Playlist playlist) {
        if (first) {
            Radio117340_PlaylistManager.setCurrentPlaylist(playlist);
        } else {
            Radio18623_PlaylistManager.setCurrentPlaylist(playlist);
        }
    }

    private PlaylistStatus status() {
        return first ? Radio117340_PlaylistManager.getStatus(app) : Radio18623_PlaylistManager.getStatus(app);
    }

    /** The manager's broadcasts of those names, as they come. */
    static List<Intent> listen(String screen, String... broadcasts) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String name : broadcasts) {
            filter.addAction(PKG + screen + ".PlaylistManager.broadcast." + name);
        }
        // An IntentFilter must list every category a broadcast carries, so DEFAULT is added.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** Makes a saved playlist file look saved that much earlier. */
    static void ageFile(File file, long millis) throws Exception {
        // Only savedTime changes; the rest of the saved JSON is written back as it was.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        json.put("savedTime", json.getLong("savedTime") - millis);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
    }
}
