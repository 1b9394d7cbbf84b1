/*
 * Callbacks around an album request: a start notice, then the status, code, message and albums.
 */
package com.ralteren.interfaces;

import com.ralteren.item.Album;

import java.util.ArrayList;

public interface AlbumSearchListener {
    void onSearchStart();

    void onSearchResult(String status, String code, String msg, ArrayList<Album> albums);
}
