/*
 * Robolectric tests that drive MainActivity through its start-up check, navigation drawer, login
 * menu, back handling, dashboard tabs and mini player. They share static state in AppConfig
 * (currentUser, SERVER_URL, useLoginMenu), and a test that changes useLoginMenu sets it back
 * itself. Loading, fragment changes and playback run asynchronously, so most checks wait on a
 * visible condition before asserting. Started activities and services are read back one at a time,
 * so the order of actions within a test fixes which intent each read returns.
 */
package com.ralteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.ralteren.fragments.AlbumsFragment;
import com.ralteren.fragments.AllSongsFragment;
import com.ralteren.fragments.ArtistListFragment;
import com.ralteren.fragments.CategoryListFragment;
import com.ralteren.fragments.FavoriteSongsFragment;
import com.ralteren.fragments.HomeFragment;
import com.ralteren.fragments.LatestFragment;
import com.ralteren.fragments.MyPlaylistFragment;
import com.ralteren.fragments.RecentFragment;
import com.ralteren.item.Song;
import com.ralteren.item.UserInfo;
import com.ralteren.onlinemp3.LoginActivity;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.OfflineMusicActivity;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.onlinemp3.ProfileActivity;
import com.ralteren.onlinemp3.SettingActivity;
import com.ralteren.onlinemp3.SuggestionActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.CredentialStore;
import com.ralteren.utils.RecentSongsDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app check, drawer, login menu, back, dashboard tabs and playback. */
public class MainScreenTest extends AppTest {
    @Test
    public void appCheckPassesThenRestoresTheLoginAndFollowsThePlayer() {
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "5550100");
        new CredentialStore(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        // Clearing the in-memory user means the name asserted below can only be there if the app
        // rebuilds currentUser from the stored login during start-up.
        AppConfig.currentUser = null;
        MainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The play button gets its listener only after a passed check (the refusal test asserts it
        // stays without one), so this wait marks the end of the check before the menu is read.
        await(() -> main.findViewById(R.id.btn_play).hasOnClickListeners());
        assertEquals("Demo User", AppConfig.currentUser.getName());
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void unauthorisedAppShowsTheServersMessage() throws Exception {
        // The refusing server's reply is what the dialog is expected to show word for word, not a
        // string from the app's resources.
        AppConfig.SERVER_URL = refusingServer();
        MainActivity main = startMain();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Not authorised", dialogMessage());
        // After a refusal the player controls are never wired, so the button has no listener.
        assertFalse(main.findViewById(R.id.btn_play).hasOnClickListeners());
    }

    @Test
    public void offlineStartBindsThePlayerAndHomeRetriesWhenOnline() {
        setOnline(false);
        MainActivity main = startMain();
        // No wait is needed here: offline, the play button is already wired when startMain
        // returns, unlike the online case above, which waits for it.
        assertTrue(main.findViewById(R.id.btn_play).hasOnClickListeners());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(main.getString(R.string.err_internet_not_conn), text(main, R.id.tv_empty_msg));
        // Only going back online makes the retry below succeed; the wait covers Home loading
        // asynchronously after the tap.
        setOnline(true);
        main.findViewById(R.id.btn_empty_try).performClick();
        await(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each row is {menu id, expected action bar title, fragment class}. Home comes last, so
        // coming back to it from another screen is covered too.
        Object[][] screens = {{R.id.nav_category, "Categories", CategoryListFragment.class},
                {R.id.nav_allsongs, "All Songs", AllSongsFragment.class}, {R.id.nav_albums, "Albums", AlbumsFragment.class},
                {R.id.nav_artist, "Artist", ArtistListFragment.class}, {R.id.nav_favourite, "Favourites", FavoriteSongsFragment.class},
                {R.id.nav_myplaylist, "My Playlist", MyPlaylistFragment.class}, {R.id.nav_home, "Online MP3", HomeFragment.class}};
        for (Object[] screen : screens) {
            menu.performIdentifierAction((Integer) screen[0], 0);
            // Fragment changes are not applied at once, so the title is checked only after the top
            // fragment has the row's class.
            await(() -> screen[2].equals(top(main).getClass()));
            assertEquals(screen[1], main.getSupportActionBar().getTitle());
        }
        // Each row is {menu id, activity class}; each nextActivity() call takes one started
        // intent, so every menu action must be read before the next one is performed.
        Object[][] activities = {{R.id.nav_suggest, SuggestionActivity.class}, {R.id.nav_settings, SettingActivity.class},
                {R.id.nav_profile, ProfileActivity.class}, {R.id.nav_login, LoginActivity.class}};
        for (Object[] activity : activities) {
            menu.performIdentifierAction((Integer) activity[0], 0);
            assertEquals(((Class<?>) activity[1]).getName(), nextActivity().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_facebook, 0);
        Intent facebook = nextActivity();
        menu.performIdentifierAction(R.id.nav_youtube, 0);
        Intent youtube = nextActivity();
        // Both social items open ACTION_VIEW intents whose data is the URL string from resources.
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(main.getString(R.string.fb_link), facebook.getDataString());
        assertEquals(main.getString(R.string.youtube_link), youtube.getDataString());
    }

    @Test
    public void loggedOutMenuOffersLoginAndNoProfileAndCanHideLogin() {
        // No login is set up in this test, so the menu must show its logged-out items.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        AppConfig.useLoginMenu = false;
        // The menu reflects useLoginMenu only when the activity resumes. Setting the flag back
        // right after the resume keeps later tests on the default while the items hidden here stay
        // hidden; nav_suggest is hidden along with login.
        controller.pause().resume();
        AppConfig.useLoginMenu = true;
        assertFalse(menu.findItem(R.id.nav_login).isVisible() || menu.findItem(R.id.nav_suggest).isVisible());
    }

    @Test
    public void backClosesTheDrawerThenPopsThenAsksToExit() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so only the closing needs
        // frames to run.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // DrawerLayout moves its drawer from computeScroll, which runs during draw, so idling
        // alone would not finish the close. Fifty 20 ms frames give one second of clock time, each
        // drawn onto a 1x1 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        await(() -> top(main) instanceof CategoryListFragment);
        main.onBackPressed();
        await(() -> top(main) instanceof HomeFragment);
        // Popping back gives the title "Home", while the drawer's home item sets "Online MP3", as
        // the drawer test shows.
        assertEquals("Home", main.getSupportActionBar().getTitle());
        main.onBackPressed();
        // On this exit dialog the positive button opens the store page rather than exiting; it is
        // the negative button further down that finishes the activity.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the click's work run on the main looper before the started intent is read.
        idle();
        assertEquals("market://details?id=com.ralteren", nextActivity().getDataString());
        // A second back shows a new dialog, and getLatestDialog returns that newest one.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardTabsSwitchScreens() {
        MainActivity main = startMain();
        SpaceNavigationView tabs = main.findViewById(R.id.space);
        // Tabs are selected in the order 1, 2, 3, 0 because tab 0 starts selected and selecting
        // the current tab only reports a reselect. For example, i = 0 selects tab 1 and expects
        // RecentFragment, and i = 3 selects tab 0 and expects HomeFragment.
        Class<?>[] screens = {RecentFragment.class, AlbumsFragment.class, LatestFragment.class, HomeFragment.class};
        for (int i = 0; i < 4; i++) {
            tabs.selectTab((i + 1) % 4);
            // Running pending transactions now applies the tab's fragment change before the
            // container is read.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.fragment_dash).getClass());
        }
        // With four items, the navigation view places the centre button at child index (4 + 1) / 2
        // = 2, so this tap is the centre button, which opens the offline screen.
        tabs.getChildAt(2).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void songTapPlaysAndTheMiniPlayerControlsIt() {
        MainActivity main = startMain();
        RecyclerView trending = main.findViewById(R.id.rv_home_songs);
        // The tap needs both the song list's adapter and the player wiring in place; either alone
        // could drop the tap.
        await(() -> trending.getAdapter() != null && main.findViewById(R.id.btn_play).hasOnClickListeners());
        tap(trending, 1);
        runServices();
        assertTrue(PlayerService.instance.isPlaying());
        assertEquals("Summer Love Song", text(main, R.id.tv_player_title));
        assertEquals("Summer Love Song", new RecentSongsDatabase(main).getRecentSongs(true, "1").get(0).getTitle());
        Button play = main.findViewById(R.id.btn_play);
        // The button label shows the action it will take, so "Pause" confirms that playback is on.
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        runServices();
        assertFalse(PlayerService.instance.isPlaying());
        assertEquals("Play", play.getText().toString());
        // Favouriting acts on the song now loaded in the mini player and marks the button as
        // selected.
        main.findViewById(R.id.btn_fav).performClick();
        Song favourite = new RecentSongsDatabase(main).getFavouriteSongs().get(0);
        assertEquals("Summer Love Song", favourite.getTitle());
        assertTrue(main.findViewById(R.id.btn_fav).isSelected());
        // Destroying a freshly built second MainActivity is enough to send the stop action to the
        // player service; it is read as the next started service.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals("action.ACTION_STOP", nextService().getAction());
    }
}
