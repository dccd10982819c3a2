package com.pelronex.tdapp.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;

import com.pelronex.tdapp.R;

import java.util.Date;

/**
 * Text and size formatting shared by the lists and the match screen.
 */
public class Formatters {

    /**
     * Series type 0 is a single game; 1, 2 and 3 are best of 3, 5 and 7. The game number is the
     * number of games won so far plus one.
     */
    public static String getSeriesString(Context context, int seriesType, int radiantWins, int direWins) {
        int series;
        switch (seriesType) {
            case 0: return context.getString(R.string.series_bo1_long);
            case 1: series = R.string.series_bo3; break;
            case 2: series = R.string.series_bo5; break;
            case 3: series = R.string.series_bo7; break;
            default: series = R.string.series_bo; break;
        }
        return String.format(context.getString(R.string.series_game_full), radiantWins + direWins + 1,
                context.getString(series));
    }

    public static String getStatusString(Context context, int status) {
        switch (status) {
            case 1: return context.getString(R.string.status_hero_selection);
            case 2: return context.getString(R.string.status_pre_horn);
            case 3: return context.getString(R.string.status_underway);
            case 4: return context.getString(R.string.status_finished);
            default: return context.getString(R.string.default_status_line);
        }
    }

    /**
     * timestamp is in Unix seconds; date and time follow the device's settings.
     */
    public static String getStringFromTimestamp(Context context, long timestamp) {
        Date date = new Date(timestamp * 1000);
        return DateFormat.getMediumDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The m:ss form of the lists, the log and TextViewTicker, e.g. 125 gives "2:05" and -5 gives
     * "-0:05".
     */
    public static String durationToString(int seconds) {
        return (seconds < 0 ? "-" : "") + Math.abs(seconds) / 60 + ":" + String.format("%02d", Math.abs(seconds) % 60);
    }

    /**
     * A 1 dp line in the given colour resource, for LinearLayout lists.
     */
    public static View getDivider(Context context, int colorResId) {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixel(context, 1)));
        divider.setBackgroundColor(context.getResources().getColor(colorResId));
        return divider;
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sort key for stream qualities, higher first: "source" above any resolution, a resolution
     * such as "720p60" by its number, audio and unknown qualities last.
     */
    public static int getPriority(String quality) {
        if (quality == null) return 0;
        if (quality.contains("source")) return 100000;
        String digits = quality.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
