package com.pelronex.tdapp.util;

import android.net.Uri;

/**
 * Implemented by the activity that hosts the list and match fragments.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
