/*
 * Shows a paged three-column grid of song categories, and opens a song list activity for the
 * category tapped. onCreateView sets up the grid and makes the first loadCategories call, and the
 * scroll listener requests further pages until the server returns an empty one. Each response
 * either appends to the shared categories list and goes through showCategories, or sets
 * errorMessage so updateEmptyState can show an error panel with a retry button. The search box
 * filters the loaded categories in place through the adapter's filter rather than asking the
 * server.
 */
package com.ralteren.fragments;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.CategoryAdapter;
import com.ralteren.asynctask.CategoryListTask;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.interfaces.CategoryListCallback;
import com.ralteren.item.Category;
import com.ralteren.onlinemp3.SongByCatActivity;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EndlessScrollListener;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<Category> categories;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private String errorMessage;
    private ConnectionHelper connectionHelper;
    private CategoryAdapter adapter;
    /**
     * Set while a page request is running so scrolling cannot start another; it is cleared after
     * the response, or at once when offline.
     */
    private Boolean loading = false;
    /**
     * Kept so the query listener can check whether the search box is expanded.
     */
    private SearchView searchView;
    /**
     * Next page to request; it advances only after a page returns items.
     */
    private int page = 1;
    /**
     * Set by an empty page; from then on, scrolling to the end hides the adapter footer instead of
     * loading.
     */
    private Boolean noMoreData = false;
    /**
     * Decides in showCategories whether to build a new adapter (first page) or notify the existing
     * one (later pages).
     */
    private Boolean refreshing = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String s) {
                // Launches the song list with the category's id and name, plus the categories
                // label as "type"; both values are read through the adapter's getListItem rather
                // than from the categories list.
                Intent songIntent = new Intent(getActivity(), SongByCatActivity.class);
                songIntent.putExtra("type", getString(R.string.categories));
                songIntent.putExtra("id", adapter.getListItem(position).getId());
                songIntent.putExtra("name",  adapter.getListItem(position).getName());
                startActivity(songIntent);
            }
        });

        categories = new ArrayList<>();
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
                // Header positions fill all three columns, and other items take one column each.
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
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A scroll near the end starts a load only when more pages may exist and none is
                // running; the zero-delay post moves the load out of the scroll callback onto the
                // main-thread queue.
                if (noMoreData == false) {
                    if (loading == false) {
                        loading = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Follow-up pages only notify the existing adapter.
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once paging has ended, each further scroll to the end asks the adapter to
                    // hide its footer.
                    adapter.hideFooter();
                }
            }
        });

        // First page request; refreshing is still false, so its results create the adapter.
        loadCategories();

        setHasOptionsMenu(true);

        return view;
    }

    private void loadCategories() {

        // When offline, the request skips the network and shows the internet error panel directly.
        if (connectionHelper.isConnected()) {

            CategoryListTask categoryListTask = new CategoryListTask(new CategoryListCallback() {
                @Override
                public void onPreExecute() {
                    if (categories.size() == 0) {    //If it's first page
                        categories.clear();
                        // For the first page only, the grid and the empty panel are hidden behind
                        // the spinner; later pages load with the grid visible.
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String success, String isAuthorized, String authorizationMessage, ArrayList<Category> results) {
                    // A reply that arrives after the fragment is detached is ignored, because
                    // string lookups and views need the activity.
                    if (getActivity() != null) {
                        if (success.equals("1")) {

                            // An authorization failure ("-1") shows an alert and adds nothing, and
                            // page is not advanced.
                            if (isAuthorized.equals("-1")) {
                                connectionHelper.showAppAuthorizationAlert(getString(R.string.error_unauth_access), authorizationMessage);
                            } else if (results.size() != 0) {
                                // Page advances only when items arrive; for example, after pages 1
                                // to 3 return categories, the next request is for page 4.
                                page++;
                                categories.addAll(results);
                                showCategories();
                            } else {
                                // An empty page stops paging. If categories were already loaded,
                                // updateEmptyState keeps them on screen and the message stays
                                // hidden.
                                noMoreData = true;
                                errorMessage = getString(R.string.err_no_cat_found);
                                updateEmptyState();
                            }

                        } else {
                            // A failed call keeps page unchanged, so the retry button or the next
                            // scroll asks for the same page.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every reply handled while attached, so the spinner always hides
                        // and loading is released.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }, connectionHelper.getAPIParams("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // The page number goes both into the API parameters built for "cat_list" and to the
            // task itself.
            categoryListTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * Called only after a non-empty page. The first call builds and attaches the adapter over the
     * categories list; later calls report the added items.
     */
    private void showCategories() {

        if (!refreshing) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With categories loaded, the grid is shown. Otherwise the empty panel is rebuilt with a
     * layout chosen by errorMessage, which must match one of the three strings compared below, and
     * its retry button calls loadCategories.
     */
    public void updateEmptyState() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing the old panel first stops error views from piling up across retries.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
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
                    loadCategories();
                }
            });
            emptyView.addView(errorView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Dropping the existing items leaves only this fragment's search entry.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting does nothing extra, because the results already follow each keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters the loaded categories as the text changes, but only once the adapter exists
            // and the search box is open, so a collapsed box does not filter.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
}
