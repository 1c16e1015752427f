/*
 * Drives AudioCacheService through startService intents whose action is P + "AudioCache.action." +
 * a name. Results are checked through the broadcasts Robolectric records and through the service's
 * getters. Each test gets a fresh StationServer that serves the files. ServiceHost runs the
 * services until an awaited broadcast appears. Direct calls such as requestLoad or cancelDownload
 * go to the same instance that host.get returns.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * FileDownloaderTest imports P and sent statically.
     */
    static final String P = "com.mivorio.dev137436.app234789.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Port 0 lets the system pick a free port, and url reads it back with getPort after start.
     */
    private final StationServer station = new StationServer(0, 32);
    private ServiceHost host;
    private AudioCacheService cache;
    private String jingle;

    @Before
    public void setUp() throws Exception {
        station.start();
        jingle = url("/files/jingle.wav");
        host = new ServiceHost();
        cache = host.get(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private String url(String path) {
        return "http://localhost:" + station.getPort() + path;
    }

    private void start(String action, String extra, String value) {
        // Extra keys follow the same pattern, P + "extra." + name. A null value is still put, as
        // SAVE_CACHE and LOAD_CACHE do.
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value));
    }

    /** The broadcasts sent so far with the action, oldest first. */
    static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        // The loop runs over a copy, so a broadcast recorded meanwhile cannot disturb it. Only the
        // action is compared.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if ((P + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static Intent last(List<Intent> intents) {
        // Throws IndexOutOfBoundsException on an empty list, so callers first wait for at least
        // one match.
        return intents.get(intents.size() - 1);
    }

    private void downloadJingle() {
        start("DOWNLOAD", "FROM_URI", jingle);
        // A false result means the wait ended without a DOWNLOADED broadcast, and that fails the
        // calling test.
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.DOWNLOADED").isEmpty()));
    }

    @Test
    public void downloadLeavesTheFileInTheCache() {
        downloadJingle();
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getStatus(jingle));
        File file = new File(cache.getPath(jingle));
        assertEquals(new File(cache.getDirectory()), file.getParentFile());
        // 8044 bytes is the length the station serves for jingle.wav; FileDownloaderTest checks
        // the same figure.
        assertEquals(8044, file.length());
        assertEquals("DOWNLOADED", last(sent("AudioCache.broadcast.STATUS_CHANGE")).getStringExtra(P + "extra.STATUS"));
    }

    @Test
    public void secondDownloadAnswersAlreadyInCache() {
        downloadJingle();
        start("DOWNLOAD", "FROM_URI", jingle);
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.ALREADY_IN_CACHE").isEmpty()));
        // Only one DOWNLOADING broadcast across both requests shows that the second request never
        // reached the downloader.
        assertEquals(1, sent("FileDownloader.broadcast.DOWNLOADING").size());
    }

    @Test
    public void deleteRemovesTheFile() {
        downloadJingle();
        String path = cache.getPath(jingle);
        start("DELETE", "FROM_URI", jingle);
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.DELETED").isEmpty()));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasFile(jingle));
    }

    @Test
    public void saveThenLoadBringsTheItemsBack() {
        downloadJingle();
        // Position 1234 is set before saving so that the reload can be checked against it.
        cache.resetItem(jingle, 1234);
        start("SAVE_CACHE", "FILENAME", null);
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.SAVED").isEmpty()));
        // With false, eviction drops the entry from memory while the file stays, as the exists
        // check after loading requires.
        cache.evict(jingle, false);
        start("LOAD_CACHE", "FILENAME", null);
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.LOADED").isEmpty()));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getStatus(jingle));
        assertTrue(new File(cache.getPath(jingle)).exists());
        assertEquals(1234, cache.getItem(jingle).position);
    }

    @Test
    public void htmlAnswerEndsInError() {
        String page = url("/7.html");
        start("DOWNLOAD", "FROM_URI", page);
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.ERROR").isEmpty()));
        // An HTML reply counts as a failed download: the item is marked ERROR and no file is left
        // at its path.
        assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(page));
        assertFalse(new File(cache.getPath(page)).exists());
    }

    @Test
    public void cancelEndsInCancelledAndStopsTheDownload() {
        String live = url("/live");
        start("DOWNLOAD", "FROM_URI", live);
        // /live keeps sending, so the download cannot finish on its own. Waiting for the first
        // PROGRESS makes sure the loop is running before the cancel.
        assertTrue(host.runUntil(() -> !sent("FileDownloader.broadcast.PROGRESS").isEmpty()));
        long cancelledAt = System.currentTimeMillis();
        cache.cancelDownload(live);
        assertTrue(host.runUntil(() -> cache.getStatus(live) == CacheItem.CacheStatus.CANCELLED));
        // The downloader stopped itself; Android's host destroys it, which drops the queued CANCEL.
        FileDownloader downloader = host.get(FileDownloader.class);
        assertTrue(shadowOf(downloader).isStoppedBySelf());
        downloader.onDestroy();
        // The worker's own CANCELLED tells that the download loop has ended.
        assertTrue(host.runUntil(() -> sent("FileDownloader.broadcast.CANCELLED").size() == 2));
        // The 4000 ms bound shows that the loop reacted to the cancel instead of running on.
        assertTrue(System.currentTimeMillis() - cancelledAt < 4000);
        assertFalse(new File(cache.getPath(live)).exists());
        assertEquals(CacheItem.CacheStatus.CANCELLED, cache.getStatus(live));
    }

    @Test
    public void withoutConnectivityNothingIsDownloadedOrDeleted() {
        downloadJingle();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        String live = url("/live");
        // Without a network, download returns false, starts no service and leaves the status at
        // NONE.
        assertFalse(cache.download(live, false, false));
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(CacheItem.CacheStatus.NONE, cache.getStatus(live));
        // deleteCachedFile also refuses without a network and leaves the file on disk.
        assertFalse(cache.deleteCachedFile(jingle));
        assertTrue(new File(cache.getPath(jingle)).exists());
    }

    @Test
    public void loaderReplyForAnotherFileIsIgnored() {
        cache.requestLoad("mine.dat");
        AudioCacheMap other = new AudioCacheMap();
        other.setStatus(jingle, CacheItem.CacheStatus.DOWNLOADED);
        // This LOADED reply is for other.dat and its map holds jingle, so accepting it would make
        // hasItem true.
        app.sendBroadcast(new Intent(P + "AudioCacheLoader.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", "other.dat").putExtra(P + "extra.AUDIO_CACHE", other));
        // Idling the main looper delivers the broadcast to the service's receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.hasItem(jingle));
        // The real reply for mine.dat comes afterwards and is the first LOADED the service sends.
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.LOADED").isEmpty()));
        assertEquals("mine.dat", sent("AudioCache.broadcast.LOADED").get(0).getStringExtra(P + "extra.FILENAME"));
        assertFalse(cache.hasItem(jingle));
    }

    @Test
    public void loadOfAnotherCacheWaitsForTheSaveOfTheLoadedOne() throws Exception {
        cache.requestLoad("a.dat");
        assertTrue(host.runUntil(() -> !sent("AudioCache.broadcast.LOADED").isEmpty()));
        cache.setStatus(jingle, CacheItem.CacheStatus.DOWNLOADED);
        cache.requestLoad("b.dat");
        // Requesting b.dat first starts AudioCacheSaver for a.dat, which gained the jingle entry
        // after it loaded.
        Intent next = shadowOf(app).peekNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), next.getComponent().getClassName());
        assertEquals("a.dat", next.getStringExtra(P + "extra.FILENAME"));
        // b.dat loads after exactly one save. b.dat has no jingle entry, while the JSON of a.dat
        // in the files folder does.
        assertTrue(host.runUntil(() -> sent("AudioCache.broadcast.LOADED").size() == 2));
        assertEquals(1, sent("AudioCache.broadcast.SAVED").size());
        assertEquals("b.dat", sent("AudioCache.broadcast.LOADED").get(1).getStringExtra(P + "extra.FILENAME"));
        assertFalse(cache.hasItem(jingle));
        assertTrue(AudioCacheMap.fromJson(new String(Files.readAllBytes(new File(app.getFilesDir(), "a.dat").toPath()))).hasItem(jingle));
    }
}
