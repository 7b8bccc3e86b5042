/*
 * Runs a form for creating a challenge: a title, rules, a challenge type picked from a list, a
 * public or friends audience, and an optional photo from the camera or gallery that falls back to
 * a random placeholder. Submitting checks connectivity and required fields. For friends it first
 * loads the friend list and shows a selection dialog. It then goes through startPhotoUpload, which
 * uploads the resized bitmap if there is one, and startChallenge, which posts the form as JSON.
 * onAPIRequestComplete opens the detail screen and resets the form. The methods share state
 * through fields: mPhotoBitmap is filled by the Picasso callback, mRandomImage names the
 * placeholder, and mFriendSelection holds the confirmed friends.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.FriendSelectorAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.http.UploadHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: View clicks for the two audience buttons, APIRequestComplete for the
 * start-challenge response only, and Picasso's Target so the loaded photo arrives as a bitmap that
 * can be resized and kept for upload.
 */
public class ChallengeFragment extends Fragment implements View.OnClickListener, APIRequestComplete, Target {

    /**
     * Either "public" or "friends". It is changed only by onClick, sent as "type", and not reset
     * after a successful challenge.
     */
    private String mSelection = "public";

    /* Intent requests */
    private static final int CAMERA_REQUEST = 1337;
    /**
     * The request codes only tell the camera and gallery results apart in onActivityResult.
     */
    private static final int GALLERY_REQUEST = 7331;

    /* Linear layouts */
    private LinearLayout mFriendsButton, mPublicButton;

    /* Edit texts */
    private EditText mTitleField, mRulesField;

    /* Photo controllers */
    private String mPhotoPath, mRandomImage, mCameraPath;
    /**
     * Shows either the placeholder from setRandomImage or the resized photo from onBitmapLoaded.
     */
    private ImageView mPhotoBackground;
    /**
     * A non-null value makes startPhotoUpload upload it; null means the challenge uses the
     * placeholder image instead.
     */
    private Bitmap mPhotoBitmap;

    /**
     * Holds the friend selector dialog so its own confirm and cancel buttons can dismiss it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Shared by the friend-list request and the save flow; each path closes it in its response
     * handler.
     */
    private ProgressDialog mProgressDialog;
    private TextView mTitleDefault;
    /**
     * Set only when the friend selector is confirmed, sent as "selectedFriends", and cleared after
     * a successful challenge.
     */
    private JSONArray mFriendSelection;

