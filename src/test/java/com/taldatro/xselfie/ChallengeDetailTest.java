/*
 * Drives DetailActivity under Robolectric to check the challenge detail screen: the view of a
 * just-made challenge, the list of info, header and photo rows, the links from that list to a
 * profile, a photo and the photo confirm step, and the cases that hide the photo button or need a
 * network. Each test signs users in, creates challenges and photos through the test base, opens
 * the activity with intent extras, and then waits on views or on whichever fragment fills
 * R.id.detail_container.
 */
package com.taldatro.xselfie;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.taldatro.xselfie.adapters.ChallengeDetailAdapter;
import com.taldatro.xselfie.fragments.ChallengeDetailFragment;
import com.taldatro.xselfie.fragments.PhotoConfirmFragment;
import com.taldatro.xselfie.fragments.PhotoDetailFragment;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.taldatro.xselfie.ChallengeFragmentTest.bitmap;
import static com.taldatro.xselfie.ChallengeFragmentTest.waitTimed;
import static com.taldatro.xselfie.ChallengeFragmentTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp tall screen gives the recycler room to lay out every row at once, which rows() relies
 * on when it compares the child count and indexes children directly.
 */
@Config(qualifiers = "h2000dp")
public class ChallengeDetailTest extends AppTestBase {

    /**
     * The tests poll this after a click to learn which screen the container switched to;
     * findFragmentById gives null while nothing is attached.
     */
    static Fragment shown(DetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /** Waits until the challenge grid shows the given number of rows; the row views. */
    private static RecyclerView rows(DetailActivity detail, int count) {
        // Uses waitTimed rather than a plain wait because the rows arrive after an asynchronous
        // load; the exact count also catches extra rows, not just too few.
        waitTimed(() -> {
            RecyclerView list = (RecyclerView) detail.findViewById(R.id.challenge_detail_recycler_view);
            return list != null && list.getChildCount() == count;
        });
        return (RecyclerView) detail.findViewById(R.id.challenge_detail_recycler_view);
    }

    @Test
    public void madeChallengeShowsPhotoAndOpensDetail() throws Exception {
        signIn("Me");
        int id = challenge("Sun");
        // The image goes into the app's cache dir so the activity can read it from a plain file
        // path.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.png").getPath();
        writeImage(path, 400, 300);
        // Action 0 is the just-made challenge screen, the same action the challenge tab sends
        // after a start, with the local photo path passed alongside the id.
        DetailActivity detail = detail("action", 0, "challengeId", id, "photoPath", path);
        ImageView image = (ImageView) detail.findViewById(R.id.challenge_made_image);
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        // The shown bitmap is expected at screen width in 16:9, not at the file's 400x300; on a
        // 480 px wide screen, for example, integer division gives 480 / 16 * 9 = 270 px of height.
        waitTimed(() -> bitmap(image) != null && bitmap(image).getHeight() == width / 16 * 9);
        detail.findViewById(R.id.challenge_made_button).performClick();
        // Tapping the made view should replace it with the challenge detail fragment, whose header
        // carries the title.
        waitFor(() -> shown(detail) instanceof ChallengeDetailFragment
                && "Sun".equals(text(detail.findViewById(R.id.detail_container), R.id.challenge_detail_header)));
    }

    @Test
    public void showsChallengeAndOpensAuthorPhotoAndConfirm() throws Exception {
        int bob = signIn("Bob");
        int id = challenge("Jump");
        // Carol posts the only photo and Bob votes for it, so it appears under the top photos
        // header as well as under all photos, giving five rows.
        signIn("Carol");
        int photo = addPhoto(id).getInt("id");
        signIn("Bob");
        call(URLProvider.getPhotoVoteURL(), "photoId", photo);
        // Me is neither the author nor the photographer, so the photo button should still be
        // offered.
        signIn("Me");
        DetailActivity detail = detail("action", 1, "challengeId", id);

        RecyclerView list = rows(detail, 5); // info, top header, photo, all header, photo
        View info = list.getChildAt(0);
        assertTrue(text(info, R.id.challenge_detail_text).contains("Jump"));
        assertEquals("by Bob", text(info, R.id.challenge_detail_name));
        assertEquals("1", text(info, R.id.challenge_detail_count));
        // A fresh challenge reads 23h or 24h left, depending on how the elapsed seconds round
        // down.
        assertTrue(text(info, R.id.challenge_time_text).matches("2[34]h \\d+m"));
        assertEquals("Top photos", text(list.getChildAt(1), R.id.challenge_detail_text));
        assertEquals("1", text(list.getChildAt(2), R.id.challenge_detail_text));
        assertEquals("All photos", text(list.getChildAt(3), R.id.challenge_detail_text));

        info.findViewById(R.id.challenge_detail_name).performClick();
        waitFor(() -> shown(detail) instanceof ProfileFragment);
        assertEquals(bob, shown(detail).getArguments().getInt("userId"));
        // After each back press the list is looked up again through rows(), since the views held
        // from before may no longer be the attached ones.
        detail.onBackPressed();
        // Child 4 is Carol's photo in the all-photos section.
        rows(detail, 5).getChildAt(4).performClick();
        waitFor(() -> shown(detail) instanceof PhotoDetailFragment);
        assertEquals(photo, shown(detail).getArguments().getInt("photoId"));
        detail.onBackPressed();

        View button = rows(detail, 5).getChildAt(0).findViewById(R.id.challenge_detail_photo);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Item 1 of the source dialog is the gallery pick; item 0, used in the last test, is the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // Inserting a row into the shadow media store gives the result a content Uri that resolves
        // to an entry with a display name.
        Uri picked = detail.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> shown(detail) instanceof PhotoConfirmFragment);
        // The confirm step receives a file path under Pictures named after the picked entry, not
        // the content Uri itself.
        assertTrue(shown(detail).getArguments().getString("photoPath").matches(".*/Pictures/picked.*\\.png"));
        assertEquals(id, shown(detail).getArguments().getInt("challengeId"));
    }

