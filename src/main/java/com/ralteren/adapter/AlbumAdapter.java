/*
 * Adapts a list of albums to card rows, with no loading footer and no tap listener.
 */
package com.ralteren.adapter;

import com.ralteren.R;
import com.ralteren.item.Album;

import java.util.ArrayList;

/** Horizontal album cards. */
public class AlbumAdapter extends BaseListAdapter<Album> {
    public AlbumAdapter(ArrayList<Album> albums) {
        super(albums, R.layout.item_card, false, null);
    }
}
