/*
 * Adapts categories to card rows that start with a loading footer. getListItem and hideFooter pass
 * through to the base lookups, so positions index the filtered list when a filter is active.
 */
package com.ralteren.adapter;

import android.content.Context;

import com.ralteren.R;
import com.ralteren.item.Category;

import java.util.ArrayList;

/** Category grid with a loading footer row, filterable by name. */
public class CategoryAdapter extends BaseListAdapter<Category> {
    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.item_card, true, null);
    }

    public Category getListItem(int position) {
        return getItem(position);
    }

    public void hideFooter() {
        removeFooter();
    }
}