    @Test
    public void uploadedOrFinishedHidesPhotoButtonAndOfflineToasts() throws Exception {
        // A challenge and photos without image links still show all their rows.
        JSONObject bare = new JSONObject().put("challenge", "Bare").put("all", new JSONArray()
                .put(new JSONObject().put("id", 1)).put(new JSONObject().put("id", 2)));
        // Binding the adapter directly, with null as its second argument, shows that rows without
        // image links still bind: four rows fit the info row, the all-photos header and the two
        // photos, with no top section.
        assertEquals(4, bindAll(new ChallengeDetailAdapter(RuntimeEnvironment.getApplication(), null, bare)).getChildCount());

        signIn("Bob");
        int mine = challenge("Jump");
        int other = challenge("Run");
        signIn("Me");
        addPhoto(mine);
        // Three rows here: the info row, the all-photos header and Me's own photo; having posted,
        // Me gets no photo button.
        View info = rows(detail("action", 1, "challengeId", mine), 3).getChildAt(0);
        assertEquals(View.GONE, info.findViewById(R.id.challenge_detail_photo).getVisibility());

        // Moving the server clock 25 hours on puts the other challenge past its time, so it shows
        // the time-over text and again no photo button.
        server.advanceClock(25 * 3600 * 1000L);
        DetailActivity detail = detail("action", 1, "challengeId", other);
        // No photos were posted to this challenge, so only the info row is expected.
        info = rows(detail, 1).getChildAt(0);
        assertEquals(View.GONE, info.findViewById(R.id.challenge_detail_photo).getVisibility());
        assertEquals(string(R.string.challenge_time_over), text(info, R.id.challenge_time_text));

        // With no active network the author link should only toast and leave the challenge detail
        // in place.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info.findViewById(R.id.challenge_detail_name).performClick();
        waitForToast(string(R.string.internet_required));
        assertTrue(shown(detail) instanceof ChallengeDetailFragment);
    }

    @Test
    public void cameraPhotoReachesConfirmAfterTheScreenIsRecreated() throws Exception {
        signIn("Bob");
        int id = challenge("Jump");
        signIn("Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("action", 1).putExtra("challengeId", id);
        // A controller is kept so the same activity can be recreated later, as the system does
        // while another app is in front.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        rows(controller.get(), 1).getChildAt(0).findViewById(R.id.challenge_detail_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The output Uri the camera app would write into; it is compared with the path the confirm
        // step receives.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        DetailActivity recreated = controller.recreate().get(); // while the camera app is in front
        // The result goes to the new instance with no data intent, so the output path has to
        // survive the recreation for the confirm step to get it.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> shown(recreated) instanceof PhotoConfirmFragment);
        assertEquals(output.getPath(), shown(recreated).getArguments().getString("photoPath"));
    }
}
