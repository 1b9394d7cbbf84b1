/*
 * Callbacks around the app-details request: a start notice, then the status, code and message.
 */
package com.ralteren.interfaces;

public interface FetchCallback {
    void onFetchStart();

    void onFetchResult(String status, String code, String msg);
}
