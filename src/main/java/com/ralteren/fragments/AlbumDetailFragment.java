package com.ralteren.fragments;

/** The albums of the Artist passed in the "item" argument. */
public class AlbumDetailFragment extends AlbumsFragment {
}
