/*
 * Shows a user's point breakdown: the total score and the points from created challenges, uploaded
 * selfies and received likes. onCreateView applies fonts, then getData posts the login data with
 * the userId from the fragment arguments to the point sources URL. onAPIRequestComplete hides the
 * progress bar and either shows a server-problem toast or writes the four values into their text
 * views. Nothing is cached, so a failed request leaves the fields as the layout defines them.
 */
package com.taldatro.xselfie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragment extends Fragment implements APIRequestComplete {

    /**
     * Value fields filled from the response; the matching labels are only given a font.
     */
    private TextView mProfileScore, mChallengePoints, mUploadPoints, mReceivedLikes;
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);

        TextView header = (TextView) view.findViewById(R.id.score_header);
        TextView createdChallengesHeader = (TextView) view.findViewById(R.id.score_created_challenges_label);
        TextView uploadedHeader = (TextView) view.findViewById(R.id.score_uploaded_selfies_label);
        TextView receivedHeader = (TextView) view.findViewById(R.id.score_received_likes_label);
        mProfileScore = (TextView) view.findViewById(R.id.profile_item_score);
        mChallengePoints = (TextView) view.findViewById(R.id.score_created_challenges);
        mUploadPoints = (TextView) view.findViewById(R.id.score_uploaded_selfies);
        mReceivedLikes = (TextView) view.findViewById(R.id.score_received_likes);
        mProgress = (ProgressBar) view.findViewById(R.id.score_progress);

        header.setTypeface(Helper.getSemiBoldFont(getResources()));
        createdChallengesHeader.setTypeface(Helper.getRegularFont(getResources()));
        uploadedHeader.setTypeface(Helper.getRegularFont(getResources()));
        receivedHeader.setTypeface(Helper.getRegularFont(getResources()));
        mProfileScore.setTypeface(Helper.getRegularFont(getResources()));
        mChallengePoints.setTypeface(Helper.getRegularFont(getResources()));
        mUploadPoints.setTypeface(Helper.getRegularFont(getResources()));
        mReceivedLikes.setTypeface(Helper.getRegularFont(getResources()));

        // Arguments must be set; a missing userId key makes getInt return 0.
        getData(getArguments().getInt("userId"));

        return view;
    }

    private void getData(int userId) {
        JSONObject postData = null;
        try {
            postData = Helper.getLoginData(getActivity());
            // The user id is sent as a string under profileUserId.
            postData.put("profileUserId", Integer.toString(userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIHandler apiHandler = new APIHandler(getActivity(), this, postData.toString());
        apiHandler.execute(URLProvider.getPointSourcesURL());
    }

    @Override
    public void onAPIRequestComplete(JSONObject result) {
        // The toast needs an attached activity, so it is skipped when getActivity returns null;
        // the progress bar is hidden in both cases.
        if (result == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            }
            mProgress.setVisibility(View.GONE);
            return;
        }

        mProgress.setVisibility(View.GONE);
        // optInt gives 0 for missing or non-numeric fields, so a response without these keys shows
        // 0 in all four fields.
        mProfileScore.setText(Integer.toString(result.optInt("points")));
        mChallengePoints.setText(Integer.toString(result.optInt("pointsChallenges")));
        mUploadPoints.setText(Integer.toString(result.optInt("pointsPhoto")));
        mReceivedLikes.setText(Integer.toString(result.optInt("pointsVotes")));
    }
}
