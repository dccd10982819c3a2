// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers that keep what they are sent;
// the real analytics service is not rebuilt here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker configuration (an XML resource in the real library) is not read: hits are only
     * kept in memory.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
