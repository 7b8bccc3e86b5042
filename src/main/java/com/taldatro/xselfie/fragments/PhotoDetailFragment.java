/*
 * Shows the details of one photo, fetched by photo id, and lets the user swipe through an optional
 * list of other photos and post comments. onCreateView reads the arguments, finds the current
 * photo's index in the "otherPhotos" JSON array and calls getData. The server's response arrives
 * in onAPIRequestComplete, which builds a new PhotoDetailAdapter. Swipes detected by SwipeDetector
 * and the adapter's next action both go through loadNextItem, which moves mCurrentPosition around
 * the list, updates mCurrentPhotoId and mCurrentChallengeId and fetches again. The header click,
 * the likers action and comment sending read those same fields, so they always act on the photo
 * currently shown.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.PhotoDetailAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.interfaces.SwipeDetected;
import com.taldatro.xselfie.items.PhotoDetailItem;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.SwipeDetector;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for photo detail view
 */
public class PhotoDetailFragment extends Fragment implements APIRequestComplete, FragmentAdapterCommunication,
        SwipeDetected, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private PhotoDetailAdapter mAdapter;
    private TextView mHeader;
    private FragmentActivityCommunication mListener;
    /**
     * Action codes the adapter passes back through onFragmentAdapterCommunication.
     */
    public static final int LOAD_NEXT_ACTION = 1;
    public static final int REMOVE_PHOTO = 2;
    public static final int SHOW_LIKERS_ACTION = 3;
    private JSONArray mPhotoData;
    /**
     * mCurrentPosition is an index into mPhotoData, while mCurrentPhotoId is the server id of the
     * photo at that index.
     */
    private int mCurrentPhotoId, mCurrentPosition = 0;
    /**
     * Passed to the adapter; it is true whenever "otherPhotos" parsed as a JSON array, whatever
     * its length.
     */
    private boolean mShowNextButton;
    private GestureDetectorCompat mDetector;
    private EditText mCommentField;
    private ProgressBar mProgress;
    private int mCurrentChallengeId;
    /**
     * Blocks a second comment request until the first one's response has come back.
     */
    private boolean isSending = false;

    public PhotoDetailFragment(){
        mCurrentPosition = 0;
        mCurrentPhotoId = 0;
        mShowNextButton = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        Bundle bundle = getArguments();
        mCurrentPhotoId = bundle.getInt("photoId");
        // A challenge id of 0 means there is no challenge to open, so a header click then goes
        // back instead.
        mCurrentChallengeId = bundle.getInt("challengeId", 0);
        //set controls
        TextView commentSend = (TextView) v.findViewById(R.id.photo_detail_comment_send);
        mCommentField = (EditText) v.findViewById(R.id.photo_detail_comment_input);
        mHeader = (TextView) v.findViewById(R.id.photo_detail_header);
        mProgress = (ProgressBar) v.findViewById(R.id.photo_detail_progress);
        //set fonts
        commentSend.setTypeface(Helper.getRegularFont(getResources()));
        mCommentField.setTypeface(Helper.getRegularFont(getResources()));
        mHeader.setTypeface(Helper.getSemiBoldFont(getResources()));
        // set recycler view
        mRecyclerView = (RecyclerView) v.findViewById(R.id.photo_detail_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(false);
        mDetector = new GestureDetectorCompat(getActivity(), new SwipeDetector(this));
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch goes to the gesture detector first, and whenever it reports the event
                // handled, the RecyclerView's own touch handling does not receive that event.
                return mDetector.onTouchEvent(event);
            }
        });
        //set behaviour
        mHeader.setOnClickListener(this);
        commentSend.setOnClickListener(this);
        if (bundle.getString("otherPhotos") != null) {
            try {
                mPhotoData = new JSONArray(bundle.getString("otherPhotos"));
                // Linear search for the index of the requested photo; for ids [5, 9, 12] and
                // photoId 9 the position becomes 1, and if the id is not in the list the position
                // stays 0.
                for (int i = 0; i < mPhotoData.length(); i++) {
                    if (mPhotoData.getJSONObject(i).optInt("id") == mCurrentPhotoId) {
                        mCurrentPosition = i;
                        break;
                    }
                }
                mShowNextButton = true;
            } catch (JSONException je) {
                Crashlytics.logException(je);
                // A malformed list is logged and swiping is turned off; mPhotoData may still hold
                // a partly parsed value only if the constructor succeeded.
                mShowNextButton = false;
            }
        } else {
            mShowNextButton = false;
        }
        getData();
        // send analytics screen name
        Tracker t = Helper.getAnalyticsTracker(getActivity());
        t.setScreenName(getString(R.string.screen_name_photo));
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return v;
    }

    /**
     * Sends the login data plus the current photo id to the photo URL; the reply comes back in
     * onAPIRequestComplete.
     */
    private void getData() {
        JSONObject payload = null;
        try {
            payload = Helper.getLoginData(getActivity());
            payload.put("photoId", mCurrentPhotoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIHandler apiHandler = new APIHandler(getActivity(), this, payload.toString());
        apiHandler.execute(URLProvider.getPhotoURL());
    }

    /**
     * "left" moves forward and any other value moves back, wrapping at both ends.
     */
    private void loadNextItem(String direction) {
        // no other photos to move to
        if (mPhotoData == null) return;
        if (direction.equalsIgnoreCase("left")) {
            mCurrentPosition ++;
            // With 3 photos, going left from position 2 gives 3, which is past the last index, so
            // the position wraps to 0.
            if (mCurrentPosition > mPhotoData.length() - 1) mCurrentPosition = 0;
        } else {
            mCurrentPosition --;
            // Going back from position 0 gives -1, which wraps to the last index, 2 for a
            // three-photo list.
            if (mCurrentPosition < 0) mCurrentPosition = mPhotoData.length() - 1;
        }
        JSONObject nextData = mPhotoData.optJSONObject(mCurrentPosition);
        if (nextData != null) {
            mCurrentPhotoId = nextData.optInt("id");
            // optInt yields 0 when the entry has no "challengeID", which makes a later header
            // click go back rather than open a challenge.
            mCurrentChallengeId = nextData.optInt("challengeID");
            getData();
        }
    }

    @Override
    public void onAPIRequestComplete(JSONObject data) {
        if (data == null) {
            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            // The progress bar is hidden on both outcomes, and nothing in this fragment shows it
            // again when the next photo loads.
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mHeader.setText(data.optString("challenge"));
            // A fresh adapter is built on each response, so navigating replaces the whole list,
            // including any comments added locally.
            mAdapter = new PhotoDetailAdapter(getActivity(), this, data, mShowNextButton);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onFragmentAdapterCommunication(int action, Object data) {
        switch (action) {
            case LOAD_NEXT_ACTION:
                // The adapter's next button moves the same way as a left swipe.
                loadNextItem("left");
                break;
            case REMOVE_PHOTO:
                if (getActivity() != null) getActivity().onBackPressed();
                break;
            case SHOW_LIKERS_ACTION:
                Bundle b = new Bundle();
                b.putInt("action", DetailActivity.LIKER_VIEW);
                // The likers view is opened for whichever photo is current after any swipes.
                b.putInt("photoId", mCurrentPhotoId);
                mListener.onFragmentActivityCommunication(b);
                break;
        }
    }

    @Override
    public void onSwipeDetected(String direction) {
        loadNextItem(direction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_detail_header :
                // This starts a new DetailActivity for the challenge rather than asking the host
                // activity to switch views.
                if (mCurrentChallengeId != 0) {
                    Bundle b = new Bundle();
                    b.putInt("action", DetailActivity.CHALLENGE_DETAIL_VIEW);
                    b.putInt("challengeId", mCurrentChallengeId);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.photo_detail_comment_send:
                if (isSending) break;
                // The flag is set before the input is checked, so it must be reset on every path
                // that does not wait for a response, as the empty-input branch does.
                isSending = true;
                final String input = mCommentField.getText().toString();
                // Trimming applies only to this emptiness check; the comment is sent untrimmed.
                if (input.trim().length() == 0) {
                    isSending = false;
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.photo_detail_warning), Toast.LENGTH_SHORT).show();
                } else {
                    //1. send comment to server
                    JSONObject payload = null;
                    try {
                        payload = Helper.getLoginData(getActivity());
                        payload.put("photoId", mCurrentPhotoId);
                        payload.put("comment", input);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    APIHandler apiHandler = new APIHandler(getActivity(), new APIRequestComplete() {
                        @Override
                        public void onAPIRequestComplete(JSONObject data) {
                            // Resetting on both success and failure lets the user send again
                            // either way.
                            isSending = false;
                            // A reply without "success", or with 0, counts as failure, and the
                            // typed text is kept so the user can retry.
                            if (data == null || data.optInt("success") == 0) {
                                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                            } else {
                                // add the new comment to the list
                                PhotoDetailItem item = new PhotoDetailItem();
                                // The new comment row combines the user fields from the server
                                // reply with the locally typed text.
                                item.setType(PhotoDetailAdapter.COMMENT_TYPE);
                                item.setUserId(data.optInt("userId"));
                                item.setName(data.optString("name"));
                                item.setImageLink(data.optString("profilePictureSmall"));
                                item.setComment(input);
                                // The adapter exists only once the photo data has arrived;
                                // otherwise the comment is still sent but not shown until the next
                                // fetch.
                                if (mAdapter != null && mAdapter.photoDetailItems != null && mRecyclerView != null) {
                                    mAdapter.photoDetailItems.add(item);
                                    // Notifies the adapter of the single appended row, then
                                    // scrolls so the new comment is visible.
                                    mAdapter.notifyItemInserted(mAdapter.photoDetailItems.size()-1);
                                    mRecyclerView.scrollToPosition(mAdapter.photoDetailItems.size()-1);
                                }
                                Helper.closeKeyboard(getActivity(), mCommentField);
                                // The field is cleared only on success, after the keyboard is
                                // closed.
                                mCommentField.setText("");
                            }
                        }
                    }, payload.toString());
                    apiHandler.execute(URLProvider.getCommentSendURL());
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentActivityCommunication, otherwise this cast
        // throws.
        mListener = (FragmentActivityCommunication) activity;
    }
}
