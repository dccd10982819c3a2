/*
 * Handles one GCM registration or topic-subscription request per intent on the IntentService
 * worker thread, then broadcasts the outcome locally. onHandleIntent fetches the current instance
 * token and compares it with the one stored under "currentRegId" in default shared preferences. If
 * they differ, it resubscribes every saved topic and stores the new token, then carries out the
 * requested action. A COMPLETED_ACTION broadcast with ARG_SUCCESS true or false is sent whether
 * the work succeeds or fails.
 */
package com.pelronex.tdapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.util.Subscriptions;

import java.io.IOException;
import java.util.Map;

public class GCMManagerService extends IntentService {

    public static final String COMPLETED_ACTION = "RegIntentCompleted";
    public static final String ARG_TYPE = "RegIntentService.type";
    public static final String ARG_TOPIC = "RegIntentService.topic";
    public static final String ARG_SUCCESS = "RegIntentService.success";

    /**
     * Request codes for ARG_TYPE. An intent without ARG_TYPE defaults to 0, which is
     * REGISTER_ONLY. A value matching no case only refreshes the token and reports success.
     */
    public static final int REGISTER_ONLY = 0;
    public static final int ADD_SUB = 2;
    public static final int REMOVE_SUB = 1;
    public static final int ADD_ALL = 3;
    public static final int REMOVE_ALL = 4;

    private static final String TAG = "RegIntentService";

    private static final String GLOBAL_TOPIC = "global_app_announce";

    public GCMManagerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        int type = intent.getIntExtra(ARG_TYPE, 0);
        String topic = "";
        // Only the single-topic actions read ARG_TOPIC; for the others topic stays empty and
        // unused.
        if (type == ADD_SUB || type == REMOVE_SUB) {
            topic = intent.getStringExtra(ARG_TOPIC);
        }
        Intent completeIntent = new Intent(COMPLETED_ACTION);

        try {
            // Holds a lock on the TAG string so token checks and subscription changes made through
            // this block never interleave.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                // On first run the stored value is "", so any token counts as new. For example, a
                // first ADD_SUB subscribes every saved topic and then subscribes the requested
                // topic again.
                if (!sharedPreferences.getString("currentRegId", "").equals(token)) {
                    // New token: resubscribe to all topics unless everything is being removed
                    if (type != REMOVE_ALL) {
                        subscribeAllTopics(token);
                    }
                    // The token is stored only after subscribeAllTopics returns. If that throws,
                    // the next request sees the token as new and retries the full resubscribe.
                    sharedPreferences.edit().putString("currentRegId", token).apply();
                }

                switch(type) {
                    case REGISTER_ONLY:
                        break;
                    case ADD_SUB:
                        subscribeSingleTopic(token, topic);
                        break;
                    case REMOVE_SUB:
                        unsubscribeSingleTopic(token, topic);
                        break;
                    case ADD_ALL:
                        subscribeAllTopics(token);
                        break;
                    case REMOVE_ALL:
                        unsubscribeAllTopics(instanceID, sharedPreferences);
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

    private void unsubscribeAllTopics(InstanceID instanceID, SharedPreferences sharedPreferences)
            throws IOException{
        // Deleting the instance ID drops its token along with all of its topics at once. Clearing
        // currentRegId makes the next request treat its fresh token as new.
        instanceID.deleteInstanceID();
        sharedPreferences.edit().remove("currentRegId").apply();
    }

    private void subscribeAllTopics(String token)
            throws IOException{

        // The global topic is subscribed first. Then each key from the maps for 5 and 6 is
        // appended to the league or team prefix resource to form a topic name.
        subscribeSingleTopic(token, GLOBAL_TOPIC);

        Map<String, String> entries;

        // Sub to all subscribed leagues
        entries = Subscriptions.getSubscriptions(this, 5);
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String topic = getString(R.string.pubsub_league) + entry.getKey();
            subscribeSingleTopic(token, topic);
        }

        // Sub to all subscribed teams
        entries = Subscriptions.getSubscriptions(this, 6);
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String topic = getString(R.string.pubsub_team) + entry.getKey();
            subscribeSingleTopic(token, topic);
        }
    }

    private void subscribeSingleTopic(String token, String topic) throws IOException {

        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // Topic names get the "/topics/" prefix, so GLOBAL_TOPIC becomes
        // "/topics/global_app_announce".
        pubSub.subscribe(token, "/topics/" + topic, null);

    }

    private void unsubscribeSingleTopic(String token, String topic) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        pubSub.unsubscribe(token, "/topics/" + topic);
    }
}
