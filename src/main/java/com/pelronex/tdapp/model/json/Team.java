/*
 * Holds one team decoded by Gson from its JSON keys and supplies display text and a lowercase
 * search key for it. The name and tag getters fall back to per-side default strings when the
 * decoded value is null or blank, so callers pass a Context and a side constant.
 */
package com.pelronex.tdapp.model.json;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.SearchableModel;

public class Team implements SearchableModel {

    /**
     * Side values for getName and getTag; any side other than RADIANT gets the dire default.
     */
    public static final int RADIANT = 0;
    public static final int DIRE = 1;

    @SerializedName("team_id")
    private String id;

    @SerializedName("team_name")
    private String name;

    @SerializedName("team_tag")
    private String tag;

    @SerializedName("country")
    private String countryCode;

    @SerializedName("has_logo")
    private Boolean hasLogo;

    /**
     * Whitespace-only names count as missing, so a name of two spaces with side RADIANT returns
     * the radiant default.
     */
    public String getName(Context ctx, int side) {
        if(name != null && !name.trim().equals("")) {
            return name;
        } else {
            if(side == RADIANT) {
                return ctx.getString(R.string.default_team_name_radiant);
            } else {
                return ctx.getString(R.string.default_team_name_dire);
            }
        }
    }

    /**
     * Falls back to the same default team-name strings as getName.
     */
    public String getTag(Context ctx, int side) {
        if(tag != null && !tag.trim().equals("")) {
            return tag;
        } else {
            if(side == RADIANT) {
                return ctx.getString(R.string.default_team_name_radiant);
            } else {
                return ctx.getString(R.string.default_team_name_dire);
            }
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Boolean hasLogo() {
        return hasLogo;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getSearchString() {
        // Joins the lowercased name and tag with no separator, so Alpha and AL give alphaal; if
        // both are null the result is an empty string.
        String sr = "";
        if(name != null)
            sr += name.toLowerCase();
        if(tag != null)
            sr += tag.toLowerCase();

        return sr;
    }

}
