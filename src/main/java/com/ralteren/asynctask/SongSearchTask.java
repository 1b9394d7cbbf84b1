/*
 * Runs a song request and reports the status with songs, artists and albums parsed from one
 * answer; absent arrays become empty lists.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.SearchResultsListener;

/** Any song list, and a search's songs, artists and albums. */
public class SongSearchTask extends ApiTask {
    private final SearchResultsListener listener;

    public SongSearchTask(SearchResultsListener listener, String params) {
        super(params);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onSearchStart();
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onSearchResult(status, songs(), artists(), albums());
    }
}
