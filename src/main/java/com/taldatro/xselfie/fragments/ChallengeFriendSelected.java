/*
 * Callback reporting a row position and whether it became selected.
 */
package com.taldatro.xselfie.fragments;

public interface ChallengeFriendSelected {

    void onChallengeFriendSelected(int position, boolean selected);
}
