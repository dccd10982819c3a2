// Stand-in for MPAndroidChart 1.7.4's XLabels (not served anywhere): the x axis label settings;
// only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {

    private int mTextColor = Color.BLACK;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
