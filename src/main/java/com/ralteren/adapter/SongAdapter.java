/*
 * Adapts songs to song rows whose taps go to the given listener, and marks a row selected when it
 * is playing from this list.
 */
package com.ralteren.adapter;

import android.content.Context;

import com.ralteren.R;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;

import java.util.ArrayList;

/** Vertical song rows; the song playing from this list (its source tag) is shown selected. */
public class SongAdapter extends BaseListAdapter<Song> {
    private final String source;

    public SongAdapter(Context context, ArrayList<Song> songs, AdapterClickListener listener, String source) {
        super(songs, R.layout.row_song, false, listener);
        this.source = source;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The shown position is mapped back to the full list before the comparison with playPos,
        // so the right row stays selected while filtered.
        holder.itemView.setSelected(source.equals(AppConfig.queueSource) && items.indexOf(getItem(position)) == AppConfig.playPos);
    }
}
