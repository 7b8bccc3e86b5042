/*
 * Checks the challenge tab of MainActivity: filling title and rules, choosing a category and an
 * audience, taking a photo with the camera, picking friends and starting the challenge, plus each
 * validation and failure toast and the friend selector's checkbox state while rows are recycled.
 * The static helpers writeImage, waitTimed and bitmap are shared with the detail tests. Each test
 * opens the tab through challengeTab, which stores the activity in main, so that camera and the
 * assertions can read the intents it starts.
 */
package com.taldatro.xselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatro.xselfie.adapters.FriendSelectorAdapter;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeFragmentTest extends AppTestBase {

    /**
     * Writes a solid-colour PNG of the given size to path, for tests that need a real image file
     * on disk before the app reads it.
     */
    static void writeImage(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Like waitFor, but lets the clock run: Picasso's dispatcher thread delivers after a delay. */
    static void waitTimed(java.util.concurrent.Callable<Boolean> condition) {
        // Each check first idles the main looper for 50 ms of simulated time, so callbacks posted
        // with a delay get to run between checks.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    static Bitmap bitmap(ImageView view) {
        // Null when the view shows nothing or a drawable that is not a bitmap, so callers can test
        // the loaded image without casting first.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private MainActivity main;

    /**
     * Builds a fresh MainActivity on every call and overwrites main, so helpers always look at the
     * activity of the current test.
     */
    private Fragment challengeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Idling lets the tab switch attach its fragment, which is then found by the tag given by
        // the main_challenge string.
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

    /** Opens the camera and takes a 400x300 photo (RESULT_OK, shown once cropped) or cancels; its file. */
    private String camera(Fragment tab, int resultCode) throws Exception {
        click(tab, R.id.challenge_photo_button);
        // Item 0 of the source dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric records a for-result start in the plain started list too; popping it here
        // lets later peekNextStartedActivity checks see only what the start flow launches.
        shadowOf(main).getNextStartedActivity();
        String output = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The file is written before the result is delivered, so the tab finds a photo at the
        // output path; on cancel no file exists.
        if (resultCode == Activity.RESULT_OK) writeImage(output, 400, 300);
        shadowOf(main).receiveResult(camera.intent, resultCode, null);
        if (resultCode == Activity.RESULT_OK) {
            ImageView photo = (ImageView) tab.getView().findViewById(R.id.challenge_photo);
            // The loaded bitmap is expected 1024 px wide rather than the file's 400, which marks
            // the processed image and not the raw file.
            waitTimed(() -> bitmap(photo) != null && bitmap(photo).getWidth() == 1024);
        }
        return output;
    }

    /** Opens the friend selector once the last one is gone; its list, laid out. */
    private RecyclerView selector(Fragment tab, AlertDialog last) {
        click(tab, R.id.challenge_button);
        // Comparing with last keeps an earlier selector dialog, still the latest one registered,
        // from being taken for the new one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.friend_selector_recycler_view) != null);
        RecyclerView list = (RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.friend_selector_recycler_view);
        list.measure(0, 0);
        // The list inside the dialog is measured and laid out by hand at 480x800 so its rows exist
        // as children for the test to read and click.
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void startsFriendsChallengeWithCameraPhoto() throws Exception {
        int bob = signIn("Bob");
        signIn("Me");
        // Following Bob puts him in the selector, and the earlier friends challenge Old gives it a
        // group entry.
        call(URLProvider.getFollowURL(), "profileUserId", bob, "following", "1");
        call(URLProvider.getStartChallengeURL(), "challenge", "Old", "type", "friends",
                "standardImage", "challenge_placeholder_1.png", "selectedFriends",
                new JSONArray().put(new JSONObject().put("id", bob).put("profilePictureSmall", "p")));
        // With Old these make five running challenges, which makes the first start below fail on
        // the limit.
        for (int i = 0; i < 4; i++) challenge("C" + i);
        Fragment tab = challengeTab();

        fill(tab, "Hat day", "Wear a hat");
        click(tab, R.id.challenge_select_wrapper);
        // Item 2 of the category dialog; the server later reports it as funny selfie.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(tab, R.id.friends_button);
        String output = camera(tab, Activity.RESULT_OK);

        RecyclerView list = selector(tab, null);
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no friend ticked must only warn.
        selector.findViewById(R.id.challenge_confirm_button).performClick();
        waitForToast(string(R.string.challenge_friend_selector_warning));
        assertEquals(4, list.getChildCount()); // Groups, Old, Friends, Bob
        assertEquals("Bob", ((TextView) list.getChildAt(3).findViewById(R.id.friend_selector_text)).getText().toString());
        list.getChildAt(3).performClick();
        selector.findViewById(R.id.challenge_confirm_button).performClick();
        // The photo is uploaded, then the start fails (five running); the retry sends the photo again.
        waitForToast(string(R.string.challenge_error_limit_reached));
        // Moving 25 hours on ends the five earlier challenges, so the retry is under the limit.
        server.advanceClock(25 * 3600 * 1000L);
        // The retry reopens the selector, so the old dialog is passed in and the wait holds out
        // for the new one.
        selector(tab, selector).getChildAt(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.challenge_confirm_button).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent made = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), made.getComponent().getClassName());
        // Action 0 opens the just-made view, with the camera file path passed on.
        assertEquals(0, made.getIntExtra("action", -1));
        assertEquals(output, made.getStringExtra("photoPath"));
        int id = made.getIntExtra("challengeId", 0);
        signIn("Bob");
        JSONObject seen = call(URLProvider.getChallengeURL(), "challengeId", id);
        assertEquals("Hat day", seen.getString("challenge"));
        assertEquals("Wear a hat", seen.getString("description"));
        assertEquals("funny selfie", seen.getString("challengeType"));
        assertEquals("friends", seen.getString("type"));
        // The header image is an uploaded jpg rather than one of the placeholder pngs, which shows
        // the camera photo was sent.
        assertTrue(seen.getString("headerImageLarge").matches(".*/challenge_\\d+\\.jpg"));
    }

    @Test
    public void startChecksTitleRulesFriendsServerAndLimit() throws Exception {
        signIn("Me");
        // Four running challenges leave room for exactly one more start before the limit, used by
        // the last step of this test.
        for (int i = 0; i < 4; i++) challenge("C" + i);
        Fragment tab = challengeTab();
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_title_warning));
        // A rules text of one space counts as empty.
        fill(tab, "Sun", " ");
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_rules_warning));
        fill(tab, "Sun", "Smile");
        // Me follows nobody, so choosing friends yields the empty-selector toast instead of a
        // dialog.
        click(tab, R.id.friends_button);
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.challenge_friend_selector_empty));

        click(tab, R.id.public_button);
        // With the server down the start ends in the server-problem toast, and the fields stay
        // filled for the next try.
        server.setDown(true);
        click(tab, R.id.challenge_button);
        waitForToast(string(R.string.server_problem));
        server.setDown(false);
        // A cancelled camera leaves no photo, so the start falls back to a standard image.
        camera(tab, Activity.RESULT_CANCELED);
        click(tab, R.id.challenge_button);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent made = shadowOf(main).getNextStartedActivity();
        assertNull(made.getStringExtra("photoPath"));
        String standard = made.getStringExtra("standardImage");
        // The standard image is one of four placeholders, named without extension in the intent
        // and served as a png header.
        assertTrue(standard, standard.matches("challenge_placeholder_[1-4]"));
        JSONObject seen = call(URLProvider.getChallengeURL(), "challengeId", made.getIntExtra("challengeId", 0));
        assertTrue(seen.getString("headerImageLarge").endsWith("/" + standard + ".png"));

        fill(tab, "Moon", "Howl");
        click(tab, R.id.challenge_button);
        // This start would be the sixth running challenge, so the limit toast is expected.
        waitForToast(string(R.string.challenge_error_limit_reached));
    }

    @Test
    public void friendSelectorRowsShowTheirOwnSelectionWhenRecycledAndBindWithoutPicture() throws Exception {
        JSONArray users = new JSONArray();
        // Forty users with no picture fields, enough to overflow the 400 px list and force rows to
        // be recycled.
        for (int i = 1; i <= 40; i++) users.put(new JSONObject().put("id", i).put("name", "User " + i));
        FriendSelectorAdapter adapter = new FriendSelectorAdapter(RuntimeEnvironment.getApplication(),
                new JSONObject().put("groups", new JSONArray()).put("users", users));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        // Child 2 is the first user row, adapter position 2, once the list is laid out from the
        // top.
        list.getChildAt(2).performClick(); // User 1
        for (int step = 0; step < 80; step++) {
            // Forty steps of 100 px down, then forty up, so every holder is rebound for other
            // positions in both directions.
            list.scrollBy(0, step < 40 ? 100 : -100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                CheckBox box = (CheckBox) row.findViewById(R.id.friend_selector_checkbox);
                // Rows without a checkbox are skipped; every other row must be ticked only if it
                // is at position 2, so a recycled holder never keeps another row's tick.
                if (box != null) assertEquals(list.getChildAdapterPosition(row) == 2, box.isChecked());
            }
        }
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.friend_selector_checkbox)).isChecked());
        // After all the rebinding exactly one user remains selected.
        assertEquals(1, adapter.getSelection().size());
    }
}
