/*
 * Groups the GameEntryV2 games of one league with its id, name and tier, as one element of the
 * enhanced_matches array.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class LeagueEntry {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("games")
    private GameEntryV2[] games;
    /**
     * Primitive, so 0 when absent.
     */
    @SerializedName("tier")
    private int tier;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GameEntryV2[] getGames() {
        return games;
    }

    public int getTier() {
        return tier;
    }
}
