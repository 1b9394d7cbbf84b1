/*
 * Shows a copy of the play queue instead of loading pages, tagged with the queue's source so that
 * its playing row is selected.
 */
package com.ralteren.fragments;

import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;

import java.util.ArrayList;

/** The current play queue; a tap plays that position. */
public class MyPlaylistFragment extends SongsFragment {
    @Override
    protected ArrayList<Song> localSongs() {
        return new ArrayList<>(AppConfig.playQueue);
    }

    @Override
    protected String source() {
        return AppConfig.queueSource;
    }
}
