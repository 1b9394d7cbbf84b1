/*
 * Sends an account request and reports the status, code, message, user id and name from the
 * answer; fields the answer lacks arrive as empty strings.
 */
package com.ralteren.asynctask;

import com.ralteren.interfaces.LoginCallback;

/** Posts an account request (login, register, forgot password, suggestion). */
public class LoginTask extends ApiTask {
    private final LoginCallback callback;

    public LoginTask(LoginCallback callback, String params) {
        super(params);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoginStart();
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onLoginResult(status, code(), msg(), answer.optString("user_id"), answer.optString("name"));
    }
}
