/*
 * Shows songs in a vertical list, either from localSongs when a subclass supplies them or from the
 * server a page at a time. The request comes from the arguments, and without arguments it is a
 * song search of the current query. loadSongs appends each page and advances page until an empty
 * page sets noMoreSongs. Taps hand the whole list and the position to the player, together with
 * this list's source tag.
 */
package com.ralteren.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.SongAdapter;
import com.ralteren.asynctask.SongSearchTask;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.interfaces.SearchResultsListener;
import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Song;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A song list, loaded a page at a time as it scrolls: by default the songs of the search query;
 * the arguments "method", "id" and "songs" select another request (all songs, latest, the songs
 * of a category, album, artist or banner). A tap plays the list as the queue.
 */
public class SongsFragment extends Fragment {
    /**
     * Shared with the adapter, and passed to the player as the queue on a tap.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private ConnectionHelper connectionHelper;
    private SongAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private int page = 1;
    private boolean noMoreSongs = false, loading = false;

    /**
     * Builds the three arguments that loadSongs reads; e.g. request("latest", "", "") is what
     * LatestFragment sets.
     */
    public static Bundle request(String method, String id, String songs) {
        Bundle args = new Bundle();
        args.putString("method", method);
        args.putString("id", id);
        args.putString("songs", songs);
        return args;
    }

    private Bundle args() {
        // With no arguments the fragment falls back to a song search, so a plain SongsFragment
        // shows search results.
        return getArguments() == null ? request("song_search", "", "") : getArguments();
    }

    /** The songs to show without a request, or null to load them from the server. */
    protected ArrayList<Song> localSongs() {
        // Returning a list skips both the server request and the scroll listener.
        return null;
    }

    /** The queue source tag of this list. */
    protected String source() {
        // Method and id are joined, e.g. method "album" with id "7" gives "album7", so lists of
        // different albums get different tags.
        return args().getString("method") + args().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        connectionHelper = new ConnectionHelper(getActivity());
        emptyView = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongAdapter(getActivity(), songs, new AdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                AppConfig.isOnline = true;
                // The position already indexes the full list, which matches songs.
                PlayerService.playQueue(getActivity(), songs, position, source());
            }

            @Override
            public void onEmpty() {
            }
        }, source());
        recyclerView.setAdapter(adapter);
        // Local lists are shown whole, so paging is set up only for server lists.
        ArrayList<Song> local = localSongs();
        if (local == null) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreSongs && !loading) {
                        loadSongs();
                    }
                }
            });
            loadSongs();
        } else {
            songs.addAll(local);
            progressBar.setVisibility(View.GONE);
            // An empty local list shows the no-data view with no retry action.
            if (songs.isEmpty()) {
                connectionHelper.showEmptyView(emptyView, R.layout.layout_err_nodata, getString(R.string.err_no_data_found), null);
            }
        }
        return view;
    }

    private void loadSongs() {
        if (!connectionHelper.isConnected()) {
            progressBar.setVisibility(View.GONE);
            connectionHelper.showEmptyView(emptyView, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), this::loadSongs);
            return;
        }
        // Set before the request so that scroll events arriving meanwhile do not start another
        // one.
        loading = true;
        new SongSearchTask(new SearchResultsListener() {
            @Override
            public void onSearchStart() {
                emptyView.setVisibility(View.GONE);
                // The large spinner appears only while the list is still empty.
                progressBar.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSearchResult(String status, ArrayList<Song> songArray, ArrayList<Artist> artists, ArrayList<Album> albums) {
                // Only the songs of the answer are used here; its artists and albums are ignored.
                loading = false;
                // The fragment may have been detached by the time the answer arrives; loading is
                // already cleared, so later loads still run.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!status.equals("1")) {
                    // A server error leaves page and songs unchanged, so a retry asks for the same
                    // page again.
                    connectionHelper.showEmptyView(emptyView, R.layout.layout_err_server, getString(R.string.err_server), SongsFragment.this::loadSongs);
                } else if (songArray.isEmpty()) {
                    // An empty page ends paging; if no songs arrived at all, the no-data view is
                    // shown.
                    noMoreSongs = true;
                    if (songs.isEmpty()) {
                        connectionHelper.showEmptyView(emptyView, R.layout.layout_err_nodata, getString(R.string.err_no_data_found), null);
                    }
                } else {
                    // e.g. after page 3 arrives, the next scroll requests page 4.
                    page++;
                    songs.addAll(songArray);
                    adapter.refresh();
                }
            }
        }, connectionHelper.getAPIParams(args().getString("method"), page, args().getString("id"), args().getString("songs"),
                AppConfig.searchQuery, "songs", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }
}
