/*
 * Tests AudioService's track changes and states against Robolectric's ShadowMediaPlayer. Each URL
 * is a 1000 ms track that prepares at once, and the service holds a three-track playlist A, B, C.
 * Time passes only when the main looper is idled forward.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String[] FILES = { "http://localhost/a.wav", "http://localhost/b.wav", "http://localhost/c.wav" };
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceHost host;
    private AudioService service;
    private Playlist list;

    @Before
    public void setUp() {
        for (String file : FILES) {
            // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay. A test that
            // needs a delay registers a new one for the same URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(1000, 0));
        }
        host = new ServiceHost();
        service = host.get(AudioService.class);
        list = new Playlist.PlaylistExpander("test", "Test").expand(FILES, new String[] { "A", "B", "C" },
                new String[0], new String[] { "file", "file", "file" }).build();
        service.setPlaylist(list);
    }

    private void send(String action, int trackIndex) {
        app.startService(new Intent(action, null, app, AudioService.class)
                .putExtra("com.mivorio.dev137436.app234789.extra.TRACK_INDEX", trackIndex));
        // This condition is already true, so the wait ends at the host's first check.
        host.runUntil(() -> true);
    }

    private static void play(long millis) {
        // The fake player's clock moves only with the main looper's clock, so this is how a track
        // plays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void atTheEndOfTheListTheRepeatModeDecides() {
        send(service.getPlayAction(), 2);
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // 1100 ms passes the 1000 ms end of track C at index 2.
        play(1100);
        assertEquals(2, list.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        play(1100);
        // ALL_TRACKS wraps from the last index, 2, to 0.
        assertEquals(0, list.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With OFF, track C restarts so that its end can be checked; playback then stops on index
        // 2.
        send(service.getPlayAction(), 2);
        play(1100);
        assertEquals(2, list.getCurrentIndex());
        assertTrue(service.isStopped());
    }

    @Test
    public void shufflePlaysAnotherTrackPastTheLast() {
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        send(service.getPlayAction(), 2);
        play(1100);
        assertTrue(service.isPlaying());
        assertNotEquals(2, list.getCurrentIndex());
    }

    @Test
    public void aStoppedServiceOnlyMovesBetweenTracks() {
        send(service.getPauseAction(), 0);
        send(service.getStopAction(), 0);
        for (int i = 0; i < 3; i++) {
            send(service.getNextAction(), 0);
        }
        send(service.getPrevAction(), 0);
        assertTrue(service.isStopped());
        assertEquals("B", service.getCurrentTitle());
        // Moving between tracks while stopped sends no STATE_CHANGED broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(
                intent -> intent.getAction().endsWith("STATE_CHANGED")));

        send(service.getPlayAction(), list.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals("B", service.getCurrentTitle());
    }

    @Test
    public void pausedWhilePreparingItStartsOnlyWhenPlayedAgain() {
        // A 500 ms preparation delay lets the pause arrive mid-preparation. 600 ms later
        // preparation has ended, but the service stays paused.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[0]), new MediaInfo(1000, 500));
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), 0);
        play(600);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
    }

    @Test
    public void theCacheKeepsThePositionUntilTheTrackEnds() {
        AudioCacheService cache = host.get(AudioCacheService.class);
        send(service.getPlayAction(), 0);
        play(400);
        send(service.getPauseAction(), 0);
        int saved = cache.getItem(FILES[0]).position;
        // After 400 ms of a 1000 ms track, the pause caches a position of at least 400 and under
        // 1000.
        assertTrue(saved >= 400 && saved < 1000);

        send(service.getStopAction(), 0);
        // A stopped service reports -1; playing again resumes at the cached position.
        assertEquals(-1, service.getPosition());
        send(service.getPlayAction(), 0);
        assertEquals(saved, service.getPosition());

        // From at least 400 ms, 700 more pass the 1000 ms end. Playback moves to index 1 and the
        // finished track's cached position returns to 0.
        play(700);
        assertEquals(1, list.getCurrentIndex());
        assertEquals(0, cache.getItem(FILES[0]).position);
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        // Opening B throws, so playing index 1 stops the service and broadcasts an ERROR with
        // unable_to_play formatted with B.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[1]), new IOException("gone"));
        send(service.getPlayAction(), 1);
        assertTrue(service.isStopped());
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().endsWith("ERROR")).findFirst().get();
        assertEquals(app.getString(R.string.unable_to_play, "B"),
                error.getStringExtra("com.mivorio.dev137436.app234789.extra.ERROR_MESSAGE"));
    }
}
