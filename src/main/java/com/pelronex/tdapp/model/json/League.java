/*
 * Describes a league as parsed from JSON and offers its lowercased name as the search key.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;
import com.pelronex.tdapp.model.SearchableModel;

public class League implements SearchableModel {

    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;
    /**
     * Boolean from the image key, returned as is by hasImage. It is null when absent, so callers
     * must check it before using it as a boolean.
     */
    @SerializedName("image")
    private Boolean hasImage;
    @SerializedName("url")
    private String url;
    @SerializedName("tier")
    private int tier;
    @SerializedName("match_count")
    private int matchCount;
    @SerializedName("views")
    private Long views;
    @SerializedName("description")
    private String description;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Boolean hasImage() {
        return hasImage;
    }

    public String getUrl() {
        return url;
    }

    public int getTier() {
        return tier;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public Long getViews() {
        return views;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getSearchString() {
        // Throws NullPointerException when name is absent; GameEntry catches that and falls back
        // to an empty key.
        return getName().toLowerCase();
    }
}
