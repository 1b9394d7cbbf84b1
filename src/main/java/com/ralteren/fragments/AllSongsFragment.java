/*
 * Sets arguments requesting all songs, with no id and no song list.
 */
package com.ralteren.fragments;

/** All the server's songs. */
public class AllSongsFragment extends SongsFragment {
    public AllSongsFragment() {
        setArguments(request("all_songs", "", ""));
    }
}
