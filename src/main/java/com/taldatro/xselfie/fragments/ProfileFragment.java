/*
 * Shows a profile screen that switches between three modes held in mState: the logged-in user's
 * own profile (0), a list of user search results (1), and another user's profile (2). getData
 * posts to the profile URL. onAPIRequestComplete then rebuilds a grid of ProfileAdapter items, and
 * falls back to a per-user cache in default shared preferences when the request returns null.
 * performSearch posts the search term and swaps in a linear list of ProfileSearchAdapter items.
 * Taps from both adapters come back through onFragmentAdapterCommunication, which loads a chosen
 * user, opens detail, friend or score screens, logs out or opens the app website; when the host is
 * a DetailActivity, photo details and leaving search go through that host instead.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.FriendActivity;
import com.taldatro.xselfie.LoginActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.ProfileAdapter;
import com.taldatro.xselfie.adapters.ProfileSearchAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.ProfileItem;
import com.taldatro.xselfie.items.ProfileSearchItem;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements APIRequestComplete, FragmentAdapterCommunication {
    /**
     * Column count of the grid layout, also returned as the span of every full-width item.
     */
    private static final int SPAN_SIZE = 2;

    private RecyclerView mRecyclerView;
    private EditText mSearchText;
    private TextView mSearchHeader;
    private ProgressBar mProgress;
    private RelativeLayout mMainHeader;

    private SharedPreferences mSharedPreferences;
    private ProfileFragment mHandle;
    /**
     * The grid shows profile data and the linear layout shows search results; setState and both
     * result callbacks swap them on the same RecyclerView.
     */
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private ProfileAdapter mAdapter;
    private ProfileSearchAdapter mSearchAdapter;

    /**
     * Photos of the last loaded profile, passed to the photo detail view as otherPhotos; null when
     * that profile had fewer than two photos.
     */
    private JSONArray mLastPhotos;
    /**
     * Screen mode: 0 own profile, 1 search results, 2 another user's profile. Only setState writes
     * it.
     */
    private int mState = 0;
    /** The user whose profile was requested last. */
    private int mProfileUserId;
    private SimpleFacebook mSimpleFacebook;

    /**
     * Action codes that adapters send to onFragmentAdapterCommunication; any other code, including
     * 0, matches no case and does nothing.
     */
    public static final int SEARCH_ACTION = 1;
    public static final int PHOTO_DETAIL_ACTION = 2;
    public static final int FRIENDS_ACTION = 3;
    public static final int FOLLOWED_ACTION = 4;
    public static final int FOLLOWING_ACTION = 5;
    public static final int SCORE_ACTION = 6;
    public static final int LOGOUT_ACTION = 7;
    public static final int INFO_ACTION = 8;

    /**
     * Set only when attached to a DetailActivity. When null, photo details start a new
     * DetailActivity, and returning to search results restores the search adapter in place instead
     * of pressing back.
     */
    private FragmentActivityCommunication mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored so the anonymous search callback in performSearch can hand the fragment to
        // ProfileSearchAdapter, since inside that callback this names the anonymous class.
        mHandle = this;
        mMainHeader = (RelativeLayout) view.findViewById(R.id.profile_default_header);
        mSearchHeader = (TextView) view.findViewById(R.id.profile_search_header);
        mSearchHeader.setTypeface(Helper.getSemiBoldFont(getResources()));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.profile_recycler_view);
        mProgress = (ProgressBar) view.findViewById(R.id.profile_progress);
        mGridLayoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE, GridLayoutManager.VERTICAL, false);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Guards positions that profileItems does not hold, giving them no span instead of
                // reading past the end of the list.
                if (position >= mAdapter.profileItems.size()) {
                    return 0;
                }
                // Items of type 2 take one column, all others span the full row
                ProfileItem profileItem = mAdapter.profileItems.get(position);
                return profileItem.getType() == ProfileAdapter.PHOTO_TYPE ? 1 : SPAN_SIZE;
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // Arguments mean the fragment was opened for a specific user: headerName goes into the
        // search header, that userId is loaded, and mode 2 is applied with its header right away.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSearchHeader.setText(bundle.getString("headerName"));
            getData(bundle.getInt("userId"));
            setState(2, true);
        } else {
            // Without arguments the logged-in user's profile is shown, with userId read from
            // preferences (0 if absent). Only this branch wires up the search input and creates
            // the linear layout manager.
            setupDefaults(view);
            getData(mSharedPreferences.getInt("userId", 0));
            // Mode 0 is stored without a UI update; onAPIRequestComplete calls updateState once
            // the data arrives.
            setState(0, false);
        }

        // Reports a screen view to Google Analytics each time the view is created.
        Tracker t = Helper.getAnalyticsTracker(getActivity());
        t.setScreenName(getString(R.string.screen_name_profile));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    /**
     * Hooks both the keyboard action and the search icon to performSearch, so either one starts
     * the same search.
     */
    private void setupDefaults(View view) {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mSearchText = (EditText) view.findViewById(R.id.profile_search_input);
        mSearchText.setTypeface(Helper.getRegularFont(getResources()));
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done and Next are matched first. Because of short-circuiting, event is read only
                // for other action ids, to catch a key-down of Enter; other actions come without one.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    performSearch();
                    handled = true;
                }
                // Returning false for other actions leaves them to the editor's default handling.
                return handled;
            }
        });
        ImageView searchIcon = (ImageView) view.findViewById(R.id.profile_search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });
    }

    /**
     * Shows progress and closes the keyboard before the offline check, so the offline branch has
     * to hide the progress bar again.
     */
    private void performSearch() {
        mProgress.setVisibility(View.VISIBLE);
        Helper.closeKeyboard(getActivity(), mSearchText);
        if (Helper.isOffline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
            return;
        }
        String searchTerm = mSearchText.getText().toString();

        // Example: an empty field sends no search request; getData loads the stored userId and the
        // mode returns to 0.
        if (!searchTerm.isEmpty()) {
            JSONObject postData = null;
            try {
                postData = Helper.getLoginData(getActivity());
                postData.put("searchTerm", searchTerm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            APIHandler apiHandler = new APIHandler(getActivity(), new APIRequestComplete() {
                @Override
                public void onAPIRequestComplete(JSONObject result) {
                    if (result == null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                        }
                        mProgress.setVisibility(View.GONE);
                    } else {
                        JSONArray resultArray = result.optJSONArray("results");
                        // A present but empty results array keeps the current list and mode and
                        // only shows a toast; a missing array still goes on to build the search
                        // adapter.
                        if (resultArray != null && resultArray.length() == 0) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.empty_search_result), Toast.LENGTH_SHORT).show();
                            }
                            mProgress.setVisibility(View.GONE);
                            return;
                        }

                        // The adapter receives the whole response object and the fragment as its
                        // callback target.
                        mSearchAdapter = new ProfileSearchAdapter(getActivity(), mHandle, result);
                        mRecyclerView.setLayoutManager(mLinearLayoutManager);
                        mRecyclerView.setAdapter(mSearchAdapter);
                        // Mode 1 with a UI update shows the main header again, hiding any
                        // user-name header left from mode 2.
                        setState(1, true);
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }, postData.toString());
            apiHandler.execute(URLProvider.getProfileSearchURL());
        } else {
            getData(mSharedPreferences.getInt("userId", 0));
            setState(0, false);
        }
    }

    /**
     * The transition checks compare the old mode with the new one, so they must run before mState
     * is assigned. Going from 2 to 1 either reattaches the kept search adapter in a list or,
     * inside DetailActivity, presses back on the host. Going from 1 to 0 restores the grid, clears
     * the search text and reloads the own profile. Any other change only stores the mode.
     */
    public void setState(int state, boolean updateUI) {
        if (mState == 2 && state == 1) {
            if (mListener == null) {
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mRecyclerView.setAdapter(mSearchAdapter);
            } else {
                getActivity().onBackPressed();
            }
        } else if (mState == 1 && state == 0) {
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mSearchText.setText("");
            getData(mSharedPreferences.getInt("userId", 0));
        }
        mState = state;
        if (updateUI) updateState();
    }

    /**
     * Mode 2 shows the search header carrying the viewed user's name; modes 0 and 1 show the main
     * header.
     */
    private void updateState() {
        if (mState == 2) {
            mMainHeader.setVisibility(View.GONE);
            mSearchHeader.setVisibility(View.VISIBLE);
        } else {
            mMainHeader.setVisibility(View.VISIBLE);
            mSearchHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Lets callers read the current mode as last set by setState.
     */
    public int getState() {
        return mState;
    }

    /**
     * Posts the login data plus profileUserId as a string; the answer arrives in
     * onAPIRequestComplete on this fragment.
     */
    private void getData(int userId) {
        JSONObject postData = null;
        try {
            postData = Helper.getLoginData(getActivity());
            postData.put("profileUserId", Integer.toString(userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Recorded before the request, so a null result can look up this user's cached profile
        // under the same id.
        mProfileUserId = userId;
        APIHandler apiHandler = new APIHandler(getActivity(), this, postData.toString());
        apiHandler.execute(URLProvider.getProfileURL());
    }

    /**
     * On a null result, the cached lastProfileData of the requested user is used. Each user's
     * profile is cached under its own key, the user id appended. A toast appears only when nothing
     * is cached or the cache does not parse.
     */
    @Override
    public void onAPIRequestComplete(JSONObject result) {
        if (result == null) {
            String lastProfileData = mSharedPreferences.getString("lastProfileData" + mProfileUserId, null);
            if (lastProfileData != null) {
                try {
                    result = new JSONObject(lastProfileData);
                } catch (JSONException je) {
                    // A cache entry that does not parse is reported to Crashlytics and then
                    // treated as if nothing were cached.
                    Crashlytics.logException(je);
                }
            }
            if (result == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
                mProgress.setVisibility(View.GONE);
                return;
            }
        }
        // Every result builds a fresh adapter and puts the grid back, replacing a search list if
        // one was shown.
        mAdapter = new ProfileAdapter(getActivity(), this, result);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Caches every successful or fallback result, overwriting that user's previous one.
        mSharedPreferences.edit().putString("lastProfileData" + result.optInt("userId"), result.toString()).apply();
        JSONArray photos = result.optJSONArray("photos");
        // Kept only with two or more photos; with one photo or none, the detail view gets no
        // otherPhotos.
        if (photos != null && photos.length() > 1) {
            mLastPhotos = photos;
        } else {
            mLastPhotos = null;
        }
        // Applies the header for the current mode, including a mode 2 that was set earlier without
        // a UI update.
        updateState();
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentAdapterCommunication(int action, Object data) {
        Bundle bundle;
        switch (action) {
            case SEARCH_ACTION:
                // Puts the chosen user's name in the search header and loads that profile. Mode 2
                // is set without a UI update, so the header switch waits for the data in
                // onAPIRequestComplete.
                mProgress.setVisibility(View.VISIBLE);
                ProfileSearchItem profileSearchItem = (ProfileSearchItem) data;
                mSearchHeader.setText(profileSearchItem.getName());
                getData(profileSearchItem.getUserId());
                setState(2, false);
                break;
            case PHOTO_DETAIL_ACTION:
                ProfileItem profileItem = (ProfileItem) data;
                // The detail view gets the photo and its challenge, plus the last profile's photos
                // when more than one was loaded.
                bundle = new Bundle();
                bundle.putInt("action", DetailActivity.PHOTO_DETAIL_VIEW);
                bundle.putInt("challengeId", profileItem.getChallengeId());
                bundle.putInt("photoId", profileItem.getId());
                if (mLastPhotos != null) {
                    bundle.putString("otherPhotos", mLastPhotos.toString());
                }
                // When standalone, a new DetailActivity is started; inside DetailActivity the
                // bundle goes to the host instead.
                if (mListener == null) {
                    Intent showDetailFragment = new Intent(getActivity(), DetailActivity.class);
                    showDetailFragment.putExtras(bundle);
                    startActivity(showDetailFragment);
                } else {
                    mListener.onFragmentActivityCommunication(bundle);
                }
                break;
            case FRIENDS_ACTION:
                ProfileItem profileItemFriends = (ProfileItem) data;
                showFriendActivity(FriendsFragment.FRIEND_TAB, profileItemFriends.getName(), profileItemFriends.getUserId());
                break;
            case FOLLOWED_ACTION:
                ProfileItem profileItemFollowed = (ProfileItem) data;
                showFriendActivity(FriendsFragment.FOLLOWERS_TAB, profileItemFollowed.getName(), profileItemFollowed.getUserId());
                break;
            case FOLLOWING_ACTION:
                ProfileItem profileItemFollowing = (ProfileItem) data;
                showFriendActivity(FriendsFragment.FOLLOWING_TAB, profileItemFollowing.getName(), profileItemFollowing.getUserId());
                break;
            case SCORE_ACTION:
                ProfileItem profileItemScore = (ProfileItem) data;
                bundle = new Bundle();
                bundle.putInt("action", DetailActivity.PROFILE_SCORE_VIEW);
                bundle.putInt("userId", profileItemScore.getUserId());
                // Unlike photo detail, the score view always starts a new DetailActivity, even
                // when a listener is set.
                Intent showScoreFragment = new Intent(getActivity(), DetailActivity.class);
                showScoreFragment.putExtras(bundle);
                startActivity(showScoreFragment);
                break;
            case LOGOUT_ACTION:
                // Logs out of Facebook using the instance fetched in onResume or onActivityResult,
                // clears the stored login keys, opens the login screen and finishes the host
                // activity.
                mSimpleFacebook.logout(null);
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.remove("userId");
                prefsEditor.remove("loginKey");
                prefsEditor.remove("isLoggedIn");
                prefsEditor.apply();
                Intent goToLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(goToLogin);
                getActivity().finish();
                break;
            case INFO_ACTION:
                // If no app can open the website, ActivityNotFoundException is caught and a toast
                // is shown instead.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_website)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Opens FriendActivity on the given tab for the given user, passing the tab, name and id as
     * extras.
     */
    private void showFriendActivity(int selectedTab, String selectedUserName, int selectedUserId) {
        Bundle bundle = new Bundle();
        bundle.putInt("selectedTab", selectedTab);
        bundle.putString("userName", selectedUserName);
        bundle.putInt("userId", selectedUserId);
        Intent showFriendFragment = new Intent(getActivity(), FriendActivity.class);
        showFriendFragment.putExtras(bundle);
        startActivity(showFriendFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity.getClass().getSimpleName().equals(DetailActivity.class.getSimpleName())) {//Only a DetailActivity parent acts as listener
            mListener = (DetailActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so the logout action gets an instance bound to the current
        // activity.
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are delivered before onResume, so the instance is fetched here too
        // before the result is forwarded to SimpleFacebook.
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
        mSimpleFacebook.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
