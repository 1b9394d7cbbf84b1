/*
 * Sets arguments requesting the latest songs, with no id and no song list.
 */
package com.ralteren.fragments;

/** The newest songs first. */
public class LatestFragment extends SongsFragment {
    public LatestFragment() {
        setArguments(request("latest", "", ""));
    }
}
