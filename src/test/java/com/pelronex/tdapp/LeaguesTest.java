/*
 * Robolectric tests that start MainActivity against a local match-data server fed from files in a
 * temporary folder, then drive the leagues list. setUp writes an empty live-games body and a
 * 45-league listing. openLeagues waits for the start list to settle and switches the drawer to
 * leagues; the tests then page by scrolling, filter through the options-menu search, and open one
 * league's games. Row checks lean on MatchListsTest's static view helpers, while bold and struck
 * read typeface style and paint flags.
 */
package com.pelronex.tdapp;

import static com.pelronex.tdapp.MatchListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelronex.tdapp.stubs.MatchDataServer;
import com.pelronex.tdapp.util.InteractiveScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** The leagues list with search and paging, and one league's games. */
@RunWith(RobolectricTestRunner.class)
public class LeaguesTest {

    /**
     * Each test gets a fresh directory, so files written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private MatchDataServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot();
        // The handle is kept so tearDown can stop this server.
        server = TestHost.serve(root);
        // An empty live list draws as a single empty-message child, which is the state openLeagues
        // waits for before switching screens.
        TestHost.put(root, "games_v2.json", "{\"api_downtime\": 0, \"enhanced_matches\": []}");
        List<String> leagues = new ArrayList<>();
        // Builds 45 leagues with ids 500 to 544, match_count equal to the index and views 1000
        // plus the index. Only index 1 (id 501) has tier 3, so only the second row is expected in
        // bold.
        for (int i = 0; i < 45; i++) {
            leagues.add("{\"id\": \"" + (500 + i) + "\", \"name\": \"League " + i + "\", \"tier\": "
                    + (i == 1 ? 3 : 1) + ", \"match_count\": " + i + ", \"views\": " + (1000 + i)
                    + ", \"description\": \"About league " + i + "\", \"image\": false}");
        }
        // With 45 leagues, pages of 20 give 20, then 40, then 45 rows.
        TestHost.put(root, "leagues.json", "{\"count\": 45, \"leagues\": [" + String.join(",", leagues) + "]}");
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so no server is left running.
        server.stop();
    }

    /**
     * Null until the list fragment's layout exists, which is why callers check it.
     */
    LinearLayout list() {
        return (LinearLayout) activity.findViewById(R.id.custom_list_wrapper);
    }

    /** Rows (each followed by a divider) now in the list. */
    int rows() {
        // Every row is followed by a divider, so 40 children mean 20 rows. The -1 lets a runUntil
        // poll keep waiting instead of throwing when the list is not there yet.
        return list() == null ? -1 : list().getChildCount() / 2;
    }

