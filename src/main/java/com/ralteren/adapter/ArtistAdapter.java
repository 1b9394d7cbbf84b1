/*
 * Adapts artists to card rows with no footer and no tap listener, so the adapter itself reports no
 * taps.
 */
package com.ralteren.adapter;

import android.content.Context;

import com.ralteren.R;
import com.ralteren.item.Artist;

import java.util.ArrayList;

/** Artist grid; its screens never remove a loading row, so it has none. */
public class ArtistAdapter extends BaseListAdapter<Artist> {
    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.item_card, false, null);
    }
}
