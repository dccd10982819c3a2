/*
 * Gson target for a team subscription response, exposing the decoded teams array and count through
 * plain getters.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class TeamSubsList {

    @SerializedName("teams")
    private TeamSub[] teams;

    @SerializedName("count")
    private int count;

    public TeamSubsList() { }

    public TeamSub[] getTeams() {
        return teams;
    }

    public int getCount() {
        return count;
    }
}
