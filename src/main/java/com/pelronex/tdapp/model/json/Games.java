/*
 * Root object of the match feed as parsed by Gson: version and downtime values, an optional
 * notice, and three GameEntry arrays for finished, live and recent matches.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Games {

    @SerializedName("version")
    private int version;
    @SerializedName("api_downtime")
    private int apiDowntime;
    @SerializedName("notice")
    private String notice;

    /**
     * Each array is null, not empty, when its key is missing, so callers must check before
     * iterating.
     */
    @SerializedName("finished_matches")
    private GameEntry[] finishedMatches;

    @SerializedName("live_matches")
    private GameEntry[] liveMatches;

    @SerializedName("recent_matches")
    private GameEntry[] recentMatches;

    public int getVersion() {
        return version;
    }

    public int getApiDowntime() {
        return apiDowntime;
    }

    public String getNotice() {
        return notice;
    }

    public GameEntry[] getFinishedMatches() {
        return finishedMatches;
    }

    public GameEntry[] getLiveMatches() {
        return liveMatches;
    }

    public GameEntry[] getRecentMatches() {
        return recentMatches;
    }
}
