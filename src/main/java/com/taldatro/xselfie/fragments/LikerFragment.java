/*
 * Lists the users who liked a photo. onCreateView sends the login data plus "photoId" from the
 * arguments to the likers URL. The response arrives in onAPIRequestComplete, which hides the
 * progress bar and either shows a server-problem toast on null or hands the JSON to LikersAdapter.
 * When the adapter reports OPEN_PROFILE_ACTION with a LikerItem, a profile-view bundle goes up to
 * the host activity, which onAttach requires to implement FragmentActivityCommunication.
 */
package com.taldatro.xselfie.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.LikersAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.FragmentActivityCommunication;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.LikerItem;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: LikerFragment
 * <p/>
 * Show the liked information of a certain photo
 */
public class LikerFragment extends Fragment implements APIRequestComplete, FragmentAdapterCommunication {

    /**
     * Action code LikersAdapter sends with a LikerItem when a liker's profile should open.
     */
    public static final int OPEN_PROFILE_ACTION = 1;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;
    /**
     * Set in onAttach; a host that does not implement the interface fails there with a
     * ClassCastException.
     */
    private FragmentActivityCommunication mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likers, container, false);

        Bundle bundle = getArguments();

        mProgress = (ProgressBar) view.findViewById(R.id.likers_progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.likers_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        TextView headerTitle = (TextView) view.findViewById(R.id.likers_header);
        headerTitle.setTypeface(Helper.getSemiBoldFont(getResources()));

        JSONObject data = null;
        try {
            data = Helper.getLoginData(getActivity());
            // Bundle.getInt yields 0 when "photoId" is absent; if put fails, the login data is
            // sent without the photo id.
            data.put("photoId", bundle.getInt("photoId"));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        /*
         * Load the users who liked the photo
         */
        APIHandler handler = new APIHandler(getActivity(), this, data.toString());
        handler.execute(URLProvider.getLikersURL());

        Tracker analyticsTracker = Helper.getAnalyticsTracker(getActivity());
        analyticsTracker.setScreenName(getString(R.string.screen_name_likers));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    @Override
    public void onAPIRequestComplete(JSONObject result) {
        mProgress.setVisibility(View.GONE);

        // A null result has no cached fallback here, so the list stays empty after the toast.
        if (result == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            LikersAdapter adapter = new LikersAdapter(getActivity(), this, result);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onFragmentAdapterCommunication(int action, Object object) {
        // The cast runs before the switch, so every action must carry a LikerItem even though only
        // OPEN_PROFILE_ACTION is handled.
        LikerItem item = (LikerItem) object;
        switch (action) {
            case OPEN_PROFILE_ACTION:
                Bundle bundle = new Bundle();
                bundle.putInt("action", DetailActivity.PROFILE_VIEW);
                // The host reads "userId" and "headerName" to open the profile view selected by
                // "action".
                bundle.putInt("userId", item.getId());
                bundle.putString("headerName", item.getName());
                mListener.onFragmentActivityCommunication(bundle);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (FragmentActivityCommunication) activity;
    }
}
