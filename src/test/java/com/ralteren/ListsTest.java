/*
 * Opens each list screen from the drawer, the bottom tabs or a direct intent, then checks its
 * rows, paging, filter and taps against the test server. Paged lists are scrolled until all rows
 * are in, and loadedAll tells a finished list from one whose last row is still the loading row. A
 * content provider registered under the media authority gives the device-music screen a single
 * local song, which the offline-play tests rely on.
 */
package com.ralteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ralteren.adapter.BaseListAdapter;
import com.ralteren.fragments.AlbumDetailFragment;
import com.ralteren.fragments.ArtistSearchFragment;
import com.ralteren.fragments.RecentFragment;
import com.ralteren.item.Album;
import com.ralteren.item.Song;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.OfflineMusicActivity;
import com.ralteren.onlinemp3.SongByCatActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.EventBusHelper;
import com.ralteren.utils.RecentSongsDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The list screens. */
public class ListsTest extends AppTest {
    /**
     * Replaced on every open(), so earlier activities are left behind.
     */
    private MainActivity main;

    private RecyclerView open(int navItem, int list) {
        // A new MainActivity on each call; the drawer item then puts its fragment on top.
        main = startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        // Waits until the fragment's view exists, since the list lives inside it.
        await(() -> top(main).getView() != null);
        return top(main).getView().findViewById(list);
    }

    private static boolean loadedAll(RecyclerView list, int count) {
        BaseListAdapter<?> adapter = (BaseListAdapter<?>) list.getAdapter();
        // True only when the count matches and the last row is an item rather than the loading
        // row.
        return adapter.getItemCount() == count && !adapter.isHeader(count - 1);
    }

    private static void typeFilter(MainActivity activity, String text) {
        idle();
        SearchView box = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // The box is expanded first, and submit false keeps the text as a live filter instead of a
        // search.
        box.setIconified(false);
        box.setQuery(text, false);
        idle();
    }

    private RecyclerView songsOf(String type, String id, String songs) {
        // type, id, name and songs are passed as extras, and name becomes the screen's title as
        // asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", "Songs of " + id).putExtra("songs", songs);
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        assertEquals("Songs of " + id, activity.getTitle());
        return activity.findViewById(R.id.rv_song_by_cat);
    }

    @Test
    public void categoriesPageFilterAndOpenTheirSongs() {
        // The first answer is held so firstPageOffline can let it in and scroll while offline.
        holdRequests();
        RecyclerView list = open(R.id.nav_category, R.id.rv_cat);
        firstPageOffline(list);
        // Eight categories in all once the later page has arrived.
        scrollUntil(list, () -> loadedAll(list, 8));
        typeFilter(main, "roc");
        // Filtering by roc leaves only Rock, which carries id 2.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        Intent songs = nextActivity();
        assertEquals("Categories", songs.getStringExtra("type"));
        assertEquals("Rock", songs.getStringExtra("name"));
        assertEquals("2", songs.getStringExtra("id"));
    }

    @Test
    public void aTapOnTheLoadingRowOpensNothing() {
        RecyclerView list = open(R.id.nav_category, R.id.rv_cat);
        // Both pages are in; the loading row stays until a further scroll.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        // Position 8 follows the eight categories, so it is the loading row; the listener reports
        // no click and no activity starts.
        tap(list, 8);
        assertNull(nextActivity());
    }

    @Test
    public void artistsPageOpenTheirAlbumsAndSearch() {
        holdRequests();
        RecyclerView list = open(R.id.nav_artist, R.id.rv_cat);
        firstPageOffline(list);
        // Eight artists; only the count is awaited here.
        scrollUntil(list, () -> list.getAdapter().getItemCount() == 8);
        tap(list, 0);
        await(() -> top(main) instanceof AlbumDetailFragment);
        RecyclerView albums = top(main).getView().findViewById(R.id.rv_albums);
        // The tapped artist has two albums, and both must be loaded.
        await(() -> albums.getAdapter().getItemCount() == 2 && loadedAll(albums, 2));
        tap(albums, 1);
        assertEquals("Summer Hearts", nextActivity().getStringExtra("name"));
        main.onBackPressed();
        // Back returns to the same artist page, with the same RecyclerView instance.
        await(() -> top(main).getView().findViewById(R.id.rv_cat) == list);
        // Searching from this page opens the artist search with the encoded query.
        search(main, "night owls");
        await(() -> top(main) instanceof ArtistSearchFragment);
        assertEquals("night%20owls", AppConfig.searchQuery);
    }

