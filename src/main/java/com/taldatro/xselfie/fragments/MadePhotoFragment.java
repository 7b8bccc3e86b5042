/*
 * Shows the success screen after a photo upload without a challenge. The arguments carry "data", a
 * JSON string with points, id, an optional badge and pointsTotal, plus "imagePath" and "imageLink"
 * for sharing. onCreateView builds the summary sentence and the badge image from that JSON and
 * stores the photo id for the close button. Close asks the host, through the listener set in
 * onAttach, to switch to PHOTO_DETAIL_VIEW for that photo.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: MadePhotoFragment
 * <p/>
 * Shows the success screen for a normal upload without challenge
 */
public class MadePhotoFragment extends Fragment {

    private FragmentActivityCommunication mListener;
    /**
     * Stays 0 if "data" fails to parse or has no "id", and close then requests photo id 0.
     */
    private int mPhotoId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_made_photo, container, false);

        final Bundle bundle = getArguments();

        TextView textViewTitle = (TextView) view.findViewById(R.id.photo_made_title);
        TextView textViewText = (TextView) view.findViewById(R.id.photo_made_text);
        TextView textViewPoints = (TextView) view.findViewById(R.id.photo_made_points);
        TextView textViewTip = (TextView) view.findViewById(R.id.photo_made_tip);

        ImageView imageViewBadge = (ImageView) view.findViewById(R.id.photo_made_badge);

        Button buttonShare = (Button) view.findViewById(R.id.photo_made_share_button);
        Button buttonClose = (Button) view.findViewById(R.id.photo_made_close_button);

        textViewTitle.setTypeface(Helper.getSemiBoldFont(getResources()));
        textViewText.setTypeface(Helper.getRegularFont(getResources()));
        textViewPoints.setTypeface(Helper.getSemiBoldFont(getResources()));
        textViewTip.setTypeface(Helper.getRegularFont(getResources()));
        buttonShare.setTypeface(Helper.getRegularFont(getResources()));
        buttonClose.setTypeface(Helper.getRegularFont(getResources()));

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share sends the local image path and the link taken from the arguments.
                Helper.sharePhoto(getActivity(), bundle.getString("imagePath"), bundle.getString("imageLink"));
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This new bundle shadows the arguments, so only "action" and "photoId" reach the
                // host.
                Bundle bundle = new Bundle();
                bundle.putInt("action", DetailActivity.PHOTO_DETAIL_VIEW);
                bundle.putInt("photoId", mPhotoId);
                mListener.onFragmentActivityCommunication(bundle);
            }
        });

        try {
            // A malformed string throws here, leaving the texts at their layout values and the
            // badge visibility unchanged.
            JSONObject gameJSON = new JSONObject(bundle.getString("data"));

            String resultText = String.format("%s %d %s", getString(R.string.photo_made_text_one), gameJSON.optInt("points"), getString(R.string.photo_made_text_two));
            mPhotoId = gameJSON.optInt("id");

            /*
             * Adds the earned badge, if there is one
             */
            JSONObject badgeJSON = gameJSON.optJSONObject("badge");
            // A badge counts only with a "title" key; for example points 10, badge title X and
            // pointsTotal 250 give "<one> 10 <two> <badge> X. <three> 250!", and without a badge
            // "<one> 10 <two>. <three> 250!".
            if (badgeJSON != null && badgeJSON.has("title")) {
                resultText = String.format("%s %s %s.", resultText, getString(R.string.photo_made_text_badge), badgeJSON.optString("title"));
                imageViewBadge.setVisibility(View.VISIBLE);
                // An empty "imageSmall" leaves the badge view visible but without an image.
                if (!badgeJSON.optString("imageSmall").isEmpty()) {
                    Picasso.with(getActivity()).load(badgeJSON.optString("imageSmall")).fit().into(imageViewBadge);
                }
            } else {
                resultText = String.format("%s.", resultText);
                imageViewBadge.setVisibility(View.GONE);
            }
            resultText = String.format("%s %s %d!", resultText, getString(R.string.photo_made_text_three), gameJSON.optInt("pointsTotal"));

            textViewText.setText(resultText);
            // The points view shows only the total, not the points earned by this upload.
            textViewPoints.setText(Integer.toString(gameJSON.optInt("pointsTotal")));

        } catch (JSONException je) {
            je.printStackTrace();
        }

        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_photo_upload_done));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (FragmentActivityCommunication) activity;
    }
}
