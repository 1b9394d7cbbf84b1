/*
 * Lists the device's audio marked as music, read from MediaStore once the read permission is
 * granted, in the song-list layout shared with the category screen. Each row becomes a Song whose
 * id and url are both its content URI. A tap marks playback offline and hands the whole list, with
 * the tapped position, to PlayerService.playQueue. When nothing is found, the no-data layout is
 * shown without a retry button.
 */
package com.ralteren.onlinemp3;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.SongAdapter;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;

import java.util.ArrayList;

/** The music on the device (MediaStore); a tap plays it offline through PlayerService. */
public class OfflineMusicActivity extends AppCompatActivity {
    /**
     * From API 33, audio is read under READ_MEDIA_AUDIO instead of the broad storage permission,
     * so the permission asked for depends on the running version.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Filled by loadSongs; the adapter and the click handler both hold this same list.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        // The query in loadSongs runs synchronously, so the shared layout's progress bar is hidden
        // at once.
        findViewById(R.id.pb_song_by_cat).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongAdapter(this, songs, new AdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                // Cleared before the queue starts, so the shared state records that the current
                // song comes from the device.
                AppConfig.isOnline = false;
                // playQueue copies the songs into AppConfig.playQueue, so later changes to this
                // list don't reach the running queue.
                PlayerService.playQueue(OfflineMusicActivity.this, songs, position, "offline");
            }

            @Override
            public void onEmpty() {
            }
        }, "offline");
        recyclerView.setAdapter(adapter);
        // If the permission is already granted, songs load at once; otherwise the answer arrives
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            // Request code 1 is not compared in the callback, which looks only at the first
            // result.
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // A denial, or a cancelled dialog giving empty results, loads nothing and leaves the list
        // empty without the empty view.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        }
    }

    private void loadSongs() {
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        // The selection keeps only rows whose IS_MUSIC is non-zero, sorted by title, and the
        // cursor closes when the try block ends. Indexes 0, 1 and 2 below follow the order of
        // columns.
        try (Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // query may return null, in which case no rows are read.
            while (c != null && c.moveToNext()) {
                // The content URI is the id too, so that no device song shares a server song's id.
                String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString();
                songs.add(new Song(uri, c.getString(1), c.getString(2), uri));
            }
        }
        // Tells the adapter the list is filled, even when nothing was added.
        adapter.refresh();
        if (songs.isEmpty()) {
            // A null retry hides the retry button.
            new ConnectionHelper(this).showEmptyView(findViewById(R.id.fl_empty), R.layout.layout_err_nodata, getString(R.string.err_no_data_found), null);
        }
    }
}
