/*
 * Callbacks around an account request: a start notice, then the status, code, message, user id and
 * name.
 */
package com.ralteren.interfaces;

public interface LoginCallback {
    void onLoginStart();

    void onLoginResult(String status, String code, String msg, String id, String name);
}
