package com.pelronex.tdapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host fix: on a device, a receiver that an activity registers gets that activity as the context
 * of onReceive. Robolectric hands it the sender's context instead, so the app's live activity is
 * passed on, as the device would (the app registers receivers only from its activity).
 * MatchFragment's receiver relies on it.
 */
@Implements(BroadcastReceiver.class)
public class ShadowActivityReceiver extends ShadowBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED}) {
            Collection<Activity> activities = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage);
            if (!activities.isEmpty()) {
                context = activities.iterator().next();
                break;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
