/*
 * Holds one game inside a league block of the enhanced match feed. It carries nested teams and
 * league, live state such as tower and barracks values, stream providers, and per-tick gold and
 * experience difference arrays. Fields are boxed, but most getters return primitives, so they
 * unbox and throw NullPointerException when the JSON lacked that key. isFeatured is the only
 * getter that maps null to a default.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class GameEntryV2 {

    @SerializedName("id")
    private String id;
    @SerializedName("dire_team")
    private Team direTeam;
    @SerializedName("radiant_team")
    private Team radiantTeam;
    @SerializedName("league")
    private League league;
    @SerializedName("series_type")
    private Integer seriesType;
    @SerializedName("featured")
    private Boolean featured;
    @SerializedName("started")
    private Boolean started;
    @SerializedName("spectators")
    private Integer spectators;
    @SerializedName("status")
    private Integer status;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("barracks_state")
    private Integer barracksState;
    @SerializedName("tower_state")
    private Integer towerState;
    @SerializedName("stream_providers")
    private String[] streamProviders;
    @SerializedName("streams")
    private Integer streams;
    @SerializedName("radiant_series_wins")
    private Integer radiantSeriesWins;
    @SerializedName("dire_series_wins")
    private Integer direSeriesWins;
    @SerializedName("radiant_score")
    private Integer radiantScore;
    @SerializedName("dire_score")
    private Integer direScore;

    /**
     * diffXP and diffGold are null when absent, and their getters return the parsed arrays
     * directly, without copies.
     */
    @SerializedName("diff_xp")
    private Integer[] diffXP;

    @SerializedName("diff_gold")
    private Integer[] diffGold;

    public Team getDireTeam() {
        return direTeam;
    }

    public Team getRadiantTeam() {
        return radiantTeam;
    }

    public String getId() {
        return id;
    }

    public boolean isFeatured() {
        // An absent featured key counts as not featured, so callers never need a null check here.
        if (featured == null) {
            return false;
        }
        return featured;
    }

    public int getBarracksState() {
        return barracksState;
    }

    public int getTowerState() {
        return towerState;
    }

    public String[] getStreamProviders() {
        return streamProviders;
    }

    public int getDireSeriesWins() {
        return direSeriesWins;
    }

    public int getRadiantSeriesWins() {
        return radiantSeriesWins;
    }

    public int getDireScore() {
        return direScore;
    }

    public int getRadiantScore() {
        return radiantScore;
    }

    public int getSpectators() {
        return spectators;
    }

    public int getSeriesType() {
        return seriesType;
    }

    public boolean isStarted() {
        // Unlike isFeatured, a missing started key throws NullPointerException on unboxing.
        return started;
    }

    public int getStatus() {
        return status;
    }

    public int getStreams() {
        return streams;
    }

    public int getDuration() {
        return duration;
    }

    public League getLeague() {
        return league;
    }

    public Integer[] getDiffGold() {
        return diffGold;
    }

    public Integer[] getDiffXP() {
        return diffXP;
    }
}
