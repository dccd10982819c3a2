/*
 * Feeds Firebase messages straight into TDFirebaseListenerService and checks the notifications it
 * posts. It then opens MainActivity with each notification's saved tap intent to check which
 * screen appears. Data messages carry a match and open that match; notification-only messages open
 * the default list. A separate test starts TDInstanceIDLListenerService with an instance-id event
 * and looks for the refreshed token in the log.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelronex.tdapp.service.TDFirebaseListenerService;
import com.pelronex.tdapp.service.TDInstanceIDLListenerService;
import com.pelronex.tdapp.stubs.MatchDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MatchDataServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Nothing is written to the folder before serving, so the server has no match files.
        server = TestHost.serve(folder.getRoot());
        // One launch before any push, then 100 of runFor's time for its startup work.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.runFor(100);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void push(RemoteMessage message) {
        // Creates the service and calls onMessageReceived directly, without a delivery path.
        Robolectric.buildService(TDFirebaseListenerService.class).create().get().onMessageReceived(message);
    }

    private static RemoteMessage live(String matchId, String league) {
        // A data message naming a live match; only the match id and league vary between calls.
        return new RemoteMessage.Builder("/topics/league_1").addData("match_id", matchId)
                .addData("name", "Foxes vs Owls").addData("radiant", "Foxes").addData("dire", "Owls")
                .addData("league", league).build();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Opens MainActivity with the intent the notification's tap sends; returns the shown fragment. */
    private static Fragment tap(Notification n) {
        // The intent the notification's PendingIntent would send on a tap.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestHost.runFor(100);
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void liveMatchPushOpensTheMatch() {
        push(live("11", "Alpha Cup"));
        push(live("12", "Beta League"));

        // Two different match ids give two notifications; each is posted under its match id's
        // hashCode, so one does not replace the other.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Notification first = shadowOf(manager).getNotification("11".hashCode());
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, first.getChannelId());
        // The channel must exist on the manager, not only be named on the notification.
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals(app.getString(R.string.sub_now_live, "Foxes vs Owls"), title(first));
        assertEquals(app.getString(R.string.match_byline, "Foxes", "Owls", "Alpha Cup"), text(first));

        // Each notification opens its own match.
        Fragment shown = tap(first);
        assertTrue(shown instanceof MatchFragment);
        assertEquals("11", shown.getArguments().getString("matchId"));
        // A rotation keeps the one match screen that the tap opened.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first.contentIntent).getSavedIntent()).setup().recreate();
        TestHost.runFor(100);
        // A single back-stack entry: recreating the activity does not open the match a second
        // time.
        assertEquals(1, rotated.get().getFragmentManager().getBackStackEntryCount());
        // The second notification still opens its own match, 12.
        shown = tap(shadowOf(manager).getNotification("12".hashCode()));
        assertEquals("12", shown.getArguments().getString("matchId"));
    }

    @Test
    public void notificationOnlyAndMixedMessages() {
        push(new RemoteMessage.Builder("/topics/global_app_announce")
                .setNotification("Maintenance", "Back at noon").build());
        // A message with no match id is posted under id 0.
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("Maintenance", title(n));
        assertEquals("Back at noon", text(n));
        // Its tap intent has no match to launch, so tapping shows the ListFragment.
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra(MainActivity.ACTION_LAUNCH_MATCH));
        assertTrue(tap(n) instanceof ListFragment);

        // With both parts, the data part is shown.
        push(new RemoteMessage.Builder("/topics/team_7").setNotification("Ignored", "Ignored")
                .addData("match_id", "13").addData("name", "Gamma Open").addData("radiant", "A")
                .addData("dire", "B").addData("league", "Gamma Open").build());
        // When a data part is present its match id sets the notification id and its name sets the
        // title; the notification part's text is not used.
        n = shadowOf(manager).getNotification("13".hashCode());
        assertEquals(app.getString(R.string.sub_now_live, "Gamma Open"), title(n));
        // The announcement under id 0 and the match under "13".hashCode().
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tokenRefreshIsLogged() {
        // Read before the event so the expected log line can be built.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(TDInstanceIDLListenerService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDInstanceIDL")) {
            // Any matching entry under the tag is enough.
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);
    }
}
