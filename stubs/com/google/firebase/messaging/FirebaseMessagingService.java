// Stand-in for Firebase's FirebaseMessagingService: a Service that receives RemoteMessages
// through onMessageReceived, as a run hands them over in place of Google's push service, which is
// not rebuilt here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message the push server delivers to this device. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
