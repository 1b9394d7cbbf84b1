/*
 * Adapts albums to card rows for a grid; the footer flag decides whether a loading row follows the
 * last album.
 */
package com.ralteren.adapter;

import android.content.Context;

import com.ralteren.R;
import com.ralteren.item.Album;

import java.util.ArrayList;

/** Album grid, with a loading footer until removeFooter(). */
public class AlbumGridAdapter extends BaseListAdapter<Album> {
    public AlbumGridAdapter(Context context, ArrayList<Album> albums, boolean footer) {
        super(albums, R.layout.item_card, footer, null);
    }
}
