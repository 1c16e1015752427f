/*
 * Drives the launcher list under Robolectric and checks that it has five entries. It then clicks
 * the entry at position 1 and follows the started intent into Radio18623. That screen must load a
 * three-row list and show the launcher entry's label as its title.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherListsTheFeaturesAndOpensARadioScreen() {
        // Created before the activities. Its runUntil is what lets the radio screen's list loading
        // finish below, and the assertTrue fails if the adapter never gets set.
        ServiceHost host = new ServiceHost();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(home.getString(R.string.Radio18623_activity_title), list.getAdapter().getItem(1));

        // Position 1 is the entry whose label was checked above. The view argument can be null
        // because only the list's click listener is exercised.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Radio18623.class.getName(), opened.getComponent().getClassName());

        // Building the screen from the captured intent starts it exactly as the launcher asked.
        Radio18623 radio = Robolectric.buildActivity(Radio18623.class, opened).setup().get();
        assertTrue(host.runUntil(() -> radio.recyclerView.getAdapter() != null));
        assertEquals(3, radio.recyclerView.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.Radio18623_activity_title), radio.getTitle().toString());
    }
}
