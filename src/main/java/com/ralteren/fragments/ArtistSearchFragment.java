/*
 * Loads artist search results a page at a time through ArtistListTask and shows them in a
 * three-column grid, or shows an error panel when the list is empty. Submitting a query resets the
 * paging fields, cancels the running task, clears the list and calls loadArtists. Scrolling near
 * the end calls the same method for the next page. The fields page, loading, reloading and
 * endReached are shared by the query listener, the scroll listener and the task callback. A tapped
 * item goes to ConnectionHelper.performClick, and the listener given to ConnectionHelper opens an
 * AlbumDetailFragment for that artist.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.ArtistAdapter;
import com.ralteren.interfaces.ArtistListCallback;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.item.Artist;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.asynctask.ArtistListTask;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.EndlessScrollListener;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Shows artist search results in a three-column grid and appends further pages as the user
 * scrolls. The query is kept in AppConfig.searchQuery.
 */
public class ArtistSearchFragment extends Fragment {

    private ArrayList<Artist> artists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private String errorMessage;

    private ConnectionHelper connectionHelper;
    /**
     * Next page to request. It only advances after a non-empty page arrives, so a failed or empty
     * request asks for the same page again. After two filled pages it is 3.
     */
    private int page = 1;
    /**
     * Set when a page comes back with no items, which stops scroll-triggered loads until a new
     * query resets it.
     */
    private Boolean endReached = false;
    /**
     * True for appended pages, so showArtists notifies the existing adapter instead of building a
     * new one.
     */
    private Boolean reloading = false;
    private Boolean loading = false;
    private ArtistListTask searchTask;

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (connectionHelper.isConnected()) {
                page = 1;
                reloading = false;
                endReached = false;
                if (searchTask != null) {
                    // An answer still on its way is for the earlier query or page.
                    searchTask.cancel(true);
                }
                // Spaces become %20 before the query is stored in the shared AppConfig field, so
                // "red hot" is stored as "red%20hot". Other characters are stored unchanged.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Emptying the list lets onPreExecute swap the grid for the progress bar.
                artists.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadArtists();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            // Returning true marks the submit as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone starts no search. Only a submit does.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // The position given to this listener indexes artists, so it must refer to the list as
        // currently shown.
        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String category) {
                Fragment fragment = new AlbumDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", artists.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back-stack entry
                // count, so the album fragment is added over it and back restores it.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        // Each new view starts with an empty list, so results from an earlier view are not kept.
        artists = new ArrayList<>();
        // A new view starts again from the first page.
        page = 1;
        endReached = reloading = false;
        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_cat);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // loading is set here and cleared in onPostExecute (at once when offline), so repeated
                // scroll callbacks start at most one request at a time. Once endReached is set, no more pages are
                // requested.
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay still posts the load to the handler's queue, so it runs after
                    // the scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.performClick(position, "");
            }
        }));
        // Requests page 1 for whatever query AppConfig.searchQuery already holds.
        loadArtists();
        // Without this, onCreateOptionsMenu is not called and no search field appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadArtists() {
        if (connectionHelper.isConnected()) {
            // Keeping the task in searchTask lets a later submit cancel it. The request uses the
            // "song_search" action with type "artist", the current page and the stored query.
            searchTask = new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onPreExecute() {
                    // The spinner only replaces the grid while the list is empty. Later pages load
                    // while the earlier results stay visible.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, String code, String message, ArrayList<Artist> arrayListItems) {
                    // Results that arrive while getActivity() is null are dropped.
                    if (getActivity() != null) {
                        // Any status other than "1" is shown as a server error.
                        if (status.equals("1")) {
                            // A code of "-1" with status "1" means unauthorized access. A dialog
                            // is shown and the list is left unchanged.
                            if (code.equals("-1")) {
                                connectionHelper.showAppAuthorizationAlert(getString(R.string.error_unauth_access), message);
                            } else {
                                // A non-empty page advances page, appends the items and shows
                                // them.
                                if (arrayListItems.size() != 0) {
                                    page++;
                                    artists.addAll(arrayListItems);
                                    showArtists();
                                } else {
                                    // If earlier pages exist, refreshView keeps the grid visible.
                                    // The no-artist panel appears only when nothing was found at
                                    // all.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    refreshView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshView();
                        }
                        // Every branch reached with an activity hides the spinner and clears
                        // loading, so scrolling can request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, connectionHelper.getAPIParams("song_search", page, "", "", AppConfig.searchQuery, "artist", "", "", "", "", "", "", "", "", "", "", "", null));
            searchTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshView();
            // No task was started, so loading is cleared here at once, or later scrolls would
            // never load.
            loading = false;
        }
    }

    /**
     * For the first page, builds a new adapter over the artists list and sets up the view. For
     * later pages, the adapter already holds that same list, so a notify is enough to show the
     * appended items.
     */
    private void showArtists() {
        if (!reloading) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            refreshView();
        } else
            adapter.notifyDataSetChanged();
    }

    /**
     * Shows the grid when the list has items. Otherwise it rebuilds the error panel for the
     * current errorMessage.
     */
    public void refreshView() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing the old panel first keeps repeated calls from stacking panels.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            // errorMessage must equal one of these three strings. Any other value leaves
            // errorView null.
            if (errorMessage.equals(getString(R.string.err_no_artist_found)))
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // The retry button reloads with the current page and reloading values unchanged.
            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadArtists();
                }
            });
            emptyView.addView(errorView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items placed by other fragments before the search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Shows the search item in the bar when there is room and lets it collapse to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submits from this field go to queryTextListener, which restarts the search.
        searchView.setOnQueryTextListener(queryTextListener);
    }
}
