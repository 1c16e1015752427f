/*
 * Adapts a Playlist to a RecyclerView. The row count and titles come from the playlist, and a null
 * playlist shows no rows. Each row is inflated from rowLayoutResId, whose root must be a TextView
 * because binding casts itemView to one. Taps and long presses go to the two listeners with the
 * row's adapter position, and setPlaylist swaps the data.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 *  Class PlaylistAdapter
 *
 *  One row per playlist item, showing its title, with the current track marked. A tap on a row
 *  selects the track; a long press builds the row's context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public interface OnTrackSelectedListener
	{
		void onTrackSelected(int trackIndex);
	}

	public interface OnContextMenuCreateListener
	{
		void onCreateTrackContextMenu(ContextMenu menu, int index);
	}

	private final LayoutInflater inflater;
	private final OnTrackSelectedListener trackSelectedListener;
	private final OnContextMenuCreateListener contextMenuListener;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, OnTrackSelectedListener trackSelectedListener,
			OnContextMenuCreateListener contextMenuListener, Playlist playlist, int rowLayoutResId)
	{
		this.inflater = LayoutInflater.from(context);
		this.trackSelectedListener = trackSelectedListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		// There is no per-item diff, so every row is rebound, including each row's current-track
		// mark.
		notifyDataSetChanged();
	}

	public AudioItem getItem(int index)
	{
		return playlist != null ? playlist.getItem(index) : null;
	}

	@Override
	public int getItemCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Listeners are set once per holder. They read getAdapterPosition() when the event fires,
		// so a recycled row reports its present position. While the adapter is changing, that
		// position can be RecyclerView.NO_POSITION (-1), and the listeners receive it as is.
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(rowLayoutResId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				trackSelectedListener.onTrackSelected(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				contextMenuListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// getItem yields null for an index outside the playlist, and that row then shows empty
		// text.
		AudioItem item = getItem(position);
		((TextView) holder.itemView).setText(item != null ? item.title : "");
		// Binding is asked only for positions below getItemCount, which is 0 without a playlist,
		// so playlist is non-null here. The activated state marks the current track.
		holder.itemView.setActivated(playlist.isCurrentIndex(position));
	}
}
