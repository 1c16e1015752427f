/*
 * Checks the ringtone service end to end. Each test starts it with an audio item and a sound type,
 * runs it through ServiceHost and reads the first broadcast it sends back. On success, the item's
 * bytes must become the system default for that type, with the media store insert naming the
 * matching directory. A missing local file or a failed download must answer with the error action
 * and leave the default as it was.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extras and answer actions share this prefix, so renaming the service's keys means changing
     * it here too.
     */
    private static final String PREFIX = "com.mivorio.dev137436.app234789.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();

    // Starts the service as the radio screens do and returns the broadcast it answers with.
    private Intent setSound(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", item);
        // The folder extra is put explicitly as null, so no target folder is named.
        intent.putExtra(PREFIX + "AUDIO_FOLDER", (String) null);
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        app.startService(intent);
        // The count is taken before the host runs the service, so the returned intent is the first
        // broadcast added by this start, not one left from an earlier call.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int before = sent.size();
        assertTrue(host.runUntil(() -> sent.size() > before));
        return sent.get(before);
    }

    /**
     * Reads the whole stream and closes it, even when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    @Test
    public void assetBecomesTheDefaultSoundOfEachType() throws Exception {
        byte[] chime = read(app.getAssets().open("chime.wav"));
        // types and dirs are parallel arrays: index i pairs a sound type with the directory its
        // insert must name.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        for (int i = 0; i < types.length; i++) {
            Intent answer = setSound(new AudioItem("Station chime", "chime.wav", AudioItem.Kind.ASSET), types[i]);
            assertEquals(PREFIX + "RINGTONE_SET", answer.getAction());

            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertArrayEquals(chime, read(app.getContentResolver().openInputStream(sound)));
            List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                    shadowOf(app.getContentResolver()).getInsertStatements();
            // Only the latest insert is checked, the one this pass's type made.
            assertEquals(dirs[i], inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        }
    }

    @Test
    public void remoteFileIsDownloadedAndAnErrorStatusAnswersError() throws Exception {
        // Port 0 lets the server take any free port; getPort returns the one chosen.
        StationServer station = new StationServer(0, 32);
        station.start();
        try {
            String files = "http://localhost:" + station.getPort() + "/files/";
            Intent answer = setSound(new AudioItem("Station jingle", files + "jingle.wav", AudioItem.Kind.FILE), RingtoneManager.TYPE_NOTIFICATION);
            assertEquals(PREFIX + "RINGTONE_SET", answer.getAction());
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
            // Expected bytes are fetched from the same server, so the test does not depend on the
            // jingle's contents.
            assertArrayEquals(read(new URL(files + "jingle.wav").openStream()), read(app.getContentResolver().openInputStream(sound)));

            answer = setSound(new AudioItem("Gone", files + "gone.wav", AudioItem.Kind.FILE), RingtoneManager.TYPE_NOTIFICATION);
            assertEquals(PREFIX + "ERROR", answer.getAction());
            // After the failed download the notification default still points at the sound set
            // just before.
            assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        } finally {
            station.stop();
        }
    }

    @Test
    public void missingFileAnswersErrorAndLeavesTheDefault() {
        Intent answer = setSound(new AudioItem("Gone", "/no/such/dir/gone.wav", AudioItem.Kind.FILE), RingtoneManager.TYPE_ALARM);
        assertEquals(PREFIX + "ERROR", answer.getAction());
        // Nothing set an alarm sound in this test, so the default stays null.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
