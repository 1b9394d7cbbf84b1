/*
 * Copies the persisted login into AppConfig at start.
 */
package com.ralteren.utils;

import android.content.Context;

import com.ralteren.interfaces.DataLoadCallback;

/** Restores the saved login into AppConfig. */
public class DataLoader {
    private final CredentialStore credentials;
    private final DataLoadCallback callback;

    public DataLoader(Context context, DataLoadCallback callback) {
        this.credentials = new CredentialStore(context);
        this.callback = callback;
    }

    public void load() {
        // onLoadStart runs before any state is set, and load reports nothing afterwards.
        callback.onLoadStart();
        AppConfig.isLoggedIn = credentials.isLoggedIn();
        // The stored user is read only when the flag is set, so after a logout currentUser stays
        // null.
        AppConfig.currentUser = AppConfig.isLoggedIn ? credentials.getUser() : null;
    }
}
