/*
 * Shows one challenge as a pull-to-refresh grid and lets the user add a photo to it. getData sends
 * the stored login JSON plus the challenge id to APIHandler, and onAPIRequestComplete fills the
 * header and installs a new adapter. The adapter reports taps back through
 * onFragmentAdapterCommunication, which either hands a bundle to the host activity or offers
 * camera and gallery choices. The chosen image's path is kept in mPhotoPath across the activity
 * round trip and screen recreation, then sent to the confirm view. mListener must be set in
 * onAttach before any tap or result arrives.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.ChallengeDetailAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.ChallengeDetailItem;
import com.taldatro.xselfie.utils.CustomSwipeLayout;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDetailFragment extends Fragment implements APIRequestComplete, FragmentAdapterCommunication{

    /**
     * Request codes that tell camera and gallery results apart in onActivityResult; they only need
     * to differ from each other.
     */
    private static final int CAMERA_REQUEST = 1337;
    private static final int GALLERY_REQUEST = 7331;
    /**
     * Action codes the adapter passes into onFragmentAdapterCommunication to say which tap
     * happened.
     */
    public static final int MAKE_PHOTO_ACTION = 1;
    public static final int OPEN_USER_ACTION = 2;
    public static final int OPEN_PHOTO_ACTION = 3;
    /**
     * Column count of the grid; a photo cell takes one column, so photos sit three to a row.
     */
    private static final int SPAN_SIZE = 3;

    /**
     * Read from the fragment arguments and sent both in the API request and to the confirm view.
     */
    private int mChallengeId = 0;

    private TextView mHeader;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;
    private CustomSwipeLayout mSwipeRefreshLayout;

    private ChallengeDetailAdapter mAdapter;

    /**
     * The host activity, cast in onAttach; it receives every navigation bundle this fragment
     * builds.
     */
    private FragmentActivityCommunication mListener;

    /**
     * File path of the image to confirm, set before launching the camera or after a gallery pick.
     */
    private String mPhotoPath;

    public ChallengeDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_detail, container, false);
        // Bundle.getInt returns 0 when the "challengeId" key is absent.
        mChallengeId = getArguments().getInt("challengeId");
        // Restores the path saved in onSaveInstanceState so a camera result after recreation still
        // knows its file.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("photoPath");
        }
        mHeader = (TextView) view.findViewById(R.id.challenge_detail_header);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.challenge_detail_recycler_view);
        mProgress = (ProgressBar) view.findViewById(R.id.challenge_detail_progress);

        mHeader.setTypeface(Helper.getSemiBoldFont(getResources()));

        mSwipeRefreshLayout = (CustomSwipeLayout) view.findViewById(R.id.challenge_detail_recycler_view_refresh);
        // The pull distance needed to trigger a refresh comes from an integer resource.
        mSwipeRefreshLayout.setDistanceToTriggerSync(getResources().getInteger(R.integer.main_draw_to_refresh_distance));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the full request; onAPIRequestComplete turns the spinner off
                // again.
                getData();
            }
        });

        // Vertical, non-reversed grid with SPAN_SIZE columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This is only asked during layout, which runs after onAPIRequestComplete has set
                // mAdapter. A full row is SPAN_SIZE, the span count passed to the
                // GridLayoutManager.
                ChallengeDetailItem challengeDetailItem = mAdapter.challengeDetailItems.get(position);
                // items of type 2 take one column, everything else spans the full row
                return challengeDetailItem.getType() == ChallengeDetailAdapter.PHOTO_TYPE ? 1 : SPAN_SIZE;
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView its own size does not change with adapter content, so item changes
        // skip a full relayout of the parent.
        mRecyclerView.setHasFixedSize(true);
        // First load; the progress bar stays visible until onAPIRequestComplete hides it.
        getData();

        return view;
    }

    /**
     * Builds the request body from the saved login JSON with the challenge id added, then runs
     * APIHandler against the challenge URL with this fragment as the callback for
     * onAPIRequestComplete.
     */
    private void getData() {
        JSONObject data = null;
        try {
            data = Helper.getLoginData(getActivity());
            data.put("challengeId", mChallengeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIHandler handler = new APIHandler(getActivity(), this, data.toString());
        handler.execute(URLProvider.getChallengeURL());
    }

    @Override
    public void onAPIRequestComplete(JSONObject response) {
        mProgress.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (response == null) {
            // The fragment may already be detached when the response arrives, and a toast needs a
            // context.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            // optString yields an empty header when the response has no "challenge" key.
            mHeader.setText(response.optString("challenge"));
            // Each response builds a fresh adapter, so a refresh replaces the whole list rather
            // than merging into it.
            mAdapter = new ChallengeDetailAdapter(getActivity(), this, response);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onFragmentAdapterCommunication(int action, Object data) {
        // Every action casts the payload to ChallengeDetailItem, so the adapter must pass one even
        // for the photo-taking tap.
        final ChallengeDetailItem challengeDetailItem = (ChallengeDetailItem) data;

        if (action == OPEN_USER_ACTION) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", DetailActivity.PROFILE_VIEW);
            bundle.putInt("userId", challengeDetailItem.getUserId());
            bundle.putString("headerName", challengeDetailItem.getText());
            mListener.onFragmentActivityCommunication(bundle);
        } else if (action == OPEN_PHOTO_ACTION) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", DetailActivity.PHOTO_DETAIL_VIEW);
            bundle.putInt("photoId", challengeDetailItem.getId());
            bundle.putString("headerName", challengeDetailItem.getChallengeName());
            // The adapter's raw photo data is forwarded only when an adapter exists and holds
            // some.
            if (mAdapter != null && mAdapter.rawPhotoData != null) {
                bundle.putString("otherPhotos", mAdapter.rawPhotoData);
            }
            mListener.onFragmentActivityCommunication(bundle);
        } else if (action == MAKE_PHOTO_ACTION) {
            // The dialog index maps to the array order: 0 opens the camera, 1 the gallery, 2 just
            // dismisses, so the resource order must match these branches.
            String[] options = getResources().getStringArray(R.array.photo_options);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    int requestId = 0;
                    if (which == 0) {
                        // Photos go into a folder named after the app at the external storage
                        // root; mkdirs also creates any missing parents.
                        File folder = new File(Environment.getExternalStorageDirectory()
                                + File.separator + getString(R.string.app_name));

                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // The name is IMG_ followed by the current time in milliseconds, which
                        // keeps successive shots from overwriting each other.
                        File file = new File(folder, String.format("IMG_%d.png", new Date().getTime()));
                        Uri uri = Uri.fromFile(file);
                        // The camera writes to the given URI and reports no path back, so the path
                        // is stored now for the CAMERA_REQUEST branch of onActivityResult.
                        mPhotoPath = file.getAbsolutePath();

                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        requestId = CAMERA_REQUEST;
                    } else if(which == 1) {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        requestId = GALLERY_REQUEST;
                    }   else if(which == 2) {
                        dialog.dismiss();
                    }

                    // intent stays null for the dismiss option or any other index, so nothing is
                    // launched then.
                    try {
                        if (intent != null) {
                            startActivityForResult(intent, requestId);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                        }
                        Crashlytics.logException(anfe);
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive while detached; without an activity there is no content resolver or
        // listener context to use.
        if (getActivity() != null) {
            if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
                // The picked content URI is resolved to a file path by asking MediaStore for its
                // DATA column.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A zero-row result means no path could be found, so the user is told and the
                // confirm view is not opened; the cursor is closed on both branches.
                if (cursor.getCount() > 0) {
                    mPhotoPath = cursor.getString(columnIndex);
                    cursor.close();
                    openConfirmView();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.photo_get_failed), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                }
            } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // The camera branch relies on mPhotoPath set before the capture intent was
                // started.
                openConfirmView();
            }
        }
    }

    /**
     * Asks the host activity to show the confirm screen for this challenge with the chosen image
     * path.
     */
    private void openConfirmView() {
        Bundle bundle = new Bundle();
        bundle.putInt("action", DetailActivity.PHOTO_CONFIRM_VIEW);
        bundle.putInt("challengeId", mChallengeId);
        bundle.putString("photoPath", mPhotoPath);
        mListener.onFragmentActivityCommunication(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that arrives after the screen was recreated.
        outState.putString("photoPath", mPhotoPath);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentActivityCommunication; otherwise this cast throws
        // ClassCastException on attach.
        mListener = (FragmentActivityCommunication) activity;
    }
}
