/*
 * Shows one of the friend, follower, followed or ranklist lists held by the hosting
 * FriendActivity, chosen by the "selectedTab" argument that newInstance stores. setAdapter casts
 * the activity to FriendActivity and builds the list only once that activity reports its data
 * available; until then the progress bar stays visible. As an Observer, update retries with the
 * same tab, so a notification after the data arrives fills the list. Profile clicks from the
 * adapters come in through onFragmentAdapterCommunication and open DetailActivity.
 */
package com.taldatro.xselfie.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.FriendActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.adapters.FriendAdapter;
import com.taldatro.xselfie.adapters.RanklistAdapter;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;

import java.util.Observable;
import java.util.Observer;

/**
 * Class: FriendsFragment
 * <p/>
 * Fragments for the listings of friends, followed and followers
 */
public class FriendsFragment extends Fragment implements FragmentAdapterCommunication, Observer {

    /**
     * Tab values match the position given to newInstance and tested in setAdapter.
     */
    public static final int FRIEND_TAB = 0;
    public static final int FOLLOWERS_TAB = 1;
    public static final int FOLLOWING_TAB = 2;

    private static final int RANKLIST_TAB = 3;

    /**
     * Action code the adapters send when a profile should open.
     */
    public static final int PROFILE_ACTION = 0;

    private RecyclerView mRecycler;
    private ProgressBar mProgress;
    /**
     * Kept so update can rebuild the same list later.
     */
    private int mSelectedTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends_fragment, container, false);

        mRecycler = (RecyclerView) rootView.findViewById(R.id.friends_recycler_view);
        mProgress = (ProgressBar) rootView.findViewById(R.id.friends_progress);

        // getArguments is only set by newInstance, so the fragment must be created through it.
        mSelectedTab = getArguments().getInt("selectedTab");

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setHasFixedSize(true);

        setAdapter(mSelectedTab);

        return rootView;
    }

    /**
     * Selects the adapter to show the content correctly
     *
     * @param position selected position of adapter
     */
    private void setAdapter(int position) {
        if (getActivity() != null) {
            FriendActivity friendActivity = (FriendActivity) getActivity();
            // Without data nothing changes and the progress bar keeps showing; a later update call
            // tries again.
            if (friendActivity.isDataAvailable() == true) {
                RecyclerView.Adapter adapter;
                switch (position) {
                    case FRIEND_TAB:
                        adapter = new FriendAdapter(friendActivity, this, friendActivity.getFriendArray());
                        break;
                    case FOLLOWERS_TAB:
                        adapter = new FriendAdapter(friendActivity, this, friendActivity.getFollowerArray());
                        break;
                    case FOLLOWING_TAB:
                        adapter = new FriendAdapter(friendActivity, this, friendActivity.getFollowedArray());
                        break;
                    case RANKLIST_TAB:
                        adapter = new RanklistAdapter(friendActivity, this, friendActivity.getRanklistArray());
                        break;
                    // Any other position shows the friend list, for example 7.
                    default:
                        adapter = new FriendAdapter(friendActivity, this, friendActivity.getFriendArray());
                        break;
                }
                mProgress.setVisibility(View.GONE);
                mRecycler.setAdapter(adapter);
            }
        }
    }

    public static Fragment newInstance(int position) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putInt("selectedTab", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentAdapterCommunication(int action, Object object) {
        switch (action) {
            case PROFILE_ACTION:
                // The object must be a Bundle; it gets "action" set to PROFILE_VIEW and is then
                // used as the intent extras, while other action values are ignored.
                Bundle bundle = (Bundle) object;
                bundle.putInt("action", DetailActivity.PROFILE_VIEW);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs when the observed object notifies, rebuilding the adapter for the stored tab.
        setAdapter(mSelectedTab);
    }
}
