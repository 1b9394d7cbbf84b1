/*
 * Loads the home screen in one request and hands the status with its banners, albums, artists and
 * songs to the listener; each list is empty when the answer lacks it.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.HomeLoadListener;
import com.ralteren.item.Banner;

public class HomeDataTask extends ApiTask {
    private final HomeLoadListener listener;

    public HomeDataTask(HomeLoadListener listener, String params) {
        super(params);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onLoadFinished(status,
                list("banners", o -> new Banner(o.optString("id"), o.optString("name"), o.optString("songs"))),
                albums(), artists(), songs());
    }
}
