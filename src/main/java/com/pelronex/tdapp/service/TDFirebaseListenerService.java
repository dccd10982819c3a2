/*
 * Turns incoming Firebase messages into local notifications through
 * Notifications.sendNotification. A message with any data entries is shown as a match going live,
 * built from its match_id, name, radiant, dire and league keys, and the match id is passed along.
 * Otherwise a notification payload, if present, is shown with its own title and body and no match
 * id. A message with neither is only logged.
 */
package com.pelronex.tdapp.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.util.Notifications;

import java.util.Map;

public class TDFirebaseListenerService extends FirebaseMessagingService {

    private static final String TAG = "TDFirebaseListener";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Data takes precedence, so a message carrying both payloads is shown only in the
            // match format.
            handleData(remoteMessage.getData());
        } else if (remoteMessage.getNotification() != null) {
            handleNotification(remoteMessage.getNotification());
        }

    }

    private void handleData(Map<String,String> data) {

        Log.d(TAG,"Message data payload: " + data);

        // A missing key comes back from the map as null and is passed into the string resources
        // unchanged.
        String matchid = data.get("match_id");
        String name = data.get("name");
        String radiant = data.get("radiant");
        String dire = data.get("dire");
        String league = data.get("league");

        Notifications.sendNotification(this,
                getString(R.string.sub_now_live, name),
                getString(R.string.match_byline, radiant, dire, league),
                matchid);

    }

    private void handleNotification(RemoteMessage.Notification notification) {

        Log.d(TAG,"Message Notification Body: " + notification.getBody());
        Notifications.sendNotification(this, notification.getTitle(), notification.getBody(), null);

    }

}
