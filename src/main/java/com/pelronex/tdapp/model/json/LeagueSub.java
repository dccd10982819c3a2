/*
 * League subtype with the same search key: the lowercased name, which must be non-null.
 */
package com.pelronex.tdapp.model.json;

import com.pelronex.tdapp.model.SearchableModel;

public class LeagueSub extends League implements SearchableModel {
    @Override
    public String getSearchString() {
        return getName().toLowerCase();
    }
}
