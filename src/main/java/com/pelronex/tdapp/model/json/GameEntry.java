/*
 * Holds one match row read by Gson, with nested Team and League objects, and builds a lowercase
 * search key from them. Every field is boxed, so a key missing from the JSON leaves that field
 * null rather than zero.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;
import com.pelronex.tdapp.model.SearchableModel;

public class GameEntry implements SearchableModel {

    @SerializedName("id")
    private String id;
    @SerializedName("dire_team")
    private Team direTeam;
    @SerializedName("radiant_team")
    private Team radiantTeam;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("spectators")
    private Integer spectators;
    @SerializedName("time_started")
    private Long timeStarted;
    @SerializedName("league")
    private League league;
    @SerializedName("status")
    private Integer status;

    public String getId() {
        return id;
    }

    public Team getDireTeam() {
        return direTeam;
    }

    public Team getRadiantTeam() {
        return radiantTeam;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getSpectators() {
        return spectators;
    }

    public Long getTimeStarted() {
        return timeStarted;
    }

    public League getLeague() {
        return league;
    }

    public Integer getStatus() {
        return status;
    }

    @Override
    public String getSearchString() {
        // Concatenates the league, radiant and dire keys with no separator. For league "Pro Cup"
        // and teams giving "Alpha" and "Beta", the result is "pro cupalphabeta".
        String s = "";
        try {
            s += getLeague().getSearchString().toLowerCase();
            s += getRadiantTeam().getSearchString().toLowerCase();
            s += getDireTeam().getSearchString().toLowerCase();
        } catch (NullPointerException e) {
            return "";
        }

        return s;
    }
}
