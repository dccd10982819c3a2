// Stand-in for Google Analytics' Tracker: keeps every hit it is sent, in memory, for a run to
// read; the real analytics service is not rebuilt here.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Hit key under which the current screen name is recorded. */
    public static final String SCREEN_NAME = "&cd";

    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private String mScreenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Records a copy of the hit, with the current screen name added under "&cd" when one is set
     * and the hit does not carry its own.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (mScreenName != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, mScreenName);
        }
        mSentHits.add(Collections.unmodifiableMap(hit));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(mSentHits);
    }
}
