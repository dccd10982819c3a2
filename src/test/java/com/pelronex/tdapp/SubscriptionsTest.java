/*
 * Robolectric tests of the league and team subscription lists under drawer item 4, and of
 * FCMManagerService run directly. setUp writes subs/leagues.json with four leagues and
 * subs/teams.json with two teams into a temporary folder, then serves that folder. openList, names
 * and status read the rows and their subscription status. Each row's view id equals its league or
 * team id, which is how the tests click a row. run starts the service with one action and waits
 * for its COMPLETED_ACTION broadcast. fcmManagerServiceActions collects these broadcasts into
 * answers, so the results of one sequence of actions on shared topics and preferences can be
 * checked step by step.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelronex.tdapp.service.FCMManagerService;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MatchDataServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Leagues 1 to 4 in this order; the lists keep this order within each group.
        TestHost.put(folder.getRoot(), "subs/leagues.json", "{\"count\":4,\"leagues\":["
                + "{\"id\":\"1\",\"name\":\"Alpha Cup\",\"image\":false},{\"id\":\"2\",\"name\":\"Beta League\",\"image\":false},"
                + "{\"id\":\"3\",\"name\":\"Gamma Open\",\"image\":false},{\"id\":\"4\",\"name\":\"Delta Cup\",\"image\":false}]}");
        TestHost.put(folder.getRoot(), "subs/teams.json", "{\"count\":2,\"teams\":["
                + "{\"team_id\":\"7\",\"team_name\":\"Copper Foxes\"},{\"team_id\":\"8\",\"team_name\":\"Owls\"}]}");
        // The files are written before serving starts, so the first request already finds them.
        server = TestHost.serve(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences subs(int type) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions_" + type, 0);
    }

    /** Opens drawer item 4, taps a list button and waits for the rows. */
    private static LinearLayout openList(MainActivity activity, int button) {
        activity.onNavigationDrawerItemSelected(4);
        TestHost.runUntil(() -> activity.findViewById(button) != null);
        activity.findViewById(button).performClick();
        assertTrue(TestHost.runUntil(() -> activity.findViewById(R.id.custom_list_wrapper) != null
                && ((LinearLayout) activity.findViewById(R.id.custom_list_wrapper)).getChildCount() > 0));
        return (LinearLayout) activity.findViewById(R.id.custom_list_wrapper);
    }

    /** Row names (rows alternate with dividers). */
    private static List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<>();
        // Rows sit at even indexes with dividers between them: with 7 or 8 children, i takes 0, 2,
        // 4 and 6, which gives four names.
        for (int i = 0; i < list.getChildCount(); i += 2) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.league_name)).getText().toString());
        }
        return names;
    }

    private static TextView status(MainActivity activity, int rowId) {
        return (TextView) activity.findViewById(rowId).findViewById(R.id.sub_status);
    }

    @Test
    public void subscriptionListsSubscribeAndUnsubscribe() {
        // Saved before the activity is built, so leagues 2 and 4 show as subscribed when the list
        // first loads.
        subs(5).edit().putString("4", "Delta Cup").putString("2", "Beta League").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout list = openList(activity, R.id.league_subscriptions_button);

        // Subscribed first, each group in JSON order.
        assertEquals(Arrays.asList("Beta League", "Delta Cup", "Alpha Cup", "Gamma Open"), names(list));
        assertEquals(app.getString(R.string.already_subbed), status(activity, 2).getText().toString());
        assertEquals(app.getColor(R.color.radiant), status(activity, 2).getCurrentTextColor());
        assertEquals(app.getString(R.string.not_subscribed), status(activity, 1).getText().toString());
        assertEquals(app.getColor(R.color.blue3), status(activity, 1).getCurrentTextColor());

        // The click starts an ADD_SUB service for league_1; runUntil runs it and waits for the
        // entry, which stores the league's name under its id.
        activity.findViewById(1).performClick();
        assertTrue(TestHost.runUntil(() -> subs(5).contains("1")));
        assertEquals("Alpha Cup", subs(5).getString("1", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("league_1"));
        assertEquals(app.getString(R.string.sub_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.already_subbed), status(activity, 1).getText().toString());
        assertEquals(app.getColor(R.color.radiant), status(activity, 1).getCurrentTextColor());

        // The same row now unsubscribes.
        activity.findViewById(1).performClick();
        assertTrue(TestHost.runUntil(() -> !subs(5).contains("1")));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("league_1"));
        assertEquals(app.getString(R.string.unsub_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.not_subscribed), status(activity, 1).getText().toString());
        assertEquals(app.getColor(R.color.blue3), status(activity, 1).getCurrentTextColor());
        // Only the two entries seeded at the start remain.
        assertEquals(2, subs(5).getAll().size());

        // Search narrows the list.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.search);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        SearchView search = (SearchView) item.getActionView();
        // Submitting "Cup" keeps only the names that contain it, in the order the list already
        // had.
        search.setQuery("Cup", true);
        assertEquals(Arrays.asList("Delta Cup", "Alpha Cup"), names(list));

        // Teams: their own file and topic prefix.
        LinearLayout teams = openList(activity, R.id.team_subscriptions_button);
        assertEquals(Arrays.asList("Copper Foxes", "Owls"), names(teams));
        // Team rows use the team id as their view id; 8 is Owls.
        activity.findViewById(8).performClick();
        assertTrue(TestHost.runUntil(() -> subs(6).contains("8")));
        assertEquals("Owls", subs(6).getString("8", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("team_8"));
        // Subscribing a team does not touch the league file.
        assertEquals(2, subs(5).getAll().size());
    }

    @Test
    public void failedServiceAnswerKeepsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openList(activity, R.id.league_subscriptions_button);
        // Lets start-up work and the services it starts finish, so the next queued service intent
        // is the one this click starts.
        TestHost.runFor(300);

        activity.findViewById(3).performClick();
        // The intent is taken before TestHost runs it, so the service never runs and the failure
        // broadcast below is the only outcome.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FCMManagerService.class.getName(), started.getComponent().getClassName());
        assertEquals(FCMManagerService.ADD_SUB, started.getIntExtra(FCMManagerService.ARG_TYPE, -1));
        assertEquals("league_3", started.getStringExtra(FCMManagerService.ARG_TOPIC));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FCMManagerService.COMPLETED_ACTION)
                .putExtra(FCMManagerService.ARG_SUCCESS, false));
        TestHost.runFor(100);

        assertEquals(app.getString(R.string.error_sending_sub), ShadowToast.getTextOfLatestToast());
        // Nothing is saved and the row still shows the league as not subscribed.
        assertTrue(subs(5).getAll().isEmpty());
        assertEquals(app.getString(R.string.not_subscribed), status(activity, 3).getText().toString());
    }

    /**
     * Filled by the receiver registered in fcmManagerServiceActions, one entry per service answer;
     * run needs it to be set before it is called.
     */
    private List<Boolean> answers;

    private void run(int type, String topic) {
        Intent intent = new Intent(app, FCMManagerService.class).putExtra(FCMManagerService.ARG_TYPE, type);
        if (topic != null) intent.putExtra(FCMManagerService.ARG_TOPIC, topic);
        // The count before the start makes each call wait for its own answer rather than for an
        // earlier one.
        int before = answers.size();
        // The service is built and started here directly, not through the app, so no intent waits
        // in the started-services queue.
        Robolectric.buildIntentService(FCMManagerService.class, intent).create().startCommand(0, 1);
        assertTrue(TestHost.runUntil(() -> answers.size() > before));
    }

    private static HashSet<String> topics(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void fcmManagerServiceActions() {
        answers = new ArrayList<>();
        // Local broadcasts reach this receiver on the main looper, which runUntil idles.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getBooleanExtra(FCMManagerService.ARG_SUCCESS, false));
            }
        }, new IntentFilter(FCMManagerService.COMPLETED_ACTION));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        subs(5).edit().putString("1", "Alpha Cup").commit();
        subs(6).edit().putString("7", "Copper Foxes").commit();

        // First run: no stored token, so the saved topics are subscribed.
        run(FCMManagerService.REGISTER_ONLY, null);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("currentRegId", null));
        assertEquals(topics("global_app_announce", "league_1", "team_7"), new HashSet<>(fcm.getTopics()));

        // Same token: only the one topic changes.
        fcm.unsubscribeFromTopic("team_7");
        run(FCMManagerService.ADD_SUB, "league_2");
        assertEquals(topics("global_app_announce", "league_1", "league_2"), new HashSet<>(fcm.getTopics()));
        run(FCMManagerService.REMOVE_SUB, "league_1");
        assertEquals(topics("global_app_announce", "league_2"), new HashSet<>(fcm.getTopics()));

        // REMOVE_ALL drops every topic, global_app_announce included, deletes currentRegId and
        // replaces the token.
        run(FCMManagerService.REMOVE_ALL, null);
        assertEquals(Collections.emptySet(), fcm.getTopics());
        assertFalse(prefs.contains("currentRegId"));
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());

        run(FCMManagerService.ADD_ALL, null);
        assertEquals(topics("global_app_announce", "league_1", "team_7"), new HashSet<>(fcm.getTopics()));

        // A changed token resubscribes the saved topics before the action.
        prefs.edit().putString("currentRegId", "old").commit();
        fcm.clearTopics();
        run(FCMManagerService.REMOVE_SUB, "league_1");
        assertEquals(topics("global_app_announce", "team_7"), new HashSet<>(fcm.getTopics()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("currentRegId", null));
        // Six runs so far (REGISTER_ONLY, ADD_SUB, REMOVE_SUB, REMOVE_ALL, ADD_ALL, REMOVE_SUB),
        // each of which answered success.
        assertEquals(Arrays.asList(true, true, true, true, true, true), answers);

        // A topic the push service refuses answers failure.
        run(FCMManagerService.ADD_SUB, "league_bad id");
        assertFalse(answers.get(answers.size() - 1));
    }
}
