/*
 * Callback for reporting which badge the user picked, by its integer id.
 */
package com.taldatro.xselfie.fragments;

public interface ProfileBadgeSelected {
    public void onProfileBadgeSelected(int badgeId);
}
