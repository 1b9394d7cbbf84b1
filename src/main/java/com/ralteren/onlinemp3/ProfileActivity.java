/*
 * Shows the user held in AppConfig.currentUser, which DataLoader restores at start and logout
 * clears.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralteren.R;
import com.ralteren.item.UserInfo;
import com.ralteren.utils.AppConfig;

/** The logged-in user's name, email and phone. */
public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        UserInfo user = AppConfig.currentUser;
        // When logged out, the three labels keep their text from the layout.
        if (user != null) {
            ((TextView) findViewById(R.id.tv_profile_name)).setText(user.getName());
            ((TextView) findViewById(R.id.tv_profile_email)).setText(user.getEmail());
            ((TextView) findViewById(R.id.tv_profile_phone)).setText(user.getPhone());
        }
    }
}
