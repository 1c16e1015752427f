package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, on the framework View.
 */
public final class ViewCompat {
    /** Invalidates the view on the next animation frame. */
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
