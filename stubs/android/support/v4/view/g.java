package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the support library's menu item helper, under its shrunk name: shows a spinner
 * in place of a menu item while a refresh runs.
 */
public class g {
    /** Stops the refresh spinner. */
    public static void a(MenuItem item) {
        item.setActionView(null);
    }

    /** Starts the refresh spinner. */
    public static void b(MenuItem item) {
        item.setActionView(com.mivorio.dev137436.app234789.R.layout.refresh_spinner);
    }
}
