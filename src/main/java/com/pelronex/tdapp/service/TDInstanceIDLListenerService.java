/*
 * Logs each refreshed Firebase token without storing it; FCMManagerService picks the new token up
 * on its next request, when it compares it with currentRegId.
 */
package com.pelronex.tdapp.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TDInstanceIDLListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "TDInstanceIDL";

    @Override
    public void onTokenRefresh() {
        Log.d(TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }

}
