/*
 * Response body for a league's game list: the reported count, the League, and its games as
 * GameEntryFlat rows.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class LeagueGameList {

    /**
     * Taken from the feed and not checked against games.length.
     */
    @SerializedName("count")
    private int matchCount;
    @SerializedName("league")
    private League league;
    @SerializedName("games")
    private GameEntryFlat[] games;

    public League getLeague() {
        return league;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public GameEntryFlat[] getGames() {
        return games;
    }
}
