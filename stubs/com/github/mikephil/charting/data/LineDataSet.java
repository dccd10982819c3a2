// Stand-in for MPAndroidChart 1.7.4's LineDataSet (not served anywhere): a list of entries with
// the line's colour and width; only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {

    private final ArrayList<Entry> mYVals;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 1f;

    /** Keeps the given list itself, so entries added through either are seen by both. */
    public LineDataSet(ArrayList<Entry> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<Entry>();
    }

    public void addEntry(Entry e) {
        mYVals.add(e);
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public ArrayList<Entry> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Point markers are not drawn here. */
    public void setCircleSize(float size) {
    }
}
