/*
 * Tests FriendActivity, whose pager shows four lists for one user: friends, followers, following
 * and a ranklist. The tests check the rows on each page, that a ranklist tap opens a profile and
 * that taps while offline only toast. Rows are reached through row, which moves the pager and
 * waits for the page fragment that FragmentPagerAdapter tags by pager id and position.
 */
package com.taldatro.xselfie;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taldatro.xselfie.adapters.FriendAdapter;
import com.taldatro.xselfie.adapters.RanklistAdapter;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FriendActivityTest extends AppTestBase {

    /**
     * Opens the activity on the given tab for the named user, as the profile screen would.
     */
    private static FriendActivity open(int selectedTab, String userName, int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)
                .putExtra("selectedTab", selectedTab).putExtra("userName", userName).putExtra("userId", userId);
        return Robolectric.buildActivity(FriendActivity.class, intent).setup().get();
    }

    /** Row pos of the list on the given tab, after moving the pager there. */
    private static View row(FriendActivity a, int tab, int pos) {
        ((ViewPager) a.findViewById(R.id.friend_tab_pager)).setCurrentItem(tab);
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // which lets the test find the page for a tab.
        String tag = "android:switcher:" + R.id.friend_tab_pager + ":" + tab;
        waitFor(() -> {
            Fragment page = a.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null;
        });
        // The page exists before its list has rows, so PhotoDetailTest.row is left to reach the
        // wanted row of its recycler.
        return PhotoDetailTest.row(a.getSupportFragmentManager().findFragmentByTag(tag).getView(),
                R.id.friends_recycler_view, pos);
    }

    @Test
    public void fourListsShowFriendsFollowersFollowingAndRanklistAndTapOpensProfile() throws Exception {
        int bob = signIn("Bob");
        challenge("One");
        challenge("Two");
        // Fay signs in through Facebook with the id fb-fay, which Dave then saves as a Facebook
        // friend.
        post(URLProvider.getLoginURL(), new JSONObject().put("type", "facebook").put("facebookId", "fb-fay")
                .put("facebookToken", "token").put("name", "Fay"));
        int dave = signIn("Dave");
        call(URLProvider.getFriendSaveURL(), "friends", new JSONArray().put(new JSONObject().put("id", "fb-fay")));
        call(URLProvider.getFollowURL(), "profileUserId", Integer.toString(bob), "following", "1");
        challenge("Three");
        signIn("Erin");
        // Erin follows Dave and Dave follows Bob, so friends, followers and following each hold
        // one user.
        call(URLProvider.getFollowURL(), "profileUserId", Integer.toString(dave), "following", "1");
        signIn("Dave");

        FriendActivity a = open(0, "Dave", dave);
        assertEquals("Friends of Dave", ((TextView) a.findViewById(R.id.friend_header)).getText().toString());
        assertEquals("Fay", text(row(a, 0, 0), R.id.profile_search_name));
        assertEquals("Erin", text(row(a, 1, 0), R.id.profile_search_name));
        assertEquals("Bob", text(row(a, 2, 0), R.id.profile_search_name));
        // Scores rise by 10 for each challenge made: Bob made two for 20, Dave one for 10, Fay
        // none; Erin, who only follows Dave, is not ranked.
        String[] ranks = {"Bob 20", "Dave 10", "Fay 0"};
        for (int i = 0; i < ranks.length; i++) {
            View rank = row(a, 3, i);
            assertEquals(ranks[i], text(rank, R.id.ranklist_profile_name) + " " + text(rank, R.id.ranklist_profile_score));
        }
        row(a, 3, 0).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), profile.getComponent().getClassName());
        // Action 4 is the profile screen, given the user's id and name for its header.
        assertEquals(4, profile.getIntExtra("action", 0));
        assertEquals(bob, profile.getIntExtra("userId", 0));
        assertEquals("Bob", profile.getStringExtra("headerName"));
    }

    @Test
    public void tapWhileOfflineOnlyShowsToast() throws Exception {
        int bob = signIn("Bob");
        int dave = signIn("Dave");
        call(URLProvider.getFollowURL(), "profileUserId", Integer.toString(bob), "following", "1");
        FriendActivity a = open(2, "Dave", dave);
        View following = row(a, 2, 0);
        // Both rows are fetched while the network is still up, so only the taps happen offline.
        View rank = row(a, 3, 0);
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        following.performClick();
        waitForToast(string(R.string.internet_required));
        // Clearing the first toast makes the second wait need a new one from the ranklist tap.
        org.robolectric.shadows.ShadowToast.reset();
        rank.performClick();
        waitForToast(string(R.string.internet_required));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void friendAndRanklistRowsWithoutPictureBind() throws Exception {
        JSONArray users = new JSONArray().put(new JSONObject().put("id", 1).put("name", "Fay").put("points", 3));
        // Users with no picture fields must still bind a row in both adapters.
        assertEquals(1, bindAll(new FriendAdapter(RuntimeEnvironment.getApplication(), null, users)).getChildCount());
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View rank = bindAll(new RanklistAdapter(activity, null, users)).getChildAt(0);
        assertEquals("Fay 3", text(rank, R.id.ranklist_profile_name) + " " + text(rank, R.id.ranklist_profile_score));
    }
}
