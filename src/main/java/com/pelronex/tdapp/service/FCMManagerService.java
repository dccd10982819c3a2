/*
 * Runs queued Firebase Cloud Messaging topic requests one at a time and reports each outcome with
 * a local broadcast. Before acting, onHandleIntent compares the current token with the one saved
 * under currentRegId in the default shared preferences. If the token has changed, it resubscribes
 * to the global topic and every saved league and team. REMOVE_ALL deletes the instance ID and
 * forgets the stored token. As a result, the next differing token triggers a full resubscribe. The
 * COMPLETED_ACTION broadcast carries ARG_SUCCESS false whenever an exception was caught.
 */
package com.pelronex.tdapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.util.Subscriptions;

import java.io.IOException;
import java.util.Map;

public class FCMManagerService extends IntentService {

    public static final String ARG_TYPE = "RegIntentService.type";
    public static final String ARG_TOPIC = "RegIntentService.topic";
    public static final String ARG_SUCCESS = "RegIntentService.success";

    public static final String COMPLETED_ACTION = "RegIntentCompleted";

    /**
     * Values for ARG_TYPE; a missing extra means REGISTER_ONLY, which does only the token check.
     */
    public static final int REGISTER_ONLY = 0;
    public static final int REMOVE_SUB = 1;
    public static final int ADD_SUB = 2;
    public static final int ADD_ALL = 3;
    public static final int REMOVE_ALL = 4;

    private static final String GLOBAL_TOPIC = "global_app_announce";

    private static final String TAG = "RegIntentService";

    public FCMManagerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int type = intent.getIntExtra(ARG_TYPE, REGISTER_ONLY);
        // Only ADD_SUB and REMOVE_SUB read ARG_TOPIC; every other type keeps the empty topic.
        String topic = "";

        if(type == ADD_SUB || type == REMOVE_SUB)
            topic = intent.getStringExtra(ARG_TOPIC);

        Intent completeIntent = new Intent(COMPLETED_ACTION);

        try {
            // The lock is the interned TAG string, which every instance of the service shares.
            synchronized (TAG) {
                String token = FirebaseInstanceId.getInstance().getToken();

                String current_reg_id = prefs.getString("currentRegId", "");

                // On first run the stored value is the empty default, so any non-null token counts
                // as changed. REMOVE_ALL skips the resubscribe but still stores the token, which
                // its own branch then removes.
                if(!current_reg_id.equals(token)) {
                    if(type != REMOVE_ALL)
                    subscribeAllTopics(token);

                    prefs.edit().putString("currentRegId", token).apply();
                }

                // ADD_ALL resubscribes even when the token check has just done so; REMOVE_ALL
                // falls into default, which adds nothing.
                switch (type) {
                    case ADD_SUB:
                        subscribeSingleTopic(topic);
                        break;
                    case REMOVE_SUB:
                        unsubscribeSingleTopic(topic);
                        break;
                    case ADD_ALL:
                        subscribeAllTopics(token);
                        break;
                    case REMOVE_ALL:
                        unsubscribeAllTopics(prefs);
                    default:
                        break;
                }

                completeIntent.putExtra(ARG_SUCCESS, true);

            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration/subscription action", e);
            e.printStackTrace();
            completeIntent.putExtra(ARG_SUCCESS, false);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

    private void unsubscribeAllTopics(SharedPreferences prefs) throws IOException {

        FirebaseInstanceId.getInstance().deleteInstanceId();

        prefs.edit().remove("currentRegId").apply();
    }

    /**
     * Each league or team topic is a string-resource prefix followed by a key of the saved
     * subscription map, so league key 42 becomes the pubsub_league string plus 42.
     */
    private void subscribeAllTopics(String token) throws IOException {

        subscribeSingleTopic(GLOBAL_TOPIC);

        // 5: league subscriptions, 6: team subscriptions
        for(Map.Entry<String,String> league : Subscriptions.getSubscriptions(this, ListFragment.SUB_LEAGUES).entrySet()) {
            subscribeSingleTopic(getString(R.string.pubsub_league) + league.getKey());
        }
        for(Map.Entry<String,String> team : Subscriptions.getSubscriptions(this, ListFragment.SUB_TEAMS).entrySet()) {
            subscribeSingleTopic(getString(R.string.pubsub_team) + team.getKey());
        }

    }

    /**
     * subscribeToTopic and unsubscribeFromTopic return without waiting for the server, so a failed
     * subscription neither throws here nor sets ARG_SUCCESS to false.
     */
    private void subscribeSingleTopic(String topic) {

        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    private void unsubscribeSingleTopic(String topic) {

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}
