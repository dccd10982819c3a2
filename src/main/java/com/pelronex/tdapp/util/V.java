package com.pelronex.tdapp.util;

import android.view.View;
import android.widget.TextView;

/**
 * View shortcuts.
 */
public class V {

    public static TextView getAndSetTextView(View parent, int id, String text) {
        TextView view = (TextView) parent.findViewById(id);
        view.setText(text);
        return view;
    }

    /**
     * Shows the number itself, e.g. a score; it is not a string resource id.
     */
    public static TextView getAndSetTextView(View parent, int id, int number) {
        return getAndSetTextView(parent, id, String.valueOf(number));
    }

    /**
     * color is a resolved colour value, not a resource id.
     */
    public static void setTextViewColor(View parent, int id, int color) {
        ((TextView) parent.findViewById(id)).setTextColor(color);
    }
}
