package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;
import com.pelronex.tdapp.model.SearchableModel;

/**
 * A team in the team subscription list.
 */
public class TeamSub implements SearchableModel {

    @SerializedName("team_id")
    private String id;
    @SerializedName("team_name")
    private String name;
    @SerializedName("has_logo")
    private boolean hasLogo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasLogo() {
        return hasLogo;
    }

    /**
     * Lower-cased name; throws when name is null, like LeagueSub.
     */
    @Override
    public String getSearchString() {
        return getName().toLowerCase();
    }
}
