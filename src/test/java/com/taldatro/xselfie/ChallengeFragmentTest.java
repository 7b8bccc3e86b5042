package com.taldatro.xselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeFragmentTest extends AppTestBase {

    static void writeImage(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Like waitFor, but lets the clock run: Picasso's dispatcher thread delivers after a delay. */
    static void waitTimed(java.util.concurrent.Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private MainActivity main;

    private Fragment challengeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(string(R.string.main_challenge));
    }

    private void fill(Fragment tab, String title, String rules) {
        ((EditText) tab.getView().findViewById(R.id.challenge_title)).setText(title);
        ((EditText) tab.getView().findViewById(R.id.challenge_rules)).setText(rules);
    }

    private void click(Fragment tab, int id) {
        tab.getView().findViewById(id).performClick();
    }

    @Test
    public void startsFriendsChallengeWithCameraPhoto() throws Exception {
        int bob = signIn("Bob");
        signIn("Me");
        call(URLProvider.getFollowURL(), "profileUserId", bob, "following", "1");
        call(URLProvider.getStartChallengeURL(), "challenge", "Old", "type", "friends",
                "standardImage", "challenge_placeholder_1.png", "selectedFriends",
                new JSONArray().put(new JSONObject().put("id", bob).put("profilePictureSmall", "p")));
        Fragment tab = challengeTab();

        fill(tab, "Hat day", "Wear a hat");
        click(tab, R.id.challenge_select_wrapper);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(tab, R.id.friends_button);
        click(tab, R.id.challenge_photo_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(output.getPath(), 400, 300);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView photo = (ImageView) tab.getView().findViewById(R.id.challenge_photo);
        waitTimed(() -> bitmap(photo) != null && bitmap(photo).getWidth() == 1024);

        click(tab, R.id.challenge_button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.friend_selector_recycler_view) != null);
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        selector.findViewById(R.id.challenge_confirm_button).performClick();
        waitForToast(string(R.string.challenge_friend_selector_warning));
        RecyclerView list = (RecyclerView) selector.findViewById(R.id.friend_selector_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getChildCount()); // Groups, Old, Friends, Bob
        assertEquals("Bob", ((TextView) list.getChildAt(3).findViewById(R.id.friend_selector_text)).getText().toString());
        list.getChildAt(3).performClick();
        selector.findViewById(R.id.challenge_confirm_button).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent made = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), made.getComponent().getClassName());
        assertEquals(0, made.getIntExtra("action", -1));
        assertEquals(output.getPath(), made.getStringExtra("photoPath"));
        int id = made.getIntExtra("challengeId", 0);
        signIn("Bob");
        JSONObject seen = call(URLProvider.getChallengeURL(), "challengeId", id);
        assertEquals("Hat day", seen.getString("challenge"));
        assertEquals("Wear a hat", seen.getString("description"));
        assertEquals("funny selfie", seen.getString("challengeType"));
        assertEquals("friends", seen.getString("type"));
        assertTrue(seen.getString("headerImageLarge").contains("/challenge_"));
    }

    @Test
    public void startChecksTitleRulesFriendsServerAndLimit() throws Exception {
        signIn("Me");
        for (int i = 0; i < 4; i++) challenge("C" + i);
        Fragment tab = challengeTab();
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_title_warning));
        fill(tab, "Sun", " ");
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_rules_warning));
        fill(tab, "Sun", "Smile");
        click(tab, R.id.friends_button);
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_friend_selector_empty));

        click(tab, R.id.public_button);
        server.setDown(true);
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.server_problem));
        server.setDown(false);
        click(tab, R.id.challenge_button);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent made = shadowOf(main).getNextStartedActivity();
        String standard = made.getStringExtra("standardImage");
        assertTrue(standard, standard.matches("challenge_placeholder_[1-4]"));
        JSONObject seen = call(URLProvider.getChallengeURL(), "challengeId", made.getIntExtra("challengeId", 0));
        assertTrue(seen.getString("headerImageLarge").endsWith("/" + standard + ".png"));

        fill(tab, "Moon", "Howl");
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_error_limit_reached));
    }
}
