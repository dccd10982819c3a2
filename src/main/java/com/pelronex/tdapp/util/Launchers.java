/*
 * Each launcher replaces whatever is in the main container with a new MatchFragment or a
 * single-league ListFragment for the given id. It adds that change to the back stack, named
 * "match" or "league", so Back returns to the previous screen.
 */
package com.pelronex.tdapp.util;

import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;

/**
 * Opens a match or a league in the main container, on the back stack.
 */
public class Launchers {

    public static void launchMatch(MainActivity activity, String matchId) {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, MatchFragment.newInstance(matchId))
                .addToBackStack("match").commit();
    }

    public static void launchLeague(MainActivity activity, String leagueId) {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, ListFragment.newInstance(ListFragment.SINGLE_LEAGUE, leagueId))
                .addToBackStack("league").commit();
    }
}
