/*
 * One side's live scoreboard, held as radiant or dire in Match.Live: per-player rows, the team
 * score and Statistics arrays.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Scoreboard {
    @SerializedName("players")
    private ScoreboardPlayer[] players;
    @SerializedName("score")
    private Integer score;
    @SerializedName("stats")
    private Statistics stats;

    public Integer getScore() {
        return score;
    }

    public ScoreboardPlayer[] getPlayers() {
        return players;
    }

    public Statistics getStats() {
        return stats;
    }
}
