package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the support library's LinearLayoutManager: the vertical list of the RecyclerView
 * stand-in it is given to.
 */
public class LinearLayoutManager {
    ListView listView;
    // Applied at the list's next layout, as the library does, so a change of data before then keeps it.
    int pendingScrollPosition = -1;

    public LinearLayoutManager(Context context) {
    }

    /** The first row that shows whole, or -1. */
    public int findFirstCompletelyVisibleItemPosition() {
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View row = listView.getChildAt(i);
                if (row.getTop() >= 0 && row.getBottom() <= listView.getHeight()) {
                    return listView.getFirstVisiblePosition() + i;
                }
            }
        }
        return -1;
    }

    public void scrollToPosition(int position) {
        if (listView != null) {
            pendingScrollPosition = position;
            listView.requestLayout();
        }
    }
}
