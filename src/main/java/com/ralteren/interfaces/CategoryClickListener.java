/*
 * Receives a clicked position together with a category string.
 */
package com.ralteren.interfaces;

public interface CategoryClickListener {
    void onCategoryClick(int position, String category);
}
