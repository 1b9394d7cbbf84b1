/*
 * Shows albums in a two-column grid and loads them a page at a time. Each result either appends
 * albums and advances the page, or, when a page comes back empty, stops paging and drops the
 * footer. The loading flag keeps the scroll listener from starting a second request while one
 * runs. Connection and server errors swap in an empty view with loadAlbums as the retry.
 */
package com.ralteren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.AlbumGridAdapter;
import com.ralteren.asynctask.AlbumSearchTask;
import com.ralteren.interfaces.AlbumSearchListener;
import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.onlinemp3.SongByCatActivity;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EndlessScrollListener;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * All albums in a two-column grid, a page at a time as it scrolls; with an Artist in the "item"
 * argument, that artist's albums. A tap opens the album's songs.
 */
public class AlbumsFragment extends Fragment {
    /**
     * Shared with the adapter, so appending here and then calling refresh shows the new albums.
     */
    private final ArrayList<Album> albums = new ArrayList<>();
    private ConnectionHelper connectionHelper;
    private AlbumGridAdapter adapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * The next page to request; it advances only after a page with albums arrives.
     */
    private int page = 1;
    private boolean noMoreAlbums = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The position comes from the grid's touch listener, so it indexes the adapter's shown
        // list.
        connectionHelper = new ConnectionHelper(getActivity(), (position, category) -> {
            Intent intent = new Intent(getActivity(), SongByCatActivity.class);
            intent.putExtra("type", getString(R.string.albums));
            intent.putExtra("id", adapter.getItem(position).getId());
            intent.putExtra("name", adapter.getItem(position).getName());
            startActivity(intent);
        });
        emptyView = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        RecyclerView recyclerView = view.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row takes both columns, so it sits alone under the last albums.
                return adapter.isHeader(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumGridAdapter(getActivity(), albums, true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                (v, position) -> connectionHelper.performClick(position, "")));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page count is ignored; the fragment's page field decides what
                // is requested.
                if (!noMoreAlbums && !loading) {
                    loadAlbums();
                }
            }
        });
        loadAlbums();
        return view;
    }

    private void loadAlbums() {
        if (!connectionHelper.isConnected()) {
            progressBar.setVisibility(View.GONE);
            // The loading flag stays false on this path, so a later scroll can also try again.
            connectionHelper.showEmptyView(emptyView, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), this::loadAlbums);
            return;
        }
        loading = true;
        // Without arguments the fragment lists all albums; with them, "item" must hold an Artist,
        // and its id switches the request to that artist's albums.
        String artistId = getArguments() == null ? "" : ((Artist) getArguments().getSerializable("item")).getId();
        new AlbumSearchTask(new AlbumSearchListener() {
            @Override
            public void onSearchStart() {
                emptyView.setVisibility(View.GONE);
                // The large spinner shows only before the first albums arrive; after that, the
                // footer row shows progress.
                progressBar.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSearchResult(String status, String code, String msg, ArrayList<Album> list) {
                // Cleared before the activity check, so a detached fragment is not left blocking
                // further loads.
                loading = false;
                // The fragment may have been detached while the request ran; in that case no views
                // are touched.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!status.equals("1")) {
                    connectionHelper.showEmptyView(emptyView, R.layout.layout_err_server, getString(R.string.err_server), AlbumsFragment.this::loadAlbums);
                } else if (code.equals("-1")) {
                    // Code "-1" marks the app as unauthorised, and the albums are not shown.
                    connectionHelper.showAppAuthorizationAlert(getString(R.string.error_unauth_access), msg);
                } else if (list.isEmpty()) {
                    noMoreAlbums = true;
                    // An empty page ends paging, so the loading row is removed for good.
                    adapter.removeFooter();
                    if (albums.isEmpty()) {
                        connectionHelper.showEmptyView(emptyView, R.layout.layout_err_nodata, getString(R.string.err_no_albums_found), null);
                    }
                } else {
                    // e.g. after page 1 arrives, page becomes 2 for the next scroll-triggered
                    // request.
                    page++;
                    albums.addAll(list);
                    adapter.refresh();
                }
            }
        }, connectionHelper.getAPIParams(artistId.isEmpty() ? "album_list" : "album_by_artist", page, artistId, "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }
}
