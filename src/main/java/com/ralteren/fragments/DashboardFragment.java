/*
 * Hosts the main screen: a bottom navigation bar with four tabs and a centre button, above a
 * container that shows the selected tab's fragment. Creating the view adds the four tabs and shows
 * the home tab through switchFragment. Tapping a tab builds a new fragment for it, and the centre
 * button opens the offline music activity.
 */
package com.ralteren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralteren.R;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.OfflineMusicActivity;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {

    private FragmentManager fragmentManager;
    /**
     * Static, so it refers to the navigation view of the most recently created dashboard.
     */
    static SpaceNavigationView bottomNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);

        fragmentManager = getFragmentManager();

        bottomNavigation = rootView.findViewById(R.id.space);
        // Passes the saved state to the navigation view before any items are added.
        bottomNavigation.initWithSaveInstanceState(savedInstanceState);
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.nav_album), R.mipmap.albums));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // Home is shown first, matching tab index 0.
        switchFragment(new HomeFragment(), getString(R.string.home));

        bottomNavigation.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent localIntent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(localIntent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                Fragment fragment = null;
                String title = "";

                // Indexes follow the order in which the tabs were added above: home, recent,
                // albums, latest. Any other index leaves the current screen alone.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        title = getString(R.string.home);
                        break;
                    case 1:
                        fragment = new RecentFragment();
                        title = getString(R.string.recently_played);
                        break;
                    case 2:
                        fragment = new AlbumsFragment();
                        title = getString(R.string.albums);
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        title = getString(R.string.latest);
                        break;
                    default:
                        return;
                }

                switchFragment(fragment, title);
            }

            // Tapping the tab that is already selected does nothing, so the current fragment and
            // its state stay as they are.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });

        return rootView;
    }

    /**
     * Only the search title is stacked: the fragment at index backStackEntryCount is hidden and
     * the new one is added with a back stack entry, so Back returns to the hidden one. Every other
     * title replaces the container's content without a back stack entry. The title is used as the
     * fragment tag, while the action bar always shows the app name.
     */
    public void switchFragment(Fragment fragment, String title) {

        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (title.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.commit();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
    }
}
