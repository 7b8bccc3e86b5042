package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker), which no
 * registry serves. Hits are written to android.util.Log instead of being sent.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final int mConfigResId;
    private String mScreenName;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "tracker " + mConfigResId + ": advertising id collection " + enabled);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tracker " + mConfigResId + ": hit " + hit + " screen=" + mScreenName);
    }
}
