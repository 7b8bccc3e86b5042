/*
 * Callback that receives a string result when a GCM request completes.
 */
package com.taldatro.xselfie.interfaces;

public interface GCMRequestCompleted {
    public void onGCMRequestCompleted(String result);
}
