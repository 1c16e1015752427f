package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for the support library's RecyclerView: a framework ListView inside a frame, whose
 * rows come from a RecyclerView-style adapter and view holders.
 */
public class RecyclerView extends FrameLayout {
    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter listAdapter;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Gives the position last bound and is never reset; the library gives -1 while a
         * notifyDataSetChanged is pending.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    final ListView listView;
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context) {
            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                // A scroll the layout manager was asked for applies once the rows are laid out.
                if (layoutManager != null && layoutManager.pendingScrollPosition != -1 && getChildCount() > 0) {
                    setSelection(layoutManager.pendingScrollPosition);
                    layoutManager.pendingScrollPosition = -1;
                    super.layoutChildren();
                }
            }
        };
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The list measures its rows itself, so the hint changes nothing here. */
    public void setHasFixedSize(boolean hasFixedSize) {
        listView.setScrollingCacheEnabled(!hasFixedSize);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.listView = listView;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(final Adapter newAdapter) {
        adapter = newAdapter;
        newAdapter.listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return newAdapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : null;
                if (holder == null) {
                    holder = newAdapter.onCreateViewHolder(parent, 0);
                    holder.itemView.setTag(holder);
                }
                holder.position = position;
                newAdapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        listView.setAdapter(newAdapter.listAdapter);
    }
}
