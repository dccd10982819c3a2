package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

/**
 * One ability of a scoreboard player. build holds one cell per hero level, 1 where the ability
 * was levelled.
 */
public class Ability {
    @SerializedName("ability_id")
    private String id;
    private String name;
    private int[] build;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int[] getBuild() {
        return build;
    }
}
