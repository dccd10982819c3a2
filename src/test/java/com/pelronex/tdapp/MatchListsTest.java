/*
 * Robolectric tests for the start screen's live list, the downtime indicator and pull-to-refresh,
 * fetch-failure toasts, the recent and popular lists, and opening a match by typed id. Each test
 * writes games_v2.json into a temporary folder that TestHost serves, starts MainActivity, and
 * polls with TestHost.runUntil until the list reaches an expected child count before checking row
 * views. The static builders team, liveGame, league and finished return JSON fragments that
 * putGames joins into one body. The static view helpers (text, backgroundRes, matchShown,
 * optionsMenu) are shared with LeaguesTest.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.stubs.MatchDataServer;
import com.pelronex.tdapp.util.Formatters;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;

/** The start, the live, recent and popular lists, launch by id. */
@RunWith(RobolectricTestRunner.class)
public class MatchListsTest {

    /**
     * Each test gets a fresh directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private MatchDataServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot();
        // The server starts before any file exists. Tests write or rewrite games_v2.json
        // afterwards to choose what the next fetch returns.
        server = TestHost.serve(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tag is "T" plus the id, so team 1401 gets tag T1401, which recentAndPopularMatches
     * asserts.
     */
    static String team(String id, String name) {
        return "{\"team_id\": \"" + id + "\", \"team_name\": \"" + name + "\", \"team_tag\": \"T" + id
                + "\", \"has_logo\": false}";
    }

    /** A live game; r/d are team names. */
    static String liveGame(String id, String r, String d, int status, int duration, int series,
            int rWins, int dWins, int streams, int rScore, int dScore) {
        // Radiant team ids are "1" plus the game id and dire ids are "2" plus the game id. Game
        // 401 therefore gets teams 1401 and 2401.
        return "{\"id\": \"" + id + "\", \"radiant_team\": " + team("1" + id, r) + ", \"dire_team\": "
                + team("2" + id, d) + ", \"status\": " + status + ", \"duration\": " + duration
                + ", \"series_type\": " + series + ", \"radiant_series_wins\": " + rWins
                + ", \"dire_series_wins\": " + dWins + ", \"streams\": " + streams
                + ", \"radiant_score\": " + rScore + ", \"dire_score\": " + dScore + "}";
    }

