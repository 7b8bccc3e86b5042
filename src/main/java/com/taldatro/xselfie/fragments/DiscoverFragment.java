/*
 * Shows a searchable list of discover results fetched through APIHandler, with swipe-to-refresh
 * and a popup the server may supply. onCreateView wires the search field, the search icon and the
 * refresh gesture, then requests the default list and, separately, the popup data. Search and
 * default requests both report back to onAPIRequestComplete. That method hides the progress and
 * refresh indicators and, when the result is null, falls back to the last response cached in
 * default SharedPreferences under "lastDiscoverData". It then builds a DiscoverAdapter, except
 * that an empty "results" array only raises a toast and leaves the current list and cache
 * untouched.
 */
package com.taldatro.xselfie.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.PopupActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.DiscoverAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.CustomSwipeLayout;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: DiscoverFragment
 * <p/>
 * This class shows the discover page
 */
@SuppressWarnings("deprecation")
public class DiscoverFragment extends Fragment implements APIRequestComplete {

    private RecyclerView mRecyclerView;
    private EditText mSearchText;
    private ProgressBar mProgress;
    /**
     * Self-reference set in onCreateView and passed as the search callback in performSearch, so it
     * is null until onCreateView has run.
     */
    private DiscoverFragment mHandle;
    /**
     * Holds the last displayed discover response, used as a fallback when a request returns null.
     */
    private SharedPreferences mSharedPreferences;
    private CustomSwipeLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mHandle = this;

        mProgress = (ProgressBar) view.findViewById(R.id.discover_progress);
        mSearchText = (EditText) view.findViewById(R.id.main_search_input);
        mSearchText.setTypeface(Helper.getRegularFont(getResources()));
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search fires on the Done or Next IME actions, or on an Enter key only at
                // ACTION_DOWN so the matching key-up does not start a second request; returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        ImageView searchIcon = (ImageView) view.findViewById(R.id.main_search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field first makes performSearch see empty input, so the icon always
                // reloads the default list rather than searching.
                mSearchText.setText("");
                performSearch();
            }
        });

        /*
         * Setup of swipe to refresh
         */
        mSwipeRefreshLayout = (CustomSwipeLayout) view.findViewById(R.id.discover_recycler_view_refresh);
        // The pull distance that triggers a refresh comes from an integer resource.
        mSwipeRefreshLayout.setDistanceToTriggerSync(getResources().getInteger(R.integer.main_draw_to_refresh_distance));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads the default list, even when a search term is still in
                // the field.
                getDefaultData();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.discover_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts the default request before the popup request; its result arrives in
        // onAPIRequestComplete.
        getDefaultData();

        /*
         * Shows popup if there is one for this user
         */
        JSONObject data = Helper.getLoginData(getActivity());
        // Runs alongside the default list request. Its own callback keeps this result away from
        // onAPIRequestComplete. PopupActivity opens only when "success" is non-zero, a "data"
        // object is present and the fragment is still attached.
        APIHandler handler = new APIHandler(getActivity(), new APIRequestComplete() {
            @Override
            public void onAPIRequestComplete(JSONObject result) {
                if (result != null && result.optInt("success") != 0 && getActivity() != null) {
                    JSONObject resultJSON = result.optJSONObject("data");
                    if (resultJSON != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("picture", resultJSON.optString("picture"));
                        bundle.putString("url", resultJSON.optString("url"));

                        Intent intent = new Intent(getActivity(), PopupActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }, data.toString());
        handler.execute(URLProvider.getPopupURL());

        // Records a screen view each time the view is created.
        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_discover));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    /**
     * Makes all needed steps to really complete the search task
     */
    private void performSearch() {
        // Nothing happens once the fragment is detached; the progress bar is shown before the
        // offline check and hidden again on the offline path.
        if (getActivity() != null) {
            mProgress.setVisibility(View.VISIBLE);
            Helper.closeKeyboard(getActivity(), mSearchText);

            // Shows an information toast when offline
            if (Helper.isOffline(getActivity())) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
                mProgress.setVisibility(View.GONE);
            } else {
                String inputData = mSearchText.getText().toString();

                // Non-empty text is sent as "searchTerm" added to the login data; empty text falls
                // back to the default list, and the progress bar stays until onAPIRequestComplete
                // hides it.
                if (!inputData.isEmpty()) {
                    JSONObject data = null;
                    try {
                        data = Helper.getLoginData(getActivity());
                        data.put("searchTerm", inputData);
                    } catch (JSONException je) {
                        // If put fails, data already holds the login object, so the request still
                        // goes out without the search term.
                        Crashlytics.logException(je);
                    }
                    APIHandler handler = new APIHandler(getActivity(), mHandle, data.toString());
                    handler.execute(URLProvider.getDiscoverSearchURL());
                } else {
                    getDefaultData();
                }
            }
        }
    }

    /**
     * Load the default data of discover page
     */
    private void getDefaultData() {
        // Sends only the login data to the discover URL, with this fragment as callback.
        APIHandler handler = new APIHandler(getActivity(), this, Helper.getLoginData(getActivity()).toString());
        handler.execute(URLProvider.getDiscoverURL());
    }

    @Override
    public void onAPIRequestComplete(JSONObject result) {
        // Both indicators are reset first so they stop on every path, including the early return
        // below.
        mProgress.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            // A null result falls back to the cached response; a cached string that fails to parse
            // leaves result null and leads to the server-problem toast.
            String json = mSharedPreferences.getString("lastDiscoverData", null);
            if (json != null) {
                try {
                    result = new JSONObject(json);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // Shows messages only if there is not any data from shared preferences available
            if (result == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        /*
         * Shows warning that there are no results if this case occurred
         */
        JSONArray challenges = result.optJSONArray("results");
        // Only a present, empty array counts as no results; for example {"results":[]} shows the
        // toast, while {} with no "results" key is cached and passed to DiscoverAdapter.
        if(challenges != null && challenges.length() == 0) {
            if(getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.empty_search_result), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // A response read back from the cache is written again here, storing the same string.
            mSharedPreferences.edit().putString("lastDiscoverData", result.toString()).apply();
            DiscoverAdapter adapter = new DiscoverAdapter(getActivity(), result);
            mRecyclerView.setAdapter(adapter);
        }
    }
}
