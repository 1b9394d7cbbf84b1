/*
 * Callbacks around the home request: a start notice, then the status with banners, albums, artists
 * and the songs the task passes as trending.
 */
package com.ralteren.interfaces;

import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Banner;
import com.ralteren.item.Song;

import java.util.ArrayList;

public interface HomeLoadListener {
    void onLoadStarted();

    void onLoadFinished(String status, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> trending);
}
