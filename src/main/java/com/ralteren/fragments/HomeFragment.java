/*
 * Builds the music app's home screen and loads its banners, albums, artists, trending songs and
 * recent songs in one background request. onCreateView binds the views, wires click handlers and
 * calls loadHome. A successful load appends the results to the fragment's lists, then builds
 * adapters over those lists and shows only the sections that have data. Taps on songs, artists,
 * albums and banners are passed to ConnectionHelper.performClick with a category string; the
 * CategoryClickListener given to ConnectionHelper branches on that string to start playback, open
 * a detail fragment or launch SongByCatActivity. Playback state is shared with the player through
 * static AppConfig fields: playQueue, playPos, queueSource, isNewQueue and isOnline.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.adapter.AlbumAdapter;
import com.ralteren.adapter.ArtistAdapter2;
import com.ralteren.adapter.BannerAdapter;
import com.ralteren.adapter.SongAdapter2;
import com.ralteren.asynctask.HomeDataTask;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.interfaces.HomeLoadListener;
import com.ralteren.item.Album;
import com.ralteren.item.Artist;
import com.ralteren.item.Banner;
import com.ralteren.item.Song;
import com.ralteren.onlinemp3.BaseActivity;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.onlinemp3.SongByCatActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.RecentSongsDatabase;
import com.ralteren.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Home tab fragment. Its five lists are created once in onCreateView and only appended to
 * afterwards, so each adapter built in onLoadFinished keeps a reference to the same list it
 * displays.
 */
public class HomeFragment extends Fragment {

    private FrameLayout emptyLayout;
    private SongAdapter2 trendingAdapter;
    private SongAdapter2 recentAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter albumAdapter;
    private BannerAdapter bannerAdapter;
    private RecyclerView recentRecycler;
    private RecyclerView songRecycler;
    private RecyclerView artistRecycler;
    private RecyclerView albumRecycler;
    private EnchantedViewPager bannerPager;
    private TextView artistAllText;
    private TextView albumsAllText;
    private TextView recentAllText;
    private LinearLayout homeLayout;
    private LinearLayout trendingLayout;
    private LinearLayout artistLayout;
    private LinearLayout albumsLayout;
    private LinearLayout recentLayout;
    private RecentSongsDatabase recentDb;
    private ConnectionHelper connectionHelper;
    private CircularProgressBar progressBar;
    /**
     * Either "trend" or "recent" once a song has been tapped. It is compared with
     * AppConfig.queueSource to decide whether the play queue must be replaced.
     */
    private String source = "";
    private ArrayList<Song> recentSongs;
    private ArrayList<Banner> banners;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Song> trendingSongs;
    private LinearLayout adLayout;
    private LinearLayout adLayout2;
    /**
     * Holds the text of the last load outcome: no connection, a server error, or the string set
     * after a successful load.
     */
    private String message;

