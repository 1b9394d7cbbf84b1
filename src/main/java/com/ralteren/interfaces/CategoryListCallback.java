/*
 * Callbacks around a category request: a start notice, then the status, code, message and parsed
 * categories.
 */
package com.ralteren.interfaces;

import com.ralteren.item.Category;

import java.util.ArrayList;

public interface CategoryListCallback {
    void onPreExecute();

    void onPostExecute(String status, String code, String msg, ArrayList<Category> categories);
}
