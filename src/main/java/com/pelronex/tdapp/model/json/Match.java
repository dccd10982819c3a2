/*
 * Combines two separately typed parts of one match. Core holds teams, picks and bans, players,
 * league and streams. Live holds the two scoreboards, tower and barracks values, stats ticks and
 * the log. The outer Match holds one of each through setters, so either may be null until
 * assigned. Core, Live and Hero are inner, not static, classes, so each instance is tied to an
 * enclosing Match.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Match {

    /**
     * Neither field carries SerializedName. Both can be assigned after parsing through setCore and
     * setLive, and they stay null otherwise.
     */
    private Core core;
    private Live live;

    public Core getCore() {
        return core;
    }

    public Live getLive() {
        return live;
    }

    public void setCore(Core core) {
        this.core = core;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    public class Live {
        /**
         * Wraps the tick array under the stats key; getTicks reaches into it directly.
         */
        private class StatTick {
            private Integer[] tick;
        }

        @SerializedName("radiant")
        private Scoreboard radiant;
        @SerializedName("dire")
        private Scoreboard dire;
        /**
         * api_downtime and status appear in both Live and Core, and each part keeps its own copy.
         */
        @SerializedName("api_downtime")
        private Integer apiDowntime;
        @SerializedName("duration")
        private Integer duration;
        @SerializedName("is_paused")
        private Boolean isPaused;
        @SerializedName("status")
        private Integer status;
        @SerializedName("spectators")
        private Integer spectators;
        /**
         * Read from the short key v.
         */
        @SerializedName("v")
        private Integer serverVersion;
        @SerializedName("tower_state")
        private Integer towerState;
        @SerializedName("barracks_state")
        private Integer barracksState;
        @SerializedName("updated")
        private Long lastUpdated;
        /**
         * stats holds only the tick array; per-team statistics live in each Scoreboard.
         */
        @SerializedName("stats")
        private StatTick stats;
        @SerializedName("log")
        private LogEntry[] log;


        @SerializedName("roshan_respawn_timer")
        private Integer roshanRespawnTimer;

        public LogEntry[] getLog() {
            return log;
        }

        public Integer getServerVersion() {
            return serverVersion;
        }

        public Integer getTowerState() {
            return towerState;
        }

        public Integer getBarracksState() {
            return barracksState;
        }

        public Integer getSpectators() {
            return spectators;
        }

        public Scoreboard getDire() {
            return dire;
        }

        public Scoreboard getRadiant() {
            return radiant;
        }

        public Integer getApiDowntime() {
            return apiDowntime;
        }

        public Long getLastUpdated() {
            return lastUpdated;
        }

        public Integer getDuration() {
            return duration;
        }

        /**
         * Returns the boxed flag, so a missing is_paused key gives null, not false.
         */
        public Boolean getIsPaused() {
            return isPaused;
        }

        public Integer getStatus() {
            return status;
        }

        /**
         * Throws NullPointerException when the stats key was absent, since stats itself is then
         * null. A stats object without tick returns null.
         */
        public Integer[] getTicks() {
            return stats.tick;
        }

        public Integer getRoshanRespawnTimer() {
            return roshanRespawnTimer;
        }
    }

    /**
     * Every Core field is boxed or an array, so any key missing from the JSON leaves null there.
     */
    public class Core {
        @SerializedName("id")
        private String id;
        @SerializedName("time_started")
        private Long timeStarted;
        @SerializedName("duration")
        private Integer duration;
        @SerializedName("radiant_team")
        private Team radiant;
        @SerializedName("dire_team")
        private Team dire;
        @SerializedName("radiant_bans")
        private Hero[] radiantBans;
        @SerializedName("dire_bans")
        private Hero[] direBans;
        @SerializedName("radiant_picks")
        private Hero[] radiantPicks;
        @SerializedName("dire_picks")
        private Hero[] direPicks;
        @SerializedName("spectators")
        private Integer spectators;
        /**
         * league_tier is carried here as well as inside league.
         */
        @SerializedName("league_tier")
        private Integer leagueTier;
        @SerializedName("streams")
        private Stream[] streams;
        /**
         * Mapped from started; getHasStarted returns it boxed, so it is null when absent.
         */
        @SerializedName("started")
        private Boolean hasStarted;
        @SerializedName("radiant_series_wins")
        private Integer radiantSeriesWins;
        @SerializedName("dire_series_wins")
        private Integer direSeriesWins;
        @SerializedName("status")
        private Integer status;
        @SerializedName("api_downtime")
        private Integer apiDowntime;
        @SerializedName("series_type")
        private Integer seriesType;
        @SerializedName("league")
        private League league;
        /**
         * No SerializedName here, so its JSON key is derived from the field name and changes if
         * the field is renamed.
         */
        private Player[] players;

        public Boolean getHasStarted() {
            return hasStarted;
        }

        public Integer getSeriesType() {
            return seriesType;
        }

        public Long getTimeStarted() {
            return timeStarted;
        }

        public Integer getDireSeriesWins() {
            return direSeriesWins;
        }

        public Integer getRadiantSeriesWins() {
            return radiantSeriesWins;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getLeagueTier() {
            return leagueTier;
        }

        public Integer getApiDowntime() {
            return apiDowntime;
        }

        public Integer getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        public League getLeague() {
            return league;
        }

        public Player[] getPlayers() {
            return players;
        }

        public Team getDire() {
            return dire;
        }

        public Team getRadiant() {
            return radiant;
        }

        public Hero[] getRadiantPicks() {
            return radiantPicks;
        }

        public Hero[] getRadiantBans() {
            return radiantBans;
        }

        public Hero[] getDirePicks() {
            return direPicks;
        }

        public Hero[] getDireBans() {
            return direBans;
        }

        public Integer getSpectators() {
            return spectators;
        }

        public Stream[] getStreams() {
            return streams;
        }

        public Long getIdLong() {
            // Parses id as a decimal long, so "12345" gives 12345L. Throws NumberFormatException
            // if id is null or not numeric.
            return Long.parseLong(id);
        }
    }

    /**
     * Wraps one pick or ban from the hero arrays. heroId is a primitive, so a missing hero_id
     * reads as 0.
     */
    public class Hero {
        @SerializedName("hero_id")
        int heroId;

        public int getHeroId() {
            return heroId;
        }
    }
}
