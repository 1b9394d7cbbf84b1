/*
 * Adapts songs to card rows with no footer; taps reach the given listener as the song's index in
 * the full list.
 */
package com.ralteren.adapter;

import android.content.Context;

import com.ralteren.R;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.item.Song;

import java.util.ArrayList;

/** Horizontal song cards. */
public class SongAdapter2 extends BaseListAdapter<Song> {
    public SongAdapter2(Context context, ArrayList<Song> songs, AdapterClickListener listener) {
        super(songs, R.layout.item_card, false, listener);
    }
}
