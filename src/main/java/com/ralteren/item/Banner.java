/*
 * A Category that also carries its songs string, which BannerAdapter passes on as the "songs"
 * extra.
 */
package com.ralteren.item;

public class Banner extends Category {
    /** The ids of the banner's songs, comma-joined, as the server sends them. */
    private final String songs;

    public Banner(String id, String name, String songs) {
        super(id, name);
        this.songs = songs;
    }

    public String getSongs() {
        return songs;
    }
}
