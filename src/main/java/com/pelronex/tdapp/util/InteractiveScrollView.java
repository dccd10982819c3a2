/*
 * Extends ScrollView to call a listener from onScrollChanged whenever the visible area reaches the
 * end of its last child.
 */
package com.pelronex.tdapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom.
 */
public class InteractiveScrollView extends ScrollView {
    private OnBottomReachedListener mListener;

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View content = getChildAt(getChildCount() - 1);
        // The gap is the content's bottom minus the visible bottom edge. With content bottom 2000,
        // height 800 and scrollY 1200 it is 0, so the listener fires, and it fires again on every
        // further scroll event at the bottom. With no children, getChildAt(-1) gives null, which
        // this check skips.
        if (mListener != null && content != null && content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            mListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
