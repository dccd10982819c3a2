// Stand-in for MPAndroidChart 1.7.4's Entry (not served anywhere): one y value at an x index;
// only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
