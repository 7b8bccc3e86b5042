/*
 * Callback given a swipe direction; SwipeDetector passes "left" or "right".
 */
package com.taldatro.xselfie.interfaces;

public interface SwipeDetected {
    void onSwipeDetected(String result);
}
