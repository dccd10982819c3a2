/*
 * Builds a notification whose tap starts MainActivity, carrying the match id as an extra when
 * there is one, and posts it under an id derived from that match id.
 */
package com.pelronex.tdapp.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.R;

/**
 * Posts notifications on the channel MainActivity creates. Tapping one opens MainActivity, which
 * launches the match when an id is given.
 */
public class Notifications {

    public static void sendNotification(Context context, String title, String text, String matchId) {
        Intent intent = new Intent(context, MainActivity.class);
        if (matchId != null) {
            intent.putExtra(MainActivity.ACTION_LAUNCH_MATCH, matchId);
        }
        // One notification, and one pending intent, per match.
        int id = matchId == null ? 0 : matchId.hashCode();
        // The id also serves as the request code. With FLAG_UPDATE_CURRENT, a repeat for the same
        // match updates the existing pending intent's extras, and FLAG_IMMUTABLE keeps the sent
        // intent from being altered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.pelronex_notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
