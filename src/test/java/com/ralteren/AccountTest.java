/*
 * Drives the account screens through their real views against the server that AppTest starts,
 * filling fields and clicking buttons as a user would. Each check reads what the screen leaves
 * behind: a field error, the latest toast, whether the activity is finishing, the static login
 * state in AppConfig, or what CredentialStore holds. Requests that reach the server are
 * synchronised through toast(), which polls the main looper until a toast appears. A test that
 * expects a second answer must therefore reset the toast shadow first.
 */
package com.ralteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.ralteren.item.UserInfo;
import com.ralteren.onlinemp3.ForgotPasswordActivity;
import com.ralteren.onlinemp3.LoginActivity;
import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.ProfileActivity;
import com.ralteren.onlinemp3.RegisterActivity;
import com.ralteren.onlinemp3.SettingActivity;
import com.ralteren.onlinemp3.SuggestionActivity;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.CredentialStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register, forgot password, profile, suggestion and settings. */
public class AccountTest extends AppTest {
    /**
     * Reads the same stored credentials the app writes, so assertions see what the login and
     * settings screens persisted.
     */
    private final CredentialStore credentials = new CredentialStore(RuntimeEnvironment.getApplication());

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so the screen's views exist and its listeners are
        // wired before the caller touches them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from", "app");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static EditText fill(Activity screen, int field, String text) {
        EditText editText = screen.findViewById(field);
        editText.setText(text);
        return editText;
    }

    private static LoginActivity login(String email, String password, boolean remember) {
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.et_login_email, email);
        fill(login, R.id.et_login_password, password);
        // The box is flipped through its surrounding layout, and only when its state differs from
        // the one wanted. A remember-me state left by an earlier login is therefore honoured
        // either way.
        if (((CompoundButton) login.findViewById(R.id.cb_rememberme)).isChecked() != remember) {
            login.findViewById(R.id.ll_checkbox).performClick();
        }
        // Returns right after the click, because answers come back on other threads; callers wait
        // for them with toast().
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Waits for the toast that tells the server's answer. */
    private static String toast() {
        // A toast left from an earlier step would pass this at once, which is why tests with
        // several requests call ShadowToast.reset() before each new one.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksItsFieldsBeforeAnyRequest() {
        // Each row holds an email, a password and the error expected on the email field: first an
        // empty email, then one without an @ sign.
        String[][] cases = {{"", "secret123", "This field cannot be empty"}, {"demo example.com", "secret123", "Invalid email address"}};
        for (String[] c : cases) {
            LoginActivity login = login(c[0], c[1], false);
            assertEquals(c[2], ((EditText) login.findViewById(R.id.et_login_email)).getError().toString());
        }
        // A trailing space in the password is refused before sending, even with a valid email.
        LoginActivity login = login("demo@example.com", "secret123 ", false);
        assertEquals("Password cannot end with a space", ((EditText) login.findViewById(R.id.et_login_password)).getError().toString());
        // After draining the looper there is still no toast, so none of the three attempts got an
        // answer from the server.
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login("demo@example.com", "wrong", true);
        assertEquals("Invalid email or password", toast());
        // The screen stays open, and neither global login flag is set.
        assertFalse(login.isFinishing() || AppConfig.isLoggedIn);
    }

    @Test
    public void loginRemembersOrForgetsAndTheNextStartRestoresIt() {
        LoginActivity login = login("demo@example.com", "secret123", true);
        assertEquals("Login successful", toast());
        assertTrue(login.isFinishing() && AppConfig.isLoggedIn && credentials.isLoggedIn());
        // Clearing the in-memory login imitates a fresh start, so the wait below can only pass if
        // MainActivity restores the session from the stored credentials.
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        MainActivity main = startMain();
        await(() -> AppConfig.isLoggedIn);
        assertEquals("Demo User", AppConfig.currentUser.getName());
        // A new login screen is expected to pre-fill the remembered email and tick remember-me.
        LoginActivity again = open(LoginActivity.class);
        assertEquals("demo@example.com", ((EditText) again.findViewById(R.id.et_login_email)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.cb_rememberme)).isChecked());
        ShadowToast.reset();
        // Logging in again with remember off must clear the saved password, leaving an empty
        // string and not null.
        login("demo@example.com", "secret123", false);
        toast();
        assertFalse(credentials.isRemembered());
        assertEquals("", credentials.getSavedPassword());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_login, 0);
        // Triggering the drawer's login item while logged in is expected to log out both in memory
        // and in the store.
        assertFalse(AppConfig.isLoggedIn || credentials.isLoggedIn());
    }

    @Test
    public void loginLinksOpenTheirScreens() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_signup).performClick();
        // Each link starts an activity, and nextActivity() pops them in the order they started;
        // only skip also finishes the login screen.
        assertEquals(RegisterActivity.class.getName(), nextActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_forgotpass).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextActivity().getComponent().getClassName());
        login.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAddsAUserThatCanLogInAndRefusesAKnownEmail() {
        String[] emails = {"demo@example.com", "new@example.com"};
        String[] answers = {"Email already registered", "Registration successful"};
        // The first pass uses an email the server already knows and must leave the screen open.
        // The second registers a new email and closes the screen, which i == 1 encodes.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            RegisterActivity register = open(RegisterActivity.class);
            fill(register, R.id.et_register_name, "New User");
            fill(register, R.id.et_register_email, emails[i]);
            fill(register, R.id.et_register_password, "pass1234");
            fill(register, R.id.et_register_phone, "5550199");
            register.findViewById(R.id.button_register).performClick();
            assertEquals(answers[i], toast());
            assertEquals(i == 1, register.isFinishing());
        }
        ShadowToast.reset();
        // The new account is expected to log in and come back with the name given at registration.
        login("new@example.com", "pass1234", false);
        assertEquals("Login successful", toast());
        assertEquals("New User", AppConfig.currentUser.getName());
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() {
        // Each pair is an email and the toast expected for it: a known address gets the reset
        // message, an unknown one gets not found.
        String[][] cases = {{"demo@example.com", "Password reset link sent to your email"}, {"nobody@example.com", "Email not found"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
            fill(forgot, R.id.et_forgot_email, c[0]);
            forgot.findViewById(R.id.button_forgot_send).performClick();
            assertEquals(c[1], toast());
        }
    }

    @Test
    public void profileShowsTheLoggedInUser() {
        // Set before open() so the profile finds the user when it is built.
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "5550100");
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("Demo User", text(profile, R.id.tv_profile_name));
        assertEquals("demo@example.com", text(profile, R.id.tv_profile_email));
        assertEquals("5550100", text(profile, R.id.tv_profile_phone));
    }

    @Test
    public void suggestionNeedsATitleAndReachesTheServer() {
        SuggestionActivity suggestion = open(SuggestionActivity.class);
        // Submitting with an empty title fails before any request, and the later successful submit
        // shows the form stays usable.
        suggestion.findViewById(R.id.button_suggest).performClick();
        assertEquals("This field cannot be empty", ((EditText) suggestion.findViewById(R.id.et_suggest_title)).getError().toString());
        // The sender's name and email come from the logged-in user, as the recorded suggestion
        // below shows.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserInfo("1", "Demo User", "demo@example.com", "5550100");
        fill(suggestion, R.id.et_suggest_title, "Rainy Days");
        fill(suggestion, R.id.et_suggest_message, "Please add it");
        suggestion.findViewById(R.id.button_suggest).performClick();
        assertEquals("Thank you for your suggestion", toast());
        // The server records each suggestion as title, message, name and email joined by bars.
        assertEquals("Rainy Days|Please add it|Demo User|demo@example.com", server.suggestions.get(0));
    }

    @Test
    public void turningRememberMeOffForgetsTheSavedCredentials() {
        // Saving with remember on before the settings screen opens makes its switch start checked.
        credentials.saveCredentials(new UserInfo("1", "Demo User", "demo@example.com", ""), true, "secret123");
        SettingActivity settings = open(SettingActivity.class);
        CompoundButton remember = settings.findViewById(R.id.switch_remember);
        assertTrue(remember.isChecked());
        remember.performClick();
        assertFalse(credentials.isRemembered());
        // Turning the switch off also clears the saved email, not just the remember flag.
        assertEquals("", credentials.getSavedEmail());
    }
}
