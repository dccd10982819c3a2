// Stand-in for MPAndroidChart 1.7.4's LineData (not served anywhere): x labels, data sets and
// limit lines of a line chart, with their y range; only what the app's chart code uses is rebuilt
// here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;

public class LineData {

    private final ArrayList<String> mXVals;
    private final ArrayList<LineDataSet> mDataSets;
    private final ArrayList<LimitLine> mLimitLines = new ArrayList<>();

    /** Keeps the given lists themselves, so labels added to xVals later are seen here. */
    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public ArrayList<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public void addEntry(Entry e, int dataSetIndex) {
        mDataSets.get(dataSetIndex).addEntry(e);
    }

    public ArrayList<String> getXVals() {
        return mXVals;
    }

    /** Lowest value over all entries and limit lines; 0 when there are none. */
    public float getYMin() {
        return range()[0];
    }

    /** Highest value over all entries and limit lines; 0 when there are none. */
    public float getYMax() {
        return range()[1];
    }

    private float[] range() {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        for (LimitLine line : mLimitLines) {
            min = Math.min(min, line.getLimit());
            max = Math.max(max, line.getLimit());
        }
        if (min > max) {
            return new float[] {0f, 0f};
        }
        return new float[] {min, max};
    }
}
