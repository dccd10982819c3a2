/*
 * Tracks league or team subscriptions for one list type and changes them through
 * FCMManagerService. A change shows a progress dialog, registers a one-shot local broadcast
 * receiver, then starts the service with the add or remove action and a topic built from a type
 * string plus the id. When the completion broadcast arrives, the receiver records or removes the
 * entry in the type's preferences file and tells the listener. setSubRow binds a list row to this
 * flow, and the static methods read or wipe the stored entries without an instance.
 */
package com.pelronex.tdapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.service.FCMManagerService;

import java.util.Map;

/**
 * League (type 5) or team (type 6) subscriptions. The topic change goes to FCMManagerService; the
 * subscription is kept on the device, id -> name, only once the service reports success.
 */
public class Subscriptions {
    private Context mContext;
    private int mType;

    public interface OnSubListener {
        void onSuccess();

        void onFailure();
    }

    public Subscriptions(Context context, int type) {
        mContext = context;
        mType = type;
    }

    private static SharedPreferences getPrefs(Context context, int type) {
        // Each type has its own file, named "subscriptions_" plus the type, holding id keys with
        // name values.
        return context.getSharedPreferences("subscriptions_" + type, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getSubscriptions(Context context, int type) {
        // The cast holds because this class writes only strings into these files; an empty map
        // means no subscriptions.
        return (Map<String, String>) getPrefs(context, type).getAll();
    }

    public static boolean deleteAllSubs(Context context, int type) {
        // Only the local entries are cleared; no topic change is sent to the service.
        return getPrefs(context, type).edit().clear().commit();
    }

    public boolean getSubStatus(String id) {
        return getPrefs(mContext, mType).contains(id);
    }

    public void performSubscription(String id, String name, OnSubListener listener) {
        changeSubscription(FCMManagerService.ADD_SUB, id, name, listener);
    }

    public void performUnsubscription(String id, String name, OnSubListener listener) {
        changeSubscription(FCMManagerService.REMOVE_SUB, id, name, listener);
    }

    private void changeSubscription(final int action, final String id, final String name, final OnSubListener listener) {
        // The dialog stays up until the service's completion broadcast reaches the receiver below.
        final ProgressDialog dialog = ProgressDialog.show(mContext, "", mContext.getString(
                action == FCMManagerService.ADD_SUB ? R.string.subscribing_progress : R.string.unsubscribing_progress));

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on the first broadcast makes the receiver handle exactly one
                // completion.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                dialog.dismiss();
                // A missing success extra counts as failure, and nothing is stored.
                if (!intent.getBooleanExtra(FCMManagerService.ARG_SUCCESS, false)) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_sending_sub), Toast.LENGTH_SHORT).show();
                    listener.onFailure();
                    return;
                }
                SharedPreferences.Editor editor = getPrefs(mContext, mType).edit();
                if (action == FCMManagerService.ADD_SUB) {
                    editor.putString(id, name);
                } else {
                    editor.remove(id);
                }
                // commit writes synchronously and returns false on failure, so the listener hears
                // onFailure even after the service reported success.
                if (editor.commit()) {
                    Toast.makeText(mContext, mContext.getString(action == FCMManagerService.ADD_SUB
                            ? R.string.sub_success : R.string.unsub_success), Toast.LENGTH_SHORT).show();
                    listener.onSuccess();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_saving_sub), Toast.LENGTH_SHORT).show();
                    listener.onFailure();
                }
            }
        };
        // Registering before starting the service means a completion sent right away is not
        // missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
                new IntentFilter(FCMManagerService.COMPLETED_ACTION));

        Intent intent = new Intent(mContext, FCMManagerService.class);
        intent.putExtra(FCMManagerService.ARG_TYPE, action);
        // The topic uses the league prefix only for SUB_LEAGUES; any other type gets the team
        // prefix.
        intent.putExtra(FCMManagerService.ARG_TOPIC, mContext.getString(
                mType == ListFragment.SUB_LEAGUES ? R.string.pubsub_league : R.string.pubsub_team) + id);
        mContext.startService(intent);
    }

    /**
     * Shows the subscribe or unsubscribe teaser for the item and toggles the subscription when the
     * row is tapped.
     */
    public void setSubRow(Activity activity, RelativeLayout row, final String id, final String name, final OnSubListener listener) {
        // The status is read once when the row is set, and a tap acts on that value, so the row
        // has to be set again after a change to show and toggle the new state.
        final boolean subscribed = getSubStatus(id);
        V.getAndSetTextView(row, R.id.subscribe_teaser, String.format(activity.getString(
                subscribed ? R.string.unsubscribe_teaser : R.string.subscribe_teaser), name));
        row.findViewById(R.id.subscribe_icon).setBackgroundResource(
                subscribed ? R.drawable.ic_bookmark_on : R.drawable.ic_bookmark_off);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscribed) {
                    performUnsubscription(id, name, listener);
                } else {
                    performSubscription(id, name, listener);
                }
            }
        });
    }
}
