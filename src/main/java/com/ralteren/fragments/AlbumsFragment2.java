/*
 * Shows a two-column grid of albums matching the query stored in AppConfig.searchQuery, loaded
 * page by page from the "song_search" API with the "album" type. onCreateView builds the grid and
 * calls fetchAlbums once; scrolling near the end and submitting a new query call fetchAlbums
 * again. Each fetch runs an AlbumSearchTask whose callback appends the page to the shared albums
 * list, then either builds the adapter or refreshes it. The page, noMoreAlbums, appendingPage and
 * isLoading fields are shared by the scroll listener, the search listener and that callback, and
 * decide whether another page is requested. When the list is empty, updateView fills an empty
 * frame with an error layout picked from errorMessage.
 */
package com.ralteren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.SongByCatActivity;

import com.ralteren.adapter.AlbumGridAdapter;
import com.ralteren.asynctask.AlbumSearchTask;
import com.ralteren.interfaces.AlbumSearchListener;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.item.Album;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EndlessScrollListener;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment2 extends Fragment {

    /**
     * Created in onCreateView with the listener that opens SongByCatActivity; fetchAlbums and the
     * search listener use it for connectivity checks and request parameters, so it must exist
     * before either runs.
     */
    private ConnectionHelper connectionHelper;
    /**
     * Holds the text of one of three string resources; updateView compares it with them by value
     * to choose the error layout, so it is set before every updateView call that may find the list
     * empty.
     */
    private String errorMessage;
    private RecyclerView albumsRecycler;
    /**
     * Stays null until the first non-empty page arrives, because only showAlbums creates it.
     */
    private AlbumGridAdapter albumsAdapter;
    /**
     * The one list the adapter shows: pages are appended to it in place and it is cleared on a new
     * query, which is why the adapter is refreshed instead of rebuilt.
     */
    private ArrayList<Album> albums;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Kept so that submitting a new query can cancel a request that is still running.
     */
    private AsyncTask<String, Void, String> searchTask;

    // Pagination
    private int page = 1;
    /**
     * page is the next page to ask for and grows only when a page comes back non-empty;
     * noMoreAlbums stops further loads once a page is empty; appendingPage tells showAlbums to
     * refresh rather than rebuild; isLoading blocks scroll-triggered loads until the current
     * request answers.
     */
    private Boolean noMoreAlbums = false, appendingPage = false, isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // Initialize connection helper class
        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            // The album is looked up through the adapter at the tapped position, and its id and
            // name go to SongByCatActivity with the albums type; the cat argument is not used on
            // this screen.
            @Override
            public void onCategoryClick(int pos, String cat) {
                Intent songByCatIntent = new Intent(getActivity(), SongByCatActivity.class);
                songByCatIntent.putExtra("type", getString(R.string.albums));
                songByCatIntent.putExtra("id",
                        albumsAdapter.getItem(pos).getId());
                songByCatIntent.putExtra("name", albumsAdapter.getItem(pos).getName());
                startActivity(songByCatIntent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        // A fresh list on each new view, so a recreated view does not show albums left over from
        // an earlier one.
        albums = new ArrayList<>();
        // A new view starts again from the first page.
        page = 1;
        noMoreAlbums = appendingPage = false;
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);
        // A span count of 2 gives two columns; the same manager is handed to the scroll listener
        // so it can read the visible positions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(gridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        // Initialize scroll listener to enable pagination
        EndlessScrollListener scrollListener = new EndlessScrollListener(
                gridLayoutManager) {
            // The page argument supplied by the listener is ignored; the fragment's own page field
            // decides what is fetched. isLoading is set before posting, so several callbacks
            // during one fling queue only one request.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreAlbums && !isLoading) {
                    isLoading = true;
                    // With a delay of 0 the runnable goes onto the current thread's message queue,
                    // so the fetch runs after this scroll callback has returned rather than inside
                    // it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the request as an extra page, so showAlbums refreshes the
                            // existing adapter instead of replacing it.
                            appendingPage = true;
                            // Trigger load more
                            fetchAlbums();
                        }
                    }, 0);
                }
            }
        };
        // Attach scroll listener to recycler view
        albumsRecycler.addOnScrollListener(scrollListener);

        // A tap passes its position to connectionHelper.performClick with an empty category, since
        // this screen lists only albums.
        albumsRecycler
                .addOnItemTouchListener(new RecyclerItemClickListener(
                        getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        connectionHelper.performClick(position, "");
                    }
                }));

        // The first page uses whatever query AppConfig.searchQuery already holds, as set by this
        // class's search listener or by SearchFragment's.
        fetchAlbums();

        setHasOptionsMenu(true); // To show search bar

        return rootView;
    }

    /**
     * Built when the fragment is constructed and attached to the SearchView in
     * onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; searches start
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // When offline, only a toast is shown and the current results stay on screen.
            if (connectionHelper.isConnected()) {
                page = 1; // Reset the page back to 1
                appendingPage = false;
                noMoreAlbums = false;
                if (searchTask != null) {
                    // An answer still on its way is for the earlier query or page.
                    searchTask.cancel(true);
                }
                // Only spaces are encoded for the request URL, for example "rock ballads" becomes
                // "rock%20ballads"; other characters pass through unchanged.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Emptying the list before the fetch clears the old grid and makes onSearchStart
                // show the progress bar, because that check looks for an empty list.
                albums.clear();
                if (albumsAdapter != null) {
                    albumsAdapter.refresh();
                }
                fetchAlbums();
            } else {
                Toast.makeText(
                        getActivity(),
                        getResources()
                                .getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submission as handled.
            return true;
        }
    };

    /**
     * Fetches the current page of albums matching the search query
     */
    private void fetchAlbums() {
        // The request parameters are built now from the current page and query, so changing page
        // after this call does not affect the running task.
        if (connectionHelper.isConnected()) {
            searchTask = new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onSearchStart() {
                    // The progress bar replaces the grid only when nothing is listed yet; while
                    // appending a page, the grid stays visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchResult(String status, String code, String msg, ArrayList<Album> list) {
                    // The answer can arrive after the fragment has left its activity; without a
                    // context, getString and the view updates below would fail, so the answer is
                    // dropped.
                    if (getActivity() != null) {
                        // Any status other than "1" is treated as a server error; within status
                        // "1", code "-1" shows an authorization alert instead of results.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                connectionHelper
                                        .showAppAuthorizationAlert(
                                                getString(R.string.error_unauth_access),
                                                msg);
                            } else {
                                // Only a non-empty page advances page: if page 1 returns albums,
                                // the next scroll load asks for page 2.
                                if (list.size() != 0) {
                                    page += 1;
                                    albums.addAll(list);
                                    showAlbums();
                                } else {
                                    // An empty page ends pagination. The no-albums message appears
                                    // only if the list is empty, so an empty page 3 after two full
                                    // pages leaves the grid as it is.
                                    noMoreAlbums = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // albumsAdapter is still null when the very first page is
                                        // empty; the catch absorbs that case.
                                        albumsAdapter.removeFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                        // Every answer that reaches an attached fragment hides the progress bar
                        // and clears isLoading, which lets the next scroll load go ahead.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, connectionHelper.getAPIParams("song_search", page, "", "", AppConfig.searchQuery, "album", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // Offline: isLoading is cleared so that a later scroll or the retry button can try
            // again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
            isLoading = false;
        }
    }

    /**
     * The first page creates an adapter over the shared list; later pages were already appended to
     * that same list, so a refresh is enough.
     */
    private void showAlbums() {
        if (!appendingPage) {
            albumsAdapter = new AlbumGridAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            updateView();
        } else {
            // Update data in adapter
            albumsAdapter.refresh();
        }
    }

    /**
     * A non-empty list shows the grid; otherwise the empty frame is emptied and rebuilt from
     * errorMessage, so repeated calls never stack error layouts.
     */
    public void updateView() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Clear all the views inside empty frame
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = null;
            // Each known message maps to its own layout: no albums, no connection, or server
            // error.
            if (errorMessage
                    .equals(getString(R.string.err_no_albums_found))) {

                myView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(
                    R.string.err_internet_not_conn))) {
                myView = inflater
                        .inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(
                    R.string.err_server))) {
                myView = inflater.inflate(R.layout.layout_err_server, null);
            }

            // Add the inflated layout to empty list frame view
            TextView tvTitle = myView.findViewById(R.id.tv_empty_msg);
            tvTitle.setText(errorMessage);
            // The retry button repeats fetchAlbums with the current page and query.
            View retry = myView.findViewById(R.id.btn_empty_try);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchAlbums();
                }
            });
            emptyLayout.addView(myView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes menu items added by the activity or other fragments, so only the
        // search item is shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present
        inflater.inflate(R.menu.menu_search, menu);
        // The combined flags show the item when there is room and let its SearchView collapse to
        // an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }
}
