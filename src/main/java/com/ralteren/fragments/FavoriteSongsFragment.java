/*
 * Lists the songs marked as favourites and plays the one tapped. The list is read from
 * RecentSongsDatabase once, when the view is created. Tapping a row makes this list the shared
 * play queue in AppConfig if needed, sets the play position and asks PlayerService to play. The
 * search box filters the rows in place, and while the fragment is started it listens on the event
 * bus and redraws the rows when an Album event arrives.
 */
package com.ralteren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.SongAdapter;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.item.Album;
import com.ralteren.item.Song;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.EventBusHelper;
import com.ralteren.utils.RecentSongsDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteSongsFragment extends Fragment {

    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * This tag is compared with AppConfig.queueSource to tell whether the play queue already comes
     * from this list.
     */
    private String source = "fav";
    private ConnectionHelper connectionHelper;
    private SongAdapter adapter;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Favourites are read once here; nothing else in this fragment reloads the list.
        RecentSongsDatabase database = new RecentSongsDatabase(getActivity());

        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String s) {

                AppConfig.isPlayed  = true;

                // replace the play queue only when it comes from another list, or from the
                // favourites as an earlier view read them
                if(!AppConfig.queueSource.equals(source) || !songs.containsAll(AppConfig.playQueue)){
                    // For example, a queue of A, B and C built here earlier is replaced if C has
                    // since left the favourites, because songs no longer contains all of the
                    // queue.
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.queueSource = source;
                    AppConfig.isNewQueue = true;
                }
                // The tapped row's index becomes the play position in the shared queue.
                AppConfig.playPos = position;

                Intent i = new Intent(getActivity(), PlayerService.class);
                // The player is driven through a service intent carrying the play action, sent
                // only after all the shared queue fields have been set.
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        songs.addAll(database.getFavouriteSongs());

        emptyView = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        // Favourites are local, so no spinner is shown.
        progressBar.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter receives the same songs list that the click handler copies into the queue;
        // onEmpty does nothing here.
        adapter = new SongAdapter(getActivity(), songs, new AdapterClickListener() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onItemClick(int position) {
                connectionHelper.performClick(position, "");
            }
        }, "fav");

        recyclerView.setAdapter(adapter);

        // With no favourites, the no-data panel is shown with its retry button hidden, since there
        // is nothing to reload.
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = layoutInflater.inflate(R.layout.layout_err_nodata, null);

            View btnTry = errorView.findViewById(R.id.btn_empty_try);
            btnTry.setVisibility(View.GONE);

            emptyView.addView(errorView);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting adds nothing, because filtering already follows each keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters rows as the text changes, but only while the adapter exists and the search
            // box is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so events are handled only
        // while it is started.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * A sticky Album event, including one posted before registration, redraws the rows; removing
     * it afterwards stops the same event from being delivered again at the next onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album event) {
        adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(event);
    }
}
