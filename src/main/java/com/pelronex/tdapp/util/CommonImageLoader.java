/*
 * Builds image URLs from string resources and fetches them through the app-wide Volley queue,
 * setting each decoded bitmap into the given view. Every public loader except the talent one goes
 * through load, which joins static_endpoint, a type prefix, the id and a type suffix. Numeric ids
 * are turned into text first, so loadHeroIcon with id 5 requests static_endpoint +
 * hero_thumbnail_prefix + "5" + hero_thumbnail_suffix. The talent image is a single fixed path
 * after the endpoint.
 */
package com.pelronex.tdapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.pelronex.tdapp.R;

/**
 * Loads images from static_endpoint + prefix + id + suffix into image views. A failed load leaves
 * the view's image as it was.
 */
public class CommonImageLoader {

    public static void loadLeagueImage(Activity activity, ImageView view, String id) {
        load(activity, view, R.string.league_image_prefix, id, R.string.league_image_suffix);
    }

    public static void loadTeamImage(Activity activity, ImageView view, String id) {
        load(activity, view, R.string.team_image_prefix, id, R.string.team_image_suffix);
    }

    public static void loadHeroImage(Activity activity, ImageView view, int id) {
        load(activity, view, R.string.hero_128_prefix, String.valueOf(id), R.string.hero_128_suffix);
    }

    public static void loadHeroIcon(Activity activity, ImageView view, int id) {
        load(activity, view, R.string.hero_thumbnail_prefix, String.valueOf(id), R.string.hero_thumbnail_suffix);
    }

    public static void loadItemImage(Activity activity, ImageView view, int id) {
        load(activity, view, R.string.item_image_prefix, String.valueOf(id), R.string.item_image_suffix);
    }

    public static void loadAbilityImage(Activity activity, ImageView view, int id) {
        load(activity, view, R.string.ability_prefix, String.valueOf(id), R.string.ability_suffix);
    }

    public static void loadTalentImage(Activity activity, ImageView view) {
        loadUrl(activity, view, activity.getString(R.string.static_endpoint) + activity.getString(R.string.ability_talent));
    }

    private static void load(Activity activity, ImageView view, int prefix, String id, int suffix) {
        loadUrl(activity, view, activity.getString(R.string.static_endpoint) + activity.getString(prefix) + id
                + activity.getString(suffix));
    }

    private static void loadUrl(Activity activity, final ImageView view, String url) {
        // Volley delivers the response on the main thread, so setting the bitmap here needs no
        // hand-off. A maximum width and height of 0 mean the bitmap is decoded at full size
        // without scaling.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Nothing cancels an earlier request for the same view, so if a view is loaded twice,
        // whichever response arrives last sets the image.
        RequestQueueSingleton.getInstance(activity).addToRequestQueue(request);
    }
}
