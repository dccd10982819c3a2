// Stand-in for MPAndroidChart 1.7.4's ValueFormatter (not served anywhere): turns an axis value
// into label text; only what the app's chart code uses is rebuilt here.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
