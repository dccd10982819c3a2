// Stand-in for MPAndroidChart 1.7.4's YLabels (not served anywhere): the y axis label colour and
// formatter; only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {

    private int mTextColor = Color.BLACK;
    private ValueFormatter mFormatter;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public ValueFormatter getFormatter() {
        return mFormatter;
    }

    /** The value through the formatter, or as a plain number when none is set. */
    public String format(float value) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value);
        }
        return String.valueOf(value);
    }
}
