/*
 * Drives the track-info dialog on both radio screens against a local station server. A row is
 * long-pressed, Track info is chosen from its context menu, and the progress dialog is waited out.
 * The result dialog's visible texts are then flattened into one pipe-joined string and compared.
 * Live rows must show the station's figures, while file and asset rows show tags fed to
 * Robolectric's metadata retriever. checkScreen also checks that a failed status page stays
 * remembered even after the page works again and after recreation, and that an open dialog
 * survives recreation.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

import station.StationServer;

/** Track info from a row's context menu, on both radio screens, against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Lines inside one text view are split by the platform line separator, while separate views
     * are joined with | by texts().
     */
    private static final String SEP = System.lineSeparator();
    /**
     * What the live row shows once the status page has failed: title and description only.
     */
    private static final String LIVE_TITLE_ONLY = "Track info|Mivorio Live|Description|The live stream of the Mivorio station.|OK";
    /**
     * The maximum-listeners figure of 7 matches the second argument passed to StationServer in
     * startStation.
     */
    private static final String FIGURES = "Station|Station is online" + SEP + "Listeners: 0 (0 unique)" + SEP + "Peak listeners: 0" + SEP
            + "Maximum listeners: 7" + SEP + "Bitrate: 64 kbps|Description|The live stream of the Mivorio station.|OK";

    private StationServer station;
    private ServiceHost host;

    @Before
    public void startStation() throws Exception {
        // The stations' resources name localhost:8765.
        station = new StationServer(8765, 7);
        station.start();
        host = new ServiceHost();
    }

    @After
    public void stopStation() {
        station.stop();
    }

    @Test
    public void radio18623ShowsLiveFiguresOnceABadPageAndFileTags() {
        // Tags are keyed by the same URL the screen hands the retriever; the expected text has no
        // Album line, matching the null album given here.
        announceTags(DataSource.toDataSource("http://localhost:8765/files/jingle.wav", new HashMap<>()), "Mivorio", null, "2024");
        checkScreen(Robolectric.buildActivity(Radio18623.class).setup(), 1,
                "Track info|Station jingle|Artist|Mivorio|Year|2024|Description|The jingle of the Mivorio station.|OK");
    }

    @Test
    public void radio117340ShowsLiveFiguresOnceABadPageAndAssetTags() throws Exception {
        ActivityController<Radio117340> screen = Robolectric.buildActivity(Radio117340.class).setup();
        // The screen opens its own descriptor of the asset, so its tags are announced by offset
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // Offset and length identify the data source; with the transform above, the screen's own
        // descriptor of the same asset maps to the same key.
        try (AssetFileDescriptor asset = screen.get().getAssets().openFd("chime.wav")) {
            announceTags(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()), null, "Chimes", null);
        }
        checkScreen(screen, 2, "Track info|Station chime|Album|Chimes|Description|The chime the station plays on the hour.|OK");
    }

    @Test
    public void anUnopenableAssetShowsItsItemAndCancellingTheProgressStopsTheFetch() {
        Radio117340 radio = Robolectric.buildActivity(Radio117340.class).setup().get();
        assertTrue(host.runUntil(() -> rows(radio).getChildCount() == 3));
        ((PlaylistAdapter) recycler(radio).getAdapter()).getItem(2).url = "missing.wav";
        // With the third item's url pointed at a missing asset, the dialog still shows title and
        // description, but no tag lines.
        assertEquals("Track info|Station chime|Description|The chime the station plays on the hour.|OK", trackInfo(radio, 2));

        // The fetch waits in the executor while the progress dialog is cancelled
        PausedExecutorService fetches = new PausedExecutorService();
        // Fetches go to a paused executor and stay queued until runAll, which lets the progress
        // dialog be cancelled before the fetch runs.
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        Dialog progress = chooseTrackInfo(radio, 0);
        TrackInfoTask<?> task = radio.trackInfoTask;
        progress.cancel();
        fetches.runAll();
        assertTrue(host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        // No result dialog may follow the cancel: the latest dialog is still the progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** Live figures, tags on tagRow, a bad status page remembered, and the dialog kept over a rotation. */
    private void checkScreen(ActivityController<? extends Activity> screen, int tagRow, String tags) {
        String song = station.currentSong();
        String live = trackInfo(screen.get(), 0);
        // The song is read both before and after the fetch, so a song change on the station while
        // the dialog loads still passes.
        assertTrue(live, live.equals("Track info|Mivorio Live" + SEP + SEP + song + "|" + FIGURES)
                || live.equals("Track info|Mivorio Live" + SEP + SEP + station.currentSong() + "|" + FIGURES));
        assertEquals(tags, trackInfo(screen.get(), tagRow));

        // With the page off, the live row falls back to title only; turning it back on must not
        // change that.
        station.setStatusPageEnabled(false);
        assertEquals(LIVE_TITLE_ONLY, trackInfo(screen.get(), 0));
        station.setStatusPageEnabled(true);
        assertEquals(LIVE_TITLE_ONLY, trackInfo(screen.get(), 0));

        openTrackInfo(screen.get(), tagRow);
        // The dialog opened before recreate must show the same tags afterwards.
        screen.recreate();
        assertEquals(tags, texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        // The remembered status-page failure must hold across recreation.
        assertEquals(LIVE_TITLE_ONLY, trackInfo(screen.get(), 0));
    }

    private static void announceTags(DataSource source, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /** Opens the row's track info, reads the dialog and closes it with OK. */
    private String trackInfo(Activity radio, int row) {
        Dialog info = openTrackInfo(radio, row);
        String text = texts(info.getWindow().getDecorView());
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    private Dialog openTrackInfo(Activity radio, int row) {
        Dialog progress = chooseTrackInfo(radio, row);
        // The fetch is over once the progress dialog closes; the latest dialog is then the result.
        assertTrue(host.runUntil(() -> !progress.isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses the row and chooses "Track info" in its context menu; returns the progress dialog. */
    private Dialog chooseTrackInfo(Activity radio, int row) {
        // Waits until the row exists, since the list may still be loading.
        assertTrue(host.runUntil(() -> rows(radio).getChildCount() > row));
        rows(radio).getChildAt(row).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Track info", menu.getAdapter().getItem(0).toString());
        shadowOf(menu).performItemClick(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        return progress;
    }

    private static RecyclerView recycler(Activity radio) {
        return (RecyclerView) radio.findViewById(R.id.recycler);
    }

    private static ListView rows(Activity radio) {
        return (ListView) recycler(radio).getChildAt(0);
    }

    /**
     * Walks the view tree depth-first, skipping views that are not VISIBLE together with their
     * children. Non-empty texts are joined with |, so empty text views and plain containers add
     * nothing. For example, a title view "T" followed by a container holding "a" and "b" gives
     * "T|a|b".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                text = text.isEmpty() || child.isEmpty() ? text + child : text + "|" + child;
            }
        }
        return text;
    }
}
