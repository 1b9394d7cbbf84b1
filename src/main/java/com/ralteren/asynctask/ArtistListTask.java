/*
 * Runs an artist request and hands the status, code, message and parsed artists to the callback,
 * after calling its onPreExecute before the request starts.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.ArtistListCallback;

public class ArtistListTask extends ApiTask {
    private final ArtistListCallback callback;

    public ArtistListTask(ArtistListCallback callback, String params) {
        super(params);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onPostExecute(status, code(), msg(), artists());
    }
}
