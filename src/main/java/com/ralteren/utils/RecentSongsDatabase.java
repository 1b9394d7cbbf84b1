/*
 * SQLite helper for two tables with the same columns, recent plays and favourites, each keyed by
 * song id. Writes replace a row with a matching id, and reads return rows newest first by rowid,
 * so replaying or re-favouriting a song moves it to the top. Each method opens the database
 * through the helper on demand.
 */
package com.ralteren.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralteren.item.Song;

import java.util.ArrayList;

/** Recently played and favourite songs; the newest row comes first. */
public class RecentSongsDatabase extends SQLiteOpenHelper {
    private static final String RECENT = "recent", FAVOURITE = "favourite";

    public RecentSongsDatabase(Context context) {
        // Version 1 of "songs.db"; onCreate runs only when the file doesn't exist yet.
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{RECENT, FAVOURITE}) {
            // With id as the primary key, a second write for the same song is a conflict, which
            // write resolves by replacing.
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, title TEXT, artist TEXT, url TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** limit: at most that many songs when isLimit. */
    public ArrayList<Song> getRecentSongs(boolean isLimit, String limit) {
        // limit is the text of SQLite's LIMIT clause, e.g. "10"; null means no limit.
        return read(RECENT, isLimit ? limit : null);
    }

    public ArrayList<Song> getFavouriteSongs() {
        return read(FAVOURITE, null);
    }

    public void addRecent(Song song) {
        write(RECENT, song);
    }

    public boolean isFavourite(String id) {
        // Counts matching rows; the primary key keeps the count at 0 or 1.
        return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), FAVOURITE, "id = ?", new String[]{id}) > 0;
    }

    /** Adds the song to the favourites, or removes it when it is one already. */
    public void toggleFavourite(Song song) {
        if (isFavourite(song.getId())) {
            getWritableDatabase().delete(FAVOURITE, "id = ?", new String[]{song.getId()});
        } else {
            write(FAVOURITE, song);
        }
    }

    private void write(String table, Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        // REPLACE deletes the old row and inserts a new one with a higher rowid, which is what
        // puts it first in read.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<Song> read(String table, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        // All columns in table order, so indexes 0 to 3 are id, title, artist and url; the cursor
        // closes when the block ends.
        try (Cursor c = getReadableDatabase().query(table, null, null, null, null, null, "rowid DESC", limit)) {
            while (c.moveToNext()) {
                songs.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return songs;
    }
}
