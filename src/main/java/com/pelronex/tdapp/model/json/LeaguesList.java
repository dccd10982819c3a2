/*
 * Parsed list of League entries with the value of the count key; leagues is null when absent.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class LeaguesList {

    @SerializedName("leagues")
    private League[] leagues;
    @SerializedName("count")
    private int leaguesCount;

    public League[] getLeagues() {
        return leagues;
    }

    public int getLeaguesCount() {
        return leaguesCount;
    }
}
