/*
 * Callbacks around a song request: a start notice, then the status with the songs, artists and
 * albums of one answer, any of which may be empty.
 */
package com.ralteren.interfaces;

import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Song;

import java.util.ArrayList;

public interface SearchResultsListener {
    void onSearchStart();

    void onSearchResult(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
