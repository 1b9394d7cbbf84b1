/*
 * Runs an album request and reports to the listener on the main thread: first onSearchStart, then
 * the status, code, message and albums parsed from the answer.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.AlbumSearchListener;

/** Any album list: a search, all albums, or an artist's albums. */
public class AlbumSearchTask extends ApiTask {
    private final AlbumSearchListener listener;

    public AlbumSearchTask(AlbumSearchListener listener, String params) {
        super(params);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onSearchStart();
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onSearchResult(status, code(), msg(), albums());
    }
}
