/*
 * Callback receiving the challenge id of a selected timeline item.
 */
package com.taldatro.xselfie.fragments;

public interface TimelineItemSelected {
    void onTimelineItemSelected(int challengeId);
}
