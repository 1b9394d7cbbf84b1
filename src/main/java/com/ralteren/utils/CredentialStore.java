/*
 * Persists the login in the private SharedPreferences file "credentials" under two separate sets
 * of keys. The remembered email and password are kept for the login form; the logged-in flag and
 * the user's fields restore the session. apply makes values readable at once and writes them to
 * disk later.
 */
package com.ralteren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralteren.item.UserInfo;

/** The remembered email and password, the remember-me flag, and the logged-in user. */
public class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public void saveCredentials(UserInfo user, boolean remember, String password) {
        // One editor, so the email, password and flag change together.
        prefs.edit().putString("email", user.getEmail()).putString("password", password)
                .putBoolean("remember", remember).apply();
    }

    /** Turning remember-me off forgets the saved email and password. */
    public void setRememberMe(boolean remember) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("remember", remember);
        if (!remember) {
            // The flag is stored as false while both keys are removed in the same edit.
            editor.remove("email").remove("password");
        }
        editor.apply();
    }

    /** Logging in keeps AppConfig.currentUser, so that the next start restores it. */
    public void setLoggedIn(boolean loggedIn) {
        // Logging out writes only the flag; the stored user fields stay, but DataLoader reads them
        // only when the flag is true.
        SharedPreferences.Editor editor = prefs.edit().putBoolean("logged_in", loggedIn);
        UserInfo user = AppConfig.currentUser;
        if (loggedIn && user != null) {
            // The user's email is stored under "user_email", apart from the remembered "email", so
            // forgetting the login form doesn't erase the session user.
            editor.putString("id", user.getId()).putString("name", user.getName())
                    .putString("user_email", user.getEmail()).putString("phone", user.getPhone());
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public UserInfo getUser() {
        // Missing keys read as "", so a UserInfo is always returned, never null.
        return new UserInfo(prefs.getString("id", ""), prefs.getString("name", ""),
                prefs.getString("user_email", ""), prefs.getString("phone", ""));
    }

    public boolean isRemembered() {
        return prefs.getBoolean("remember", false);
    }

    public String getSavedEmail() {
        return prefs.getString("email", "");
    }

    public String getSavedPassword() {
        return prefs.getString("password", "");
    }
}
