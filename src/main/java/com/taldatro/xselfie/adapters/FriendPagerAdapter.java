package com.taldatro.xselfie.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.taldatro.xselfie.fragments.FriendsFragment;
import com.taldatro.xselfie.utils.FragmentObserver;

import java.util.Observer;

/**
 * Pager of FriendActivity: friends, followers, following and ranklist. Each page is a
 * FriendsFragment that observes this adapter's FragmentObserver, so it fills its list once
 * notifyDataSetReady is called.
 */
public class FriendPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;

    private final FragmentObserver mObserver;

    public FriendPagerAdapter(FragmentManager fm) {
        super(fm);
        mObserver = new FragmentObserver();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is the tab index FriendsFragment expects.
        return FriendsFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragments restored by the fragment manager do not pass through getItem, so every page
        // is registered here. addObserver ignores one already registered.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Observer) {
            mObserver.addObserver((Observer) fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Tells every page that FriendActivity has received its data.
     */
    public void notifyDataSetReady() {
        mObserver.notifyObservers();
    }
}
