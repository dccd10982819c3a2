/*
 * Robolectric tests for sections of the live match screen: the chart, the map, picks and bans,
 * player rows and the stats dialog, the event log, the stat table and the hero-selection state.
 * Setup, teardown, match serving and view lookups are delegated to a MatchScreenTest instance,
 * which receives this class's TemporaryFolder before its setUp runs. Tests open a match by id,
 * optionally passing a log array, then read its views. The private helpers flatten view trees into
 * "|"-joined strings, so one assertEquals checks a whole row, log group or table in order. select
 * idles the main looper so spinner callbacks run before the next assertion.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the live match screen and the rules they rest on. The fixture (stand-in server,
 * data builders, helpers) is MatchScreenTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchPartsTest {

    /**
     * JUnit applies rules only to fields of the running test class, so the folder is declared here
     * and handed to the fixture.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own fixture.
     */
    private final MatchScreenTest app = new MatchScreenTest();

    @Before
    public void setUp() throws Exception {
        // The fixture's tmp field must hold the managed folder before the fixture's setUp runs,
        // because no rule fills it there.
        app.tmp = tmp;
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    @Test
    public void chartMapPicksBansAndMisc() throws Exception {
        app.openDrawn("4000000101");
        LineChart chart = (LineChart) find(R.id.chart);
        // Reads the first data set's y-values; switching the dropdown to position 1 shows another
        // series.
        assertEquals("[0.0, -200.0, 600.0]", values(chart));
        select(R.id.chart_dropdown, 1);
        assertEquals("[0.0, 100.0, -400.0]", values(chart));

        // Map: per player a hero icon and its underlay, then the buildings image on top.
        ViewGroup map = (ViewGroup) find(R.id.map_wrapper);
        // 4 players times 2 views, plus 1, gives 9 children, so the buildings image is child 8.
        assertEquals(9, map.getChildCount());
        // Only map children that contain a hero_icon view count as heroes.
        assertEquals(4, heroIcons().size());
        assertNotNull(((ImageView) map.getChildAt(8)).getDrawable());

        // Picks and bans fold away once the game is underway; the toggle opens them again.
        assertEquals(View.GONE, find(R.id.pb_inner).getVisibility());
        assertEquals("Show picks and bans", app.text(R.id.pb_toggle_button_text));
        MatchScreenTest.click(find(R.id.pb_toggle_button));
        assertEquals(View.VISIBLE, find(R.id.pb_inner).getVisibility());
        assertEquals("Hide picks and bans", app.text(R.id.pb_toggle_button_text));
        assertEquals(2, app.childCount(R.id.radiant_picks_row));
        // The second dire pick carries the hint "2".
        assertEquals("2", MatchScreenTest.text(((ViewGroup) find(R.id.dire_picks_row)).getChildAt(1).findViewById(R.id.pb_hint)));
        assertEquals(1, app.childCount(R.id.dire_bans_row));
        assertEquals("Alpha bans", app.text(R.id.radiant_bans_title));

        // The next refresh leaves the opened picks open and adds no chart points for known ticks.
        app.put("match/4000000101/live.json", MatchScreenTest.live(false, 130, "[]"));
        app.fireRefresh();
        assertTrue(TestHost.runUntil(() -> app.text(R.id.duration).equals("2:10")));
        assertEquals(View.VISIBLE, find(R.id.pb_inner).getVisibility());
        // The chart still holds the three points of the series chosen above.
        assertEquals("[0.0, 100.0, -400.0]", values(chart));

        assertEquals("ALP", app.text(R.id.networth_adv_team_tag));
        // The net-worth advantage of 600 goes through the default NumberFormat.
        assertEquals(NumberFormat.getInstance().format(600), app.text(R.id.networth_adv_value));
        assertEquals("Respawning in 120s", app.text(R.id.roshan_status));
    }

    @Test
    public void playersShowHeroesScoresAndOpenTheirDialog() throws Exception {
        app.openDrawn("4000000102");
        // A row reads name, then "L" with level and hero, then kills / deaths / assists, then last
        // hits / denies.
        assertEquals("Ann|L7 Axe|3 / 1 / 2|40 / 5", row(R.id.team_radiant_players, 0));
        assertEquals("Bob|L4 Bane|0 / 2 / 4|10 / 1", row(R.id.team_radiant_players, 1));
        assertEquals("Dee|L3 Dazzle|1 / 1 / 1|5 / 0", row(R.id.team_dire_players, 1));

        // Tapping the first dire player's row opens that player's stats dialog.
        MatchScreenTest.click(((ViewGroup) find(R.id.team_dire_players)).getChildAt(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberFormat number = NumberFormat.getInstance();
        // The fields follow the order of the ids passed to texts. Net worth and gold go through
        // NumberFormat to match locale grouping.
        assertEquals("Cid|Chen|L8|2|1|0|" + number.format(3100) + "|" + number.format(310) + "|600|520|55|8|Not learned|Alive",
                texts(dialog, R.id.stat_name, R.id.stat_hero_name, R.id.stat_hero_level, R.id.stat_kills, R.id.stat_deaths,
                        R.id.stat_assists, R.id.stat_networth, R.id.stat_gold, R.id.stat_gpm, R.id.stat_xpm,
                        R.id.stat_last_hits, R.id.stat_denies, R.id.stat_ultimate, R.id.stat_existence));
        ViewGroup abilities = (ViewGroup) dialog.findViewById(R.id.abilities_wrapper);
        assertEquals(2, abilities.getChildCount());
        ViewGroup strike = (ViewGroup) abilities.getChildAt(0);
        // These are children 1 to 3 of the first ability row; the middle one is expected to be
        // empty.
        assertEquals("1||3", MatchScreenTest.text(strike.getChildAt(1)) + "|" + MatchScreenTest.text(strike.getChildAt(2))
                + "|" + MatchScreenTest.text(strike.getChildAt(3)));
        assertEquals("Level 10: +10 Damage", MatchScreenTest.text(dialog.findViewById(R.id.stat_talent_name)));
        dialog.dismiss();

        // A hero on the map opens the same dialog: Bob is dead and his ultimate cools down.
        MatchScreenTest.click(heroIcons().get(1));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob|Cooldown (30s)|Dead", texts(dialog, R.id.stat_name, R.id.stat_ultimate, R.id.stat_existence));
    }

    @Test
    public void logGroupsByTimeNewestFirstAndOrdersKinds() throws Exception {
        // One entry sits at tick 0 and nine at tick 100. Account 11 and 12 are the radiant players
        // and 21 a dire player, as the expected names show.
        String log = "[" + entry(0, "item", "11", 1, "1") + "," + entry(100, "item", "12", 0, "2") + ","
                + entry(100, "death", "11", 1, "0") + "," + entry(100, "kill", "21", 1, "0") + ","
                + entry(100, "buyback", "11", 1, "0") + "," + entry(100, "tower", "0", 4, "0") + ","
                + entry(100, "barracks", "0", 7, "0") + "," + entry(100, "rapier", "21", 1, "0") + ","
                + entry(100, "roshan", "0", -1, "0") + "," + entry(100, "win", "0", 1, "0");
        app.openDrawn("4000000103", log + "]");
        // The entries form two groups, tick 100 and tick 0.
        assertEquals(2, app.childCount(R.id.log_wrapper));
        // 100 s is shown as 1:40 and tick 0 as "Pregame". For the item kind, delta 1 reads
        // "bought" and delta 0 "sold".
        assertEquals("1:40|Beta wins the game!|Roshan has been slain|Cid picked up Divine Rapier|Beta lost the top ranged barracks"
                + "|Alpha lost the T2 middle tower|Ann bought back|Cid killed a hero|Ann died|Bob sold Boots", group(0));
        assertEquals("Pregame|Ann bought Blade", group(1));

        // A refresh adds only the new entries, as a new group on top.
        app.put("match/4000000103/live.json", MatchScreenTest.live(false, 130, log + "," + entry(130, "kill", "11", 1, "0") + "]"));
        app.fireRefresh();
        // The new kill at tick 130 forms a third group, so the wait polls for three.
        assertTrue(TestHost.runUntil(() -> app.childCount(R.id.log_wrapper) == 3));
        assertEquals("2:10|Ann killed a hero", group(0));
        assertEquals("Pregame|Ann bought Blade", group(2));
    }

    @Test
    public void logNamesBuildingsMultiKillsAndBots() throws Exception {
        // A kill with delta 3 reads "killed 3 heroes", and account "0" is named "Bot".
        StringBuilder log = new StringBuilder("[" + entry(200, "kill", "21", 3, "0") + "," + entry(200, "kill", "0", 1, "0"));
        for (int code : new int[] {0, 5, 11}) log.append(",").append(entry(200, "barracks", "0", code, "0"));
        for (int code : new int[] {9, 10, 11, 19, 21}) log.append(",").append(entry(200, "tower", "0", code, "0"));
        app.openDrawn("4000000104", log + "]");
        // The expected rows are barracks, then towers, then kills, each kind in input order,
        // although the kills come first in the input.
        assertEquals("3:20|Alpha lost the top melee barracks|Alpha lost the bottom ranged barracks"
                + "|Beta lost the bottom ranged barracks|Alpha lost the T4 top tower|Alpha lost the T4 bottom tower"
                + "|Beta lost the T1 top tower|Beta lost the T3 bottom tower|Beta lost the T4 bottom tower"
                + "|Cid killed 3 heroes|Bot killed a hero", group(0));
    }

    @Test
    public void tableSortsByTheChosenStat() throws Exception {
        app.openDrawn("4000000105");
        NumberFormat number = NumberFormat.getInstance();
        // The default table is sorted high to low: 3100, 2500, 900, 700.
        assertEquals("Cid " + number.format(3100) + "|Ann " + number.format(2500) + "|Bob 900|Dee 700", table());
        select(R.id.table_dropdown, 7);
        assertEquals("Bob 2|Ann 1|Cid 1|Dee 1", table());
        // Position 5 shows last hits / denies, sorted by last hits: 55, 40, 10, 5.
        select(R.id.table_dropdown, 5);
        assertEquals("Cid 55 / 8|Ann 40 / 5|Bob 10 / 1|Dee 5 / 0", table());
    }

    @Test
    public void heroSelectionShowsAwaitingHeroesAndNoStats() throws Exception {
        String id = "4000000106";
        // Replacing the second radiant player's hero_id with 0 leaves that player without a hero,
        // shown as "Awaiting selection".
        app.serveMatch(id, MatchScreenTest.core(id, 1).replace("'12','hero_id':2", "'12','hero_id':0"), null);
        app.start();
        // The screen counts as ready once both radiant player rows exist.
        app.open(id, () -> app.childCount(R.id.team_radiant_players) == 2);
        assertEquals("Hero selection", app.text(R.id.status_text));
        assertEquals("Hero selection", app.activity.getActionBar().getTitle().toString());
        assertEquals(NumberFormat.getInstance().format(1500) + " spectators", app.text(R.id.spectators));
        assertEquals("0:30", app.text(R.id.duration));
        View bob = ((ViewGroup) find(R.id.team_radiant_players)).getChildAt(1);
        assertEquals("Axe", MatchScreenTest.text(((ViewGroup) find(R.id.team_radiant_players)).getChildAt(0).findViewById(R.id.player_hero_name)));
        assertEquals("Awaiting selection", MatchScreenTest.text(bob.findViewById(R.id.player_hero_name)));
        // A player still awaiting a hero has no KDA view.
        assertNull(bob.findViewById(R.id.player_kda));
        MatchScreenTest.click(bob);
        assertEquals(app.activity.getString(R.string.cannot_show_player_stats_during_hero_selection), ShadowToast.getTextOfLatestToast());
        // No live data is fetched before the game: no heroes on the map, no error.
        assertEquals(1, app.childCount(R.id.map_wrapper));
        // No error dialog was opened during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers ----

    private View find(int id) {
        return app.activity.findViewById(id);
    }

    private void select(int spinner, int position) {
        ((Spinner) find(spinner)).setSelection(position);
        // Idling the main looper runs the posted selection callback before the caller's next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String values(LineChart chart) {
        List<Float> values = new ArrayList<>();
        // Produces a string such as "[0.0, -200.0, 600.0]" from the chart's first data set.
        for (Entry entry : chart.getData().getDataSetByIndex(0).getYVals()) values.add(entry.getVal());
        return values.toString();
    }

    private List<View> heroIcons() {
        List<View> icons = new ArrayList<>();
        ViewGroup map = (ViewGroup) find(R.id.map_wrapper);
        for (int i = 0; i < map.getChildCount(); i++) {
            // The buildings image has no hero_icon view, so the icons are collected in map order
            // without it.
            View icon = map.getChildAt(i).findViewById(R.id.hero_icon);
            if (icon != null) icons.add(icon);
        }
        return icons;
    }

    private static String texts(AlertDialog dialog, int... ids) {
        StringBuilder s = new StringBuilder();
        // The separator is added only between items, never before the first.
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(MatchScreenTest.text(dialog.findViewById(id)));
        return s.toString();
    }

    private String row(int team, int index) {
        View row = ((ViewGroup) find(team)).getChildAt(index);
        return MatchScreenTest.text(row.findViewById(R.id.player_name)) + "|" + MatchScreenTest.text(row.findViewById(R.id.player_hero_name))
                + "|" + MatchScreenTest.text(row.findViewById(R.id.player_kda)) + "|" + MatchScreenTest.text(row.findViewById(R.id.player_cs));
    }

    /** A log group as "time|row|row...". */
    private String group(int index) {
        // A group holds its tick label and a wrapper of entry rows.
        View group = ((ViewGroup) find(R.id.log_wrapper)).getChildAt(index);
        StringBuilder s = new StringBuilder(MatchScreenTest.text(group.findViewById(R.id.log_tick)));
        ViewGroup rows = (ViewGroup) group.findViewById(R.id.log_group_wrapper);
        for (int i = 0; i < rows.getChildCount(); i++) s.append("|").append(MatchScreenTest.text(rows.getChildAt(i).findViewById(R.id.log_content)));
        return s.toString();
    }

    private String table() {
        ViewGroup table = (ViewGroup) find(R.id.table_wrapper);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each row is written as name, a space, then the statistic, for example "Bob 900".
            s.append(i > 0 ? "|" : "").append(MatchScreenTest.text(table.getChildAt(i).findViewById(R.id.table_player_name)))
                    .append(" ").append(MatchScreenTest.text(table.getChildAt(i).findViewById(R.id.table_statistic)));
        }
        return s.toString();
    }

    private static String entry(int time, String action, String account, int delta, String id) {
        // Builds a single-quoted log entry. account_id "0" and the delta change how the log names
        // the actor and the event.
        return "{'id':'" + id + "','timestamp':" + time + ",'action':'" + action + "','account_id':'" + account + "','delta':" + delta + "}";
    }
}
