package com.taldatro.xselfie.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout around the lists of the discover, timeline and challenge detail
 * pages. Layouts declare it by its class name.
 */
public class CustomSwipeLayout extends SwipeRefreshLayout {

    public CustomSwipeLayout(Context context) {
        super(context);
    }

    public CustomSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
