/*
 * Drives LoginActivity through its email and Facebook sign-in paths against the stub server that
 * the base class holds as server. Each test starts from a freshly set-up activity. submit fills
 * the three fields and clicks login, and expectToast pairs that with a cleared toast log. Outcomes
 * are then checked through the stored preferences and by calling the stub directly with post and
 * call.
 */
package com.taldatro.xselfie;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    private LoginActivity login;

    @Before
    public void open() {
        // Runs before every test, so each test gets its own activity and starts with no started
        // activities recorded.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String name, String email, String password) {
        ((EditText) login.findViewById(R.id.info_login_register_name)).setText(name);
        ((EditText) login.findViewById(R.id.info_login_register_email)).setText(email);
        ((EditText) login.findViewById(R.id.info_login_register_password)).setText(password);
        login.findViewById(R.id.info_login_button).performClick();
    }

    private void expectToast(int text, String name, String email, String password) {
        // Clearing first keeps a toast from an earlier submit from satisfying the wait.
        ShadowToast.reset();
        submit(name, email, password);
        waitForToast(string(text));
    }

    private void waitForMain() {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, nextStarted(login));
    }

    private static JSONObject emailLogin(String email, String password) throws Exception {
        // Lowercase hex SHA-1 of the password's bytes, matching what the test below expects the
        // app to have sent at sign-up.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(password.getBytes()));
        return post(URLProvider.getLoginURL(), new JSONObject().put("type", "login").put("name", "Ann")
                .put("email", email).put("password", sha1));
    }

    @Test
    public void emailSignUpSendsSha1StoresLoginAndOpensMain() throws Exception {
        // No account exists yet, so this submit is expected to sign Ann up.
        submit("Ann", "ann@example.com", "secret12");
        waitForMain();
        int userId = prefs().getInt("userId", 0);
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        // The stored loginKey is the one the stub gave out.
        assertEquals(1, call(URLProvider.getProfileURL(), "profileUserId", userId).optInt("success"));
        // The stub stored the SHA-1 of the password.
        assertEquals(userId, emailLogin("ann@example.com", "secret12").optInt("userId"));
    }

    @Test
    public void emailLoginRejectsBadInputWrongPasswordAndServerDown() throws Exception {
        // Registers Ann with the right password first, so the wrong-password case below has an
        // account to fail against.
        emailLogin("ann@example.com", "secret12");
        expectToast(R.string.login_invalid_name, "", "ann@example.com", "secret12");
        expectToast(R.string.login_invalid_email, "Ann", "ann@example", "secret12");
        // Both the five-character password and the one containing a hyphen must be refused before
        // anything is sent.
        expectToast(R.string.login_invalid_password, "Ann", "ann@example.com", "abc12");
        expectToast(R.string.login_invalid_password, "Ann", "ann@example.com", "secret-12");
        expectToast(R.string.login_incorrect_password, "Ann", "ann@example.com", "other123");
        // Login with valid data must now fail with the server-problem toast, and no main screen or
        // login flag may result.
        server.setDown(true);
        expectToast(R.string.server_problem, "Ann", "ann@example.com", "secret12");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void facebookLoginSendsProfileSavesFriendsAndOpensMain() throws Exception {
        // fb2 is made known to the stub first, so the friend list sent at login can be matched to
        // this userId.
        int friendId = post(URLProvider.getLoginURL(), new JSONObject().put("type", "facebook")
                .put("facebookId", "fb2").put("facebookToken", "t").put("name", "Bo")).getInt("userId");
        // Signs in as fb1, whose one friend is fb2; the click below uses this account.
        SimpleFacebook.setAccount(new Profile("fb1", "Fay Book", "Fay", "Book", "fay@example.com",
                "female", null, "Oslo"), List.of(new Profile("fb2", "Bo", null, null, null, null, null, null)));
        login.findViewById(R.id.info_fb_button).performClick();
        waitForMain();
        int me = prefs().getInt("userId", 0);
        JSONObject lists = call(URLProvider.getFriendsFollowersSelectorURL(), "profileUserId", me);
        assertEquals(friendId, lists.getJSONArray("friends").getJSONObject(0).getInt("id"));
        assertEquals("Fay Book", call(URLProvider.getProfileURL(), "profileUserId", me).getString("name"));
        // Sent as type facebook: the stub finds the same user by the facebook id.
        assertEquals(me, post(URLProvider.getLoginURL(), new JSONObject().put("type", "facebook")
                .put("facebookId", "fb1").put("facebookToken", "t")).getInt("userId"));
    }

    @Test
    public void facebookLoginWithoutAccountToasts() {
        // No account was set in this test, so the click must fail with the Facebook error toast.
        login.findViewById(R.id.info_fb_button).performClick();
        assertEquals(string(R.string.login_facebook_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void conditionsLinkOpensTermsInBrowserOrToasts() {
        View link = login.findViewById(R.id.info_conditions_button);
        link.performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(string(R.string.app_terms), browser.getDataString());

        // With this flag Robolectric throws when no activity resolves the intent, which must lead
        // to the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.performClick();
        assertEquals(string(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
    }
}
