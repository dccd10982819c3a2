/*
 * One talent of a ScoreboardPlayer, with its id from ability_id, name, position, talent level and
 * a levelled flag. Every field is nullable, so check before unboxing.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Talent {
    @SerializedName("ability_id")
    private String id;
    private String name;
    private String position;
    @SerializedName("talent_level")
    private Integer talentLevel;
    private Boolean levelled;

    public Integer getTalentLevel() {
        return talentLevel;
    }

    public String getPosition() {
        return position;
    }

    public Boolean getLevelled() {
        return levelled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
