/*
 * Runs one combined search for the query in AppConfig.searchQuery and shows songs, artists and
 * albums in three horizontal lists with their counts, or an error layout in an empty frame.
 * onCreateView sets up the lists, two banner slots and the "see all" links, then calls
 * searchSongs; submitting a query clears the three lists and calls it again. The SongSearchTask
 * callback fills the lists, showResults builds new adapters over them, and updateViews hides each
 * section whose list is empty. Tapping a song replaces the shared play queue in AppConfig and
 * starts PlayerService; tapping an artist or album opens SongByCatActivity; a "see all" link
 * pushes that category's fragment onto the back stack.
 */
package com.ralteren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.onlinemp3.SongByCatActivity;

import com.ralteren.adapter.AlbumAdapter;
import com.ralteren.adapter.ArtistAdapter2;
import com.ralteren.adapter.SongAdapter2;
import com.ralteren.asynctask.SongSearchTask;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.interfaces.SearchResultsListener;
import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * Set to the text of one of three string resources before updateViews runs; updateViews
     * matches it by value to choose the error layout.
     */
    private String errorMessage;
    private ConnectionHelper connectionHelper;

    /**
     * searchLayout wraps all three result sections; each section layout is hidden on its own when
     * its list is empty.
     */
    private LinearLayout songsLayout, artistsLayout, albumsLayout, searchLayout;
    private RecyclerView songsRecycler, artistsRecycler, albumsRecycler;
    /**
     * Show each list's result count in brackets, for example "(12)".
     */
    private TextView artistsTotalText, albumsTotalText, songsTotalText;
    /**
     * Tapping one of these opens a full-screen search fragment for that category.
     */
    private TextView artistsSeeAllText, songsSeeAllText, albumsSeeAllText;

    /**
     * Owned by this fragment and filled in place; the adapters read these same lists, and a song
     * tap copies the songs list into the play queue.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;

    private SongAdapter2 songAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter albumAdapter;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Kept from onCreateOptionsMenu, where the query listener is attached.
     */
    private SearchView searchView;
    /**
     * Kept so that a new query can cancel a search that is still running.
     */
    private AsyncTask<String, Void, String> searchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        // Initialize connection helper class
        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            // The category chooses which list the position indexes: the artist category reads from
            // artists, the albums category from albums, and the chosen item's id and name go to
            // SongByCatActivity with the matching type.
            @Override
            public void onCategoryClick(int pos, String cat) {
                Intent songByCatIntent = new Intent(getActivity(),
                        SongByCatActivity.class);

                if (cat.equals(getString(R.string.artist))) {
                    songByCatIntent.putExtra("type",
                            getString(R.string.artist));
                    songByCatIntent.putExtra("id", artists.get(pos).getId());
                    songByCatIntent.putExtra("name", artists.get(pos).getName());
                } else if (cat.equals(getString(R.string.albums))) {
                    songByCatIntent.putExtra("type",
                            getString(R.string.albums));
                    songByCatIntent.putExtra("id", albums.get(pos).getId());
                    songByCatIntent.putExtra("name", albums.get(pos).getName());
                }
                startActivity(songByCatIntent);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        // Two banner slots are passed to connectionHelper.showBannerAd one after the other.
        LinearLayout adLayout = rootView.findViewById(R.id.ll_adView);
        LinearLayout adLayout2 = rootView.findViewById(R.id.ll_adView2);
        connectionHelper.showBannerAd(adLayout);
        connectionHelper.showBannerAd(adLayout2);

        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);

        // Artist recycler view
        artistsRecycler = rootView.findViewById(R.id.rv_search_artist);
        // All three lists scroll horizontally and are not reversed; fixed size means item changes
        // do not resize the RecyclerView itself.
        artistsRecycler.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        // Album recycler view
        albumsRecycler = rootView.findViewById(R.id.rv_search_albums);
        albumsRecycler.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        // Songs recycler view
        songsRecycler = rootView.findViewById(R.id.rv_search_songs);
        songsRecycler.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        searchLayout = rootView.findViewById(R.id.ll_search);
        songsLayout = rootView.findViewById(R.id.ll_search_song);
        artistsLayout = rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = rootView.findViewById(R.id.ll_search_albums);
        artistsTotalText = rootView.findViewById(R.id.tv_search_artist_tot);
        albumsTotalText = rootView.findViewById(R.id.tv_search_albums_tot);
        songsTotalText = rootView.findViewById(R.id.tv_search_songs_tot);

        artistsSeeAllText = rootView.findViewById(R.id.tv_search_artist);
        songsSeeAllText = rootView.findViewById(R.id.tv_search_songs_all);
        albumsSeeAllText = rootView.findViewById(R.id.tv_search_albums);

        // Artist taps pass the artist category, so the click listener reads the position from the
        // artists list.
        artistsRecycler
                .addOnItemTouchListener(new RecyclerItemClickListener(
                        getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        connectionHelper.performClick(position, getString(R.string.artist));
                    }
                }));

        // Album taps pass the albums category, so the position is read from the albums list.
        albumsRecycler
                .addOnItemTouchListener(new RecyclerItemClickListener(
                        getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        connectionHelper.performClick(position, getString(R.string.albums));
                    }
                }));

        // Hides the fragment whose index equals the back stack count and adds SongsFragment to
        // R.id.fragment, tagged and back-stacked under the same name, so Back removes it and shows
        // the hidden one again. This depends on the fragment list matching stack depth: with an
        // empty stack, index 0 is hidden; after one push, index 1.
        songsSeeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongsFragment frag = new SongsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, frag, getString(R.string.search_songs));
                transaction.addToBackStack(getString(R.string.search_songs));
                transaction.commit();
            }
        });

        // The same hide-and-add step for ArtistSearchFragment, under the search_artist name.
        artistsSeeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment frag = new ArtistSearchFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, frag, getString(R.string.search_artist));
                transaction.addToBackStack(getString(R.string.search_artist));
                transaction.commit();
            }
        });

        // The same step for AlbumsFragment2, which reads AppConfig.searchQuery and so opens on the
        // query already searched here.
        albumsSeeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment2 frag = new AlbumsFragment2();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, frag, getString(R.string.search_albums));
                transaction.addToBackStack(getString(R.string.search_albums));
                transaction.commit();
            }
        });

        // The first search uses whatever query is already stored in AppConfig.searchQuery.
        searchSongs();

        setHasOptionsMenu(true); // To show search bar

        return rootView;
    }

    /**
     * Built at construction and attached to the SearchView in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView; a search runs only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // When offline, only a toast is shown and the current results stay.
            if (connectionHelper.isConnected()) {
                // Only spaces are encoded for the URL, so "new songs" becomes "new%20songs".
                AppConfig.searchQuery = query.replace(" ", "%20");
                if (searchTask != null) {
                    // An answer still on its way is for the earlier query.
                    searchTask.cancel(true);
                }
                // All three lists are emptied and each existing adapter is refreshed, so the old
                // results disappear before the new ones arrive.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songAdapter != null) {
                    songAdapter.refresh();
                }
                if (albumAdapter != null) {
                    albumAdapter.refresh();
                }
                if (artistAdapter != null) {
                    artistAdapter.refresh();
                }
                searchSongs();
            } else {
                Toast.makeText(
                        getActivity(),
                        getResources()
                                .getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Searches songs, artists and albums by the current query
     */
    private void searchSongs() {
        // Always asks for page 1 with an empty type, which returns all three kinds in one request,
        // unlike AlbumsFragment2, which pages through the "album" type.
        if (connectionHelper.isConnected()) {
            searchTask = new SongSearchTask(new SearchResultsListener() {

                // The results container and the empty frame are hidden while the progress bar
                // shows.
                @Override
                public void onSearchStart() {
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSearchResult(String result, ArrayList<Song> songArray, ArrayList<Artist> artistArray, ArrayList<Album> albumArray) {
                    // The answer can arrive after the fragment has left its activity; getString
                    // needs one, so the results are skipped and only the progress bar is hidden.
                    if (getActivity() != null) {
                        // On result "1", the no-data message is set first, so if all three arrays
                        // come back empty, updateViews shows the no-data layout; counts are taken
                        // after appending, for example 5 albums gives "(5)".
                        if (result.equals("1")) {
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songArray);
                            artists.addAll(artistArray);
                            albums.addAll(albumArray);
                            albumsTotalText.setText("(" +
                                    albums.size() + ")");
                            artistsTotalText.setText("(" +
                                    artists.size() + ")");
                            songsTotalText.setText("(" +
                                    songs.size() + ")");
                            showResults();
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateViews();
                        }
                    }
                    // Hide the progress bar
                    progressBar.setVisibility(View.GONE);
                }
            }, connectionHelper.getAPIParams("song_search", 1, "", "", AppConfig.searchQuery, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // Offline: the connection error layout is shown without starting a task.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViews();
        }
    }

    /**
     * New adapters are built over the shared lists on each result, so every search replaces all
     * three adapters.
     */
    private void showResults() {
        songAdapter = new SongAdapter2(getActivity(), songs, new AdapterClickListener() {
            @Override
            public void onEmpty() {
            }

            // A tap replaces the whole play queue with this search's songs and plays from the
            // tapped index, for example the third song gives playPos 2; the service is started
            // with the ACTION_PLAY action.
            @Override
            public void onItemClick(int position) {
                AppConfig.queueSource = "search";
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.isPlayed = true;
                AppConfig.playPos = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        songsRecycler.setAdapter(songAdapter);

        artistAdapter = new ArtistAdapter2(artists);
        artistsRecycler.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter(albums);
        albumsRecycler.setAdapter(albumAdapter);

        updateViews();
    }

    /**
     * When any list has items, the container is shown and each section follows its own list: 0
     * songs, 3 artists and 5 albums hide only the songs section.
     */
    public void updateViews() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0) {
                songsLayout.setVisibility(View.VISIBLE);
            } else {
                songsLayout.setVisibility(View.GONE);
            }
            if (artists.size() > 0) {
                artistsLayout.setVisibility(View.VISIBLE);
            } else {
                artistsLayout.setVisibility(View.GONE);
            }
            if (albums.size() > 0) {
                albumsLayout.setVisibility(View.VISIBLE);
            } else {
                albumsLayout.setVisibility(View.GONE);
            }
        } else {
            // All three lists are empty: the empty frame is cleared and rebuilt, so repeated calls
            // never stack error layouts.
            emptyLayout.setVisibility(View.VISIBLE);

            // Clear all the views inside empty frame
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = null;
            // Each known message maps to its layout: no data, no connection, or server error.
            if (errorMessage
                    .equals(getString(R.string.err_no_data_found))) {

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
            View retry = myView.findViewById(R.id.btn_empty_try);
            // The retry button reruns searchSongs with the query stored in AppConfig.searchQuery.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchSongs();
                }
            });
            emptyLayout.addView(myView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added by the activity or other fragments, so only the
        // search item shows.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present
        inflater.inflate(R.menu.menu_search, menu);
        // The item shows when there is room, and its SearchView can collapse back to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }
}
