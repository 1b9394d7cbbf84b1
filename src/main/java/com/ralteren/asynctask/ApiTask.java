/*
 * Sends one JSON POST in the background and keeps the parsed answer in a field. Subclasses read
 * that field after completion through code(), msg() and the list helpers. Any failure, from
 * connecting to parsing, leaves the empty answer in place, so the helpers then give empty strings
 * and empty lists rather than null.
 */
package com.ralteren.asynctask;

import android.os.AsyncTask;

import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.Function;

/**
 * Posts a request body to the content server and keeps its JSON answer. The result is the
 * answer's status: "1" when the server answered, "0" when it could not be reached.
 */
abstract class ApiTask extends AsyncTask<String, Void, String> {
    private final String params;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    JSONObject answer = new JSONObject();

    ApiTask(String params) {
        this.params = params;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.SERVER_URL).openConnection();
            // Each timeout is 15 seconds; either one ends in the catch and a "0" result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            // A reachable server whose answer lacks a status also counts as "0".
            return answer.optString("status", "0");
        } catch (Exception e) {
            return "0";
        }
    }

    String code() {
        return answer.optString("code");
    }

    String msg() {
        return answer.optString("msg");
    }

    <T> ArrayList<T> list(String key, Function<JSONObject, T> item) {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = answer.optJSONArray(key);
        // A missing or non-array key gives an empty list; an entry that is not an object is passed
        // to the mapper as null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(item.apply(array.optJSONObject(i)));
        }
        return list;
    }

    ArrayList<Song> songs() {
        return list("songs", o -> new Song(o.optString("id"), o.optString("title"), o.optString("artist"), o.optString("url")));
    }

    ArrayList<Album> albums() {
        return list("albums", o -> new Album(o.optString("id"), o.optString("name")));
    }

    ArrayList<Artist> artists() {
        return list("artists", o -> new Artist(o.optString("id"), o.optString("name")));
    }
}
