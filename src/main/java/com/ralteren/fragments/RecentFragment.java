/*
 * Shows the recent songs from the local database instead of loading pages; the fixed tag "recent"
 * marks it as a queue source.
 */
package com.ralteren.fragments;

import com.ralteren.item.Song;
import com.ralteren.utils.RecentSongsDatabase;

import java.util.ArrayList;

/** The recently played songs, newest first. */
public class RecentFragment extends SongsFragment {
    @Override
    protected ArrayList<Song> localSongs() {
        return new RecentSongsDatabase(getActivity()).getRecentSongs(false, null);
    }

    @Override
    protected String source() {
        return "recent";
    }
}
