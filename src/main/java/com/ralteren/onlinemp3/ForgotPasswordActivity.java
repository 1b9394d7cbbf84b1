/*
 * Forgot-password screen: one email field is checked for emptiness and then for format, and sent
 * as a "forgot_pass" request through AccountRequestActivity.send, which closes the screen on
 * success.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;
import android.widget.EditText;

import com.ralteren.R;
import com.ralteren.utils.ConnectionHelper;

/** Asks the server to send the password of an email's account. */
public class ForgotPasswordActivity extends AccountRequestActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must be set before send, which reads it.
        connectionHelper = new ConnectionHelper(this);
        EditText email = findViewById(R.id.et_forgot_email);
        findViewById(R.id.button_forgot_send).setOnClickListener(v -> {
            // isInvalidEmail runs only on a non-empty field, so the field shows one error at a
            // time. The body becomes {"method_name":"forgot_pass","page":"0","email":…}, with the
            // blank arguments dropped.
            if (!isEmpty(email) && !isInvalidEmail(email)) {
                send(connectionHelper.getAPIParams("forgot_pass", 0, "", "", "", "", "", "", "", "", "",
                        email.getText().toString(), "", "", "", "", "", null));
            }
        });
    }
}
