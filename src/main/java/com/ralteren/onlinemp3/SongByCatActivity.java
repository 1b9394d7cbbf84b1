/*
 * Hosts a SongsFragment that loads a song list from the server; the "type" extra chooses the API
 * method, and "id" and "songs" go to SongsFragment.request.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralteren.R;
import com.ralteren.fragments.SongsFragment;

/**
 * The songs of a category, album, artist or banner: the extras "type" (the callers' string),
 * "id", "name" (the title) and, for a banner, "songs" select the request.
 */
public class SongByCatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        String type = getIntent().getStringExtra("type");
        // type is compared with the app's string resources for albums, artist and banner; any
        // other value, such as a category, gives "song_by_cat".
        String method = type.equals(getString(R.string.albums)) ? "song_by_album"
                : type.equals(getString(R.string.artist)) ? "song_by_artist"
                : type.equals(getString(R.string.banner)) ? "song_by_banner" : "song_by_cat";
        // On recreation, the fragment manager restores the fragment already added, so adding
        // another would stack a second list.
        if (savedInstanceState == null) {
            SongsFragment fragment = new SongsFragment();
            fragment.setArguments(SongsFragment.request(method, getIntent().getStringExtra("id"), getIntent().getStringExtra("songs")));
            // Replacing into android.R.id.content makes the fragment fill the screen, with no
            // layout of the activity's own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
