package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics from Google Play services
 * (com.google.android.gms.analytics.GoogleAnalytics), which no registry serves. Its trackers write
 * their hits to android.util.Log.
 */
public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
