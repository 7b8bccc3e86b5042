/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.taldatro.xselfie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.taldatro.xselfie.permission.C2D_MESSAGE";
    }
}
