package com.pelronex.tdapp.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelronex.tdapp.util.Notifications;

public class TDGcmListenerService extends GcmListenerService {

    private static String TAG = "service.TDGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Every message is turned into a match notification, whatever its sender; the from value
        // is not checked before the bundle is passed on.
        sendNotification(data);
    }

    /**
     * Passes the received GCM message on as a match notification.
     *
     * @param data GCM message received.
     */
    private void sendNotification(Bundle data) {
        Notifications.sendMatchNotification(this, data);
    }

}
