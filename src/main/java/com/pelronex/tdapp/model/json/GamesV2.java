package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class GamesV2 extends Games {

    /**
     * Maps enhanced_matches, not live_matches; the superclass still fills its own liveMatches.
     */
    @SerializedName("enhanced_matches")
    private LeagueEntry[] liveMatches;

    public LeagueEntry[] getEnhancedMatches() {
        return liveMatches;
    }
}
