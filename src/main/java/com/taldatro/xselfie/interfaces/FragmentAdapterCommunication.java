/*
 * Callback that passes a state code and data from a fragment to an adapter.
 */
package com.taldatro.xselfie.interfaces;

public interface FragmentAdapterCommunication {
    public void onFragmentAdapterCommunication(int state, Object data);
}
