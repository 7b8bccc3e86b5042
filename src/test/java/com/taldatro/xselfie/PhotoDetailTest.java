/*
 * Exercises DetailActivity's photo views against the stub server. Users made with signIn build up
 * a challenge, photos, comments and votes before the activity opens. The row helper polls a
 * RecyclerView, scrolling until the wanted position is bound; photoRow, info and swipe build on it
 * to reach the photo's info row (position 0) and its comment rows (from position 1). The tests
 * cover commenting, voting and reporting, moving between photos with the next button and with
 * swipes, the likers list, removing an own photo, and the adapters bound with minimal JSON.
 */
package com.taldatro.xselfie;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldatro.xselfie.adapters.LikersAdapter;
import com.taldatro.xselfie.adapters.PhotoDetailAdapter;
import com.taldatro.xselfie.fragments.LikerFragment;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotoDetailTest extends AppTestBase {

    /** The view of row pos in the list with the given id, once the list has that row. */
    static View row(View root, int listId, int pos) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        waitFor(() -> {
            // Keeps waiting while the adapter is missing or has no row at pos yet.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() <= pos) return false;
            if (list.findViewHolderForAdapterPosition(pos) != null) return true;
            // An unbound row has no holder, so the list is scrolled to it and checked again on the
            // next poll.
            list.scrollToPosition(pos);
            return false;
        });
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View photoRow(DetailActivity a, int pos) {
        return row(a.findViewById(R.id.detail_container), R.id.photo_detail_recycler_view, pos);
    }

    private static View info(DetailActivity a, String name) {
        // Position 0 is the photo info row, whose name reads "by " plus the owner's name once this
        // photo is loaded.
        waitFor(() -> text(photoRow(a, 0), R.id.photo_detail_name).equals("by " + name));
        return photoRow(a, 0);
    }

    /** A quick horizontal swipe across the first comment row (no click targets there). */
    private static void swipe(DetailActivity a, float fromX, float toX) {
        View list = a.findViewById(R.id.photo_detail_recycler_view);
        View row = photoRow(a, 1);
        long t = SystemClock.uptimeMillis();
        // Vertical middle of the row, so all three events stay inside the comment row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Down, move and up within 20 ms form a quick fling, with the move halfway between fromX
        // and toX.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void photoDetailCommentsVotesReportsMovesOnAndOpensLikers() throws Exception {
        // Alice creates the challenge; Carol, Erin and Bob each add a photo, Bob votes on Erin's,
        // and Dave views them.
        signIn("Alice");
        int c = challenge("Beach day");
        signIn("Carol");
        call(URLProvider.getCommentSendURL(), "photoId", addPhoto(c).getInt("id"), "comment", "Me!");
        signIn("Erin");
        int erin = addPhoto(c).getInt("id");
        call(URLProvider.getCommentSendURL(), "photoId", erin, "comment", "Me too!");
        signIn("Bob");
        int bob = addPhoto(c).getInt("id");
        call(URLProvider.getPhotoVoteURL(), "photoId", erin);
        signIn("Dave");
        // The challenge's photo list is passed as a JSON string, giving the detail screen the
        // other photos to move through.
        String others = call(URLProvider.getChallengeURL(), "challengeId", c).getJSONArray("all").toString();

        DetailActivity a = detail("action", 3, "photoId", bob, "challengeId", c, "otherPhotos", others);
        // Bob's photo starts with "0" in the info row's extra field; it reads "1" after Dave's
        // vote below.
        assertEquals("0", text(info(a, "Bob"), R.id.photo_detail_extra));
        assertEquals("Beach day", ((TextView) a.findViewById(R.id.photo_detail_header)).getText().toString());
        ((TextView) a.findViewById(R.id.photo_detail_comment_input)).setText("Great!");
        a.findViewById(R.id.photo_detail_comment_send).performClick();
        // Row 1 is the first comment, so the new comment must appear there.
        waitFor(() -> text(photoRow(a, 1), R.id.photo_detail_extra).equals("Great!"));
        photoRow(a, 0).findViewById(R.id.photo_detail_vote).performClick();
        waitForToast(string(R.string.photo_detail_vote_sent));
        // The likers button opens the likers list only because Dave's vote just gave the photo a
        // like.
        photoRow(a, 0).findViewById(R.id.photo_detail_likers_button).performClick(); // the new like counts
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof LikerFragment);
        a.onBackPressed();
        info(a, "Bob");
        photoRow(a, 0).findViewById(R.id.photo_detail_wrong_button).performClick();
        // Confirms the report dialog; afterwards the report button is hidden and the vote button
        // gone.
        confirm();
        waitFor(() -> photoRow(a, 0).findViewById(R.id.photo_detail_wrong_button).getVisibility() == View.INVISIBLE);
        assertEquals("1", text(photoRow(a, 0), R.id.photo_detail_extra));
        assertEquals(View.GONE, photoRow(a, 0).findViewById(R.id.photo_detail_vote).getVisibility());
        JSONObject stored = call(URLProvider.getPhotoURL(), "photoId", bob);
        assertEquals(1, stored.getInt("voted"));
        assertEquals("Great!", stored.getJSONArray("comments").getJSONObject(0).getString("comment"));

        // Next moves from Bob's photo to Erin's, whose comment is "Me too!".
        photoRow(a, 0).findViewById(R.id.photo_detail_next).performClick();
        info(a, "Erin");
        assertEquals("Me too!", text(photoRow(a, 1), R.id.photo_detail_extra));
        // A leftward swipe moves on to Carol's photo, and the rightward swipe after it returns to
        // Erin's.
        swipe(a, 300, 50);
        info(a, "Carol");
        swipe(a, 50, 300);
        // Erin's photo has Bob's vote, so its likers list opens too.
        info(a, "Erin").findViewById(R.id.photo_detail_likers_button).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof LikerFragment);
    }

    @Test
    public void likersListOpensTheLikersProfile() throws Exception {
        signIn("Alice");
        int p = addPhoto(challenge("Beach day")).getInt("id");
        // Carol's vote gives Alice's photo its one liker.
        int carol = signIn("Carol");
        call(URLProvider.getPhotoVoteURL(), "photoId", p);

        // Action 8 opens the likers list for the photo.
        DetailActivity a = detail("action", 8, "photoId", p);
        View liker = row(a.findViewById(R.id.detail_container), R.id.likers_recycler_view, 0);
        assertEquals("Carol", text(liker, R.id.liker_name));
        liker.performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof ProfileFragment);
        ProfileFragment profile = (ProfileFragment) a.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // Tapping the liker opens her profile with her userId in the fragment's arguments.
        assertEquals(carol, profile.getArguments().getInt("userId"));
        assertEquals("Carol", ((TextView) a.findViewById(R.id.profile_search_header)).getText().toString());
    }

    @Test
    public void ownPhotoWarnsOnEmptyCommentAndZeroLikesAndLongPressRemovesIt() throws Exception {
        signIn("Dave");
        int c = challenge("Beach day");
        int p = addPhoto(c).getInt("id");

        DetailActivity a = detail("action", 3, "photoId", p, "challengeId", c);
        View info = info(a, "Dave");
        // The challenge holds only Dave's own photo, so there is no next button.
        assertEquals(View.GONE, info.findViewById(R.id.photo_detail_next).getVisibility());
        ((TextView) a.findViewById(R.id.photo_detail_comment_input)).setText("  ");
        a.findViewById(R.id.photo_detail_comment_send).performClick();
        waitForToast(string(R.string.photo_detail_warning));
        // With no likes the likers button only toasts.
        info.findViewById(R.id.photo_detail_likers_button).performClick();
        waitForToast(string(R.string.likers_no_like));

        info.findViewById(R.id.photo_detail_image).performLongClick();
        confirm();
        waitForToast(string(R.string.photo_detail_remove_message));
        assertTrue(a.isFinishing());
        // After removal the stub no longer reports success for the photo.
        assertEquals(0, call(URLProvider.getPhotoURL(), "photoId", p).getInt("success"));
    }

    @Test
    public void photoCommentAndLikerRowsWithoutPicturesBind() throws Exception {
        JSONObject photo = new JSONObject().put("name", "Bob").put("comments", new JSONArray()
                .put(new JSONObject().put("name", "Carol").put("comment", "Hi")));
        // No pictures are given, so rows must bind with name and comment alone: one info row plus
        // one comment row.
        RecyclerView rows = bindAll(new PhotoDetailAdapter(RuntimeEnvironment.getApplication(), null, photo, false));
        assertEquals(2, rows.getChildCount());
        assertEquals("Hi", text(rows.getChildAt(1), R.id.photo_detail_extra));
        JSONObject likers = new JSONObject().put("results", new JSONArray().put(new JSONObject().put("name", "Carol")));
        assertEquals(1, bindAll(new LikersAdapter(RuntimeEnvironment.getApplication(), null, likers)).getChildCount());
    }
}
