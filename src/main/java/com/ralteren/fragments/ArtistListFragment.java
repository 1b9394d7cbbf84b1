/*
 * Shows a paged three-column grid of artists fetched from the server, and opens an album detail
 * screen for the artist tapped. onCreateView sets up the grid and makes the first loadArtists
 * call, and scrolling near the end calls it again for the next page. Each response either appends
 * its results and refreshes the grid through showArtists, or sets errorMessage so updateEmptyState
 * can pick an error panel with a retry button. The fields page, noMoreData, refreshing and loading
 * are shared by these callbacks: they decide which page is requested, whether more pages are
 * requested, and whether the adapter is rebuilt or only notified. Submitting a search query opens
 * a separate artist search screen.
 */
package com.ralteren.fragments;

import android.content.Context;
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.ArtistAdapter;
import com.ralteren.asynctask.ArtistListTask;
import com.ralteren.interfaces.ArtistListCallback;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.item.Artist;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EndlessScrollListener;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<Artist> artists;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * Holds the text of the last failure; updateEmptyState compares it with three string resources
     * to choose which error layout to inflate.
     */
    private String errorMessage;
    private ConnectionHelper connectionHelper;
    private ArtistAdapter adapter;
    /**
     * Next page number to request. It advances only after a non-empty response, so a failed or
     * offline request is retried for the same page.
     */
    private int page = 1;
    /**
     * Set once the server returns an empty page; after that, scrolling starts no more loads until
     * a new view resets it.
     */
    private Boolean noMoreData = false;
    /**
     * False until the first scroll-triggered load. While it is false, showArtists builds a new
     * adapter; once it is true, showArtists only notifies the existing one.
     */
    private Boolean refreshing = false;
    /**
     * Blocks overlapping loads while a request is in flight. It is cleared in onPostExecute, or at
     * once when offline.
     */
    private Boolean loading = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // Row taps go through performClick on this helper, which calls back here with the
        // position; the artist at that position in the list is passed by serialization to
        // AlbumDetailFragment.
        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String s) {
                Fragment newFragment = new AlbumDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", artists.get(position));
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back stack depth
                // and adds the detail screen on top, so Back pops the detail screen and shows the
                // hidden one again.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, newFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        artists = new ArrayList<>();
        // A new view starts again from the first page.
        page = 1;
        noMoreData = refreshing = false;

        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take all three columns and every other row takes one cell, so
                // ordinary items sit three to a row.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.performClick(position, "");
            }
        }));
        // The page count this listener passes in is ignored; the fragment's own page field decides
        // what is fetched.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Both flags must be clear: noMoreData stops paging after an empty page, and
                // loading stops a second request while one is still running.
                if (noMoreData == false && loading == false) {
                    loading = true;
                    // Posting with zero delay runs the load on a later turn of the main-thread
                    // queue, outside the scroll callback that triggered it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Marks the load as a follow-up page, so showArtists only notifies the
                            // adapter instead of replacing it.
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // First page request; it runs with refreshing false, so its results create the adapter.
        loadArtists();

        setHasOptionsMenu(true);

        return view;
    }

    private void loadArtists() {

        // Starts a network request for the current page when online; otherwise shows the offline
        // panel straight away.
        if (connectionHelper.isConnected()) {

            ArtistListTask artistListTask = new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onPreExecute() {
                    if (artists.size() == 0) {    //If it's first page
                        artists.clear();
                        // Only the first page hides the grid and the empty panel behind the
                        // spinner; later pages load while the grid stays on screen.
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String success, String isAuthorized, String authorizationMessage, ArrayList<Artist> results) {
                    // Results that arrive after the fragment has lost its activity are dropped,
                    // because getString and the views need the activity.
                    if (getActivity() != null) {
                        // A success value of "1" means the call returned a usable reply; an
                        // isAuthorized value of "-1" shows the authorization alert instead of any
                        // results.
                        if (success.equals("1")) {

                            if (isAuthorized.equals("-1")) {
                                connectionHelper.showAppAuthorizationAlert(getString(R.string.error_unauth_access), authorizationMessage);
                            } else if (results.size() != 0) {
                                // Advancing only here means page n+1 is requested only after page
                                // n returned items; for example, after pages 1 and 2 succeed, page
                                // is 3.
                                page++;
                                artists.addAll(results);
                                showArtists();
                            } else {
                                // An empty page ends paging. If earlier pages loaded, say 40
                                // artists, updateEmptyState keeps the grid visible and the message
                                // is not shown; with no artists at all, the no-data panel appears.
                                noMoreData = true;
                                errorMessage = getString(R.string.err_no_artist_found);
                                updateEmptyState();
                            }

                        } else {
                            // A server failure leaves page and noMoreData unchanged, so the next
                            // scroll or the retry button asks for the same page again.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Reached on every branch once the activity is present, so the spinner
                        // hides and the next load is allowed even after an authorization alert.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, connectionHelper.getAPIParams("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // The page number is passed both inside the "artist_list" API parameters and as the
            // task argument.
            artistListTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // Clearing the flag here lets a later scroll try again once the connection returns.
            loading = false;
        }
    }

    /**
     * Called only after a non-empty page. The first call creates the adapter over the shared
     * artists list and sets visibility; later calls just report that the list grew.
     */
    private void showArtists() {
        if (!refreshing) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any artist is loaded. Otherwise it rebuilds the empty panel with a
     * layout matched to errorMessage, whose retry button calls loadArtists again. With an empty
     * list, errorMessage must equal one of the three compared strings for a layout to be inflated.
     */
    public void updateEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing the previous panel keeps repeated failures from stacking error views.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;

            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView textMsg = errorView.findViewById(R.id.tv_empty_msg);
            textMsg.setText(errorMessage);

            View btnTry = errorView.findViewById(R.id.btn_empty_try);
            btnTry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });
            emptyView.addView(errorView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search item in the menu.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20, so "rock band" is stored as "rock%20band" in the shared
            // AppConfig.searchQuery.
            AppConfig.searchQuery = query.replace(" ", "%20");
            Fragment newFragment = new ArtistSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Uses the same hide-and-add pattern as the artist click, so Back returns from the
            // search screen to this grid.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, newFragment, getString(R.string.search_artist));
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; only a submitted
            // query acts.
            return false;
        }
    };
}