    void openLeagues() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the start list's one child first means the drawer switch happens after that
        // load has finished.
        assertTrue(TestHost.runUntil(() -> list() != null && list().getChildCount() == 1));
        // Drawer position 1 is the leagues screen; the test checks its browse-leagues title.
        activity.onNavigationDrawerItemSelected(1);
        // The first page holds 20 leagues.
        assertTrue(TestHost.runUntil(() -> rows() == 20));
    }

    void scrollToBottom() {
        InteractiveScrollView scroll = (InteractiveScrollView) activity.findViewById(R.id.custom_scroll_wrapper);
        // Sizes are only valid once no layout is pending, and a scroll only moves when the list is
        // taller than the scroll view.
        assertTrue(TestHost.runUntil(() -> !scroll.isLayoutRequested() && list().getHeight() > scroll.getHeight()));
        // Scrolling to the list's bottom is what the paging assertions expect to load the next
        // page.
        scroll.scrollTo(0, list().getBottom());
    }

    /** Taps the search item, which hooks the item's SearchView. */
    SearchView openSearch() {
        // optionsMenu builds a new menu on each call, so the returned SearchView belongs to this
        // menu only.
        MenuItem search = MatchListsTest.optionsMenu(activity).findItem(R.id.search);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, search);
        return (SearchView) search.getActionView();
    }

    @Test
    public void leaguesPageAsScrolledAndNarrowAsTyped() {
        // Stores League 1 (id 501) as a subscription before launch, so its row shows the
        // bookmark-on icon.
        RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions_5", Context.MODE_PRIVATE)
                .edit().putString("501", "League 1").commit();
        openLeagues();
        assertEquals(activity.getString(R.string.browse_leagues), activity.getActionBar().getTitle());
        View first = list().getChildAt(0);
        assertEquals("League 0", text(first, R.id.league_name));
        assertEquals("About league 0", text(first, R.id.league_description));
        // The expected text is formatted with the default locale's NumberFormat, so grouping such
        // as 1,000 matches the app in any locale.
        assertEquals(NumberFormat.getInstance().format(1000) + " views", text(first, R.id.league_views));
        assertEquals("0 matches", text(first, R.id.league_match_count));
        assertFalse(bold(first)); // tier 1
        assertEquals(R.drawable.ic_bookmark_off, MatchListsTest.backgroundRes(first, R.id.subscribe_icon));
        // Child 2 is the second row, because child 1 is the divider.
        assertTrue(bold(list().getChildAt(2))); // tier 3
        assertEquals(R.drawable.ic_bookmark_on, MatchListsTest.backgroundRes(list().getChildAt(2), R.id.subscribe_icon));

        scrollToBottom();
        assertEquals(40, rows());
        // Child 40 is row 20, the first row of the second page, since the child index is twice the
        // row index.
        assertEquals("League 20", text(list().getChildAt(40), R.id.league_name));
        scrollToBottom();
        assertEquals(45, rows());
        // A third scroll after all 45 have loaded adds nothing.
        scrollToBottom();
        assertEquals(45, rows());

        SearchView searchView = openSearch();
        assertEquals(activity.getString(R.string.search_subs_hint_league), searchView.getQueryHint());
        // The search ignores case. "LEAGUE 1" keeps League 1 and League 10 to 19, which gives 11
        // rows.
        searchView.setQuery("LEAGUE 1", false);
        assertEquals(11, rows()); // League 1 and 10-19
        assertEquals("League 10", text(list().getChildAt(2), R.id.league_name));
        // The trailing space is dropped, so only League 14 matches.
        searchView.setQuery("League 14 ", false);
        assertEquals(1, rows());
        assertEquals("League 14", text(list().getChildAt(0), R.id.league_name));
        // Clearing the query shows the first page of 20 again, not all 45 loaded rows.
        searchView.setQuery("", false);
        assertEquals(20, rows());
    }

    static boolean bold(View row) {
        TextView name = (TextView) row.findViewById(R.id.league_name);
        // A null typeface counts as not bold. Testing the BOLD bit also accepts a bold-italic
        // style.
        return name.getTypeface() != null && (name.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static boolean struck(View row, int id) {
        // The strike-through bit of the view's paint flags marks a struck team name.
        return (((TextView) row.findViewById(id)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void leagueRowOpensItsGames() throws Exception {
        // The template fills in the id, winner and status. Duration 2410 s is expected as "40:10",
        // and series wins 1 and 0 with series_type 1 as "Game 2 of Bo3".
        String game = "{\"id\": \"%s\", \"winner\": %d, \"status\": %d, \"duration\": 2410, \"viewers\": 24780,"
                + " \"radiant_score\": 31, \"dire_score\": 18, \"radiant_team\": \"Foxes\", \"dire_team\": \"Bears\","
                + " \"radiant_series_score\": 1, \"dire_series_score\": 0, \"series_type\": 1}";
        // Games 61 and 62 differ only in winner, which decides the struck name. Game 63 has status
        // 3 and is expected as live.
        TestHost.put(root, "league/501/games.json", "{\"count\": 3, \"league\": {\"id\": \"501\", \"name\":"
                + " \"League 1\", \"tier\": 3, \"match_count\": 3, \"views\": 1001, \"description\": \"About\","
                + " \"image\": false}, \"games\": [" + String.format(game, "61", 0, 4) + ","
                + String.format(game, "62", 1, 4) + "," + String.format(game, "63", 0, 3) + "]}");
        openLeagues();
        SearchView searchView = openSearch();
        searchView.setQuery("league 1", false);
        // After the search, row 0 is League 1.
        list().getChildAt(0).performClick(); // League 1; the tap clears the search
        assertEquals("", searchView.getQuery().toString());
        assertTrue(TestHost.runUntil(() -> "League 1".equals(activity.getActionBar().getTitle())));
        // The eight children are a header, a subscribe row, and three games that each have a
        // divider.
        assertEquals(8, list().getChildCount()); // header, subscribe row, 3 games with dividers
        assertEquals("League 1", text(list().getChildAt(0), R.id.league_name));
        // The header's description allows up to 20 lines here.
        assertEquals(20, ((TextView) list().getChildAt(0).findViewById(R.id.league_description)).getMaxLines());
        View subRow = list().getChildAt(1);
        assertEquals("Subscribe to League 1", text(subRow, R.id.subscribe_teaser));
        // This test stores no subscription, so the icon is off.
        assertEquals(R.drawable.ic_bookmark_off, MatchListsTest.backgroundRes(subRow, R.id.subscribe_icon));

        View direWon = list().getChildAt(2);
        // 2410 s is 40 min 10 s.
        assertEquals("40:10", text(direWon, R.id.status));
        assertEquals("31", text(direWon, R.id.radiant_score));
        assertEquals("Game 2 of Bo3", text(direWon, R.id.series_info));
        assertEquals(NumberFormat.getInstance().format(24780) + " views", text(direWon, R.id.views));
        assertTrue(struck(direWon, R.id.dire_team_name));
        assertFalse(struck(direWon, R.id.radiant_team_name));
        View radiantWon = list().getChildAt(4);
        assertTrue(struck(radiantWon, R.id.radiant_team_name));
        assertFalse(struck(radiantWon, R.id.dire_team_name));
        View live = list().getChildAt(6);
        assertEquals(activity.getString(R.string.live_now), text(live, R.id.status));
        // The live status text uses the radiant colour resource.
        assertEquals(activity.getColor(R.color.radiant), ((TextView) live.findViewById(R.id.status)).getCurrentTextColor());
        assertFalse(struck(live, R.id.radiant_team_name) || struck(live, R.id.dire_team_name));

        live.performClick();
        // Tapping the live row opens the match fragment for game 63.
        assertTrue(TestHost.runUntil(() -> MatchListsTest.matchShown(activity, "63")));
    }
}
