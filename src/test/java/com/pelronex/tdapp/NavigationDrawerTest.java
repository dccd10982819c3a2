/*
 * Checks MainActivity's navigation drawer against an empty live list served from a temporary
 * folder. Each drawer row must close the drawer and open its screen with a matching action bar
 * title, and the last row must start a chooser. The window's progress indicator must show while
 * the started services fetch and hide once they finish.
 */
package com.pelronex.tdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronex.tdapp.stubs.MatchDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MatchDataServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // An empty match list, so the live screen has nothing to draw.
        TestHost.put(folder.getRoot(), "games_v2.json", "{\"api_downtime\":0,\"enhanced_matches\":[]}");
        server = TestHost.serve(folder.getRoot());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the drawer's slide finish: its animation moves on when the window draws. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs the decor laid out;
        // the final idle runs work that the draw posted.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListView rows = (ListView) drawer.getView();
        String[] labels = {"Live matches", "Leagues", "Popular matches", "Recent matches", "Subscriptions",
                "Settings", "Send feedback"};
        assertEquals(labels.length, rows.getAdapter().getCount());
        // Row 0, Live matches, is checked at launch, which is why the loop starts at 1.
        assertEquals(0, rows.getCheckedItemPosition());

        // The action bar's home button opens the drawer.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(drawer.isDrawerOpen());

        // Indexes line up with labels; Send feedback has no entry, so only its started activity is
        // checked after the loop.
        Class<?>[] screens = {ListFragment.class, ListFragment.class, ListFragment.class, ListFragment.class,
                SubscribeFragment.class, PrefFragment.class};
        for (int i = 1; i < labels.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
            // Each click must close the drawer and, for rows up to Settings, show the listed
            // fragment titled with the row's label.
            rows.performItemClick(row, i, i);
            settle();
            assertFalse(drawer.isDrawerOpen());
            if (i < screens.length) {
                assertEquals(screens[i], shown().getClass());
                assertEquals(labels[i], activity.getActionBar().getTitle().toString());
            }
        }
        // The feedback row's result: a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void progressShowsOnlyWhileFetching() {
        // The platform's own progress view, looked up by resource name in the android package.
        View progress = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("progress_circular", "id", "android"));
        // Running the started services begins the fetch, and the indicator must be visible at that
        // point.
        TestHost.runStartedServices();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // It must hide once the fetch completes.
        assertTrue(TestHost.runUntil(() -> progress.getVisibility() != View.VISIBLE));
    }
}
