package com.pelronex.tdapp.util;

import android.app.Activity;

/**
 * Toggles the action bar's indeterminate progress. Safe to call from any thread and with a null
 * activity.
 */
public class MainProgressIndicator {

    public static void startProgressBarThreaded(Activity activity) {
        setProgressBar(activity, true);
    }

    public static void stopProgressBar(Activity activity) {
        setProgressBar(activity, false);
    }

    private static void setProgressBar(final Activity activity, final boolean visible) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setProgressBarIndeterminateVisibility(visible);
            }
        });
    }
}