    @Test
    public void favouritesListFilterPlayHighlightAndRefreshOnTheEvent() {
        RecentSongsDatabase database = new RecentSongsDatabase(RuntimeEnvironment.getApplication());
        // toggleFavourite marks a song not yet marked; calling it again for song 4 below unmarks
        // it.
        database.toggleFavourite(new Song("1", "Love in the Rain", "Lovely Echoes", "file:///1"));
        database.toggleFavourite(new Song("4", "Midnight Drive", "The Night Owls", "file:///4"));
        RecyclerView list = open(R.id.nav_favourite, R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        typeFilter(main, "rain");
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        // Favourite taps set the queue source to fav.
        assertEquals("fav", AppConfig.queueSource);
        assertEquals("Love in the Rain", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
        // Running the service plays the song; afterwards no Album sticky event is present and the
        // playing row is selected.
        runServices();
        assertNull(EventBusHelper.getBus().getStickyEvent(Album.class));
        assertTrue(list.getChildAt(0).isSelected());
        database.toggleFavourite(new Song("4", "Midnight Drive", "The Night Owls", "file:///4"));
        // Reopening shows the shorter list, and its first row still plays Love in the Rain.
        RecyclerView shorter = open(R.id.nav_favourite, R.id.rv_song_by_cat);
        tap(shorter, 0);
        assertEquals("Love in the Rain", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
    }

    @Test
    public void noFavouritesShowTheNoDataLayoutWithoutRetry() {
        open(R.id.nav_favourite, R.id.rv_song_by_cat);
        View empty = top(main).getView().findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no favourites, the empty layout shows without its retry button.
        assertEquals(View.GONE, empty.findViewById(R.id.btn_empty_try).getVisibility());
    }

    @Test
    public void songsOfACategoryAlbumArtistAndBannerComeFromTheServer() {
        // Each row is type, id, banner song ids and the expected first title; counts holds the row
        // count expected for each case.
        String[][] cases = {{"Categories", "1", "", "Love in the Rain"}, {"Albums", "2", "", "Paper Hearts"},
                {"Artist", "3", "", "Harbor Lights"}, {"Banner", "2", "10,6,11", "Deep Blue Sea"}};
        int[] counts = {3, 2, 2, 3};
        for (int i = 0; i < cases.length; i++) {
            RecyclerView list = songsOf(cases[i][0], cases[i][1], cases[i][2]);
            int count = counts[i];
            // count copies counts[i] into an effectively final local so the lambda can use it.
            scrollUntil(list, () -> list.getAdapter().getItemCount() == count);
            tap(list, 0);
            assertEquals(cases[i][3], AppConfig.playQueue.get(AppConfig.playPos).getTitle());
            // Each first tap starts playback.
            assertEquals("action.ACTION_PLAY", nextService().getAction());
        }
    }

    @Test
    public void allAlbumsAllSongsLatestRecentAndPlaylistShowTheirItems() {
        RecyclerView albums = open(R.id.nav_albums, R.id.rv_albums);
        // Eight albums in all, the last being Open Road.
        scrollUntil(albums, () -> loadedAll(albums, 8));
        tap(albums, 7);
        assertEquals("Open Road", nextActivity().getStringExtra("name"));
        RecyclerView songs = open(R.id.nav_allsongs, R.id.rv_song_by_cat);
        // Fourteen songs; tapping the last one queues all fourteen.
        scrollUntil(songs, () -> songs.getAdapter().getItemCount() == 14);
        tap(songs, 13);
        assertEquals(14, AppConfig.playQueue.size());
        runServices();
        // My playlist lists the fourteen queued songs, and its third is Summer Love Song.
        RecyclerView playlist = open(R.id.nav_myplaylist, R.id.rv_song_by_cat);
        assertEquals(14, playlist.getAdapter().getItemCount());
        tap(playlist, 2);
        assertEquals("Summer Love Song", AppConfig.playQueue.get(AppConfig.playPos).getTitle());
        runServices();
        // A fresh main screen; tab 3 is expected to show Deep Blue (Aurora Remix) in its title
        // view.
        main = startMain();
        SpaceNavigationView tabs = main.findViewById(R.id.space);
        tabs.selectTab(3);
        await(() -> main.findViewById(R.id.fragment_dash).findViewById(R.id.tv_title) != null
                && text(main.findViewById(R.id.fragment_dash), R.id.tv_title).equals("Deep Blue (Aurora Remix)"));
        tabs.selectTab(1);
        // Recent lists newest first: the playlist song played last, then the last of all songs.
        await(() -> top(main) instanceof RecentFragment && ((RecyclerView) top(main).getView().findViewById(R.id.rv_song_by_cat)).getChildCount() > 1);
        RecyclerView recent = top(main).getView().findViewById(R.id.rv_song_by_cat);
        assertEquals("Summer Love Song", text(recent.getChildAt(0), R.id.tv_title));
        assertEquals("Deep Blue (Aurora Remix)", text(recent.getChildAt(1), R.id.tv_title));
    }

    /**
     * Answers any query with one audio row, id 7, a title and an artist; the other operations
     * change nothing.
     */
    public static class DeviceMusic extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row has three values, so the projection the app asks for must have exactly three
            // columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{7L, "Home Recording", "Me"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void playDeviceSong() {
        Robolectric.setupContentProvider(DeviceMusic.class, "media");
        // The audio read permission is granted up front, so the screen lists songs without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        // The single row is tapped and the play intent it starts is handed to the service.
        tap(activity.findViewById(R.id.rv_song_by_cat), 0);
        runServices();
    }

    @Test
    public void deviceMusicIsListedAndPlaysOfflineBesideTheServersSameId() {
        RecentSongsDatabase database = new RecentSongsDatabase(RuntimeEnvironment.getApplication());
        // A recent server song shares id 7 with the device song.
        database.addRecent(new Song("7", "Lost Love Letters", "Silver Harbor", "file:///7"));
        playDeviceSong();
        // Playing a device song marks the app offline and queues the content URI built from id 7.
        assertFalse(AppConfig.isOnline);
        assertEquals("content://media/external/audio/media/7", AppConfig.playQueue.get(0).getUrl());
        // Both songs stay in recents, device song first, so the shared id does not merge them.
        assertEquals("Home Recording", database.getRecentSongs(false, null).get(0).getTitle());
        assertEquals("Lost Love Letters", database.getRecentSongs(false, null).get(1).getTitle());
    }

    @Test
    public void afterAnOfflineStartTheMiniPlayerFollowsADeviceSong() {
        // After starting offline, the mini player must show the device song, with its button
        // reading Pause while it plays.
        setOnline(false);
        main = startMain();
        playDeviceSong();
        assertEquals("Home Recording", text(main, R.id.tv_player_title));
        assertEquals("Pause", text(main, R.id.btn_play));
    }
}
