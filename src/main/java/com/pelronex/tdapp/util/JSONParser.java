package com.pelronex.tdapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelronex.tdapp.R;

/**
 * Decodes the endpoint's JSON into the model classes.
 */
public class JSONParser {

    /**
     * Returns null for a null or empty string. Malformed JSON throws JsonParseException.
     */
    public static <T> T decodeFromString(String json, Class<T> type) throws JsonParseException {
        return new Gson().fromJson(json, type);
    }

    /**
     * Logs the error and toasts it on the main thread. Callers may be on a worker thread and the
     * context may be null, in which case only the log is written.
     */
    public static void handleParseError(final Context context, JsonParseException e, String tag) {
        Log.e(tag, "Error parsing JSON: " + e.getMessage());
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.ex_error_parsing_json), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
