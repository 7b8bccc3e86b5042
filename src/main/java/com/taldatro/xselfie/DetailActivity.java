/*
 * Shows detail screens as fragments in a single container, or, when started with the Facebook
 * action, publishes a feed post and closes. Screen requests are Bundles with an "action" code.
 * They come from the launching intent's extras and from fragments through
 * onFragmentActivityCommunication, and they wait in mActionQueue. processActions turns them into
 * fragments only while canProcess is true, which is the span from onResumeFragments to onPause.
 * The first fragment is added without a back-stack entry. Later ones replace it and are pushed
 * under their class simple name, so earlier entries can be popped by that name.
 */
package com.taldatro.xselfie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldatro.xselfie.fragments.ChallengeDetailFragment;
import com.taldatro.xselfie.fragments.FriendsFragment;
import com.taldatro.xselfie.fragments.LikerFragment;
import com.taldatro.xselfie.fragments.MadeChallengeFragment;
import com.taldatro.xselfie.fragments.MadePhotoFragment;
import com.taldatro.xselfie.fragments.PhotoConfirmFragment;
import com.taldatro.xselfie.fragments.PhotoDetailFragment;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.fragments.ScoreFragment;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.utils.Helper;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends FragmentActivity implements FragmentActivityCommunication {

    /**
     * Codes read from a bundle's "action" key. A bundle without that key yields 0 from getInt and
     * opens MadeChallengeFragment. Any code not matched in processActions, including
     * MADE_PHOTO_VIEW, falls through to MadePhotoFragment.
     */
    public static final int LIKER_VIEW = 8;
    public static final int PROFILE_FRIENDS_VIEW = 7;
    public static final int PROFILE_SCORE_VIEW = 6;
    public static final int MADE_PHOTO_VIEW = 5;
    public static final int PROFILE_VIEW = 4;
    public static final int PHOTO_DETAIL_VIEW = 3;
    public static final int PHOTO_CONFIRM_VIEW = 2;
    public static final int CHALLENGE_DETAIL_VIEW = 1;
    public static final int MADE_CHALLENGE_VIEW = 0;
    /**
     * Bundles waiting to become fragments; emptied after each processing pass.
     */
    private List<Bundle> mActionQueue;
    /**
     * True once the container holds a base fragment that was added rather than replaced; reset
     * when a MadeChallengeFragment is removed.
     */
    private boolean firstAdded = false;
    /**
     * Fragment committed most recently, checked so that a MadeChallengeFragment can be removed
     * before the next screen.
     */
    private Fragment mLastFragment;
    /**
     * Fragment transactions run only while this is true; bundles that arrive while it is false
     * stay queued until the next onResumeFragments.
     */
    private boolean canProcess = false;
    private SimpleFacebook mSimpleFacebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mActionQueue = new ArrayList<Bundle>();
        canProcess = true;

        Intent triggeredIntent = getIntent();
        Bundle extras = triggeredIntent.getExtras();
        // Without extras there is no action to show, so the activity closes at once.
        if (extras == null) {
            finish();
        } else {
            // The Facebook path never touches the queue; the activity exists only to publish and
            // closes in the publish listener.
            if (triggeredIntent.getAction() != null && triggeredIntent.getAction().equals(Helper.FACEBOOK_ACTION)) {
                shareOnFacebook(extras);
            } else {
                // Not processed here; onResumeFragments flushes the queue once fragments can be
                // committed.
                mActionQueue.add(extras);
            }
        }
    }

    /**
     * Builds the post from the "name", "message", "image" and "link" extras; only the onComplete
     * callback finishes the activity.
     */
    private void shareOnFacebook(Bundle extras) {
        mSimpleFacebook = SimpleFacebook.getInstance(DetailActivity.this);
        Feed feed = new Feed.Builder()
                .setName(extras.getString("name"))
                .setDescription(extras.getString("message"))
                .setPicture(extras.getString("image")).setLink(extras.getString("link")).build();

        mSimpleFacebook.publish(feed, true, new OnPublishListener() {

            @Override
            public void onComplete(String response) {
                super.onComplete(response);
                finish();
            }
        });
    }

    /**
     * Process the given action to this activity
     */
    private void processActions() {
        if (canProcess) {
            for (Bundle bundle : mActionQueue) {
                int action = bundle.getInt("action");
                Fragment detailFragment;
                if (action == MADE_CHALLENGE_VIEW) {
                    detailFragment = new MadeChallengeFragment();
                } else if (action == CHALLENGE_DETAIL_VIEW) {
                    detailFragment = new ChallengeDetailFragment();
                } else if (action == PROFILE_VIEW) {
                    detailFragment = new ProfileFragment();
                } else if (action == PHOTO_DETAIL_VIEW) {
                    detailFragment = new PhotoDetailFragment();
                } else if (action == PHOTO_CONFIRM_VIEW) {
                    detailFragment = new PhotoConfirmFragment();
                } else if (action == PROFILE_SCORE_VIEW) {
                    detailFragment = new ScoreFragment();
                } else if (action == PROFILE_FRIENDS_VIEW) {
                    detailFragment = new FriendsFragment();
                } else if (action == LIKER_VIEW) {
                    detailFragment = new LikerFragment();
                } else {
                    detailFragment = new MadePhotoFragment();
                }
                // The whole bundle, including its "action" code, becomes the fragment's arguments.
                detailFragment.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Pops the PhotoConfirmFragment entry and every entry above it, then the same for
                // MadePhotoFragment, so the new screen does not stack on top of them. A name that
                // is not on the back stack pops nothing.
                fm.popBackStackImmediate(
                        PhotoConfirmFragment.class.getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.popBackStackImmediate(
                        MadePhotoFragment.class.getSimpleName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Example: after a MadeChallengeFragment, the next screen removes it, and
                // firstAdded becomes false, so the new fragment is added as a fresh base instead
                // of being stacked with a back entry.
                if (mLastFragment != null
                        && mLastFragment.getClass().getSimpleName()
                        .equals(MadeChallengeFragment.class.getSimpleName())) {
                    transaction.remove(mLastFragment);
                    firstAdded = false;
                }
                if (firstAdded) {
                    // The back-stack name is the class simple name, such as
                    // "PhotoConfirmFragment", which matches the names popped above.
                    transaction
                            .replace(R.id.detail_container, detailFragment);
                    transaction.addToBackStack(detailFragment.getClass()
                            .getSimpleName());
                } else {
                    transaction.add(R.id.detail_container, detailFragment);
                    if (!firstAdded) {
                        firstAdded = true;
                    }
                }
                transaction.commit();
                mLastFragment = detailFragment;
            }
            mActionQueue.clear();
        }
    }

    @Override
    public void onFragmentActivityCommunication(Bundle bundle) {
        // Processed at once if the activity is resumed; otherwise the bundle waits for the next
        // onResumeFragments.
        mActionQueue.add(bundle);
        processActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-binds the Facebook helper to this activity each time it returns to the foreground.
        mSimpleFacebook = SimpleFacebook.getInstance(DetailActivity.this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs after the fragments have resumed, so the first pass here also shows the bundle
        // queued by onCreate.
        canProcess = true;
        processActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops new transactions; bundles added while paused are kept for the next resume.
        canProcess = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSimpleFacebook = SimpleFacebook.getInstance(DetailActivity.this);
        // Hands the result to SimpleFacebook so that a publish flow it started can complete.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    }
}
