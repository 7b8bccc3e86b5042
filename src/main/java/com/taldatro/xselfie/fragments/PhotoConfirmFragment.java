/*
 * Displays a photo from the file path given in the arguments and, once the user confirms,
 * publishes it to a challenge in two requests. Picasso loads the file into this fragment, which
 * acts as the load target; onBitmapLoaded crops the image to a square and stores it in
 * mPhotoBitmap, and the confirm button does nothing until that field is set. Confirming opens a
 * blocking progress dialog and uploads the bitmap through UploadHandler. completePhotoUpload then
 * closes the dialog and sends the upload result, with login data and the challenge id, to the
 * add-photo URL. The response to that call arrives in onAPIRequestComplete, which passes it to the
 * host activity through mListener.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.http.UploadHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for photo confirmation
 */
public class PhotoConfirmFragment extends Fragment implements APIRequestComplete, Target{
    /**
     * Size of the square bitmap that is shown and uploaded; ThumbnailUtils scales the photo until
     * its shorter side fits, then crops the centre, so a 2048x1536 photo becomes 1365x1024 and is
     * cut to 1024x1024.
     */
    private static final int TARGET_WIDTH = 1024;
    private static final int TARGET_HEIGHT = 1024;
    /**
     * mPhotoPath comes from the arguments, while mPhotoLink is taken from the upload response and
     * is only set once that upload succeeds.
     */
    private String mPhotoPath, mPhotoLink;
    private ImageView mImageView;
    /**
     * Set only when Picasso delivers the image and cleared again after the photo is added, so it
     * also decides whether the confirm button does anything.
     */
    private Bitmap mPhotoBitmap;
    private FragmentActivityCommunication mListener;
    /**
     * Opened by the confirm click and closed either on upload failure or at the start of
     * completePhotoUpload, so it does not cover the add-photo request.
     */
    private ProgressDialog mProgressDialog;
    private int mChallengeId = 0;

    public PhotoConfirmFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_confirm, container, false);
        Bundle bundle = getArguments();
        // getArguments() must not be null here; if "challengeId" is missing, getInt returns 0.
        mChallengeId = bundle.getInt("challengeId");
        mPhotoPath = bundle.getString("photoPath");
        //set control
        LinearLayout confirmButton = (LinearLayout) v.findViewById(R.id.photo_confirm_button);
        LinearLayout cancelButton = (LinearLayout) v.findViewById(R.id.photo_confirm_cancel_button);
        TextView confirmButtonText = (TextView) v.findViewById(R.id.photo_confirm_button_text);
        TextView cancelButtonText = (TextView) v.findViewById(R.id.photo_confirm_cancel_button_text);
        mImageView = (ImageView) v.findViewById(R.id.photo_confirm_image);
        // set fonts
        confirmButtonText.setTypeface(Helper.getRegularFont(getResources()));
        cancelButtonText.setTypeface(Helper.getRegularFont(getResources()));
        // Setting the height to the screen width makes the image area square, matching the square
        // bitmap.
        mImageView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        // set behaviour
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to upload until the photo has loaded.
                if (mPhotoBitmap == null) return;
                // The dialog is indeterminate and cannot be cancelled, so the user cannot leave
                // this screen while the upload runs.
                mProgressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.dialog_saving),
                        getString(R.string.dialog_please_wait), true, false);
                //1. upload the photo
                UploadHandler uploadHandler = new UploadHandler(new APIRequestComplete() {
                    @Override
                    public void onAPIRequestComplete(JSONObject data) {
                        // 2. add the uploaded photo to the challenge
                        if (data == null || !data.has("imageOriginal")) {
                            // An upload response without "imageOriginal" counts as a failure, so
                            // the dialog must be closed here because completePhotoUpload will not
                            // run.
                            Helper.closeDialog(mProgressDialog);
                            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                        } else {
                            completePhotoUpload(data);
                        }
                    }
                }, "photo", mPhotoBitmap);
                uploadHandler.execute(URLProvider.getUploadURL());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling goes through the activity's normal back handling rather than removing
                // the fragment directly.
                getActivity().onBackPressed();
            }
        });

        // Without a photo path nothing is loaded, mPhotoBitmap stays null and the confirm button
        // has no effect.
        if (bundle.getString("photoPath") != null) {
            File file = new File(mPhotoPath);
            Picasso.with(getActivity()).load(file).into(this);
        }
        // send analytics screen name
        Tracker t = Helper.getAnalyticsTracker(getActivity());
        // A screen-view hit is sent each time the view is created, not just once per fragment.
        t.setScreenName(getString(R.string.screen_name_photo_upload));
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return v;
    }

    private void completePhotoUpload(JSONObject photoUploadResult) {
        Helper.closeDialog(mProgressDialog);
        if (photoUploadResult == null) {
            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
        } else {
            // optString returns an empty string if the response has no "imageLarge", and that
            // empty link is what gets passed on later.
            mPhotoLink = photoUploadResult.optString("imageLarge");
            JSONObject payload = null;
            try {
                payload = Helper.getLoginData(getActivity());
                // The whole upload response is nested under "image", not just its link, so the
                // server receives every field the upload returned.
                payload.put("image", photoUploadResult);
                payload.put("challengeId", mChallengeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            APIHandler apiHandler = new APIHandler(getActivity(), this, payload.toString());
            apiHandler.execute(URLProvider.getAddPhotoURL());
        }
    }

    @Override
    public void onAPIRequestComplete(JSONObject data) {
        if (data == null) {
            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
        } else {
            // Dropping the bitmap after success makes any further confirm tap return early, so the
            // same photo cannot be added twice.
            if (mPhotoBitmap != null) mPhotoBitmap = null;
            Bundle b = new Bundle();
            // The host activity uses "action" to decide which view comes next; the local path, the
            // remote link and the raw response all go with it.
            b.putInt("action", DetailActivity.MADE_PHOTO_VIEW);
            b.putString("imagePath", mPhotoPath);
            b.putString("imageLink", mPhotoLink);
            b.putString("data", data.toString());
            mListener.onFragmentActivityCommunication(b);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Bitmap b = ThumbnailUtils.extractThumbnail(bitmap, TARGET_WIDTH, TARGET_HEIGHT);
        mImageView.setImageBitmap(b);
        mPhotoBitmap = b;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {}

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentActivityCommunication, otherwise this cast
        // throws ClassCastException when the fragment is attached.
        mListener = (FragmentActivityCommunication) activity;
    }
}
