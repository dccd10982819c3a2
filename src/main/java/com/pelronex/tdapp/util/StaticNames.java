/*
 * Fetches a names file once through the shared Volley queue and keeps the decoded result in a
 * static field. The getters read that field for hero and item names by numeric id.
 */
package com.pelronex.tdapp.util;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParseException;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Names;

/**
 * Hero and item names, fetched once at start. Until they arrive, or for an unknown id, the names
 * fall back to the id.
 */
public class StaticNames {
    private static final String TAG = "StaticNames";
    private static Names sNames;

    public static void fetchNames(final Activity activity) {
        String url = activity.getString(R.string.static_endpoint) + activity.getString(R.string.names_file);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty response decodes to null, which sends the getters back to the
                    // fallback; a malformed one leaves any earlier names in place.
                    sNames = JSONParser.decodeFromString(response, Names.class);
                } catch (JsonParseException e) {
                    JSONParser.handleParseError(activity, e, TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not fetch names: " + error);
            }
        });
        RequestQueueSingleton.getInstance(activity).addToRequestQueue(req);
    }

    public static String getHeroName(int id) {
        return getName(sNames == null ? null : sNames.getHeroes(), id, "Hero ");
    }

    public static String getItemName(int id) {
        return getName(sNames == null ? null : sNames.getItems(), id, "Item ");
    }

    /**
     * The id is used as an array index. A null array, an id outside 0 to length minus one, or a
     * null entry all give the prefix plus the id; for example, getHeroName(12) before the fetch
     * returns gives "Hero 12".
     */
    private static String getName(String[] names, int id, String fallback) {
        if (names != null && id >= 0 && id < names.length && names[id] != null) {
            return names[id];
        }
        return fallback + id;
    }
}
