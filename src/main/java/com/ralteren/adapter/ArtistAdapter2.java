/*
 * Adapts artists to card rows with no footer row and no tap listener of its own.
 */
package com.ralteren.adapter;

import com.ralteren.R;
import com.ralteren.item.Artist;

import java.util.ArrayList;

/** Horizontal artist cards. */
public class ArtistAdapter2 extends BaseListAdapter<Artist> {
    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, R.layout.item_card, false, null);
    }
}
