/*
 * Shows or hides the api_downtime_indicator child inside a given layout by changing its
 * visibility; a null layout, or a layout without that child, is ignored without error.
 */
package com.pelronex.tdapp.util.match;

import android.view.View;

import com.pelronex.tdapp.R;

public class DowntimeIndicator {
    public static void showIndicator(View downtimeLayoutView) {
        if (downtimeLayoutView != null) {
            View downtimeIndicator = downtimeLayoutView.findViewById(R.id.api_downtime_indicator);
            if (downtimeIndicator != null) {
                downtimeIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideIndicator(View downtimeLayoutView) {
        if (downtimeLayoutView != null) {
            View downtimeIndicator = downtimeLayoutView.findViewById(R.id.api_downtime_indicator);
            if (downtimeIndicator != null) {
                // GONE rather than INVISIBLE, so the hidden indicator takes up no space in the
                // layout.
                downtimeIndicator.setVisibility(View.GONE);
            }
        }
    }
}
