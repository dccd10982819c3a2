// Stand-in for Firebase's FirebaseInstanceId: keeps this device's instance token in process
// memory; Google's push service, which issues real tokens, cannot be had and is not rebuilt here.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /** The current token, or a new random one when the instance has none. */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    /**
     * Drops the token and, as the push service does, the topic subscriptions of this instance.
     * The next getToken() makes a new token.
     */
    public void deleteInstanceId() throws IOException {
        synchronized (this) {
            mToken = null;
        }
        FirebaseMessaging.getInstance().clearTopics();
    }
}
