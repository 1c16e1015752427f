package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, under the shrunk name its callers use.
 */
public final class r {
    /** Invalidates the view on the next animation frame. */
    public static void c(View view) {
        view.postInvalidateOnAnimation();
    }
}
