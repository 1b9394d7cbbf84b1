/*
 * Runs a category request, then maps each object in the answer's "categories" array to a Category
 * of id and name. It hands that list, the status, the code and the message to the callback.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.CategoryListCallback;
import com.ralteren.item.Category;

public class CategoryListTask extends ApiTask {
    private final CategoryListCallback callback;

    public CategoryListTask(CategoryListCallback callback, String params) {
        super(params);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onPostExecute(status, code(), msg(), list("categories", o -> new Category(o.optString("id"), o.optString("name"))));
    }
}
