/*
 * Starts FileDownloader directly with FROM_URI and TO_PATH extras and checks its broadcasts,
 * reusing P and sent from AudioCacheServiceTest. Two tests run their own StationServer on a free
 * port and stop it in finally; the third needs no server.
 */
package com.mivorio.dev137436.app234789;

import static com.mivorio.dev137436.app234789.AudioCacheServiceTest.P;
import static com.mivorio.dev137436.app234789.AudioCacheServiceTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadReportsProgressAndOverwritesByDefault() throws Exception {
        StationServer station = new StationServer(0, 32);
        station.start();
        try {
            ServiceHost host = new ServiceHost();
            File file = new File(app.getCacheDir(), "jingle.wav");
            // The target already holds a three-byte file. Ending at 8044 bytes shows the download
            // replaced it, neither appending nor refusing.
            try (FileWriter old = new FileWriter(file)) {
                old.write("old");
            }
            String url = "http://localhost:" + station.getPort() + "/files/jingle.wav";
            app.startService(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.TO_PATH", file.getPath()));
            assertTrue(host.runUntil(() -> !sent("FileDownloader.broadcast.DOWNLOADED").isEmpty()));
            // The first PROGRESS already carries the full size, 8044 bytes, as TOTAL_BYTES.
            assertEquals(8044, sent("FileDownloader.broadcast.PROGRESS").get(0).getLongExtra(P + "extra.TOTAL_BYTES", 0));
            // DOWNLOADED reports the target as an absolute path.
            assertEquals(file.getAbsolutePath(), sent("FileDownloader.broadcast.DOWNLOADED").get(0).getStringExtra(P + "extra.TO_PATH"));
            assertEquals(8044, file.length());
        } finally {
            station.stop();
        }
    }

    @Test
    public void aFolderTargetTakesTheUrlsNameAndACancelForAnotherUrlIsNoRequest() throws Exception {
        StationServer station = new StationServer(0, 32);
        station.start();
        try {
            ServiceHost host = new ServiceHost();
            File folder = new File(app.getCacheDir(), "sounds");
            // mkdir returns false when the folder already exists, and that would fail the test
            // here.
            assertTrue(folder.mkdir());
            String url = "http://localhost:" + station.getPort() + "/files/jingle.wav";
            // A CANCEL for a different URL, with "?other" added, goes in first. The checks below
            // show it neither stops this download nor raises an ERROR.
            app.startService(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url + "?other"));
            // TO_PATH names a folder, so the file is saved inside it under the URL's last path
            // segment, jingle.wav.
            app.startService(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.TO_PATH", folder.getPath()));
            assertTrue(host.runUntil(() -> !sent("FileDownloader.broadcast.DOWNLOADED").isEmpty()));
            File file = new File(folder, "jingle.wav");
            assertEquals(file.getAbsolutePath(), sent("FileDownloader.broadcast.DOWNLOADED").get(0).getStringExtra(P + "extra.TO_PATH"));
            assertEquals(8044, file.length());
            assertTrue(sent("FileDownloader.broadcast.ERROR").isEmpty());
        } finally {
            station.stop();
        }
    }

    @Test
    public void badParametersReportError() {
        ServiceHost host = new ServiceHost();
        // TO_PATH is missing, so the request fails as invalid parameters; no server runs and none
        // is needed.
        app.startService(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", "http://localhost/x.wav"));
        assertTrue(host.runUntil(() -> !sent("FileDownloader.broadcast.ERROR").isEmpty()));
        Intent error = sent("FileDownloader.broadcast.ERROR").get(0);
        assertEquals(app.getString(R.string.error_invalid_parameters), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        // The ERROR broadcast echoes the requested URL in FROM_URI, so a listener can tell which
        // download failed.
        assertEquals("http://localhost/x.wav", error.getStringExtra(P + "extra.FROM_URI"));
    }
}
