/*
 * Checks the home screen, its taps, the combined search screen and the paged album and artist
 * search pages against the test server. Each check counts rows or reads the intents, play queue
 * and top fragment that a tap leaves. Home is started with a chosen number of recent songs seeded
 * in the local database, because the recent row shows only with three or more. Server failures are
 * simulated by pointing SERVER_URL at a tiny server or stopping the main one, and lack of internet
 * by the emulated network.
 */
package com.ralteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.ralteren.adapter.BaseListAdapter;
import com.ralteren.fragments.AlbumDetailFragment;
import com.ralteren.fragments.AlbumsFragment;
import com.ralteren.fragments.AlbumsFragment2;
import com.ralteren.fragments.ArtistListFragment;
import com.ralteren.fragments.ArtistSearchFragment;
import com.ralteren.fragments.RecentFragment;
import com.ralteren.fragments.SearchFragment;
import com.ralteren.fragments.SongsFragment;
import com.ralteren.item.Artist;
import com.ralteren.item.Song;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.RecentSongsDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home, its taps, search, and the album and artist search pages. */
public class HomeSearchTest extends AppTest {
    /**
     * Set by the helper each test calls first.
     */
    private MainActivity main;

    private void startHome(int recentSongs) {
        RecentSongsDatabase recent = new RecentSongsDatabase(RuntimeEnvironment.getApplication());
        // Songs get ids r1, r2 and so on in order; the last one added is expected first, as the
        // tap test shows with Recent 3 at position 0.
        for (int i = 1; i <= recentSongs; i++) {
            recent.addRecent(new Song("r" + i, "Recent " + i, "Someone", "file:///r" + i));
        }
        main = startMain();
        // Home's layout becomes visible only after its answer arrives, so this waits for the
        // request.
        await(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
    }

    private int count(int list) {
        // Throws while the list has no adapter, so it is called only after home is shown.
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    private Intent tapAndGetActivity(int list, int position) {
        tap(main.findViewById(list), position);
        return nextActivity();
    }

    @Test
    public void homeFillsItsSectionsAndSeedsTheMiniPlayer() {
        startHome(3);
        // Expected: two banner pages, five trending songs, six artists, six albums and three
        // recent songs. The trending songs also fill the play queue and the mini player's title
        // before any tap.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager_home)).getAdapter().getCount());
        assertEquals(5, count(R.id.rv_home_songs));
        assertEquals(6, count(R.id.rv_home_artist));
        assertEquals(6, count(R.id.rv_home_albums));
        assertEquals(3, count(R.id.rv_home_recent));
        assertEquals(5, AppConfig.playQueue.size());
        assertEquals("Love in the Rain", text(main, R.id.tv_player_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_recent).getVisibility());
    }

    @Test
    public void emptySectionsAndFewerThanThreeRecentSongsHide() throws Exception {
        // Status 1 with no lists leaves every section empty.
        AppConfig.SERVER_URL = tinyServer("{\"status\":\"1\"}");
        startHome(2);
        // Two recent songs are too few, so the recent row hides alongside the empty sections.
        for (int section : new int[]{R.id.ll_recent, R.id.ll_trending, R.id.ll_artist, R.id.ll_albums}) {
            assertEquals(View.GONE, main.findViewById(section).getVisibility());
        }
    }

    @Test
    public void aServerErrorOnHomeShowsTheRetry() throws Exception {
        // Status 0 counts as a server error and shows the empty layout with its retry button.
        AppConfig.SERVER_URL = tinyServer("{\"status\":\"0\"}");
        main = startMain();
        await(() -> main.findViewById(R.id.fl_empty).isShown());
        // Pointing back at the working server before retrying makes the second request succeed.
        AppConfig.SERVER_URL = server.url();
        main.findViewById(R.id.btn_empty_try).performClick();
        await(() -> main.findViewById(R.id.ll_home).isShown());
    }

    @Test
    public void songTapsKeepOrSwapTheQueueBySource() {
        startHome(3);
        tap(main.findViewById(R.id.rv_home_songs), 2);
        // A trending tap sets the queue source to trend and loads all five songs.
        assertEquals("trend", AppConfig.queueSource);
        assertEquals(5, AppConfig.playQueue.size());
        // Shrinking the queue by hand shows that a second tap from the same source keeps the
        // existing queue: it stays at four songs and only the position moves, to 1.
        AppConfig.playQueue.remove(4);
        tap(main.findViewById(R.id.rv_home_songs), 1);
        assertEquals(4, AppConfig.playQueue.size());
        assertEquals(1, AppConfig.playPos);
        // Recent songs come newest first, so position 0 holds Recent 3.
        tap(main.findViewById(R.id.rv_home_recent), 0);
        assertEquals("recent", AppConfig.queueSource);
        assertEquals("Recent 3", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
        // Tapping a song starts PlayerService with this action.
        assertEquals("action.ACTION_PLAY", nextService().getAction());
        // A song added after home loaded appears only after switching to another tab and back,
        // which rebuilds home.
        new RecentSongsDatabase(RuntimeEnvironment.getApplication()).addRecent(new Song("r4", "Recent 4", "Someone", "file:///r4"));
        SpaceNavigationView tabs = main.findViewById(R.id.space);
        tabs.selectTab(1);
        tabs.selectTab(0);
        await(() -> main.findViewById(R.id.ll_home) != null && main.findViewById(R.id.ll_home).isShown());
        tap(main.findViewById(R.id.rv_home_recent), 0);
        assertEquals("Recent 4", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
    }

    @Test
    public void homeItemsAndLinksOpenTheirScreens() {
        startHome(3);
        // Album taps pass the section type and the album's name.
        Intent album = tapAndGetActivity(R.id.rv_home_albums, 1);
        assertEquals("Albums", album.getStringExtra("type"));
        assertEquals("Summer Hearts", album.getStringExtra("name"));
        ((ViewPager) main.findViewById(R.id.viewPager_home)).getChildAt(0).performClick();
        // Clicking the first banner page opens the song list typed Banner, with the banner's song
        // ids joined by commas.
        Intent banner = nextActivity();
        assertEquals("Banner", banner.getStringExtra("type"));
        assertEquals("1,4,8,12", banner.getStringExtra("songs"));
        // Artist taps stay in this activity and show an album fragment titled Albums, with the
        // artist serialised in its arguments.
        tap(main.findViewById(R.id.rv_home_artist), 0);
        await(() -> top(main) instanceof AlbumDetailFragment);
        assertEquals("Lovely Echoes", ((Artist) top(main).getArguments().getSerializable("item")).getName());
        assertEquals("Albums", main.getSupportActionBar().getTitle());
        main.onBackPressed();
        // Each pair is a see-all link and the fragment class it should put on top; back returns to
        // home between links.
        Object[][] links = {{R.id.tv_home_artist_all, ArtistListFragment.class}, {R.id.tv_home_albums_all, AlbumsFragment.class}};
        for (Object[] link : links) {
            await(() -> main.findViewById(R.id.ll_home).isShown());
            main.findViewById((Integer) link[0]).performClick();
            // Compares exact classes, so a subclass on top would not match.
            await(() -> link[1].equals(top(main).getClass()));
            main.onBackPressed();
        }
        await(() -> main.findViewById(R.id.ll_home).isShown());
        main.findViewById(R.id.tv_home_recent_all).performClick();
        await(() -> top(main) instanceof RecentFragment);
    }

    @Test
    public void searchShowsCountsAndItsTapsAndLinksWork() {
        startHome(0);
        search(main, "love song");
        // The stored query has its space percent-encoded.
        assertEquals("love%20song", AppConfig.searchQuery);
        // Two submits before any answer; the counts below must still match a single search for
        // love.
        search(main, "love", 2);
        await(() -> main.findViewById(R.id.ll_search).isShown());
        // Counts show in brackets: four songs, one artist and one album match love.
        assertEquals("(4)", text(main, R.id.tv_search_songs_tot));
        assertEquals("(1)", text(main, R.id.tv_search_artist_tot));
        assertEquals("(1)", text(main, R.id.tv_search_albums_tot));
        // The second search result is Paper Hearts, which becomes the playing song.
        tap(main.findViewById(R.id.rv_search_songs), 1);
        assertEquals("Paper Hearts", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
        assertEquals("Artist", tapAndGetActivity(R.id.rv_search_artist, 0).getStringExtra("type"));
        assertEquals("Endless Love", tapAndGetActivity(R.id.rv_search_albums, 0).getStringExtra("name"));
        Object[][] links = {{R.id.tv_search_songs_all, SongsFragment.class}, {R.id.tv_search_artist, ArtistSearchFragment.class},
                {R.id.tv_search_albums, AlbumsFragment2.class}};
        for (Object[] link : links) {
            await(() -> main.findViewById(R.id.ll_search).isShown());
            main.findViewById((Integer) link[0]).performClick();
            await(() -> link[1].equals(top(main).getClass()));
            main.onBackPressed();
        }
    }

    @Test
    public void aTrendingTapAfterASearchPlaysTrendingAgain() {
        startHome(0);
        // Trending plays first, then a search result replaces the queue. A later trending tap must
        // switch back and play its third song, Midnight Drive.
        tap(main.findViewById(R.id.rv_home_songs), 0);
        search(main, "love");
        await(() -> main.findViewById(R.id.ll_search).isShown());
        tap(main.findViewById(R.id.rv_search_songs), 0);
        main.onBackPressed();
        await(() -> main.findViewById(R.id.ll_home).isShown());
        tap(main.findViewById(R.id.rv_home_songs), 2);
        assertEquals("Midnight Drive", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
    }

    @Test
    public void searchShowsNoDataServerAndInternetErrors() {
        startHome(0);
        search(main, "nothing matches this");
        // The results page is the top fragment, and its own empty layout carries the message.
        await(() -> top(main).getView().findViewById(R.id.fl_empty).isShown());
        assertEquals("No data found", text(top(main).getView(), R.id.tv_empty_msg));
        // Stopped and set to null so stopServer skips it; the next search finds no server and must
        // report a server error.
        server.stop();
        server = null;
        search(main, "love");
        await(() -> text(top(main).getView(), R.id.tv_empty_msg).equals("Server error, please try again"));
        main.onBackPressed();
        // Offline, the search page still opens but shows the internet message.
        setOnline(false);
        search(main, "love");
        await(() -> top(main) instanceof SearchFragment);
        assertEquals("No internet connection", text(top(main).getView(), R.id.tv_empty_msg));
        // Restores the captured network for the steps that follow.
        setOnline(true);
    }

    /** Opens a search page for a query that finds nothing, then searches query on it. */
    private RecyclerView searchPage(Fragment page, String query) {
        // A query with no matches makes the page show its empty layout first.
        AppConfig.searchQuery = "nothing";
        main = startMain();
        // commitNow adds the page at once, so its view exists for the await below.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).commitNow();
        await(() -> page.getView().findViewById(R.id.fl_empty).isShown());
        // The new query is submitted twice before any answer, after the first empty result.
        search(main, query, 2);
        // The album page lists in rv_albums; the artist page lists in rv_cat.
        RecyclerView list = main.findViewById(page instanceof AlbumsFragment2 ? R.id.rv_albums : R.id.rv_cat);
        firstPageOffline(list);
        return list;
    }

    @Test
    public void albumSearchPagesOnScrollUntilAnEmptyPageAfterANewQuery() {
        RecyclerView list = searchPage(new AlbumsFragment2(), "e");
        // Seven items with a real last row means every page is in and the loading row has gone.
        scrollUntil(list, () -> list.getAdapter().getItemCount() == 7 && !((BaseListAdapter<?>) list.getAdapter()).isHeader(6));
        // The seventh album is expected to be Open Road.
        tap(list, 6);
        assertEquals("Open Road", nextActivity().getStringExtra("name"));
    }

    @Test
    public void artistSearchPagesOnScrollAfterANewQuery() {
        RecyclerView list = searchPage(new ArtistSearchFragment(), "e");
        // Seven artists in all; the seventh is tapped and opens the albums of Golden Fields.
        scrollUntil(list, () -> list.getAdapter().getItemCount() == 7);
        tap(list, 6);
        await(() -> top(main) instanceof AlbumDetailFragment);
        assertEquals("Golden Fields", ((Artist) top(main).getArguments().getSerializable("item")).getName());
    }

    @Test
    public void pagesShowTheUnauthorisedAlert() throws Exception {
        // Every request gets the unauthorised answer.
        AppConfig.SERVER_URL = refusingServer();
        for (Fragment page : new Fragment[]{new AlbumsFragment2(), new ArtistSearchFragment()}) {
            ShadowDialog.reset();
            main = startMain();
            // A plain commit runs when the looper is drained inside the await.
            main.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).commit();
            // Each page must show an alert carrying the server's message.
            await(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals("Not authorised"));
        }
    }
}
