/*
 * Requests the app details with a fixed body built at construction, then reports only the status,
 * code and message to the callback.
 */
package com.ralteren.asynctask;

import android.content.Context;

import com.ralteren.interfaces.FetchCallback;
import com.ralteren.utils.ConnectionHelper;

/** Asks the server for the app's details; code "-1" means the app is not authorised. */
public class FetchTask extends ApiTask {
    private final FetchCallback callback;

    public FetchTask(Context context, FetchCallback callback) {
        // Only the method name and page 0 are set; the other text fields are empty and the last
        // argument is null.
        super(new ConnectionHelper(context).getAPIParams("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onFetchStart();
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onFetchResult(status, code(), msg());
    }
}
