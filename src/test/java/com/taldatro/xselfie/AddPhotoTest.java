/*
 * Drives the add-photo flow of DetailActivity against the API stub: the confirm screen crops and
 * uploads a selfie, a failed upload or add-photo request keeps the user on that screen, and the
 * made-photo screen shows the result, shares the image and closes onto the photo. Each test that
 * calls setUp has Bob create a challenge and then signs in Me, so later requests and the photo
 * belong to Me. AppTestBase's waitFor idles the main looper until background requests answer.
 */
package com.taldatro.xselfie;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.taldatro.xselfie.fragments.MadePhotoFragment;
import com.taldatro.xselfie.fragments.PhotoConfirmFragment;
import com.taldatro.xselfie.fragments.PhotoDetailFragment;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static com.taldatro.xselfie.ChallengeDetailTest.shown;
import static com.taldatro.xselfie.ChallengeFragmentTest.bitmap;
import static com.taldatro.xselfie.ChallengeFragmentTest.waitTimed;
import static com.taldatro.xselfie.ChallengeFragmentTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPhotoTest extends AppTestBase {

    /**
     * Id of Bob's challenge that Me adds the photo to.
     */
    private int challengeId;
    /**
     * Path of the selfie file in the app cache, which the confirm screen loads and the share
     * intent points at.
     */
    private String path;

    /** Bob's challenge, Me signed in, and a 600x400 selfie file. */
    private void setUp() throws Exception {
        signIn("Bob");
        challengeId = challenge("Jump");
        // Signed in second so the stored login, which call and the app read, is Me's.
        signIn("Me");
        path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "selfie.png").getPath();
        writeImage(path, 600, 400);
    }

    /** The confirm screen for the selfie, once it has loaded and cropped it. */
    private DetailActivity confirmScreen() throws Exception {
        setUp();
        // Action 2 opens the confirm screen for the file at photoPath.
        DetailActivity detail = detail("action", 2, "challengeId", challengeId, "photoPath", path);
        ImageView image = (ImageView) detail.findViewById(R.id.photo_confirm_image);
        // The 600 by 400 source reaches a 1024-wide bitmap only once loading finishes; the next
        // test shows it is 1024 square, so the 400-pixel side grows by 2.56.
        waitTimed(() -> bitmap(image) != null && bitmap(image).getWidth() == 1024);
        return detail;
    }

    @Test
    public void confirmUploadsSquareCropAndAddsPhoto() throws Exception {
        DetailActivity detail = confirmScreen();
        detail.findViewById(R.id.photo_confirm_button).performClick();
        waitFor(() -> shown(detail) instanceof MadePhotoFragment);

        JSONObject result = new JSONObject(shown(detail).getArguments().getString("data"));
        // Me had no points before, so the 5 for this photo is also the total of 5.
        assertEquals(5, result.getInt("points"));
        assertEquals(5, result.getInt("pointsTotal"));
        assertEquals("First selfie", result.getJSONObject("badge").getString("title"));
        JSONObject photo = call(URLProvider.getPhotoURL(), "photoId", result.getInt("id"));
        assertEquals(challengeId, photo.getInt("challengeId"));
        try (InputStream in = new URL(photo.getString("imageLarge")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(1024, uploaded.getWidth());
            assertEquals(1024, uploaded.getHeight());
            int pixel = uploaded.getPixel(512, 512); // JPEG keeps the selfie's colour, near enough
            assertEquals(0x33, Color.red(pixel), 8);
            assertEquals(0x66, Color.green(pixel), 8);
            assertEquals(0xcc, Color.blue(pixel), 8);
        }
    }

    @Test
    public void failedUploadToastsAndStays() throws Exception {
        DetailActivity detail = confirmScreen();
        server.setDown(true);
        detail.findViewById(R.id.photo_confirm_button).performClick();
        // With the whole stub down the upload itself fails, and the screen must stay on the
        // confirm fragment.
        waitForToast(string(R.string.server_problem));
        assertTrue(shown(detail) instanceof PhotoConfirmFragment);

        // The upload gets through and the add-photo request fails; the retry uploads the photo again.
        server.setDown(false);
        server.setApiDown(true);
        // Clears the first toast, so the wait below cannot match the same text left over from it.
        ShadowToast.reset();
        detail.findViewById(R.id.photo_confirm_button).performClick();
        waitForToast(string(R.string.server_problem));
        server.setApiDown(false);
        detail.findViewById(R.id.photo_confirm_button).performClick();
        waitFor(() -> shown(detail) instanceof MadePhotoFragment);
    }

    @Test
    public void madePhotoShowsResultSharesAndCloses() throws Exception {
        setUp();
        // The total of 15 below is the 5 for this photo plus 10 Me earned earlier, and starting
        // this challenge is Me's only earlier request besides signing in.
        challenge("Own");
        JSONObject added = addPhoto(challengeId);
        // Action 5 opens the made-photo screen straight from the add-photo answer, without any
        // upload.
        DetailActivity detail = detail("action", 5, "imagePath", path, "imageLink", "http://x/a.jpg",
                "data", added.toString());
        assertEquals("You earned 5 points and the badge First selfie. Your total score is 15!",
                text(detail.getWindow().getDecorView(), R.id.photo_made_text));
        assertEquals("15", text(detail.getWindow().getDecorView(), R.id.photo_made_points));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.photo_made_badge).getVisibility());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager packages = shadowOf(detail.getPackageManager());
        // Registers one activity that accepts a PNG share, so the share resolves to it and the
        // chooser's inner intent carries its component.
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        packages.addIntentFilterForActivity(whatsapp, filter);
        detail.findViewById(R.id.photo_made_share_button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(whatsapp, share.getComponent());
        // The shared stream is the local selfie file, not the image link passed in.
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        detail.findViewById(R.id.photo_made_close_button).performClick();
        waitFor(() -> shown(detail) instanceof PhotoDetailFragment);
        // Closing opens the detail of the photo just added, by the id from its add-photo answer.
        assertEquals(added.getInt("id"), shown(detail).getArguments().getInt("photoId"));
    }

    @Test
    public void shareWithoutShareAppToasts() throws Exception {
        setUp();
        // No share target is registered here, and empty data is enough to build the screen.
        DetailActivity detail = detail("action", 5, "imagePath", path, "imageLink", "http://x/a.jpg", "data", "{}");
        detail.findViewById(R.id.photo_made_share_button).performClick();
        waitForToast(string(R.string.photo_made_share_error));
    }
}
