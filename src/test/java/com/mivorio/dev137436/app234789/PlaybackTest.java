/*
 * Plays the radio screens against Robolectric's MediaPlayer shadow and checks the AudioService and
 * the on-screen controls together. The @Before gives the bundled chime asset 3 s of media and the
 * live URL 600 s, and creates the ServiceHost whose AudioService every test asserts on. The
 * helpers tap rows or buttons and then let the host run, while play advances the main looper's
 * clock so the shadow player moves forward. Two tests start a StationServer on port 8765 and stop
 * it in finally. Others read the stored mode preferences, or count progress ticks in the main
 * looper's message queue.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String LIVE = "http://localhost:8765/live";
    private ServiceHost host;
    private AudioService service;

    @Before
    public void announceStations() throws IOException {
        // The asset opens as a new descriptor each time; the player knows it by its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Registered under the asset's descriptor and start offset. With the transform above,
        // whichever descriptor the service opens for chime.wav maps to the same 3000 ms media with
        // no preparation delay.
        AssetFileDescriptor chime = RuntimeEnvironment.getApplication().getAssets().openFd("chime.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chime.getFileDescriptor(), chime.getStartOffset(),
                chime.getLength()), new MediaInfo(3000, 0));
        // 600000 ms with no preparation delay, so the live stream does not complete within any
        // test's play time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new MediaInfo(600000, 0));
        host = new ServiceHost();
        // Tests assert on this service directly, not only through the screens.
        service = host.get(AudioService.class);
    }

    private Radio18623 openRadio() {
        Radio18623 radio = Robolectric.buildActivity(Radio18623.class).setup().get();
        // The adapter is set once the screen's playlist has loaded, and a screen that never loads
        // fails here.
        assertTrue(host.runUntil(() -> radio.recyclerView.getAdapter() != null));
        return radio;
    }

    private void tapRow(RecyclerView rows, int index) {
        // The RecyclerView's first child holds the rows. It is measured and laid out at 480×800 by
        // hand so its row children exist and can be clicked.
        View list = rows.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list).getChildAt(index).performClick();
        // Lets the host process what the click started before the caller asserts.
        host.runUntil(() -> true);
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.runUntil(() -> true);
    }

    private static void play(long millis) {
        // Advancing the main looper's clock drives the shadow player, including its completions
        // and scheduled errors.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertPauseShows(Activity screen, boolean playing) {
        // Exactly one of play and pause is visible: pause while playing, play otherwise.
        assertEquals(playing ? View.GONE : View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void aRowTapPlaysThatStation() {
        Radio18623 radio = openRadio();
        // Row 2 is the chime station.
        tapRow(radio.recyclerView, 2);
        assertTrue(service.isPlaying());
        assertEquals("Station chime", text(radio, R.id.track_title));
        assertPauseShows(radio, true);
        play(500);
        // After half a second of playing, time_current is INVISIBLE, whereas after the same wait
        // while paused it is VISIBLE.
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void aRowTapOnTheOtherScreenPlaysItsExpandedStation() throws Exception {
        // Started before the screen so its list can be built; it is stopped in finally so port
        // 8765 is free whatever the outcome.
        StationServer station = new StationServer(8765, 4);
        station.start();
        try {
            Radio117340 radio = Robolectric.buildActivity(Radio117340.class).setup().get();
            // Waits for all three rows, not just for the adapter to be set.
            assertTrue(host.runUntil(() -> radio.playlistRecycler.getAdapter() != null
                    && radio.playlistRecycler.getAdapter().getItemCount() == 3));
            tapRow(radio.playlistRecycler, 1);
            assertTrue(service.isPlaying());
            // On this screen, row 1 plays the live URL.
            assertEquals(LIVE, service.getCurrentItem().url);
            assertPauseShows(radio, true);
        } finally {
            station.stop();
        }
    }

    @Test
    public void pauseAndStopActOnTheStationAndTheControls() {
        Radio18623 radio = openRadio();
        tapRow(radio.recyclerView, 2);
        // 1.2 s of play puts the position past one second, which shows as 0:01 once paused.
        play(1200);
        tap(radio, R.id.pause);
        assertTrue(service.isPaused());
        assertPauseShows(radio, false);
        assertEquals("0:01", text(radio, R.id.time_current));
        play(500);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.time_current).getVisibility());

        tap(radio, R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Station chime", text(radio, R.id.track_title));
        tap(radio, R.id.stop);
        // Stop shows play again and clears the title to an empty string.
        assertTrue(service.isStopped());
        assertPauseShows(radio, false);
        assertEquals("", text(radio, R.id.track_title));

        tap(radio, R.id.play);
        assertEquals("0:01", text(radio, R.id.time_current));
        // The options menu's stop item is checked too; clickMenuItem returns true only when the
        // item was handled.
        assertTrue(shadowOf(radio).clickMenuItem(R.id.stop));
        host.runUntil(() -> true);
        assertTrue(service.isStopped());
    }

    @Test
    public void anErrorFromThePlayerReachesTheTitle() {
        MediaInfo failing = new MediaInfo(5000, 0);
        // The jingle lasts 5 s but fails at 500 ms with codes 1 and −1004, so 600 ms of play is
        // enough to reach the failure.
        failing.scheduleErrorAtOffset(500, 1, -1004);
        // Registered under the URL the service uses for row 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/files/jingle.wav"), failing);
        Radio18623 radio = openRadio();
        tapRow(radio.recyclerView, 1);
        play(600);
        assertTrue(service.isStopped());
        assertPauseShows(radio, false);
        assertEquals(radio.getString(R.string.unable_to_play, "Station jingle"), text(radio, R.id.track_title));
    }

    @Test
    public void onCompletionTheMenuRepeatModeChoosesTheNextTrack() {
        Radio18623 radio = openRadio();
        tapRow(radio.recyclerView, 2);
        // With single-track repeat, once the 3 s chime completes within 3.1 s of play, index 2
        // starts again and keeps playing.
        shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
        play(3100);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());

        shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        // Menu choices are stored in the AudioActivity preferences as enum names under REPEAT_MODE
        // and PLAYLIST_MODE.
        SharedPreferences stored = radio.getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", 0);
        assertEquals("ALL_TRACKS", stored.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", stored.getString("PLAYLIST_MODE", null));
        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_off);
        // Index 2 is the last of the three rows, so repeat-all with shuffle off wraps to the first
        // row when the chime ends; the assertion names that row's title.
        play(3100);
        assertEquals("Mivorio Live", text(radio, R.id.track_title));
        assertPauseShows(radio, true);
    }

    @Test
    public void theIndicatorsCycleRepeatAndTurnShuffleOnAndOffOnBothScreens() throws Exception {
        StationServer station = new StationServer(8765, 4);
        station.start();
        try {
            Radio117340 other = Robolectric.buildActivity(Radio117340.class).setup().get();
            assertTrue(host.runUntil(() -> other.playlistRecycler.getAdapter() != null
                    && other.playlistRecycler.getAdapter().getItemCount() == 3));
            SharedPreferences stored = other.getSharedPreferences("com.mivorio.dev137436.app234789.AudioActivity", 0);
            // Both screens implement View.OnClickListener and share one preferences file, so the
            // same sequence is checked on each.
            for (View.OnClickListener screen : new View.OnClickListener[] {other, openRadio()}) {
                // Repeat cycles ONE_TRACK, ALL_TRACKS, OFF and shuffle goes SHUFFLE, SEQUENTIAL.
                // Each cycle ends in OFF and SEQUENTIAL, so the second screen starts from the same
                // state.
                for (String mode : new String[] {"ONE_TRACK", "ALL_TRACKS", "OFF"}) {
                    tapIndicator(screen, R.id.indicator_repeat);
                    assertEquals(mode, stored.getString("REPEAT_MODE", null));
                }
                for (String mode : new String[] {"SHUFFLE", "SEQUENTIAL"}) {
                    tapIndicator(screen, R.id.indicator_shuffle);
                    assertEquals(mode, stored.getString("PLAYLIST_MODE", null));
                }
            }
        } finally {
            station.stop();
        }
    }

    /** The shuffle and repeat indicators reach the screen's click handler by their ids. */
    private static void tapIndicator(View.OnClickListener screen, int id) {
        View indicator = new View(RuntimeEnvironment.getApplication());
        indicator.setId(id);
        screen.onClick(indicator);
    }

    @Test
    public void theProgressTickerStopsWithTheScreenAndRunsOnceWhenItComesBack() {
        // Kept as a controller so the screen can be paused, stopped and brought back.
        ActivityController<Radio18623> screen = Robolectric.buildActivity(Radio18623.class).setup();
        Radio18623 radio = screen.get();
        assertTrue(host.runUntil(() -> radio.recyclerView.getAdapter() != null));
        tapRow(radio.recyclerView, 2);
        // Playing leaves exactly one progress tick queued.
        assertEquals(1, ticks(radio));
        screen.pause().stop();
        // Stopping the screen removes the queued tick.
        assertEquals(0, ticks(radio));
        screen.restart().resume();
        host.runUntil(() -> true);
        // Coming back queues one tick, not a second copy beside an old one.
        assertEquals(1, ticks(radio));
    }

    /** How many of the screen's one-second progress ticks wait on the main looper. */
    private static int ticks(Radio18623 radio) {
        // The screen's progressRunnable, compared by identity with each queued message's callback.
        Object tick = ReflectionHelpers.getField(radio, "progressRunnable");
        int count = 0;
        // Walks the queue's private linked list from its head message through each next field.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == tick) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void broadcastsForAnotherScreensListLeaveTheControls() {
        Radio18623 radio = openRadio();
        String shown = text(radio, R.id.track_title);
        // Installs a one-item playlist with id other, which is not the list the screen shows.
        service.setPlaylist(new Playlist.PlaylistExpander("other", "Other").expand(new String[] { LIVE },
                new String[] { "Elsewhere" }, new String[0], new String[] { "stream" }).build());
        // Play is sent straight to the service, not through the screen.
        radio.startService(new Intent(service.getPlayAction(), null, radio, AudioService.class));
        host.runUntil(() -> true);
        assertTrue(service.isPlaying());
        // The screen ignores state broadcasts for a list it does not show: the title is unchanged
        // and play stays visible even though the service is playing.
        assertEquals(shown, text(radio, R.id.track_title));
        assertPauseShows(radio, false);
    }
}
