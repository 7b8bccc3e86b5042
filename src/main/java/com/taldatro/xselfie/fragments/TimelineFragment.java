/*
 * Shows the timeline as a vertical list built by TimelineAdapter from the first page of the
 * timeline API. getData posts the login data with page 1, both when the view is created and on
 * each pull-to-refresh of the CustomSwipeLayout. onAPIRequestComplete clears the progress bar and
 * the refresh spinner. It falls back to the last cached response when the request returns null,
 * and stores each shown result back into default shared preferences under one key.
 */
package com.taldatro.xselfie.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.TimelineAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.CustomSwipeLayout;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineFragment extends Fragment implements APIRequestComplete {

    private RecyclerView mRecyclerView;
    private CustomSwipeLayout mSwipeRefreshLayout;
    private ProgressBar mProgress;

    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mProgress = (ProgressBar) view.findViewById(R.id.timeline_progress);
        mSwipeRefreshLayout = (CustomSwipeLayout) view.findViewById(R.id.timeline_recycler_view_refresh);
        // The pull distance needed to start a refresh comes from an integer resource.
        mSwipeRefreshLayout.setDistanceToTriggerSync(getResources().getInteger(R.integer.main_draw_to_refresh_distance));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the same first page, and its result replaces the whole
                // adapter.
                getData();
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.timeline_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        getData();

        Tracker t = Helper.getAnalyticsTracker(getActivity());
        t.setScreenName(getString(R.string.screen_name_timeline));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    private void getData() {
        JSONObject postData = null;
        try {
            postData = Helper.getLoginData(getActivity());
            // Always requests page 1; this class never asks for a later page.
            postData.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIHandler apiHandler = new APIHandler(getActivity(), this, postData.toString());
        apiHandler.execute(URLProvider.getTimelineURL());
    }

    @Override
    public void onAPIRequestComplete(JSONObject result) {
        // Both indicators are cleared before any branch, so they stop even when both the request
        // and the cache fail.
        mProgress.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            // One shared key holds the last timeline, unlike the per-user profile cache. An entry
            // that does not parse leaves result null and leads to the toast.
            String lastTimelineData = mSharedPreferences.getString("lastTimelineData", null);
            if (lastTimelineData != null) {
                try {
                    result = new JSONObject(lastTimelineData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        // A new adapter replaces the old one each time, and the shown data, fresh or cached, is
        // then written back as the new cache.
        TimelineAdapter adapter = new TimelineAdapter(getActivity(), result);
        mRecyclerView.setAdapter(adapter);
        mSharedPreferences.edit().putString("lastTimelineData", result.toString()).apply();
    }
}
