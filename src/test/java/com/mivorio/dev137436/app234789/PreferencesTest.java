/*
 * Drives the preferences screen end to end under Robolectric. The fifth home entry opens it, and
 * its single play-mode row is read and then changed through the choice dialog. A freshly built
 * radio screen is then checked, by reading its private field, to have picked up the stored mode. A
 * second test checks that streaming is the fallback when nothing has been stored.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Reads the secondary text of the first preference row, which holds the chosen play mode's
     * summary; callers rely on the list having exactly one row.
     */
    private static String summary(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void homeOpensPreferencesWherePickingAPlayModeReachesTheRadioScreen() throws Exception {
        new ServiceHost(); // binds the audio service the radio screen asks for
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Position 4 is the fifth home entry; the test relies on it being the one that launches
        // PodcastPreferences, since the next started activity is fed straight to the builder.
        home.getListView().performItemClick(null, 4, 4);
        Intent opened = shadowOf(home).getNextStartedActivity();
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, opened).setup().get();

        ActionBar bar = prefs.getActionBar();
        assertEquals(prefs.getString(R.string.options_menu_preferences), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = (ListView) prefs.getFragmentManager().findFragmentById(R.id.podcast_pref_content).getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(prefs.getString(R.string.default_play_mode_title),
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Stream", summary(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picks the second choice, which the check below expects to be download-first; the looper
        // is idled so the preference change and the summary refresh run before the summary is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(prefs.getMainLooper()).idle();
        assertEquals("Download first", summary(list));

        Radio117340 radio = Robolectric.buildActivity(Radio117340.class).setup().get();
        // The play mode is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field streamType = Radio117340.class.getDeclaredField("streamType");
        streamType.setAccessible(true);
        assertEquals(PlayMode.DOWNLOAD, streamType.get(radio));

        assertTrue(shadowOf(prefs).clickMenuItem(android.R.id.home));
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void defaultPlayModeIsStreamWhenNothingIsStored() {
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(RuntimeEnvironment.getApplication()));
    }
}
