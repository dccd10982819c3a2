// Stand-in for MPAndroidChart 1.7.4's XLabels (not served anywhere): the x axis label settings;
// the stand-in chart draws no x labels, so the colour is only accepted.
package com.github.mikephil.charting.utils;

public class XLabels {

    public void setTextColor(int color) {
    }
}
