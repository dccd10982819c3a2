/*
 * Robolectric tests of MainActivity's settings screen and its send-feedback drawer item. setUp
 * clears the Firebase instance id, serves a temporary folder on the app's endpoint port through
 * TestHost, builds and resumes MainActivity, and opens drawer item 5, waiting until a PrefFragment
 * fills the container. The tests tap preferences by key with click, then check the toasts, started
 * intents, preference values and Firebase topics that result. The unsubscribe tests first seed
 * league and team subscriptions with subscribe, then answer the confirmation dialog with answer.
 * TestHost runs the services the app starts and idles the main looper in between.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server over its own
     * temporary folder.
     */
    private MatchDataServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PrefFragment settings;

    @Before
    public void setUp() throws Exception {
        // Each test starts without an instance id left by an earlier test, so the token read later
        // belongs to this test.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        server = TestHost.serve(folder.getRoot());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Gives the app's start-up requests and the services it starts time to run before the test
        // navigates away.
        TestHost.runFor(200);
        activity.onNavigationDrawerItemSelected(5);
        // The fragment change is committed through the main looper, so the container holds the
        // PrefFragment only after runUntil has idled it.
        TestHost.runUntil(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof PrefFragment);
        settings = (PrefFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the same path as a tap: the preference's own click handling runs first (a
     * CheckBoxPreference toggles), then the screen's click handling. A key that is not on the
     * screen gives null here, and the call then throws a NullPointerException.
     */
    private void click(String key) {
        Preference pref = settings.findPreference(key);
        pref.performClick(settings.getPreferenceScreen());
    }

    /**
     * Each subscription type has its own preferences file, "subscriptions_" plus the type; mode 0
     * is a private file.
     */
    private static SharedPreferences subs(int type) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions_" + type, 0);
    }

    @Test
    public void settingsEntries() throws Exception {
        // A file inside a subfolder of the cache lets the test check that clearing removes both
        // the file and its folder.
        File cached = new File(app.getCacheDir(), "images/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2});
        click("pref_app_clear_cache");
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());
        assertEquals(app.getString(R.string.pref_clear_cache_success), ShadowToast.getTextOfLatestToast());

        click("pref_licenses_apache2");
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(Uri.parse(app.getString(R.string.pref_licenses_apache2_link)), licence.getData());

        click("pref_app_info_privacy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.pref_privacy_link)), privacy.getData());

        // The channel item opens the system's channel settings for the app's default channel and
        // package.
        click("pref_notification_channel");
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals(app.getString(R.string.default_notification_channel_id),
                channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(app.getPackageName(), channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(settings.findPreference("pref_match_wake_lock") instanceof CheckBoxPreference);
        click("pref_match_wake_lock");
        // The defaults are chosen against the expected value: the first read must find true
        // stored, and the second must find false stored rather than a missing key.
        assertTrue(prefs.getBoolean("pref_match_wake_lock", false));
        click("pref_match_wake_lock");
        assertFalse(prefs.getBoolean("pref_match_wake_lock", true));
    }

    /** Saved subscriptions 1 (league) and 7 (team), registered as the app does at start. */
    private void subscribe() {
        // commit writes at once, so the service already sees both entries when it starts.
        subs(5).edit().putString("1", "Alpha Cup").commit();
        subs(6).edit().putString("7", "Copper Foxes").commit();
        // startService only records the intent; runUntil runs it through TestHost, and the team_7
        // topic appearing shows that the saved topics were subscribed.
        activity.startService(new Intent(activity, FCMManagerService.class));
        assertTrue(TestHost.runUntil(() -> FirebaseMessaging.getInstance().getTopics().contains("team_7")));
    }

    /**
     * Clicks a button of the latest alert dialog, then idles the main looper so the click's
     * handlers and any work they post run before the caller checks.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsubscribeAllAfterConfirming() {
        subscribe();
        // Kept so the test can show later that removing everything replaced the token.
        String token = FirebaseInstanceId.getInstance().getToken();

        click("pref_notification_unsub_all");
        // Cancelling must leave the saved subscription and its topic untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, subs(5).getAll().size());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("league_1"));

        click("pref_notification_unsub_all");
        answer(DialogInterface.BUTTON_POSITIVE);
        // A rotation before the outcome arrives closes the progress dialog; the outcome still lands.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The outcome arrives only after the activity has been recreated, because runUntil on the
        // next lines is what runs the service.
        controller.recreate();
        assertFalse(progress.isShowing());
        assertTrue(TestHost.runUntil(() -> subs(5).getAll().isEmpty()));
        assertTrue(subs(6).getAll().isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        // Removing everything gives a new token and drops the stored registration id as well as
        // the topics.
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("currentRegId", null));
        assertEquals(app.getString(R.string.unsub_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsubscribeAllFailureKeepsSubscriptions() {
        subscribe();
        click("pref_notification_unsub_all");
        answer(DialogInterface.BUTTON_POSITIVE);
        // answer only idles the looper, so the service intent is still queued; taking it here
        // means the service never runs, and the test sends the outcome itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FCMManagerService.class.getName(), started.getComponent().getClassName());
        assertEquals(FCMManagerService.REMOVE_ALL, started.getIntExtra(FCMManagerService.ARG_TYPE, -1));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcast(new Intent(FCMManagerService.COMPLETED_ACTION)
                .putExtra(FCMManagerService.ARG_SUCCESS, false));
        // The local broadcast is handled on the main looper, which runFor idles.
        TestHost.runFor(50);
        assertEquals(app.getString(R.string.error_sending_sub), ShadowToast.getTextOfLatestToast());
        // After the failure, both the league file and the team file keep their one entry.
        assertEquals(1, subs(5).getAll().size());
        assertEquals(1, subs(6).getAll().size());

        // One confirmation handles one answer: a later one changes nothing.
        broadcasts.sendBroadcast(new Intent(FCMManagerService.COMPLETED_ACTION)
                .putExtra(FCMManagerService.ARG_SUCCESS, true));
        TestHost.runFor(50);
        assertEquals(1, subs(5).getAll().size());
    }

    @Test
    public void sendFeedbackOpensMailChooser() {
        // Item 6 opens the mail chooser at once rather than showing a fragment.
        activity.onNavigationDrawerItemSelected(6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String email = app.getString(R.string.app_email);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:" + email), mail.getData());
        assertArrayEquals(new String[] {email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the feedback subject and the version summary, joined by a single space.
        assertEquals(app.getString(R.string.menu_send_feedback_subject) + " "
                + app.getString(R.string.pref_version_summary), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.menu_send_feedback_content), mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
