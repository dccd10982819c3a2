/*
 * Drives the live match screen end to end under Robolectric. Each test writes JSON files into a
 * temporary folder, serves them through MatchDataServer, starts MainActivity and opens a match,
 * either from the live list or through Launchers.launchMatch. The tests wait on view state with
 * TestHost.runUntil. Later refreshes come from rewriting live.json and firing the alarm that
 * UpdateMatch scheduled. The builders core, live and player write single-quoted JSON, and every
 * JSON file passes through put, which turns those quotes into real JSON.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelronex.tdapp.service.UpdateMatch;
import com.pelronex.tdapp.stubs.MatchDataServer;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.StaticNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * The live match screen (MatchFragment, UpdateMatch and the match tasks), opened as a user opens
 * it, fed by the stand-in server. MatchPartsTest covers the screen's parts and their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest {

    /** A 1x1 PNG, the radiant team's logo. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * A fresh root for each test, so files served in one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Package-private: MatchPartsTest uses this class as its fixture.
    File root;
    /**
     * Started in setUp and stopped in tearDown; unparsableCoreAndServerDownToast also stops it
     * early to make fetches fail.
     */
    MatchDataServer server;
    /**
     * Set only by start(); until then activity is null, so helpers that read views need start()
     * first.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot();
        // Hero index 1 is Axe; start() polls for that name to know the static names have loaded.
        put("static/names.json", "{'heroes':['None','Axe','Bane','Chen','Dazzle'],'items':['Empty','Blade','Boots']}");
        // One live-list game, 4000000001, whose row the first test clicks; its scores (5, 3) and
        // duration (125) agree with what live() serves for that match.
        put("games_v2.json", "{'version':2,'api_downtime':0,'enhanced_matches':[{'id':'900','name':'Test League','games':[{'id':"
                + "'4000000001','radiant_team':{'team_id':'801','team_name':'Alpha','team_tag':'ALP','has_logo':false},"
                + "'dire_team':{'team_id':'802','team_name':'Beta','team_tag':'BET','has_logo':false},'series_type':1,"
                + "'radiant_series_wins':1,'dire_series_wins':0,'streams':2,'status':3,'radiant_score':5,'dire_score':3,'duration':125}]}]}");
        // Files written after this call are still served, which every test's serveMatch relies on.
        server = TestHost.serve(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openFromLiveListShowsStatusHeaderScoreAndTickingDuration() throws Exception {
        String id = "4000000001";
        // A status 3 core with an unpaused live state at 125 seconds, which reads 2:05 below.
        serveMatch(id, core(id, 3), live(false, 125, "[]"));
        new File(root, "static/team").mkdirs();
        // Only the radiant team 801 gets a logo file, so the dire image stays empty further down.
        Files.write(new File(root, "static/team/801.png").toPath(), Base64.getDecoder().decode(PNG));
        start();
        // The list row appears only after games_v2.json is fetched; clicking it opens the match
        // the way a user does.
        assertTrue(TestHost.runUntil(() -> childCount(R.id.league_games_list) > 0));
        ((ViewGroup) activity.findViewById(R.id.league_games_list)).getChildAt(0).performClick();
        // Player rows and the logo load asynchronously, so the test waits for both before checking
        // the header.
        assertTrue(TestHost.runUntil(() -> childCount(R.id.team_radiant_players) == 2
                && ((ImageView) activity.findViewById(R.id.radiant_team_image)).getDrawable() != null));

        assertEquals("Underway", text(R.id.status_text));
        assertTrue(text(R.id.time_started), text(R.id.time_started).matches("Started .*2024.*"));
        assertEquals("Test League", text(R.id.league_name));
        // Expected from the core's series wins of 1 and 0 and series_type 1.
        assertEquals("Game 2 of Bo3", text(R.id.series_information));
        assertEquals("Alpha|ALP|1|Beta|BET|0", text(R.id.radiant_name) + "|" + text(R.id.radiant_tag) + "|"
                + text(R.id.radiant_series_score) + "|" + text(R.id.dire_name) + "|" + text(R.id.dire_tag) + "|" + text(R.id.dire_series_score));
        // The dire team has has_logo false, so no image is drawn.
        assertNull(((ImageView) activity.findViewById(R.id.dire_team_image)).getDrawable());
        // The count comes from the live data (2345), not the core's 1500, and is grouped with the
        // default locale's format.
        assertEquals(NumberFormat.getInstance().format(2345) + " spectators", text(R.id.spectators));
        assertEquals("5", text(R.id.radiant_score));
        assertEquals("3", text(R.id.dire_score));
        // The title joins both team tags with the live scores.
        assertEquals("ALP: 5 – BET: 3", activity.getActionBar().getTitle().toString());

        assertEquals("2:05", text(R.id.duration));
        // Advancing the main looper's clock by three seconds lets the clock tick on: 125 + 3 = 128
        // seconds, shown as 2:08.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2:08", text(R.id.duration));

        // The next refresh (the service's alarm) brings a paused game: the clock stops.
        put("match/" + id + "/live.json", live(true, 200, "[]"));
        fireRefresh();
        assertTrue(TestHost.runUntil(() -> text(R.id.status_text).equals("Paused")));
        // 200 seconds is 3 minutes 20 seconds.
        assertEquals("3:20", text(R.id.duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // It stays at 3:20 after three more seconds because is_paused is true.
        assertEquals("3:20", text(R.id.duration));
    }

    @Test
    public void pregameDrawsOnlyOnLiveUpdates() throws Exception {
        String id = "4000000002";
        // The core is valid with status 2, but live.json is broken, which gives the parse-error
        // toast that open waits for.
        serveMatch(id, core(id, 2), "{ broken");
        start();
        open(id, () -> ShadowToast.showedToast(activity.getString(R.string.ex_error_parsing_json)));
        // The core update of a pregame match alone draws nothing.
        assertEquals("Waiting", text(R.id.status_text));
        assertEquals(0, childCount(R.id.team_radiant_players));

        // A valid live state at duration 0 replaces the broken file before the next refresh.
        put("match/" + id + "/live.json", live(false, 0, "[]"));
        fireRefresh();
        assertTrue(TestHost.runUntil(() -> childCount(R.id.team_radiant_players) == 2));
        assertEquals("Pre-game", text(R.id.status_text));
        assertEquals("Pre-game", activity.getActionBar().getTitle().toString());
        // It reads 0:30, matching the core's duration of 30 and not the live value of 0.
        assertEquals("0:30", text(R.id.duration));
    }

    @Test
    public void streamsPlayEmbeddedStopAndOpenFullScreen() throws Exception {
        openDrawn("4000000003");
        // The menu belongs to the shown MatchFragment.
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_item_video).isVisible());
        SubMenu channels = menu.findItem(R.id.menu_item_video).getSubMenu();
        // One item per stream in the core.
        assertEquals(2, channels.size());
        // The core lists small first, yet big (500 viewers) comes before small (100 viewers).
        assertEquals("big (en)", channels.getItem(0).getTitle().toString());
        assertEquals("small (en)", channels.getItem(1).getTitle().toString());

        // Picking a channel opens a dialog of that stream's qualities.
        AlertDialog dialog = chooseChannel(channels, 0);
        assertEquals("big cast", shadowOf(dialog).getTitle().toString());
        // The list starts at 720p although hls_streams lists audio_only first; item 1 is the
        // audio-only entry used later.
        assertEquals("720p", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        // The positive button plays inside stream_wrapper rather than starting another activity.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.stream_wrapper);
        assertEquals(1, wrapper.getChildCount());
        assertEquals("http://localhost:8642/static/b.m3u8", shadowOf((VideoView) wrapper.getChildAt(0)).getVideoPath());
        // While a stream plays, the video item hides and the stop item shows; stopping reverses
        // both.
        assertFalse(menu.findItem(R.id.menu_item_video).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_video_stop).isVisible());

        menu.performIdentifierAction(R.id.menu_item_video_stop, 0);
        assertEquals(0, wrapper.getChildCount());
        assertTrue(menu.findItem(R.id.menu_item_video).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_video_stop).isVisible());

        dialog = chooseChannel(channels, 1);
        shadowOf(dialog).clickOnItem(0);
        // The neutral button opens full screen: a VideoActivity intent carrying the URL as data
        // and the stream title as an extra.
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8642/static/s.m3u8", intent.getDataString());
        assertEquals("small cast", intent.getStringExtra("VideoActivity.Args.TITLE"));
        // Builds VideoActivity from that intent to check that it plays the same path under the
        // same title.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("small cast", video.getTitle().toString());
        assertEquals("http://localhost:8642/static/s.m3u8", shadowOf((VideoView) video.findViewById(R.id.live_video)).getVideoPath());

        // Audio only never goes full screen: it plays embedded.
        dialog = chooseChannel(channels, 0);
        // Item 1 is audio only, so the neutral press below plays in the wrapper instead of
        // starting an activity.
        shadowOf(dialog).clickOnItem(1);
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("http://localhost:8642/static/b_a.m3u8", shadowOf((VideoView) wrapper.getChildAt(0)).getVideoPath());

        // A new dialog starts from its own first quality, not from an earlier dialog's pick.
        dialog = chooseChannel(channels, 1);
        // No quality is clicked here, so the dialog's own first entry (720p) is used.
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("http://localhost:8642/static/s.m3u8", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void headerMenuSubscribesAndUnsubscribesLeagueAndTeam() throws Exception {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        openDrawn("4000000004");
        // The submenu items use the league and team ids (900, 801, 802) as their ids.
        SubMenu subs = menu().findItem(R.id.menu_item_subscribe).getSubMenu();
        assertEquals("Subscribe to Test League", subs.findItem(900).getTitle().toString());
        assertEquals("Subscribe to Alpha", subs.findItem(801).getTitle().toString());
        assertEquals("Subscribe to Beta", subs.findItem(802).getTitle().toString());
        // Subscriptions persist here keyed by id with the name as value: leagues in
        // subscriptions_5, teams in subscriptions_6.
        SharedPreferences leagues = activity.getSharedPreferences("subscriptions_5", 0);
        SharedPreferences teams = activity.getSharedPreferences("subscriptions_6", 0);

        subs.performIdentifierAction(900, 0);
        // The title flips only after the subscribe work finishes, so the test waits for it.
        assertTrue(TestHost.runUntil(() -> subs.findItem(900).getTitle().toString().equals("Unsubscribe from Test League")));
        assertEquals("Test League", leagues.getString("900", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("league_900"));

        subs.performIdentifierAction(802, 0);
        assertTrue(TestHost.runUntil(() -> subs.findItem(802).getTitle().toString().equals("Unsubscribe from Beta")));
        assertEquals("Beta", teams.getString("802", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("team_802"));

        // A second press on the same league toggles it off, removing its key and topic while
        // team_802 stays.
        subs.performIdentifierAction(900, 0);
        assertTrue(TestHost.runUntil(() -> subs.findItem(900).getTitle().toString().equals("Subscribe to Test League")));
        assertFalse(leagues.contains("900"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("league_900"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("team_802"));
        assertEquals("Subscribe to Alpha", subs.findItem(801).getTitle().toString());
    }

    @Test
    public void shareSendsTheMatchId() throws Exception {
        openDrawn("4000000005");
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.match_share_message_prefix) + "4000000005", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingMatchOrNegativeStatusShowsNotFoundAndStopsFetching() throws Exception {
        start();
        // Nothing is served for this id, so the fetch finds no core and the not-found dialog
        // opens.
        open("4000000006", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Match not found", shadowOf(first).getTitle().toString());
        assertStoppedFetching("4000000006");

        // A served core whose status is -1 must lead to the same dialog.
        serveMatch("4000000007", core("4000000007", -1), null);
        // Waits for a dialog other than the first, so the earlier one cannot satisfy the
        // condition.
        open("4000000007", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("Match not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertStoppedFetching("4000000007");
    }

    @Test
    public void unparsableCoreAndServerDownToast() throws Exception {
        // Only a broken core and no live file, so parsing fails and the status text stays at
        // Waiting.
        serveMatch("4000000008", "{ broken", null);
        start();
        open("4000000008", () -> ShadowToast.showedToast(activity.getString(R.string.ex_error_parsing_json)));
        assertEquals("Waiting", text(R.id.status_text));

        server.stop();
        // With the server stopped, the fetch fails; the latest toast's text is compared because
        // earlier toasts remain in the shadow's history.
        open("4000000009", () -> activity.getString(R.string.update_match_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed connection shows a toast only, not the not-found dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Waiting", text(R.id.status_text));
    }

    @Test
    public void keepScreenOnSettingHoldsTheScreenWhileTheMatchShows() throws Exception {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        openDrawn("4000000010");
        // The flag is off while the setting is unset.
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        // commit writes the setting synchronously, before the match is opened again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_match_wake_lock", true).commit();
        // Opening the match again after the setting changes should raise the flag.
        open("4000000010", () -> (activity.getWindow().getAttributes().flags & keepOn) != 0);
        controller.pause();
        // Pausing clears the flag and resuming sets it again.
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        controller.resume();
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        // The pause without a stop leaves one receiver for the match's updates.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(UpdateMatch.SERVICE_TAG)).size());
    }

    // ---- helpers ----

    /** After the fragment gave up: no refresh is due, and a later core update changes nothing. */
    private void assertStoppedFetching(String id) {
        // No refresh alarm may remain scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Sent straight to the receiver, so the quote swap that put would do is done here. A
        // status-1 core must leave the status text at Waiting.
        activity.sendBroadcast(new Intent(UpdateMatch.SERVICE_TAG).putExtra(UpdateMatch.RESULT_TAG, 200)
                .putExtra(UpdateMatch.TYPE_TAG, "core").putExtra(UpdateMatch.DATA_TAG, core(id, 1).replace('\'', '"')));
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Waiting", text(R.id.status_text));
    }

    Menu menu() {
        // The cast fails if the container shows anything but a MatchFragment.
        return ((MatchFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getMenu();
    }

    private AlertDialog chooseChannel(SubMenu channels, int index) {
        // The channel's index serves as its item id; the assertion requires the item to be handled
        // before the latest dialog is taken.
        assertTrue(channels.performIdentifierAction(index, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(View view) {
        view.performClick();
        // Idling runs the work the click posted before the caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void start() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until hero id 1 resolves to Axe, proving names.json has loaded before any match
        // screen draws names.
        assertTrue(TestHost.runUntil(() -> "Axe".equals(StaticNames.getHeroName(1))));
    }

    void open(String id, BooleanSupplier done) {
        Launchers.launchMatch(activity, id);
        // Fails the test if done never becomes true within runUntil's wait.
        assertTrue(TestHost.runUntil(done));
    }

    /** Starts the app and opens a match at status 3 with the given log, fully drawn. */
    void openDrawn(String id, String log) throws Exception {
        serveMatch(id, core(id, 3), live(false, 125, log));
        start();
        // Fully drawn means two dire player rows and four children in table_wrapper.
        open(id, () -> childCount(R.id.team_dire_players) == 2 && childCount(R.id.table_wrapper) == 4);
    }

    void openDrawn(String id) throws Exception {
        openDrawn(id, "[]");
    }

    /** Fires the refresh alarm that UpdateMatch set, as the system would. */
    void fireRefresh() {
        // Fails if UpdateMatch has scheduled no refresh, then fires the earliest one.
        assertNotNull(alarms().peekNextScheduledAlarm());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    void put(String path, String json) throws Exception {
        // Every single quote becomes a double quote, so JSON built this way cannot carry an
        // apostrophe inside a value.
        TestHost.put(root, path, json.replace('\'', '"'));
    }

    void serveMatch(String id, String core, String live) throws Exception {
        put("match/" + id + "/core.json", core);
        // With a null live, no live.json is written for the match.
        if (live != null) put("match/" + id + "/live.json", live);
    }

    String text(int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    int childCount(int id) {
        ViewGroup group = (ViewGroup) activity.findViewById(id);
        // Returns -1 when the view is not inflated yet, so waits compare false instead of
        // throwing.
        return group == null ? -1 : group.getChildCount();
    }

    /** Core data: league 900, teams 801 Alpha (logo) and 802 Beta, two players a side, two HLS streams. */
    static String core(String id, int status) {
        // Only id and status vary; the status sets the screen's branch: 3 underway, 2 waiting, -1
        // not found, in the tests above.
        return "{'id':'" + id + "','time_started':1718000000,'duration':30,"
                + "'radiant_team':{'team_id':'801','team_name':'Alpha','team_tag':'ALP','has_logo':true},"
                + "'dire_team':{'team_id':'802','team_name':'Beta','team_tag':'BET','has_logo':false},"
                + "'radiant_picks':[{'hero_id':1},{'hero_id':2}],'dire_picks':[{'hero_id':3},{'hero_id':4}],"
                + "'radiant_bans':[{'hero_id':5}],'dire_bans':[{'hero_id':6}],'spectators':1500,'streams':["
                + stream("small", 100, "s") + "," + stream("big", 500, "b") + "],'started':true,"
                + "'radiant_series_wins':1,'dire_series_wins':0,'series_type':1,'status':" + status + ",'api_downtime':0,"
                + "'league':{'id':'900','name':'Test League','image':false},'players':["
                + "{'account_id':'11','hero_id':1,'team':0,'name':'Ann'},{'account_id':'12','hero_id':2,'team':0,'name':'Bob'},"
                + "{'account_id':'21','hero_id':3,'team':1,'name':'Cid'},{'account_id':'22','hero_id':4,'team':1,'name':'Dee'}]}";
    }

    private static String stream(String channel, int viewers, String file) {
        // Each stream gives two HLS entries, audio_only then 720p; file "s" yields s_a.m3u8 and
        // s.m3u8.
        return "{'channel':'" + channel + "','language':'en','title':'" + channel + " cast','provider':'twitch','viewers':" + viewers
                + ",'lang_confirmed':true,'hls_enabled':true,'hls_streams':[{'quality':'audio_only','url':'http://localhost:8642/static/"
                + file + "_a.m3u8'},{'quality':'720p','url':'http://localhost:8642/static/" + file + ".m3u8'}]}";
    }

    /** Live data: ticks 0, 60, 120; net gold lead 0, -200, 600; net XP lead 0, 100, -400. */
    static String live(boolean paused, int duration, String log) {
        // The log text is inserted verbatim, so it must already be a JSON array such as "[]".
        return "{'radiant':{'score':5,'players':[" + player("11", 1, "3,1,2,40,5,7,2500,500,450,0,3") + ","
                + player("12", 2, "0,2,4,10,1,4,900,250,300,15,1") + "],"
                + "'stats':{'net_gold':[0,1000,2600],'net_xp':[0,900,2100]}},"
                + "'dire':{'score':3,'players':[" + player("21", 3, "2,1,0,55,8,8,3100,600,520,0,0") + ","
                + player("22", 4, "1,1,1,5,0,3,700,200,210,0,0") + "],"
                + "'stats':{'net_gold':[0,1200,2000],'net_xp':[0,800,2500]}},"
                + "'api_downtime':0,'duration':" + duration + ",'is_paused':" + paused + ",'status':3,'spectators':2345,"
                + "'tower_state':4194303,'barracks_state':4095,'stats':{'tick':[0,60,120]},'log':" + log
                + ",'roshan_respawn_timer':120}";
    }

    /** s: kills, deaths, assists, last hits, denies, level, net worth, GPM, XPM, respawn timer, ultimate state. */
    private static String player(String account, int hero, String s) {
        // s must hold eleven comma-separated values; gold is net worth divided by ten (2500 gives
        // 250), ability ids are the hero id plus 01 or 02 (hero 1 gives 101, 102), and position_x
        // is 20 + hero*10 (hero 3 gives 50).
        String[] v = s.split(",");
        return "{'account_id':'" + account + "','hero_id':" + hero + ",'items':[1,0,2,0,0,0],'abilities':["
                + "{'ability_id':'" + hero + "01','name':'Strike','build':[1,0,1]},{'ability_id':'" + hero + "02','name':'Ward','build':[0,1,0]}],"
                + "'talents':[{'ability_id':'6" + hero + "','name':'+10 Damage','talent_level':10,'levelled':true}],"
                + "'kills':" + v[0] + ",'death':" + v[1] + ",'assists':" + v[2] + ",'last_hits':" + v[3] + ",'denies':" + v[4]
                + ",'level':" + v[5] + ",'net_worth':" + v[6] + ",'gold':" + Integer.parseInt(v[6]) / 10 + ",'gold_per_min':" + v[7]
                + ",'xp_per_min':" + v[8] + ",'respawn_timer':" + v[9] + ",'ultimate_state':" + v[10]
                + ",'ultimate_cooldown':30,'position_x':" + (20 + hero * 10) + ",'position_y':50}";
    }
}
