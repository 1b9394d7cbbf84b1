/*
 * One switch bound to CredentialStore's remember-me flag, saved on every change.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ralteren.R;
import com.ralteren.utils.CredentialStore;

/** The one user preference: remember me; turning it off forgets the saved email and password. */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CredentialStore credentials = new CredentialStore(this);
        CompoundButton rememberSwitch = findViewById(R.id.switch_remember);
        // Set before the listener is attached, so showing the stored value doesn't write it back
        // or clear the saved login.
        rememberSwitch.setChecked(credentials.isRemembered());
        // Turning it off removes the saved email and password at once; turning it back on restores
        // nothing.
        rememberSwitch.setOnCheckedChangeListener((button, checked) -> credentials.setRememberMe(checked));
    }
}
