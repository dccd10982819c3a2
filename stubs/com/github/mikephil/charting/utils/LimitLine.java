// Stand-in for MPAndroidChart 1.7.4's LimitLine (not served anywhere): a horizontal line at a
// fixed y value; only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class LimitLine {

    private final float mLimit;
    private int mLineColor = Color.RED;
    private float mLineWidth = 1f;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
