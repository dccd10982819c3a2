/*
 * Per-team stat arrays for a Scoreboard. No field is annotated, so every field binds by its own
 * name, and each is null when absent.
 */
package com.pelronex.tdapp.model.json;

public class Statistics {

    private Integer gpm[];
    private Integer kills[];
    private Integer xpm[];
    private Integer net_xp[];
    private Integer net_gold[];

    public Integer[] getXpm() {
        return xpm;
    }

    public Integer[] getGpm() {
        return gpm;
    }

    public Integer[] getNetXp() {
        return net_xp;
    }

    public Integer[] getNetGold() {
        return net_gold;
    }

    public Integer[] getKills() {
        return kills;
    }
}
