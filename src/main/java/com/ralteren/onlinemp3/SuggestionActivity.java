/*
 * Song suggestion screen: only the title must be filled. The "song_suggest" request carries the
 * title and message, plus the user's name and email when logged in, and the screen closes when the
 * server accepts it.
 */
package com.ralteren.onlinemp3;

import android.os.Bundle;
import android.widget.EditText;

import com.ralteren.R;
import com.ralteren.item.UserInfo;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.ConnectionHelper;

/** Suggests a song (title and message), with the user's name and email when logged in. */
public class SuggestionActivity extends AccountRequestActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        connectionHelper = new ConnectionHelper(this);
        EditText title = findViewById(R.id.et_suggest_title);
        EditText message = findViewById(R.id.et_suggest_message);
        findViewById(R.id.button_suggest).setOnClickListener(v -> {
            if (!isEmpty(title)) {
                // Checks isLoggedIn as well as currentUser, so a user object left over without a
                // login is not sent.
                UserInfo user = AppConfig.isLoggedIn ? AppConfig.currentUser : null;
                // An empty message, or a guest's blank name and email, is left out of the body by
                // getAPIParams.
                send(connectionHelper.getAPIParams("song_suggest", 0, "", "", "", "", user == null ? "" : user.getName(), "",
                        title.getText().toString(), message.getText().toString(), "", user == null ? "" : user.getEmail(),
                        "", "", "", "", "", null));
            }
        });
    }
}
