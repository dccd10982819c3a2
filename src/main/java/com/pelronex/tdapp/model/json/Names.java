/*
 * Parsed lists of item and hero name strings; each array is null when its key is missing.
 */
package com.pelronex.tdapp.model.json;

import com.google.gson.annotations.SerializedName;

public class Names {

    @SerializedName("items")
    private String[] items;

    @SerializedName("heroes")
    private String[] heroes;

    public String[] getItems() {
        return items;
    }

    public String[] getHeroes() {
        return heroes;
    }
}
