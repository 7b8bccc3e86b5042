/*
 * Turns fling gestures into "left" or "right" callbacks on a SwipeDetected listener, for use as
 * the listener of a GestureDetector. Flings that drift too far vertically, or move too little or
 * too slowly horizontally, are ignored.
 */
package com.taldatro.xselfie.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taldatro.xselfie.interfaces.SwipeDetected;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * Thresholds in pixels and pixels per second: vertical drift above 300 rejects the fling, and
     * horizontal travel must exceed 100 and horizontal speed 200.
     */
    private static final int SWIPE_MAX_OFF_PATH = 300;
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final SwipeDetected mListener;

    public SwipeDetector(SwipeDetected listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                mListener.onSwipeDetected("left");
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                mListener.onSwipeDetected("right");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
