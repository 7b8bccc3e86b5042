/*
 * Drives MainActivity's Timeline tab against the API stub server. The first test builds a followed
 * user's challenge and photo and an ad at set stub-clock times, then checks row order, relative
 * times and where each tap leads. The second checks the toast when the server is down with nothing
 * cached, then the cached list once one load has succeeded. It also checks the toast when a tap
 * needs a network that is absent.
 */
package com.taldatro.xselfie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldatro.xselfie.http.UploadHandler;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TimelineTest extends AppTestBase {
    /**
     * One hour in milliseconds, the unit handed to the stub clock's advanceClock.
     */
    private static final long HOUR = 3600_000;

    /** Opens the Timeline tab and waits for its list, unless rows is 0. */
    private static RecyclerView openTimeline(MainActivity main, int rows) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Runs the tab switch's fragment transaction now so that the recycler view exists to be
        // found.
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = main.findViewById(R.id.timeline_recycler_view);
        // A rows value of 0 marks a load expected to fail, where the adapter may stay null, so
        // nothing is waited for.
        waitFor(() -> rows == 0 || list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static Intent tap(MainActivity main, RecyclerView list, int position) {
        row(list, position).performClick();
        // Null when the tap started no activity, as the offline case expects.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void timelineShowsNewestFirstWithTimeAgoAndOpensEachKind() throws Exception {
        int other = signIn("Other");
        int challenge = challenge("Sunset");
        // The challenge is made at the start, the photo 3 hours later, then 2 more hours pass, so
        // the rows read 5u and 2u old.
        server.advanceClock(3 * HOUR);
        JSONObject[] image = new JSONObject[1];
        // Uploads an 8x8 bitmap through the app's own handler to get the image JSON that addPhoto
        // needs. The result arrives in a callback, hence the one-slot array and the wait.
        new UploadHandler(result -> image[0] = result, "photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .execute(URLProvider.getUploadURL());
        waitFor(() -> image[0] != null);
        int photo = call(URLProvider.getAddPhotoURL(), "image", image[0], "challengeId", challenge).getInt("id");
        server.advanceClock(2 * HOUR);
        server.addAd(null, "url", "https://example.com/ad", 0);
        // Tester then follows Other, which puts Other's challenge and photo into Tester's
        // timeline.
        signIn("Tester");
        call(URLProvider.getFollowURL(), "profileUserId", other, "following", "1");
        MainActivity main = startMain();
        // Three rows: the ad at position 0, then the photo, then the older challenge.
        RecyclerView list = openTimeline(main, 3);

        assertEquals("Other added a photo", text(list, 1, R.id.timeline_name));
        assertEquals("2u", text(list, 1, R.id.timeline_time));
        assertEquals("Other started a challenge", text(list, 2, R.id.timeline_name));
        assertEquals("5u", text(list, 2, R.id.timeline_time));
        assertEquals("[ SUNSET ] selfie", text(list, 2, R.id.timeline_challenge_name));

        Intent ad = tap(main, list, 0);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://example.com/ad", ad.getDataString());
        Intent photoDetail = tap(main, list, 1);
        // A photo row's intent carries action 3 plus the photo and challenge ids, while a
        // challenge row's carries action 1 and only the challenge id.
        assertEquals(List.of(3, photo, challenge), List.of(photoDetail.getIntExtra("action", -1),
                photoDetail.getIntExtra("photoId", -1), photoDetail.getIntExtra("challengeId", -1)));
        Intent challengeDetail = tap(main, list, 2);
        assertEquals(DetailActivity.class.getName(), challengeDetail.getComponent().getClassName());
        assertEquals(List.of(1, challenge), List.of(challengeDetail.getIntExtra("action", -1),
                challengeDetail.getIntExtra("challengeId", -1)));
    }

    @Test
    public void serverDownShowsCacheElseToastAndOfflineTapToasts() throws Exception {
        signIn("Tester");
        challenge("Sunset");
        server.setDown(true);
        MainActivity main = startMain();
        // Clears earlier toasts so that the toast awaited below comes from this timeline load.
        ShadowToast.reset();
        openTimeline(main, 0);
        waitForToast(string(R.string.server_problem));
        // With no cache yet, the failed load leaves the list without an adapter.
        assertNull(((RecyclerView) main.findViewById(R.id.timeline_recycler_view)).getAdapter());

        server.setDown(false);
        // One load while the server is up fills the cache that the next start, with the server
        // down, shows.
        openTimeline(startMain(), 1);
        server.setDown(true);
        MainActivity again = startMain();
        RecyclerView cached = openTimeline(again, 1);
        assertEquals("Tester started a challenge", text(cached, 0, R.id.timeline_name));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connectivity, so tapping the cached row starts
        // nothing and shows a toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(again, cached, 0));
        assertEquals(string(R.string.internet_required), ShadowToast.getTextOfLatestToast());
    }
}
