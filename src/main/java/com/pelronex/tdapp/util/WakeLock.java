/*
 * Adds or clears FLAG_KEEP_SCREEN_ON on the given activity's window; the flag stays set until off
 * is called.
 */
package com.pelronex.tdapp.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a match shows (preference "pref_match_wake_lock").
 */
public class WakeLock {
    private Activity mActivity;

    public WakeLock(Activity activity) {
        mActivity = activity;
    }

    public void on() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void off() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
