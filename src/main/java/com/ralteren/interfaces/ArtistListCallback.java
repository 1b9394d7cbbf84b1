/*
 * Callbacks around an artist request: a start notice, then the status, code, message and artists.
 */
package com.ralteren.interfaces;

import com.ralteren.item.Artist;

import java.util.ArrayList;

public interface ArtistListCallback {
    void onPreExecute();

    void onPostExecute(String status, String code, String msg, ArrayList<Artist> artists);
}
