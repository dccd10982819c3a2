/*
 * One player's row in a live Scoreboard. A few fields are annotated with camel-case names, while
 * the rest are unannotated fields spelled in snake_case. Getters give them readable names, such as
 * getGPM for gold_per_min and getDeaths for death. Every value is boxed, so any missing key yields
 * null from its getter.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class ScoreboardPlayer {

    @SerializedName("account_id")
    private String accountId;
    @SerializedName("abilities")
    private Ability[] abilities;
    /**
     * Items are plain Integer ids here, unlike abilities and talents, which are typed objects.
     */
    @SerializedName("items")
    private Integer[] items;
    @SerializedName("talents")
    private Talent[] talents;
    /**
     * Unannotated fields are matched by their own names, so renaming one can change which JSON key
     * fills it.
     */
    private Integer player_slot;
    private Integer hero_id;
    private Integer assists;
    private Integer death;
    private Integer denies;
    private Integer gold;
    private Integer gold_per_min;
    private Integer kills;
    private Integer last_hits;
    private Integer level;
    private Integer net_worth;
    private Integer respawn_timer;
    /**
     * Position values are raw Integers from the feed, with no scaling applied here.
     */
    @SerializedName("position_x")
    private Integer positionX;
    @SerializedName("position_y")
    private Integer positionY;
    private Integer ultimate_cooldown;
    private Integer ultimate_state;
    private Integer xp_per_min;

    public Integer getPositionX() {
        return positionX;
    }

    public Integer getPositionY() {
        return positionY;
    }

    public Integer getAssists() {
        return assists;
    }

    public Integer getPlayerSlot() {
        return player_slot;
    }

    public Integer getLastHits() {
        return last_hits;
    }

    public Integer getUltimateCooldown() {
        return ultimate_cooldown;
    }

    public Integer getDenies() {
        return denies;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getXPM() {
        return xp_per_min;
    }

    public Integer getKills() {
        return kills;
    }

    public Integer getHeroId() {
        return hero_id;
    }

    public Integer getGold() {
        return gold;
    }

    public Integer getRespawnTimer() {
        return respawn_timer;
    }

    public Integer getDeaths() {
        return death;
    }

    public Integer getNetWorth() {
        return net_worth;
    }

    public Integer getUltimateState() {
        return ultimate_state;
    }

    public Integer getGPM() {
        return gold_per_min;
    }

    public String getAccountId() {
        return accountId;
    }

    public Integer[] getItems() {
        return items;
    }

    public Ability[] getAbilities() {
        return abilities;
    }

    public Talent[] getTalents() {
        return talents;
    }

    public Boolean hasTalents() {
        // True only for a non-null, non-empty talents array; an absent array or [] both give
        // false.
        return getTalents() != null && getTalents().length > 0;
    }
}