    static String league(String id, String name, String... games) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"games\": ["
                + String.join(",", games) + "]}";
    }

    /** A finished game of the recent and popular lists. */
    static String finished(String id, String r, String d, long started, int duration, int spectators) {
        // Every finished game has status 4 and belongs to league 9, "Finals Cup". The recent list
        // shows time_started plus duration, as recentAndPopularMatches checks.
        return "{\"id\": \"" + id + "\", \"radiant_team\": " + team("1" + id, r) + ", \"dire_team\": "
                + team("2" + id, d) + ", \"duration\": " + duration + ", \"spectators\": " + spectators
                + ", \"time_started\": " + started + ", \"status\": 4, \"league\": {\"id\": \"9\","
                + " \"name\": \"Finals Cup\", \"image\": false}}";
    }

    void putGames(int downtime, String leagues, String finished, String recent) throws Exception {
        // The arguments are comma-joined fragments, so an empty string yields an empty JSON array.
        // Live leagues go in enhanced_matches, the popular list in finished_matches and the recent
        // list in recent_matches.
        TestHost.put(root, "games_v2.json", "{\"version\": 2, \"api_downtime\": " + downtime
                + ", \"enhanced_matches\": [" + leagues + "], \"finished_matches\": [" + finished
                + "], \"recent_matches\": [" + recent + "]}");
    }

    void start() {
        // The controller is kept so a test can pause and resume the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    LinearLayout list() {
        // Null until the list fragment has laid out.
        return (LinearLayout) activity.findViewById(R.id.custom_list_wrapper);
    }

    boolean listHas(int children) {
        // Null-safe, so it can be polled by runUntil before the list exists.
        return list() != null && list().getChildCount() == children;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int backgroundRes(View parent, int id) {
        // Robolectric's drawable shadow reports the resource the background was loaded from, so
        // tests compare against R.drawable ids.
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    Fragment shown() {
        // The fragment in the main container; it is used after a back step to confirm the list
        // came back.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    boolean matchShown(String id) {
        return matchShown(activity, id);
    }

    static boolean matchShown(Activity activity, String id) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        // A match screen is recognised by its "matchId" argument. An empty id still counts, which
        // launchByMatchId relies on.
        return shown instanceof MatchFragment && id.equals(shown.getArguments().getString("matchId"));
    }

    /** The options menu as the activity and its list fragment fill it. */
    static Menu optionsMenu(Activity activity) {
        // PopupMenu is only used to get a real, empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
        // onCreatePanelMenu returns true when the menu is to be shown, so false fails the test
        // here.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        return menu;
    }

    void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_wrapper);
        // setRefreshing does not call the refresh listener, so the listener is read from the
        // private mListener field and called directly, as a user's pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first so tests can check that the app turns it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void startShowsLiveMatchesByLeague() throws Exception {
        // Alpha Cup holds game 101 (status 3, 1979 s, series_type 1, wins 1 to 0, 2 streams, score
        // 12 to 7, blank radiant name) and game 102 (status 1, empty dire name). Beta League holds
        // game 201 (status 2, series_type 2, wins 0 to 1).
        putGames(0, league("10", "Alpha Cup",
                liveGame("101", " ", "Beta", 3, 1979, 1, 1, 0, 2, 12, 7),
                liveGame("102", "Gamma", "", 1, 0, 0, 0, 0, 0, 0, 0))
                + "," + league("20", "Beta League", liveGame("201", "Delta", "Eps", 2, 0, 2, 0, 1, 1, 0, 0)),
                "", "");
        // Subscribes to league 10 before launch, so Alpha Cup's bookmark is on.
        RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions_5", Context.MODE_PRIVATE)
                .edit().putString("10", "Alpha Cup").commit();
        start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_drawer)
                instanceof NavigationDrawerFragment);
        // The live list has one child per league, with no dividers between leagues.
        assertTrue(TestHost.runUntil(() -> listHas(2)));
        assertEquals(activity.getString(R.string.live_matches), activity.getActionBar().getTitle());
        // api_downtime 0 keeps the indicator hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.api_downtime_indicator).getVisibility());

        View alpha = list().getChildAt(0);
        assertEquals("Alpha Cup", text(alpha, R.id.league_name));
        assertEquals(R.drawable.ic_bookmark_on, backgroundRes(alpha, R.id.subscribe_icon));
        ViewGroup games = (ViewGroup) alpha.findViewById(R.id.league_games_list);
        // Inside a league, games are separated by dividers.
        assertEquals(3, games.getChildCount()); // game, divider, game
        View started = games.getChildAt(0);
        // A name of one space is shown as "Radiant", so blank names count as missing.
        assertEquals("Radiant", text(started, R.id.radiant_team_name));
        assertEquals("Beta", text(started, R.id.dire_team_name));
        assertEquals("12", text(started, R.id.radiant_score));
        assertEquals("7", text(started, R.id.dire_score));
        // 1979 s is 32.98 minutes, yet the status shows 32, so minutes are truncated, not rounded.
        assertEquals("+32 min", text(started, R.id.status));
        // Wins 1 and 0 make this game 2, and series_type 1 reads as Bo3.
        assertEquals("Game 2 of Bo3 (1 \u2013 0)", text(started, R.id.series_info));
        assertEquals("2 live streams", text(started, R.id.streams_info));
        View drafting = games.getChildAt(2);
        assertEquals("Gamma", text(drafting, R.id.radiant_team_name));
        // An empty dire name falls back to "Dire".
        assertEquals("Dire", text(drafting, R.id.dire_team_name));
        // A status 1 game has no score block, and zero streams leave the streams text empty.
        assertNull(drafting.findViewById(R.id.score_wrapper));
        assertEquals("Hero selection", text(drafting, R.id.status));
        assertEquals("Single game", text(drafting, R.id.series_info));
        assertEquals("", text(drafting, R.id.streams_info));

        View beta = list().getChildAt(1);
        assertEquals(R.drawable.ic_bookmark_off, backgroundRes(beta, R.id.subscribe_icon));
        View pregame = ((ViewGroup) beta.findViewById(R.id.league_games_list)).getChildAt(0);
        assertNull(pregame.findViewById(R.id.score_wrapper));
        assertEquals("Pre-game", text(pregame, R.id.status));
        // series_type 2 reads as Bo5, and wins 0 and 1 again make this game 2.
        assertEquals("Game 2 of Bo5 (0 \u2013 1)", text(pregame, R.id.series_info));

        // A pause without a stop (a dialog over the list) keeps one receiver for the list.
        controller.pause().resume();
        // Exactly one receiver for the UpdateList intent after pause and resume means resuming did
        // not register a second one.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(UpdateList.SERVICE_TAG)).size());

        started.performClick();
        // Tapping a game row opens its match screen.
        assertTrue(TestHost.runUntil(() -> matchShown("101")));
    }

    @Test
    public void downtimeIndicatorAndPullToRefresh() throws Exception {
        // api_downtime 1 makes the downtime indicator visible.
        putGames(1, league("10", "Alpha Cup", liveGame("101", "Old Foxes", "Owls", 1, 0, 0, 0, 0, 0, 0, 0)), "", "");
        start();
        assertTrue(TestHost.runUntil(() -> listHas(1)));
        View indicator = activity.findViewById(R.id.api_downtime_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // text on the whole list finds the first radiant team name under it.
        assertEquals("Old Foxes", text(list(), R.id.radiant_team_name));

        // A body over 100000 chars comes through a cache file, which the list reads and deletes.
        TestHost.put(root, "games_v2.json", "{\"api_downtime\": 0, \"enhanced_matches\": [], \"padding\": \""
                + new String(new char[100001]).replace('\0', 'x') + "\"}");
        pullToRefresh();
        // The wait ends once the league rows are gone and only the empty-message child remains.
        assertTrue(TestHost.runUntil(() -> list().findViewById(R.id.league_name) == null && listHas(1)));
        assertEquals(activity.getString(R.string.match_list_empty_live_games),
                ((TextView) ((ViewGroup) list().getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, indicator.getVisibility());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_wrapper)).isRefreshing());
        // Filtering by the name prefix counts only this app's cache files.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("tdapp_cache")).length);
    }

    @Test
    public void failedFetchesToast() throws Exception {
        // An HTML body is not JSON, so the app is expected to show the parse-error toast.
        TestHost.put(root, "games_v2.json", "<html>busy</html>");
        start();
        // The test waits for any toast first, then checks its text.
        assertTrue(TestHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.ex_error_parsing_json), ShadowToast.getTextOfLatestToast());
        // A parse failure leaves the list with no children, not even the empty message.
        assertEquals(0, list().getChildCount());

        // A refresh first redraws the body it kept, which toasts the parse error again.
        String fail = activity.getString(R.string.update_list_fail);
        // An empty body is expected to give the update-failed toast.
        TestHost.put(root, "games_v2.json", "");
        pullToRefresh();
        // The wait is for that text specifically, because the parse-error toast shows up first.
        assertTrue(TestHost.runUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast())));

        // With the server stopped the fetch itself fails. Resetting the toasts keeps the earlier
        // one from satisfying the wait.
        server.stop();
        ShadowToast.reset();
        pullToRefresh();
        assertTrue(TestHost.runUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        // The spinner is cleared even when the fetch fails.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_wrapper)).isRefreshing());
    }

    @Test
    public void recentAndPopularMatches() throws Exception {
        // Game 301 feeds the popular list, and games 401 and 402 feed the recent list.
        putGames(0, "", finished("301", "Crows", "Hawks", 1700000000L, 2400, 24780),
                finished("401", "Bears", "Wolves", 1700100000L, 1985, 11)
                        + "," + finished("402", "Lynx", "Moths", 1700200000L, 3000, 5));
        start();
        // With no live leagues the start list shows only its empty-message child.
        assertTrue(TestHost.runUntil(() -> listHas(1)));

        // Drawer position 3 is the recent list; its title is checked below.
        activity.onNavigationDrawerItemSelected(3);
        assertTrue(TestHost.runUntil(() -> listHas(4))); // row, divider, row, divider
        assertEquals(activity.getString(R.string.recent_matches), activity.getActionBar().getTitle());
        View recent = list().getChildAt(0);
        assertEquals("Bears", text(recent, R.id.radiant_team_name));
        assertEquals("Wolves", text(recent, R.id.dire_team_name));
        assertEquals("T1401", text(recent, R.id.radiant_team_tag));
        assertEquals("T2401", text(recent, R.id.dire_team_tag));
        assertEquals("Finals Cup", text(recent, R.id.league_name));
        // In recent rows the spectators view shows the end time, 1700100000 + 1985. The expected
        // text goes through the same Formatters call, so locale and time zone do not matter.
        assertEquals(Formatters.getStringFromTimestamp(activity, 1700100000L + 1985), text(recent, R.id.spectators));
        // Rows follow the order of the JSON array, and child 2 is the second row.
        assertEquals("Lynx", text(list().getChildAt(2), R.id.radiant_team_name));

        // Drawer position 2 is the popular list.
        activity.onNavigationDrawerItemSelected(2);
        assertTrue(TestHost.runUntil(() -> listHas(2)));
        assertEquals(activity.getString(R.string.popular_matches), activity.getActionBar().getTitle());
        View popular = list().getChildAt(0);
        assertEquals("Crows", text(popular, R.id.radiant_team_name));
        assertEquals(NumberFormat.getInstance().format(24780) + " spectators", text(popular, R.id.spectators));
        popular.performClick();
        assertTrue(TestHost.runUntil(() -> matchShown("301")));
    }

    void launchById(String id) {
        // The item comes from a newly built menu and is dispatched through the activity, whose
        // handler opens the id dialog.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                optionsMenu(activity).findItem(R.id.action_launch_by_match_id)));
        // Robolectric tracks the most recent AlertDialog, which is the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.match_id_input)).setText(id);
        // The positive button submits the typed id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void launchByMatchId() throws Exception {
        putGames(0, "", "", "");
        start();
        assertTrue(TestHost.runUntil(() -> listHas(1)));

        // An empty id still opens a match screen, whose failed load shows the error-fetching
        // dialog.
        launchById("");
        String notFound = activity.getString(R.string.error_fetching_match_title);
        assertTrue(TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && notFound.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(matchShown(""));

        // Back, as a device does it (Robolectric's onBackPressed only finishes the activity).
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // After the pop, the container holds the list again and it reloads to its empty-message
        // child.
        assertTrue(TestHost.runUntil(() -> shown() instanceof ListFragment && listHas(1)));
        launchById("4242");
        assertTrue(TestHost.runUntil(() -> matchShown("4242")));
    }
}
