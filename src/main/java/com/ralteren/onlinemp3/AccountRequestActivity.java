/*
 * Shared base for the forgot-password, register and suggestion screens. A subclass's onCreate sets
 * connectionHelper and checks its fields with isEmpty and isInvalidEmail. It then passes send a
 * JSON body built by ConnectionHelper.getAPIParams. send checks connectivity, runs a LoginTask and
 * turns its callback into a toast, finishing the screen when the server's code is "1".
 */
package com.ralteren.onlinemp3;

import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralteren.R;
import com.ralteren.asynctask.LoginTask;
import com.ralteren.interfaces.LoginCallback;
import com.ralteren.utils.ConnectionHelper;

/** The account screens' common part: field checks, and one request whose answer is shown. */
public abstract class AccountRequestActivity extends AppCompatActivity {
    /**
     * Left null here; each subclass must assign it in onCreate before send runs, since send reads
     * it first.
     */
    ConnectionHelper connectionHelper;

    /** Marks an empty field; true when it is empty. */
    boolean isEmpty(EditText field) {
        // The text is trimmed, so a field holding only spaces counts as empty and gets the error
        // mark too.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(getString(R.string.cannot_empty));
            return true;
        }
        return false;
    }

    /** Marks an email without @ or with a space, as the login screen does; true when invalid. */
    boolean isInvalidEmail(EditText field) {
        String email = field.getText().toString();
        // These are the only two checks: "a@" passes, while "a b@c" fails because of its space.
        if (!email.contains("@") || email.contains(" ")) {
            field.setError(getString(R.string.error_invalid_email));
            return true;
        }
        return false;
    }

    /** Sends the request and shows the server's message; success closes the screen. */
    void send(String params) {
        // Offline: only a toast, and no task is started.
        if (!connectionHelper.isConnected()) {
            Toast.makeText(this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        new LoginTask(new LoginCallback() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginResult(String status, String code, String msg, String id, String name) {
                // A status of "1" means the server answered, and its msg is shown; any other
                // status shows the generic server error. The screen closes only on code "1", so a
                // refused request leaves the form open for correction.
                Toast.makeText(AccountRequestActivity.this, status.equals("1") ? msg : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                if (code.equals("1")) {
                    finish();
                }
            }
        }, params).execute();
    }
}
