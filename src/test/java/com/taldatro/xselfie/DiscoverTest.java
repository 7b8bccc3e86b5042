/*
 * Exercises the discover list on MainActivity: the default sections, search from the input field,
 * pull to refresh, opening a challenge, what happens with the server down or no network, the popup
 * the server may send on start, and rebinding of a reused row. Tests create users and challenges
 * through the base class, start MainActivity and compare the texts of all adapter rows with
 * expected lists.
 */
package com.taldatro.xselfie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatro.xselfie.adapters.DiscoverAdapter;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends AppTestBase {
    /**
     * Section headers alternate with challenge rows, titles shown upper-cased in brackets:
     * Tester's Beach appears under both Highlighted and My challenges, and Other's Sunset under
     * User challenges.
     */
    private static final List<String> DEFAULT_LIST = List.of("Highlighted", "[ BEACH ] selfie",
            "User challenges", "[ SUNSET ] selfie", "My challenges", "[ BEACH ] selfie");

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Walks adapter positions rather than attached children, and yields an empty list while no
        // adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.discover_text)).getText().toString());
        }
        return texts;
    }

    /** What the layout does once a pull has settled: Robolectric draws no spinner animation to end it. */
    static void refresh(View layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it
        // directly does what a finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void discoverListsSearchesRefreshesAndOpensChallenge() throws Exception {
        signIn("Other");
        int sunset = challenge("Sunset");
        signIn("Tester");
        challenge("Beach");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.discover_recycler_view);
        assertEquals(DEFAULT_LIST, texts(list));

        EditText search = main.findViewById(R.id.main_search_input);
        search.setText("SUN");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search ignores case: SUN finds only Sunset.
        waitFor(() -> texts(list).equals(List.of("[ SUNSET ] selfie")));

        refresh(main.findViewById(R.id.discover_recycler_view_refresh));
        // A refresh brings back the full default list after a search.
        waitFor(() -> texts(list).equals(DEFAULT_LIST));

        // Row 3 is Sunset, which opens the detail screen with action 1 and that challenge's id.
        row(list, 3).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("action", -1));
        assertEquals(sunset, detail.getIntExtra("challengeId", -1));
    }

    @Test
    public void emptySearchToastsServerDownShowsLastListOfflineToasts() throws Exception {
        signIn("Other");
        challenge("Sunset");
        signIn("Tester");
        challenge("Beach");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.discover_recycler_view);
        EditText search = main.findViewById(R.id.main_search_input);
        search.setText("nothing like this");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast(string(R.string.empty_search_result));
        // A search with no result toasts and keeps the list it showed before.
        assertEquals(DEFAULT_LIST, texts(list));

        server.setDown(true);
        MainActivity again = startMain();
        RecyclerView cached = again.findViewById(R.id.discover_recycler_view);
        // A new activity with the server down still shows the default list, so the earlier result
        // was kept and reused.
        assertEquals(DEFAULT_LIST, texts(cached));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Resetting the toast record makes the count below start from zero.
        ShadowToast.reset();
        row(cached, 1).performClick();
        assertEquals(string(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        EditText offlineSearch = again.findViewById(R.id.main_search_input);
        offlineSearch.setText("sun");
        offlineSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two toasts, one for the row tap and one for the search, and no activity started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string(R.string.internet_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupShowsServerPictureAndOpensItsUrlOnce() throws Exception {
        signIn("Tester");
        // No picture is given, so the intent carries the default picture path.
        server.setPopup(null, "https://example.com/offer");
        MainActivity main = startMain();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        ImageView picture = popup.findViewById(R.id.popup_image);
        assertTrue(intent.getStringExtra("picture").endsWith("/images/default_picture.png"));
        waitFor(() -> {
            // Steps of 300 ms of simulated time let the image load deliver between checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return picture.getDrawable() != null;
        });
        picture.performClick();
        Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/offer", browser.getDataString());
        // One tap opens the link in a browser and finishes the popup.
        assertTrue(popup.isFinishing());

        MainActivity again = startMain(); // the stub has no popup left for this user
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rowOfAFinishedChallengeReboundToARunningOneShowsTheTimeIcon() throws Exception {
        JSONArray results = new JSONArray();
        // Position 0 is the finished challenge and position 1 the running one.
        for (int finished = 1; finished >= 0; finished--) {
            results.put(new JSONObject().put("id", finished).put("title", "T").put("time", "2h")
                    .put("headerImageLarge", "http://127.0.0.1:9/c.jpg").put("finished", finished));
        }
        RecyclerView.Adapter adapter = new DiscoverAdapter(RuntimeEnvironment.getApplication(),
                new JSONObject().put("results", results));
        RecyclerView.ViewHolder holder = bindAll(adapter).findViewHolderForAdapterPosition(0);
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.discover_time_image);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable); // the lock
        // Rebinding the same holder must replace the lock with the time icon rather than leave the
        // old image.
        adapter.bindViewHolder(holder, 1); // the holder reused for the running challenge
        assertTrue(icon.getDrawable() instanceof GradientDrawable); // the time icon
    }

    @Test
    public void popupAnsweredAfterTheScreenIsGoneOpensNothing() throws Exception {
        signIn("Tester");
        server.setPopup(null, "https://example.com/offer");
        // The activity goes through pause, stop and destroy before the popup request is answered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        call(URLProvider.getDiscoverURL()); // runs after the popup request
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
