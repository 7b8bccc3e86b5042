/*
 * Callbacks for a selected profile image, by item id, and a clicked profile button, by action id.
 */
package com.taldatro.xselfie.fragments;

public interface ProfileItemSelected {
    void onProfileImageSelected(int profileItemId);

    void onProfileButtonClicked(int buttonActionId);
}
