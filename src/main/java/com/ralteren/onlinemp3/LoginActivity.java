/*
 * Runs the sign-in screen: it checks the typed email and password on the device, sends them
 * through LoginTask when a connection exists, and handles the server's answer in a callback. On
 * success it records the user in AppConfig and in CredentialStore, which also holds the "remember
 * me" email and password used to pre-fill the form in onCreate. The "from" intent extra decides
 * where a successful login goes. If it is "app", the screen just closes and returns to its caller;
 * otherwise MainActivity is opened first.
 */
package com.ralteren.onlinemp3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.ralteren.R;
import com.ralteren.asynctask.LoginTask;
import com.ralteren.interfaces.LoginCallback;
import com.ralteren.item.UserInfo;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;
import com.ralteren.utils.CredentialStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    CredentialStore credentials;
    EditText emailField, passwordField;
    Button loginButton,skipButton;
    TextView signupText,forgotPasswordText;
    ConnectionHelper connectionHelper;
    ProgressDialog progressDialog;
    LinearLayout rememberLayout;
    SmoothCheckBox rememberCheckBox;
    private String fromSource = "";

    private boolean isValidEmail(String email) {
        return email.contains("@")&&!email.contains(" ");
    }

    private boolean hasLength(String text){
        return text.length()>0;
    }

    /**
     * Clears old errors before checking, so a corrected field doesn't keep its previous message.
     */
    private void attemptLogin() {
        emailField.setError(null);
        passwordField.setError(null);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password) || !hasLength(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }
        // Runs after the empty check, so for a password such as "abc " this message replaces any
        // earlier one on the field.
        if(passwordField.getText().toString().endsWith(" ")){
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }

        // The email checks run after the password checks, so when both fields are invalid the
        // focus ends on the email field, while both fields still show their errors.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }  else {
            performLogin();
        }
    }

    /**
     * Checks connectivity before building the request; when offline only a toast is shown and no
     * task starts.
     */
    private void performLogin() {
        if (connectionHelper.isConnected()) {
            new LoginTask(new LoginCallback() {
                @Override
                public void onLoginStart() {
                    progressDialog.show();
                }

                @Override
                public void onLoginResult(String status, String code, String msg, String id, String name) {
                    // The dialog was shown in onLoginStart and cannot be cancelled by the user, so
                    // it must be dismissed here on every result branch.
                    progressDialog.dismiss();

                    // Status "1" with code "1" is the only success path. Status "1" with any other
                    // code shows the server's own message, and any other status shows the generic
                    // server error.
                    if (status.equals("1")) {
                        if (code.equals("1")) {
                            // The email comes from the input field, not from the server reply, and
                            // the fourth argument is always empty here.
                            AppConfig.currentUser = new UserInfo(id, name, emailField.getText().toString(),"");
                            if (rememberCheckBox.isChecked()) {
                                // The typed password is stored with the user only while the box is
                                // ticked; unticking it only clears the remember flag.
                                credentials.saveCredentials(AppConfig.currentUser, rememberCheckBox.isChecked(), passwordField.getText().toString());
                            } else {
                                credentials.setRememberMe(false);
                            }
                            credentials.setLoggedIn(true);
                            // Both the persisted flag and the in-memory AppConfig flag are set, so
                            // screens reading either see the login.
                            AppConfig.isLoggedIn = true;
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            if (!fromSource.equals("app")) {
                                Intent main = new Intent(LoginActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                                // removes the screens above it instead of stacking a second copy.
                                main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(main);
                            }
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, connectionHelper.getAPIParams("user_login", 0, "","", "", "", "","", "", "", "", emailField.getText().toString(), passwordField.getText().toString(),"", "", "","", null)).execute();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fromSource = getIntent().getStringExtra("from");
        credentials = new CredentialStore(this);
        connectionHelper = new ConnectionHelper(this);
        connectionHelper.transparentStatusBar(getWindow());
        connectionHelper.transparentNavigationBar(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancellable, so the user cannot dismiss it and act again while a request is pending.
        progressDialog.setCancelable(false);
        rememberLayout = findViewById(R.id.ll_checkbox);
        rememberCheckBox = findViewById(R.id.cb_rememberme);
        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        skipButton = findViewById(R.id.button_skip);
        signupText = findViewById(R.id.tv_login_signup);
        forgotPasswordText = findViewById(R.id.tv_forgotpass);
        loginButton.setBackground(connectionHelper.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(connectionHelper.createRoundedBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));


        TextView tvAppTitle = findViewById(R.id.tv);
        tvAppTitle.setTypeface(tvAppTitle.getTypeface(), Typeface.BOLD);
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signupText.setTypeface(signupText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Pre-fills both fields and ticks the box from the stored values, so a remembered user
        // only has to press login.
        if (credentials.isRemembered()) {
            emailField.setText(credentials.getSavedEmail());
            passwordField.setText(credentials.getSavedPassword());
            rememberCheckBox.setChecked(true);
        }

        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap anywhere on the row toggle the checkbox, not just on the box itself.
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });



        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                register.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(register);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgot = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(forgot);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }
}
