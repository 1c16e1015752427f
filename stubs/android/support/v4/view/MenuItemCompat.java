package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's MenuItemCompat: sets the view shown in place of a menu
 * item, on the framework MenuItem.
 */
public class MenuItemCompat {
    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }

    public static MenuItem setActionView(MenuItem item, int resId) {
        return item.setActionView(resId);
    }
}
