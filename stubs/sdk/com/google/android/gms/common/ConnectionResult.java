package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no
 * registry serves. Only the SUCCESS code is used.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
