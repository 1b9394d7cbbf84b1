/*
 * Screen helpers built around one Context, usually the calling Activity: network check, the JSON
 * body of server requests, error views, ads, window colours, and login or logout. The
 * authorization alert and logout cast the context to Activity, so they need it to be one.
 * getAPIParams is the path the account and song requests take: screens pass positional values, and
 * only the non-empty ones reach the body.
 */
package com.ralteren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.ralteren.R;
import com.ralteren.interfaces.CategoryClickListener;
import com.ralteren.onlinemp3.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ConnectionHelper {
    private final Context context;
    /**
     * Set only by the two-argument constructor; performClick depends on it.
     */
    private CategoryClickListener clickListener;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public ConnectionHelper(Context context, CategoryClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (a null info) counts as not connected.
        return info != null && info.isConnected();
    }

    /** Hands a tap on a list item to the screen's CategoryClickListener. */
    public void performClick(int position, String category) {
        // Needs the two-argument constructor; with the one-argument constructor, clickListener is
        // null.
        clickListener.onCategoryClick(position, category);
    }

    /** The server refused the app: says why, and closes the screen. */
    public void showAppAuthorizationAlert(String title, String message) {
        // Not cancellable, so back doesn't dismiss it; OK finishes the screen, which needs the
        // context to be an Activity.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ((Activity) context).finish())
                .show();
    }

    /** The body of a request to the content server: each non-empty value under its name. */
    public String getAPIParams(String method, int page, String id, String songs, String searchText, String searchType,
                               String name, String phone, String songTitle, String message, String userId,
                               String email, String password, String songId, String rating, String deviceId,
                               String report, File image) {
        // keys and values are parallel: values[i] is sent under keys[i], e.g. searchType under
        // "type" and rating under "rate". Adding a parameter means extending both arrays in the
        // same order.
        String[] keys = {"id", "songs", "search_text", "type", "name", "phone", "song_title", "message", "user_id",
                "email", "password", "song_id", "rate", "device_id", "report"};
        String[] values = {id, songs, searchText, searchType, name, phone, songTitle, message, userId,
                email, password, songId, rating, deviceId, report};
        JSONObject params = new JSONObject();
        try {
            // method_name and page are always present, and page goes as a string, so page 0 is
            // sent as "0".
            params.put("method_name", method).put("page", String.valueOf(page));
            for (int i = 0; i < keys.length; i++) {
                // Null and empty values are skipped alike; for forgot-password only the email
                // passes.
                if (values[i] != null && !values[i].isEmpty()) {
                    params.put(keys[i], values[i]);
                }
            }
        } catch (JSONException e) {
            // JSONException is checked; rethrowing it unchecked spares callers a try block.
            throw new IllegalArgumentException(e);
        }
        return params.toString();
    }

    /** Shows an error layout (layout_err_*) with its message in frame; retry reloads, or is hidden when null. */
    public void showEmptyView(FrameLayout frame, int layout, String message, Runnable retry) {
        frame.setVisibility(View.VISIBLE);
        // Removes any earlier error view first, so repeated calls don't stack layouts.
        frame.removeAllViews();
        // Inflated with the frame as parent but not attached, so the frame's layout params apply
        // and addView adds it once.
        View view = LayoutInflater.from(context).inflate(layout, frame, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        // The inflated layout must contain tv_empty_msg and btn_empty_try.
        View retryButton = view.findViewById(R.id.btn_empty_try);
        retryButton.setVisibility(retry == null ? View.GONE : View.VISIBLE);
        retryButton.setOnClickListener(v -> retry.run());
        frame.addView(view);
    }

    public void showBannerAd(LinearLayout adLayout) {
        // Any earlier ad view is removed first, so the layout holds a single AdView.
        adLayout.removeAllViews();
        adLayout.addView(new AdView(context));
    }

    public void transparentStatusBar(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void transparentNavigationBar(Window window) {
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /** Logs out when logged in; else opens the login screen on top of the app. */
    public void openLoginScreen() {
        // When logged in, this clears the shared user and persists the logged-out flag, keeping
        // the remembered credentials. It then recreates the activity so it redraws as a guest.
        if (AppConfig.isLoggedIn) {
            AppConfig.isLoggedIn = false;
            AppConfig.currentUser = null;
            new CredentialStore(context).setLoggedIn(false);
            ((Activity) context).recreate();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from", "app");
            context.startActivity(intent);
        }
    }

    public Drawable createRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 24 dp converted to pixels: on a screen of density 2.0, the corner radius is 48 px.
        drawable.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
