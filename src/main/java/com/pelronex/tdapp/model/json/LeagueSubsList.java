/*
 * Parsed list of LeagueSub entries with a count; leagues is null when its key is missing.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class LeagueSubsList {

    @SerializedName("count")
    private int count;
    @SerializedName("leagues")
    private LeagueSub[] leagues;

    public LeagueSub[] getLeagues() {
        return leagues;
    }

    public int getCount() {
        return count;
    }
}
