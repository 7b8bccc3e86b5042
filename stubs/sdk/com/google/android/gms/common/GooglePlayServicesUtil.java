package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil),
 * which no registry serves. The services are always present.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