    /* Image size */
    private static final int TARGET_WIDTH = 1024;
    /**
     * 1024x576 is 16:9, the same ratio as the image area sized in onCreateView.
     */
    private static final int TARGET_HEIGHT = 576;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);

        /* Layouts */
        RelativeLayout imageWrapper = (RelativeLayout) view.findViewById(R.id.challenge_image_wrapper);
        LinearLayout typeWrapper = (LinearLayout) view.findViewById(R.id.challenge_select_wrapper);

        /* Text views */
        TextView challengeQuestionText = (TextView) view.findViewById(R.id.challenge_question);
        TextView publicText = (TextView) view.findViewById(R.id.public_button_text);
        TextView friendsText = (TextView) view.findViewById(R.id.friends_button_text);
        TextView infoText = (TextView) view.findViewById(R.id.challenge_time_limit);
        mTitleField = (EditText) view.findViewById(R.id.challenge_title);
        mTitleDefault = (TextView) view.findViewById(R.id.challenge_title_default);
        mRulesField = (EditText) view.findViewById(R.id.challenge_rules);

        /* Linear layouts */
        mPublicButton = (LinearLayout) view.findViewById(R.id.public_button);
        mPublicButton.setOnClickListener(this);
        mFriendsButton = (LinearLayout) view.findViewById(R.id.friends_button);
        mFriendsButton.setOnClickListener(this);

        /* Setting regular font */
        challengeQuestionText.setTypeface(Helper.getRegularFont(getResources()));
        publicText.setTypeface(Helper.getRegularFont(getResources()));
        friendsText.setTypeface(Helper.getRegularFont(getResources()));
        infoText.setTypeface(Helper.getRegularFont(getResources()));
        mTitleField.setTypeface(Helper.getRegularFont(getResources()));
        mTitleDefault.setTypeface(Helper.getRegularFont(getResources()));
        mRulesField.setTypeface(Helper.getRegularFont(getResources()));

        // 16:9 image area across the screen width
        int imageHeight = getResources().getDisplayMetrics().widthPixels/16*9;
        // The height above divides before multiplying, so it rounds down in steps of 9: a width of
        // 1080 gives 1080/16 = 67, then 67*9 = 603 instead of 607.
        imageWrapper.getLayoutParams().height = imageHeight;

        mPhotoBackground = (ImageView) view.findViewById(R.id.challenge_photo);

        // Must run after mPhotoBackground is assigned, because setRandomImage does nothing while
        // that view is null.
        setRandomImage();

        // Colors follow the current mSelection, so a recreated view shows the audience chosen
        // last.
        if (mSelection.equals("public")) {
            mPublicButton.setBackgroundColor(getResources().getColor(R.color.background_orange));
            mFriendsButton.setBackgroundColor(getResources().getColor(R.color.background_orange_transparent));
        } else {
            mPublicButton.setBackgroundColor(getResources().getColor(R.color.background_orange_transparent));
            mFriendsButton.setBackgroundColor(getResources().getColor(R.color.background_orange));
        }

        final String[] challengeOptions = getResources().getStringArray(R.array.challenge_options);
        // The first option is the default; this label text, lowercased, becomes "challengeType" in
        // startChallenge.
        mTitleDefault.setText(challengeOptions[0]);

        typeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(challengeOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into the same challengeOptions array.
                        mTitleDefault.setText(challengeOptions[which]);
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

        ImageView photoButton = (ImageView) view.findViewById(R.id.challenge_photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] photoOptions = getResources().getStringArray(R.array.photo_options);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(photoOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indices follow the order of the photo_options array: 0 camera, 1
                        // gallery, 2 close.
                        if (which == 0) {
                            // Create directory for app files
                            File folder = new File(Environment.getExternalStorageDirectory() +
                                    File.separator + getString(R.string.app_name));
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            // The file name is built from the current time in milliseconds, so
                            // each capture gets its own file.
                            File file = new File(folder, String.format("IMG_%d.png", new Date().getTime()));
                            Uri outputUri = Uri.fromFile(file);
                            // The path is saved before the camera starts, because the camera
                            // result carries no path. The image is written to this file through
                            // EXTRA_OUTPUT, and the path becomes the photo's once the camera succeeds.
                            mCameraPath = file.getAbsolutePath();

                            // Start camera
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                            // The result comes back through onActivityResult with CAMERA_REQUEST.
                            startActivityForResult(i, CAMERA_REQUEST);
                        } else if (which == 1) {
                            //use standard intent to select pictures
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The gallery result carries a content URI that onActivityResult turns
                            // into a file path.
                            startActivityForResult(i, GALLERY_REQUEST);
                        } else if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        TextView challengeButton = (TextView) view.findViewById(R.id.challenge_button);
        challengeButton.setTypeface(Helper.getSemiBoldFont(getResources()));
        challengeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check if internet connection exists
                if (Helper.isOffline(getActivity())) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Trimming makes a title or rules made only of spaces count as empty, so nothing
                // is sent.
                if (mTitleField.getText().toString().trim().length() == 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.challenge_title_warning), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (mRulesField.getText().toString().trim().length() == 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.challenge_rules_warning), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Closes keyboard
                if (mTitleField.hasFocus()) {
                    // The focused field is used to close the keyboard; if the title isn't focused,
                    // the rules field is used.
                    Helper.closeKeyboard(getActivity(), mTitleField);
                } else {
                    Helper.closeKeyboard(getActivity(), mRulesField);
                }

                // Friends challenges need a friend selection first
                if (mSelection.equalsIgnoreCase("friends")) {
                    // A non-cancelable dialog stays up until the friend list response arrives.
                    mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.dialog_loading), getString(R.string.dialog_please_wait), true, false);

                    // The login data is the request body. A response with "groups" and "users"
                    // opens the selector, and the upload only starts once the user confirms there.
                    APIHandler handler = new APIHandler(getActivity(), new APIRequestComplete() {

                        @Override
                        public void onAPIRequestComplete(JSONObject jsonObject) {
                            // Handling response
                            Helper.closeDialog(mProgressDialog);

                            if (jsonObject == null) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                openFriendSelector(jsonObject);
                            }
                        }
                    }, Helper.getLoginData(getActivity()).toString());
                    handler.execute(URLProvider.getFriendSelectorURL());
                } else {
                    // Public challenges skip the friend selection.
                    startPhotoUpload();
                }
            }
        });

        // A screen view is sent every time the view is created.
        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_challenge));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    /**
     * Shows a dialog listing the groups and users from the response. If both lists are empty, only
     * a toast is shown. Confirm needs at least one selected row, stores the selection, and
     * continues with startPhotoUpload. Cancel only closes the dialog, so nothing is sent.
     */
    private void openFriendSelector(JSONObject jsonObject) {
        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_challenge_friend_selector));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        JSONArray groups = jsonObject.optJSONArray("groups");
        JSONArray users = jsonObject.optJSONArray("users");

        if (groups.length() == 0 && users.length() == 0) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.challenge_friend_selector_empty), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Creating dialog view
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.friend_selector, null);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.friend_selector_recycler_view);
            final FriendSelectorAdapter adapter = new FriendSelectorAdapter(getActivity(), jsonObject);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // The list size stays the same while the dialog is open, so fixed size is set.
            recyclerView.setHasFixedSize(true);

            TextView confirmButton = (TextView) view.findViewById(R.id.challenge_confirm_button);
            confirmButton.setTypeface(Helper.getRegularFont(getResources()));
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Getting selected items
                    List<JSONObject> selection = adapter.getSelection();
                    // Checking if selection is still empty
                    if (selection.size() == 0) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.challenge_friend_selector_warning), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    // Builds a JSON array from the selected objects; this is what startChallenge
                    // sends.
                    mFriendSelection = new JSONArray(selection);
                    startPhotoUpload();
                }
            });

            TextView cancelButton = (TextView) view.findViewById(R.id.challenge_cancel_button);
            cancelButton.setTypeface(Helper.getRegularFont(getResources()));
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }
            });

            // Show dialog itself
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            // show() returns the dialog, which is kept for the buttons above.
            mAlertDialog = builder.show();
        }
    }

    /**
     * Opens the saving dialog and, if a photo bitmap exists, uploads it under "challenge". A
     * response containing "imageOriginal" counts as success and is passed whole to startChallenge.
     * Without a bitmap it calls startChallenge(null) at once. On success the dialog stays open
     * until onAPIRequestComplete closes it.
     */
    private void startPhotoUpload() {
        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_photo_upload));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.dialog_saving), getString(R.string.dialog_please_wait), true, false);

        if (mPhotoBitmap != null) {
            UploadHandler handler = new UploadHandler(new APIRequestComplete() {

                @Override
                public void onAPIRequestComplete(JSONObject jsonObject) {
                    // A null response or one without "imageOriginal" ends the flow here; the
                    // challenge is not created.
                    if (jsonObject != null && jsonObject.has("imageOriginal")) {
                        // Starting challenge itself
                        startChallenge(jsonObject);
                    } else {
                        Helper.closeDialog(mProgressDialog);

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, "challenge", mPhotoBitmap);
            handler.execute(URLProvider.getUploadURL());
        } else {
            startChallenge(null);
        }
    }

    /**
     * Builds the start-challenge request from saved login values and the form fields. It sends
     * either the upload response as "image" or the placeholder name as "standardImage", never
     * both. For example, mRandomImage "challenge_placeholder_3" becomes
     * "challenge_placeholder_3.png". The response is handled by this fragment's
     * onAPIRequestComplete.
     */
    private void startChallenge(JSONObject imageObject) {
        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_start_challenge));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        JSONObject data = new JSONObject();

        try {
            data.put("appVersion", "1.0");
            data.put("userId", preferences.getInt("userId", 0));
            data.put("loginKey", preferences.getString("loginKey", ""));
            data.put("challenge", mTitleField.getText().toString());
            data.put("challengeType", mTitleDefault.getText().toString().toLowerCase());
            data.put("description", mRulesField.getText().toString());
            data.put("type", mSelection);

            if (imageObject != null) {
                data.put("image", imageObject);
            } else {
                data.put("standardImage", String.format("%s.png", mRandomImage));
            }

            if (mFriendSelection != null) {
                data.put("selectedFriends", mFriendSelection);
            }
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        }

        APIHandler apiHandler = new APIHandler(getActivity(), this, data.toString());
        apiHandler.execute(URLProvider.getStartChallengeURL());
    }

    /**
     * Picks a placeholder name from Helper's random number, finds the drawable with that name, and
     * loads it to fill the image view. The name stays in mRandomImage for startChallenge and for
     * the detail screen.
     */
    private void setRandomImage() {
        if (mPhotoBackground != null) {
            mRandomImage = String.format("challenge_placeholder_%d", Helper.getRandomBackgroundNumber());
            int id = getResources().getIdentifier(mRandomImage, "drawable", getActivity().getPackageName());
            Picasso.with(getActivity()).load(id).fit().into(mPhotoBackground);
        }
    }

    /**
     * Handles only the start-challenge response; the friend-list and upload requests use their own
     * anonymous callbacks.
     */
    @Override
    public void onAPIRequestComplete(JSONObject jsonObject) {
        Helper.closeDialog(mProgressDialog);

        // optInt gives 0 when "success" is missing, so a missing field counts as failure.
        if (jsonObject != null && jsonObject.optInt("success") != 0) {
            // Creating bundle for extras
            Bundle bundle = new Bundle();
            bundle.putInt("action", DetailActivity.MADE_CHALLENGE_VIEW);
            bundle.putInt("challengeId", jsonObject.optInt("id"));

            // mPhotoPath is set once a photo was picked, so the detail screen gets the local file;
            // otherwise it gets the placeholder name.
            if (mPhotoPath != null) {
                bundle.putString("photoPath", mPhotoPath);
            } else {
                bundle.putString("standardImage", mRandomImage);
            }

            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

            // Clears the form for the next challenge. mTitleDefault and mSelection keep their
            // current values. Dropping the uploaded bitmap makes a later challenge without a new
            // photo fall back to a placeholder.
            mPhotoPath = null;
            // Dropping the bitmap means the next challenge uses a new placeholder unless another
            // photo is picked.
            mPhotoBitmap = null;
            mTitleField.setText("");
            mRulesField.setText("");
            mFriendSelection = null;
            setRandomImage();
        } else {
            if (jsonObject == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Error code 6 gets its own limit-reached message; any other code gets the generic
                // server message.
                if (jsonObject.optInt("errorCode") == 6) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.challenge_error_limit_reached), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Loads into this fragment as a Target, so the bitmap goes to onBitmapLoaded instead of
     * straight into the view.
     */
    private void setImage() {
        if (mPhotoPath != null) {
            Picasso.with(getActivity()).load(new File(mPhotoPath)).into(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the public and friends buttons use this listener, so any other view id means
        // friends.
        if (v.getId() == R.id.public_button) {
            mSelection = "public";

            mPublicButton.setBackgroundColor(getResources().getColor(R.color.background_orange));
            mFriendsButton.setBackgroundColor(getResources().getColor(R.color.background_orange_transparent));
        } else {
            mSelection = "friends";

            mPublicButton.setBackgroundColor(getResources().getColor(R.color.background_orange_transparent));
            mFriendsButton.setBackgroundColor(getResources().getColor(R.color.background_orange));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            // Reads the file path from the DATA column of the picked image's URI; if the query
            // returns no rows, a toast is shown and no photo is set.
            if (requestCode == GALLERY_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    if (cursor.getCount() > 0) {
                        mPhotoPath = cursor.getString(columnIndex);
                        cursor.close();

                        setImage();
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.photo_get_failed), Toast.LENGTH_SHORT).show();
                        }
                        cursor.close();
                    }
                }
            } else if (requestCode == CAMERA_REQUEST) {
                // The camera has already written to mCameraPath, so only loading is needed here.
                if (resultCode == Activity.RESULT_OK) {
                    // The path is kept only on success; a cancelled capture leaves the previous
                    // photo in place.
                    mPhotoPath = mCameraPath;
                    setImage();
                }
            }
        }
    }

    /* Resizes the loaded photo and shows it */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // extractThumbnail scales the image to cover the target and crops it around the center to
        // exactly 1024x576. For example, a 4000x3000 photo is scaled by 0.256 to 1024x768, then
        // cropped to 576 rows.
        Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, TARGET_WIDTH, TARGET_HEIGHT);
        mPhotoBackground.setImageBitmap(resizedBitmap);
        // Keeping this bitmap is what makes startPhotoUpload upload a photo instead of using the
        // placeholder.
        mPhotoBitmap = resizedBitmap;
    }

    /**
     * If loading fails, the view and mPhotoBitmap keep their earlier contents.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        //do nothing
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        //do nothing
    }
}
