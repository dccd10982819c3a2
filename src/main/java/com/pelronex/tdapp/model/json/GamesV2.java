package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class GamesV2 extends Games {

    /**
     * Maps enhanced_matches; the superclass keeps live_matches in its own liveMatches.
     */
    @SerializedName("enhanced_matches")
    private LeagueEntry[] enhancedMatches;

    public LeagueEntry[] getEnhancedMatches() {
        return enhancedMatches;
    }
}
