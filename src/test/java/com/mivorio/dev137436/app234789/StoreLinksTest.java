/*
 * Checks the home screen's rate entry (position 2) and more-apps entry (position 3) against the
 * store link rules. By default each opens a web link; once an app handling the store's scheme is
 * installed, the rate entry uses that scheme. A changed manufacturer switches to the other store's
 * links, and an override base applies to the developer page. The home activity is built once per
 * test instance, and the alternate base is reset after each test.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The home screen's two store-link entries, under each store. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    @After
    public void defaultStore() {
        // alternateMarketBase is static, so without this reset one test's override would leak into
        // the next.
        MarketUtils.alternateMarketBase = "";
    }

    // Taps the home entry and returns the link it opened, or null.
    private String open(int entry) {
        home.getListView().performItemClick(null, entry, entry);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Action and data are joined with a space so one equals check covers both; null means the
        // entry started nothing.
        return opened == null ? null : opened.getAction() + " " + opened.getDataString();
    }

    /**
     * Registers a placeholder activity that answers VIEW intents of the given scheme, so the app
     * sees a store app as installed.
     */
    private void installMarketApp(String scheme) {
        ComponentName store = new ComponentName("store." + scheme, "store.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void rateEntryOpensTheAppInTheStoreItRunsUnder() {
        String sublink = home.getString(R.string.Market42106_sublink);
        assertEquals(Intent.ACTION_VIEW + " http://play.google.com/store/apps/" + sublink, open(2));
        installMarketApp("market");
        assertEquals(Intent.ACTION_VIEW + " market://" + sublink, open(2));

        // With this manufacturer the rate link names the package directly instead of using the
        // sublink resource.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals(Intent.ACTION_VIEW + " http://www.amazon.com/gp/mas/dl/com.mivorio.dev137436.app234789", open(2));
        installMarketApp("amzn");
        assertEquals(Intent.ACTION_VIEW + " amzn://apps/com.mivorio.dev137436.app234789", open(2));
    }

    @Test
    public void moreAppsEntryOpensTheDeveloperPageOrTellsTheAmazonUserItCannot() {
        String sublink = home.getString(R.string.Market63771_sublink);
        assertEquals(Intent.ACTION_VIEW + " http://play.google.com/store/apps/" + sublink, open(3));
        MarketUtils.alternateMarketBase = "https://store.example/";
        assertEquals(Intent.ACTION_VIEW + " https://store.example/" + sublink, open(3));

        ShadowBuild.setManufacturer("Amazon");
        // Under this manufacturer the more-apps entry starts nothing and shows a toast instead.
        assertNull(open(3));
        assertEquals(home.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
