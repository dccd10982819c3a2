/*
 * Player of a match, listed in Match.Core. account_id and hero_id come from annotated keys, while
 * team and name are unannotated. Setters let code fill or change any field after parsing.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Player {

    @SerializedName("account_id")
    private String id;
    @SerializedName("hero_id")
    private Integer heroId;
    private Integer team;
    private String name;

    public Integer getTeam() {
        return team;
    }

    public Integer getHeroId() {
        return heroId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setTeam(Integer team) {
        this.team = team;
    }

    public void setHeroId(Integer heroId) {
        this.heroId = heroId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
