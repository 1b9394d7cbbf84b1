/*
 * Hosts the app's main screen: a navigation drawer swaps content fragments into R.id.fragment
 * through showFragment, or opens other activities and links. On start it fetches data through
 * FetchTask when online, or loads DataLoader straight away when offline, and always opens the
 * dashboard. The drawer's login, profile and suggest items follow AppConfig.useLoginMenu and
 * AppConfig.isLoggedIn, and are refreshed on create, on resume and after the fetch, so a login
 * made elsewhere shows up here. Back presses first close overlays in a fixed order, then step back
 * through fragments, and only then offer an exit dialog. AppConfig.isMainVisible is true between
 * onCreate and onDestroy.
 */
package com.ralteren.onlinemp3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralteren.R;
import com.ralteren.asynctask.FetchTask;
import com.ralteren.fragments.AlbumsFragment;
import com.ralteren.fragments.AllSongsFragment;
import com.ralteren.fragments.ArtistListFragment;
import com.ralteren.fragments.CategoryListFragment;
import com.ralteren.fragments.DashboardFragment;
import com.ralteren.fragments.FavoriteSongsFragment;
import com.ralteren.fragments.MyPlaylistFragment;
import com.ralteren.interfaces.DataLoadCallback;
import com.ralteren.interfaces.FetchCallback;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.DataLoader;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    FragmentManager fragmentManager;
    DataLoader dataLoader;
    String currentTitle = "";
    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;
    ConnectionHelper connectionHelper;

    private void showDashboard() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    private void showExitDialog() {
        AlertDialog.Builder exitDialog;
        // The themed builder is used only from Lollipop onward; older versions get the default
        // dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             exitDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
             exitDialog = new AlertDialog.Builder(this);
        }

        exitDialog.setTitle(getString(R.string.exit));
        exitDialog.setMessage(getString(R.string.sure_exit_message));

        exitDialog.setPositiveButton(getString(R.string.rate_app), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                // Opens the store page through the market scheme; the thank-you toast is shown
                // whether or not a rating follows.
                rate.setData(Uri.parse("market://details?id=com.ralteren"));
                startActivity(rate);
                Toast.makeText(MainActivity.this, "Thank you for your Rating", Toast.LENGTH_SHORT).show();
            }
        });


        exitDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        exitDialog.show();

    }

    /**
     * Exits early while the menu items have not yet been looked up in onCreate.
     */
    private void updateMenuItems() {
        if (loginMenuItem != null) {
            if (AppConfig.useLoginMenu) {
                if (AppConfig.isLoggedIn) {

                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                }
                else {

                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }

            } else {

                // With the login menu turned off, suggest is hidden too, not just login and
                // profile.
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Clears the back stack, then stacks the new fragment. The dashboard replaces the container
     * without a back-stack entry; any other screen hides the fragment at the index equal to the
     * back-stack count and is added on top, tagged and named with its title. For example, from the
     * dashboard (count 0), choosing Albums hides fragment 0, adds Albums, and the count becomes 1.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        currentTitle = title;
        // Each popBackStack call only queues a pop, so the loop bound is the count from before any
        // pop runs.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Decides between add and replace by comparing the title with the dashboard string, so
        // another screen given that title would also use replace.
        if (!title.equals(getString(R.string.dashboard))) {
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, title);
            fragmentTransaction.addToBackStack(title);
        } else {
            fragmentTransaction.replace(R.id.fragment, fragment, title);
        }

        fragmentTransaction.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an expanded sliding panel so the newly shown content is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Fragment entries go through showFragment; the others start activities or view intents.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_category:
                showFragment(new CategoryListFragment(), getString(R.string.categories), fragmentManager);
                break;
            case R.id.nav_allsongs:
                showFragment(new AllSongsFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_albums:
                showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                showFragment(new ArtistListFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_favourite:
                showFragment(new FavoriteSongsFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_suggest:
                Intent suggestIntent = new Intent(this, SuggestionActivity.class);
                startActivity(suggestIntent);
                break;
            case R.id.nav_settings:
                Intent settings = new Intent(this, SettingActivity.class);
                startActivity(settings);
                break;

            case R.id.nav_facebook:
                Intent facebook = new Intent(Intent.ACTION_VIEW);
                facebook.setData(Uri.parse(getString(R.string.fb_link)));
                startActivity(facebook);
                break;

            case R.id.nav_youtube:
                Intent youtube = new Intent(Intent.ACTION_VIEW);
                youtube.setData(Uri.parse(getString(R.string.youtube_link)));
                startActivity(youtube);
                break;
            case R.id.nav_profile:
                Intent profile = new Intent(this, ProfileActivity.class);
                startActivity(profile);
                break;
            case R.id.nav_login:
                // Login is delegated to ConnectionHelper instead of starting an activity here.
                connectionHelper.openLoginScreen();
                break;
            default:

                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including unmatched ids, and returning true marks
        // the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Each press does exactly one thing, in this order: close the drawer, dismiss a showing
     * progress dialog, collapse an expanded panel, pop a fragment, and otherwise ask to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else{
                if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    if (fragmentManager.getBackStackEntryCount() != 0) {
                        // Reads the tag of the fragment at the back-stack-count index and uses it
                        // as the toolbar title before popping. Dashboard, home, albums and latest
                        // titles also move the drawer highlight to home.
                        String title = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                        if (title.equals(getString(R.string.dashboard)) ||
                                title.equals(getString(R.string.home)) ||
                                title.equals(getString(R.string.albums)) ||
                                title.equals(getString(R.string.latest))) {
                            navigationView.setCheckedItem(R.id.nav_home);
                        }
                        getSupportActionBar().setTitle(title);
                        super.onBackPressed();
                    } else {
                        showExitDialog();
                    }
                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout mainContent = findViewById(R.id.content_frame);
        // The layout is put inside the base activity's content frame rather than set with
        // setContentView.
        getLayoutInflater().inflate(R.layout.content_main, mainContent);
        Menu navMenu = navigationView.getMenu();
        loginMenuItem = navMenu.findItem(R.id.nav_login);
        profileMenuItem = navMenu.findItem(R.id.nav_profile);
        suggestMenuItem = navMenu.findItem(R.id.nav_suggest);
        updateMenuItems();
        AppConfig.isMainVisible = true;
        connectionHelper = new ConnectionHelper(this);
        connectionHelper.transparentStatusBar(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        dataLoader = new DataLoader(this, new DataLoadCallback() {
            @Override
            public void onLoadStart() {

            }
        });

        // Online, DataLoader and the player controller start only after FetchTask's result
        // arrives. Offline, data loads at once, the player controller is stopped, and setupViews
        // and setupListeners run here instead.
        if (connectionHelper.isConnected()) {
            loadData();
        } else {
            dataLoader.load();
            playerController.stop();
            setupViews();
            setupListeners();
        }

        // Runs on both paths, so the dashboard is shown even before the fetch completes.
        showDashboard();
    }



    @Override
    protected void onDestroy() {
        AppConfig.isMainVisible = false;
        // When this screen is destroyed while the player service exists but is not playing, the
        // stop action is sent so the service shuts down; playback that is running continues.
        if(PlayerService.instance != null){
            if (!PlayerService.instance.isPlaying()) {
                Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
                stopIntent.setAction("action.ACTION_STOP");
                startService(stopIntent);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer after returning from another screen, for example after logging in
        // or out.
        updateMenuItems();
        super.onResume();
    }



    public void loadData() {
        new FetchTask(this, new FetchCallback() {
            @Override
            public void onFetchStart() {

            }

            @Override
            public void onFetchResult(String status, String code, String msg) {
                // Any code other than "-1" is treated as success and loads data; "-1" shows the
                // authorization alert with the server's message and starts nothing.
                if (!code.equals("-1")) {
                    dataLoader.load();
                    updateMenuItems();
                    playerController.start();
                } else {
                    connectionHelper.showAppAuthorizationAlert(getString(R.string.error_unauth_access), msg);
                }
            }
        }).execute();
    }
}
