/*
 * Tests the profile screens of MainActivity and DetailActivity against the stub server. profileTab
 * opens the fourth tab, row reads profile list rows through PhotoDetailTest.row, and info waits
 * for the named user's profile in row 0. Rows 1 to 3 carry the badges, the info and logout
 * buttons, and the first photo. The tests walk through search, follow, invite, logout, offline and
 * server-down cases, the badge and score screens, and binding with minimal JSON.
 */
package com.taldatro.xselfie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatro.xselfie.adapters.ProfileBadgeAdapter;
import com.taldatro.xselfie.adapters.ProfileSearchAdapter;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private static MainActivity profileTab() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        return a;
    }

    private static View row(android.app.Activity a, int pos) {
        return PhotoDetailTest.row(a.getWindow().getDecorView(), R.id.profile_recycler_view, pos);
    }

    /** Waits for the profile of the named user at the top of the list. */
    private static View info(android.app.Activity a, String name) {
        // The name is matched with a space on each side, so one name cannot match inside a longer
        // one.
        waitFor(() -> text(row(a, 0), R.id.profile_item_text).contains(" " + name + " "));
        return row(a, 0);
    }

    private static void search(android.app.Activity a, String term) {
        ((TextView) a.findViewById(R.id.profile_search_input)).setText(term);
        a.findViewById(R.id.profile_search_icon).performClick();
    }

    @Test
    public void profileShowsInfoBadgesPhotosSearchesFollowsInvitesAndLogsOut() throws Exception {
        signIn("Bob");
        int dave = signIn("Dave");
        int p = addPhoto(challenge("Beach day")).getInt("id");
        // A text/plain share target is registered so the invite button has an app to offer in its
        // chooser.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "ComposeActivity";
        gmail.nonLocalizedLabel = "Gmail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);

        MainActivity a = profileTab();
        View info = info(a, "Dave");
        // 15 points come from 10 for the created challenge plus 5 for the uploaded photo, as the
        // score screen test breaks down.
        assertEquals("15", text(info, R.id.profile_item_score));
        assertEquals(3, ((android.support.v7.widget.RecyclerView) row(a, 1)
                .findViewById(R.id.profile_badge_recycler_view)).getAdapter().getItemCount());
        row(a, 3).performClick();
        Intent photoDetail = shadowOf(a).getNextStartedActivity();
        assertEquals(3, photoDetail.getIntExtra("action", 0));
        assertEquals(p, photoDetail.getIntExtra("photoId", 0));
        info.findViewById(R.id.profile_item_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        row(a, 2).findViewById(R.id.profile_item_info_button).performClick();
        assertEquals(string(R.string.app_website), shadowOf(a).getNextStartedActivity().getDataString());

        // Mixed case "bO" must still find Bob.
        search(a, "bO");
        waitFor(() -> text(row(a, 0), R.id.profile_search_name).equals("Bob"));
        row(a, 0).performClick();
        assertEquals(string(R.string.profile_start_follow), text(info(a, "Bob"), R.id.profile_item_button));
        row(a, 0).findViewById(R.id.profile_item_button).performClick();
        waitFor(() -> text(row(a, 0), R.id.profile_item_button).equals(string(R.string.profile_stop_follow)));
        // Following Bob raises Dave's following counter from 0 to 1 on the stub, and unfollowing
        // below brings it back to 0.
        assertEquals(1, call(URLProvider.getProfileURL(), "profileUserId", dave).getInt("followingCounter"));
        row(a, 0).findViewById(R.id.profile_item_button).performClick();
        waitFor(() -> text(row(a, 0), R.id.profile_item_button).equals(string(R.string.profile_start_follow)));
        assertEquals(0, call(URLProvider.getProfileURL(), "profileUserId", dave).getInt("followingCounter"));

        // Two backs step from Bob's profile to the search results and then to Dave's own profile.
        a.onBackPressed();
        a.onBackPressed();
        info(a, "Dave");
        row(a, 2).findViewById(R.id.profile_item_logout_button).performClick();
        assertEquals(LoginActivity.class, nextStarted(a));
        assertFalse(prefs().contains("isLoggedIn"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileWarnsOnEmptySearchAndOfflineAndFallsBackToCacheWhenServerIsDown() throws Exception {
        int bob = signIn("Bob");
        signIn("Dave");
        MainActivity a = profileTab();
        info(a, "Dave");
        // A keyboard's search key comes without a key event.
        ((TextView) a.findViewById(R.id.profile_search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search(a, "nobody");
        waitForToast(string(R.string.empty_search_result));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network makes both the search and the score tap show the internet-required
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(a, "Dave");
        waitForToast(string(R.string.internet_required));
        // Cleared so the toast checked next comes from the score tap, not the search.
        ShadowToast.reset();
        row(a, 0).findViewById(R.id.profile_item_score).performClick();
        waitForToast(string(R.string.internet_required));

        // Action 4 opens Bob's profile, so he is the profile seen last before the server goes
        // down.
        info(detail("action", 4, "userId", bob, "headerName", "Bob"), "Bob");
        server.setDown(true);
        info(profileTab(), "Dave"); // the own profile from the cache, not the one seen last
    }

    @Test
    public void badgeTapShowsItsDescription() throws Exception {
        int dave = signIn("Dave");
        DetailActivity a = detail("action", 4, "userId", dave, "headerName", "Dave");
        // Badge position 1 describes starting a challenge and position 0 adding a photo to one.
        PhotoDetailTest.row(row(a, 1), R.id.profile_badge_recycler_view, 1).performClick();
        waitForToast("Started a challenge");
        PhotoDetailTest.row(row(a, 1), R.id.profile_badge_recycler_view, 0).performClick();
        waitForToast("Added a photo to a challenge");
    }

    @Test
    public void scoreShowsPointSourcesAndWarnsWhenServerIsDown() throws Exception {
        int dave = signIn("Dave");
        int p = addPhoto(challenge("Beach day")).getInt("id");
        signIn("Bob");
        // Bob's vote gives Dave's photo one like.
        call(URLProvider.getPhotoVoteURL(), "photoId", p);

        View score = detail("action", 6, "userId", dave).findViewById(R.id.detail_container);
        // 16 is 10 for the challenge plus 5 for the photo plus 1 for the like, each checked below.
        waitFor(() -> text(score, R.id.profile_item_score).equals("16"));
        assertEquals("10", text(score, R.id.score_created_challenges));
        assertEquals("5", text(score, R.id.score_uploaded_selfies));
        assertEquals("1", text(score, R.id.score_received_likes));

        server.setDown(true);
        // Opening the score screen again with the server down must give the server-problem toast.
        detail("action", 6, "userId", dave);
        waitForToast(string(R.string.server_problem));
    }

    @Test
    public void searchAndBadgeRowsWithoutPictureBind() throws Exception {
        JSONObject found = new JSONObject().put("results", new JSONArray().put(new JSONObject().put("userId", 2).put("name", "Bob")));
        // Rows are built without picture fields, and binding must still fill in the name.
        View result = bindAll(new ProfileSearchAdapter(RuntimeEnvironment.getApplication(), null, found)).getChildAt(0);
        assertEquals("Bob", text(result, R.id.profile_search_name));
        JSONArray badges = new JSONArray().put(new JSONObject().put("title", "First selfie"));
        assertEquals(1, bindAll(new ProfileBadgeAdapter(RuntimeEnvironment.getApplication(), badges)).getChildCount());
    }
}
