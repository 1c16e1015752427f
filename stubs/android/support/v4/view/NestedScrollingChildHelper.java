package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the support library's NestedScrollingChildHelper: dispatches a view's nested
 * scroll to the nearest ancestor that accepts it, through the framework ViewParent
 * nested-scrolling methods.
 */
public class NestedScrollingChildHelper {
    private final View view;
    // The accepting parent per scroll type: 0 touch, 1 non-touch. Calls without a type are touch.
    private final ViewParent[] parents = new ViewParent[2];
    private boolean enabled;

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    /** Disabling ends a running touch scroll. */
    public void setNestedScrollingEnabled(boolean enabled) {
        if (!enabled) {
            stopNestedScroll(0);
        }
        this.enabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return enabled;
    }

    public boolean hasNestedScrollingParent(int type) {
        return parents[type] != null;
    }

    /** Offers the scroll to each ancestor in turn; the first that accepts becomes the parent. */
    public boolean startNestedScroll(int axes, int type) {
        if (hasNestedScrollingParent(type)) {
            return true;
        }
        if (enabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p.onStartNestedScroll(child, view, axes)) {
                    parents[type] = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View) {
                    child = (View) p;
                }
            }
        }
        return false;
    }

    public void stopNestedScroll(int type) {
        ViewParent p = parents[type];
        if (p != null) {
            p.onStopNestedScroll(view);
            parents[type] = null;
        }
    }

    /**
     * Reports the view's own scroll to the parent. offsetInWindow gets how far the view moved in
     * its window meanwhile. False when there is no parent or nothing to report.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        ViewParent p = parents[0];
        if (enabled && p != null) {
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                view.getLocationInWindow(offsetInWindow);
                int startX = offsetInWindow[0];
                int startY = offsetInWindow[1];
                p.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                windowShift(offsetInWindow, startX, startY);
                return true;
            }
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
        return false;
    }

    /**
     * Lets the parent take part of a scroll first. consumed gets the part it took, offsetInWindow
     * how far the view moved. True when the parent took any.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        ViewParent p = parents[0];
        if (enabled && p != null) {
            if (dx != 0 || dy != 0) {
                view.getLocationInWindow(offsetInWindow);
                int startX = offsetInWindow[0];
                int startY = offsetInWindow[1];
                consumed[0] = 0;
                consumed[1] = 0;
                p.onNestedPreScroll(view, dx, dy, consumed);
                windowShift(offsetInWindow, startX, startY);
                return consumed[0] != 0 || consumed[1] != 0;
            }
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        ViewParent p = parents[0];
        return enabled && p != null && p.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        ViewParent p = parents[0];
        return enabled && p != null && p.onNestedPreFling(view, velocityX, velocityY);
    }

    // Turns the view's window location into its shift since (startX, startY).
    private void windowShift(int[] offsetInWindow, int startX, int startY) {
        view.getLocationInWindow(offsetInWindow);
        offsetInWindow[0] -= startX;
        offsetInWindow[1] -= startY;
    }
}
