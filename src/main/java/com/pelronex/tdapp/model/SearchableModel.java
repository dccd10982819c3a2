/*
 * Declares one method giving a model's text for search matching.
 */
package com.pelronex.tdapp.model;

public interface SearchableModel {
    String getSearchString();
}
