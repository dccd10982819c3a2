/*
 * Holds one match from a flat league game list, where teams arrive as plain id and name strings
 * instead of nested objects, and builds a search key from the two team names. Scores, status,
 * winner, duration and series fields are primitive ints, so a missing key leaves 0. Time and
 * viewers are Long and stay null when absent.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;
import com.pelronex.tdapp.model.SearchableModel;

public class GameEntryFlat implements SearchableModel {
    @SerializedName("id")
    private String id;
    @SerializedName("winner")
    private int winner;
    @SerializedName("status")
    private int status;
    @SerializedName("duration")
    private int duration;
    /**
     * startTime and viewers are boxed, so callers must null-check them before unboxing to a
     * primitive.
     */
    @SerializedName("time")
    private Long startTime;
    @SerializedName("viewers")
    private Long viewers;
    @SerializedName("radiant_score")
    private int radiantScore;
    @SerializedName("dire_score")
    private int direScore;
    @SerializedName("radiant_team_id")
    private String radiantTeamId;
    @SerializedName("dire_team_id")
    private String direTeamId;
    @SerializedName("radiant_team")
    private String radiantTeamName;
    @SerializedName("dire_team")
    private String direTeamName;
    @SerializedName("radiant_series_score")
    private int radiantSeriesScore;
    @SerializedName("dire_series_score")
    private int direSeriesScore;
    @SerializedName("series_type")
    private int seriesType;


    public int getSeriesType() {
        return seriesType;
    }

    public String getId() {
        return id;
    }

    public int getWinner() {
        return winner;
    }

    public int getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getViewers() {
        return viewers;
    }

    public int getRadiantScore() {
        return radiantScore;
    }

    public int getDireScore() {
        return direScore;
    }

    public String getRadiantTeamId() {
        return radiantTeamId;
    }

    public String getDireTeamId() {
        return direTeamId;
    }

    public String getRadiantTeamName() {
        return radiantTeamName;
    }

    public String getDireTeamName() {
        return direTeamName;
    }

    public int getRadiantSeriesScore() {
        return radiantSeriesScore;
    }

    public int getDireSeriesScore() {
        return direSeriesScore;
    }

    @Override
    public String getSearchString() {
        // Joins both team names lowercased with no separator, so "Alpha" and "Beta" give
        // "alphabeta".
        String s = "";
        try {
            s += getRadiantTeamName().toLowerCase();
            s += getDireTeamName().toLowerCase();
        } catch (NullPointerException e) {
            return "";
        }
        return s;
    }
}
