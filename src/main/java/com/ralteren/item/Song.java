/*
 * Immutable song record that the play queue, the song lists and both database tables pass around;
 * being Serializable, it also fits in Intent extras.
 */
package com.ralteren.item;

import java.io.Serializable;

public class Song implements Serializable {
    private final String id, title, artist, url;

    /**
     * The url is what PlayerService hands to MediaPlayer; for device songs it equals the id.
     */
    public Song(String id, String title, String artist, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }
}
