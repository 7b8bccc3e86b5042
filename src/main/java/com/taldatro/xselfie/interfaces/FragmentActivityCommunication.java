/*
 * Callback that passes a Bundle from a fragment to its hosting activity.
 */
package com.taldatro.xselfie.interfaces;

import android.os.Bundle;

public interface FragmentActivityCommunication {
    public void onFragmentActivityCommunication(Bundle bundle);
}
