/*
 * Registration screen: four fields are checked, then sent as a "user_register" request with name,
 * phone, email and password. On code "1", AccountRequestActivity closes the screen, returning to
 * the one below it.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;
import android.widget.EditText;

import com.ralteren.R;
import com.ralteren.utils.ConnectionHelper;

/** A new account: name, email, password, phone; success goes back to login. */
public class RegisterActivity extends AccountRequestActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        connectionHelper = new ConnectionHelper(this);
        EditText name = findViewById(R.id.et_register_name);
        EditText email = findViewById(R.id.et_register_email);
        EditText password = findViewById(R.id.et_register_password);
        EditText phone = findViewById(R.id.et_register_phone);
        findViewById(R.id.button_register).setOnClickListener(v -> {
            // Bitwise | evaluates all three checks, so every empty field gets its error mark at
            // once rather than only the first.
            boolean invalid = isEmpty(name) | isEmpty(password) | isEmpty(phone);
            // The email is checked for emptiness first, then for format only when filled; the
            // request goes out only when all four fields pass.
            if (!isEmpty(email) && !isInvalidEmail(email) && !invalid) {
                // The arguments map by position onto getAPIParams' names (name, phone, email,
                // password), and the blank ones are dropped from the body.
                send(connectionHelper.getAPIParams("user_register", 0, "", "", "", "", name.getText().toString(),
                        phone.getText().toString(), "", "", "", email.getText().toString(), password.getText().toString(),
                        "", "", "", "", null));
            }
        });
    }
}
