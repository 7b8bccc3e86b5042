/*
 * Callback for an adapter item selection, given a state code and optional data.
 */
package com.taldatro.xselfie.interfaces;

public interface AdapterItemSelected {
    public void onAdapterItemSelected(int state);
    public void onAdapterItemSelected(int state, Object data);
}
