/*
 * Shows the success screen after a challenge is made, with a 16:9 image that is either the user's
 * photo file or a named drawable. The arguments supply "photoPath" or "standardImage", and the
 * same bundle, tagged CHALLENGE_DETAIL_VIEW, goes back to the host when the button is pressed. A
 * photo file is loaded with the fragment as Picasso Target, and onBitmapLoaded waits for a layout
 * pass before center-cropping the bitmap to screen width by a 16:9 height. onAttach requires the
 * host to be a DetailActivity.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Class: MadeChallengeFragment
 * <p/>
 * Challenge made layout for the success screen. The fragment is itself the Picasso Target for a
 * user photo.
 */
public class MadeChallengeFragment extends Fragment implements Target {

    private FragmentActivityCommunication mListener;
    /**
     * Shared between onCreateView and the Target callbacks, which draw the loaded bitmap into it.
     */
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_made_challenge, container, false);

        TextView titleText = (TextView) view.findViewById(R.id.challenge_made_title);
        TextView textText = (TextView) view.findViewById(R.id.challenge_made_text);
        Button button = (Button) view.findViewById(R.id.challenge_made_button);
        mImageView = (ImageView) view.findViewById(R.id.challenge_made_image);

        titleText.setTypeface(Helper.getSemiBoldFont(getResources()));
        textText.setTypeface(Helper.getRegularFont(getResources()));
        button.setTypeface(Helper.getRegularFont(getResources()));

        // Integer division happens before the multiply: a width of 1080 gives 67 * 9 = 603, and
        // 1000 gives 62 * 9 = 558 rather than 562.5.
        mImageView.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels / 16) * 9;

        final Bundle bundle = getArguments();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This writes into the argument bundle itself, so "action" stays in it after the
                // first press.
                bundle.putInt("action", DetailActivity.CHALLENGE_DETAIL_VIEW);
                mListener.onFragmentActivityCommunication(bundle);
            }
        });

        // A photo path wins; otherwise "standardImage" is looked up as a drawable name in the app
        // package and loaded with fit.
        if (bundle.getString("photoPath") != null) {
            File image = new File(bundle.getString("photoPath"));
            Picasso.with(getActivity()).load(image).into(this);
        } else {
            int resID = getResources().getIdentifier(bundle.getString("standardImage"), "drawable", getActivity().getPackageName());
            Picasso.with(getActivity()).load(resID).fit().into(mImageView);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is to DetailActivity, narrower than the interface type of the field, so any
        // other host fails here.
        mListener = (DetailActivity) activity;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // The crop waits for a global layout pass so the height set in onCreateView has been
        // applied; the listener stays registered, so later layout passes crop again.
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Same arithmetic as onCreateView; extractThumbnail scales and center-crops
                    // the bitmap to exactly width by height.
                    int height = (width / 16) * 9;
                    Bitmap croppedImage = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                    mImageView.setImageBitmap(croppedImage);
                }
            }
        });
        mImageView.requestLayout();
    }

    /**
     * On failure the image view is left as it was.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
       // nothing to do here
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // nothing to do here
    }
}
