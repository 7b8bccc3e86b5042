package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric), which no registry serves.
 * It only remembers that Crashlytics was set up; reports go to android.util.Log.
 */
public final class Fabric {
    private static volatile boolean sInitialized;

    private Fabric() {
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void with(Context context, Crashlytics kit) {
        sInitialized = true;
        Log.i("Fabric", "initialized with Crashlytics");
    }
}
