package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no registry
 * serves. Crash reports are not sent anywhere: everything is written to android.util.Log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
