/*
 * Receives the tapped item's index in the adapter's full, unfiltered list.
 */
package com.ralteren.interfaces;

public interface AdapterClickListener {
    void onItemClick(int position);

    void onEmpty();
}