    /**
     * Handles the search action view. Only a submitted query opens search; typing does nothing.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are percent-encoded before the query is stored in the shared AppConfig field.
            // For example, "lo fi beats" becomes "lo%20fi%20beats". Other characters are left
            // unchanged.
            AppConfig.searchQuery = query.replace(" ", "%20");
            SearchFragment fragment = new SearchFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The home fragment is hidden, not replaced, and the search fragment is added on top
            // of it. Because the transaction goes on the back stack, pressing Back removes search
            // and shows home again with its loaded data.
            ft.hide(fm.findFragmentByTag(getString(R.string.home)));
            ft.add(R.id.fragment, fragment, getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves each keystroke to SearchView's default handling.
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);

        // The category strings checked below come from the same string resources passed to
        // performClick elsewhere in this fragment. They are songs, recent, artist, albums and
        // banner, so each tap source reaches exactly one branch.
        connectionHelper = new ConnectionHelper(getActivity(), new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, String cat) {
                if (cat.equals(getString(R.string.songs))) {
                    AppConfig.isOnline = true;
                    source = "trend";
                    // The play queue is rebuilt only when it came from a different source or an
                    // earlier load. Tapping another trending song while this trending queue is
                    // loaded keeps the queue and only moves playPos. isNewQueue is set only when
                    // the queue is swapped.
                    if (!AppConfig.queueSource.equals(source) || !trendingSongs.containsAll(AppConfig.playQueue)) {
                        // Example: the queue came from "recent" and the user taps trending
                        // position 2. The queue is cleared and refilled with all trending songs,
                        // queueSource becomes "trend", and playPos becomes 2 below.
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(trendingSongs);
                        AppConfig.queueSource = source;
                        AppConfig.isNewQueue = true;
                    }
                    // playPos is set on every tap, whether or not the queue was rebuilt. A second
                    // tap on trending position 4 in the same queue therefore jumps straight to
                    // that song.
                    AppConfig.playPos = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    // The player service reads the shared AppConfig queue and position when it
                    // handles the ACTION_PLAY action.
                    getActivity().startService(intent);
                } else if (cat.equals(getString(R.string.recent))) {
                    source = "recent";
                    AppConfig.isOnline = true;
                    // Same rule as trending: the recent list is copied into the queue only on the
                    // first tap after another source or an earlier load was playing.
                    if (!AppConfig.queueSource.equals(source) || !recentSongs.containsAll(AppConfig.playQueue)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(recentSongs);
                        AppConfig.queueSource = source;
                        AppConfig.isNewQueue = true;
                    }
                    AppConfig.playPos = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (cat.equals(getString(R.string.artist))) {
                    AlbumDetailFragment fragment = new AlbumDetailFragment();
                    Bundle bundle = new Bundle();
                    // The tapped artist object is passed whole to the detail fragment as a
                    // serializable argument under the key "item".
                    bundle.putSerializable("item", artists.get(position));
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in the manager's list equals the back-stack
                    // entry count. With an empty back stack this is index 0. The new fragment is
                    // then added over it and recorded on the back stack.
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, fragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (cat.equals(getString(R.string.albums))) {
                    // Albums open a separate activity rather than a fragment. Only the album's id
                    // and display name are passed.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);
                } else if (cat.equals(getString(R.string.banner))) {
                    // Banners use the same activity as albums, with type set to banner. They also
                    // pass the banner's songs value, which albums do not.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        // Used after a successful load to read the recent-songs list shown in the recent section.
        recentDb = new RecentSongsDatabase(getActivity());

        adLayout = rootView.findViewById(R.id.ll_adView);
        adLayout2 = rootView.findViewById(R.id.ll_adView2);

        // These lists start empty and live as long as the view. Adapters are later created over
        // these same objects, and loads add to them with addAll rather than replacing them.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_home);

        emptyLayout = rootView.findViewById(R.id.fl_empty);
        // The no-internet view is inflated without a parent and then added to fl_empty by hand.
        // Its retry button runs the whole loadHome again.
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(v);

        v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHome();
            }
        });

        bannerPager = rootView.findViewById(R.id.viewPager_home);
        // Turns on the pager's scale and alpha page effects.
        bannerPager.useScale();
        bannerPager.useAlpha();

        artistRecycler = rootView.findViewById(R.id.rv_home_artist);
        artistRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        // All four rows scroll horizontally and use fixed-size recyclers, so item changes do not
        // remeasure the RecyclerView itself.
        artistRecycler.setHasFixedSize(true);

        albumRecycler = rootView.findViewById(R.id.rv_home_albums);
        albumRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        songRecycler = rootView.findViewById(R.id.rv_home_songs);
        songRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);

        recentRecycler = rootView.findViewById(R.id.rv_home_recent);
        recentRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);

        homeLayout = rootView.findViewById(R.id.ll_home);
        trendingLayout = rootView.findViewById(R.id.ll_trending);
        artistLayout = rootView.findViewById(R.id.ll_artist);
        albumsLayout = rootView.findViewById(R.id.ll_albums);
        recentLayout = rootView.findViewById(R.id.ll_recent);

        artistAllText = rootView.findViewById(R.id.tv_home_artist_all);
        albumsAllText = rootView.findViewById(R.id.tv_home_albums_all);
        recentAllText = rootView.findViewById(R.id.tv_home_recent_all);

        // Runs after connectionHelper, the lists and every view field are set, because the load
        // callbacks use all of them.
        loadHome();

        // Artist and album rows detect taps with a touch listener on the RecyclerView. Song rows
        // instead get taps from their adapter's AdapterClickListener in onLoadFinished.
        artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.performClick(position, getString(R.string.artist));
            }
        }));

        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.performClick(position, getString(R.string.albums));
            }
        }));

        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "See all" for artists opens the full artist list. It hides and adds fragments
                // the same way as the artist tap above, and sets the toolbar title to match.
                ArtistListFragment fragment = new ArtistListFragment();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsFragment fragment = new AlbumsFragment();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bottomNavigation is a static field on DashboardFragment. If selecting the tab
                // throws, the stack trace is printed and the user stays on home.
                try {
                    // switch to the second tab
                    DashboardFragment.bottomNavigation.selectTab(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first, so inflating menu_search each time this runs does not
        // add duplicate items. The search item collapses its action view when closed.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads all home sections in one HomeDataTask. Without a connection, it shows the error view
     * and no request is made.
     */
    private void loadHome() {
        if (connectionHelper.isConnected()) {
            HomeDataTask task = new HomeDataTask(new HomeLoadListener() {
                @Override
                public void onLoadStarted() {
                    // While loading, the progress bar is the only visible part of the screen. Both
                    // the content and the error view are hidden.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String status, ArrayList<Banner> bannerArray, ArrayList<Album> albumArray, ArrayList<Artist> artistArray, ArrayList<Song> trendingArray) {
                    // The task can finish after the fragment is detached. getActivity() is then
                    // null, and every view and list update is skipped.
                    if (getActivity() != null) {

                        // A status of "1" is the only success value. Any other status shows the
                        // error view with its retry button.
                        if (status.equals("1")) {
                            banners.addAll(bannerArray);
                            albums.addAll(albumArray);
                            artists.addAll(artistArray);
                            trendingSongs.addAll(trendingArray);
                            // Recent songs come from the local database, not from the server
                            // response. The "15" argument is passed to the database query as a
                            // string.
                            recentSongs.addAll(recentDb.getRecentSongs(true, "15"));

                            // When nothing is queued yet, the trending list becomes the queue. Its
                            // first song is shown in the player with the source "home". For
                            // example, an empty queue and 10 trending songs gives a queue of those
                            // 10 songs, with song 0 in the player.
                            if ((AppConfig.playQueue.size() == 0) && (trendingArray.size() > 0)) {
                                AppConfig.playQueue.addAll(trendingArray);
                                ((BaseActivity) getActivity()).setPlayerSong(AppConfig.playQueue.get(0), "home");
                            }

                            // Visibility is set from the filled lists before the adapters are
                            // attached.
                            updateSectionVisibility();

                            bannerAdapter = new BannerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners, the pager starts on the second page
                            // instead of the first. For example, with 3 banners it opens on index
                            // 1 of 0 to 2. With one or two banners it stays on page 0.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);
                            artistAdapter = new ArtistAdapter2(artists);
                            artistRecycler.setAdapter(artistAdapter);
                            trendingAdapter = new SongAdapter2(getActivity(), trendingSongs, new AdapterClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Connectivity is checked again at tap time, because the
                                    // network may have dropped since the load. Without it, a short
                                    // toast is shown and nothing plays.
                                    if (connectionHelper.isConnected())
                                        connectionHelper.performClick(position, getString(R.string.songs));
                                    else
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onEmpty() {

                                }

                            });
                            songRecycler.setAdapter(trendingAdapter);
                            recentAdapter = new SongAdapter2(getActivity(), recentSongs, new AdapterClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Same check as trending, but the recent category sends the
                                    // tap to the branch that queues the recent list.
                                    if (connectionHelper.isConnected())
                                        connectionHelper.performClick(position, getString(R.string.recent));
                                    else
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onEmpty() {

                                }
                            });
                            recentRecycler.setAdapter(recentAdapter);
                            albumAdapter = new AlbumAdapter(albums);
                            albumRecycler.setAdapter(albumAdapter);
                            // The content becomes visible only after every adapter is attached.
                            homeLayout.setVisibility(View.VISIBLE);
                            message = getString(R.string.err_no_artist_found);
                        } else {
                            message = getString(R.string.err_server);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden on both success and failure.
                        progressBar.setVisibility(View.GONE);
                    }
                    // Ads are requested into both ad slots after every finished load, whether it
                    // succeeded or failed. This runs outside the activity check above.
                    connectionHelper.showBannerAd(adLayout);
                    connectionHelper.showBannerAd(adLayout2);
                }
            }, connectionHelper.getAPIParams("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            task.execute();
        } else {
            // With no connection, the error view replaces the spinner at once.
            message = getString(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides each section based on its list size. Recent needs at least 3 songs: 2 recent
     * songs hides it and 3 shows it. Trending, artists and albums hide only when empty. Banners
     * have no check here.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }

        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }

        if (artists.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }

        if (albums.size() == 0) {
            albumsLayout.setVisibility(View.GONE);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
        }
    }


}
