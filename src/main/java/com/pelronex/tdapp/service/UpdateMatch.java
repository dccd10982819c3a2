/*
 * Polls one match from the endpoint and rebroadcasts its core and live data on SERVICE_TAG.
 * startFetch cancels any running refresh, stores the activity statically and queues a core fetch.
 * onHandleIntent enqueues the core request and, for a positive period, re-arms an alarm that
 * redelivers the same intent. When the core reply parses with status 2 or more, its callback
 * starts a live fetch. A live reply with a status below 1 or at 4 and above cancels the alarm,
 * which ends the polling. Each reply is broadcast with TYPE_TAG set to core or live, and bodies
 * over 100000 characters go to a cache file.
 */
package com.pelronex.tdapp.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParseException;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.http.HTTPResponse;
import com.pelronex.tdapp.model.json.Match;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.MainProgressIndicator;
import com.pelronex.tdapp.util.RequestQueueSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class UpdateMatch extends IntentService {

    /**
     * ACTION_FETCH_CORE fetches core data and manages the alarm; ACTION_FETCH_LIVE only fetches
     * live data and leaves the alarm alone.
     */
    private static final String ACTION_FETCH_CORE = "ACTION_FETCH_CORE";
    private static final String ACTION_FETCH_LIVE = "ACTION_FETCH_LIVE";

    private static final String MATCH_ID = "MATCH_ID";

    private static final String DEBUG_TAG = "UpdateMatch";

    public static final String SERVICE_TAG = "com.pelronex.tdapp.service.UpdateMatch";

    /**
     * The extra under this key is the refresh period in seconds.
     */
    public static final String REFRESH_S_TAG = "com.pelronex.tdapp.service.UpdateMatch.refresh";

    /**
     * Carries the string core or live in the result broadcast, not a numeric type.
     */
    public static final String TYPE_TAG = "com.pelronex.tdapp.service.UpdateMatch.type";
    public static final String DATA_TAG = "com.pelronex.tdapp.service.UpdateMatch.data";
    public static final String RESULT_TAG = "com.pelronex.tdapp.service.UpdateMatch.result";
    public static final String CACHED_TAG = "com.pelronex.tdapp.service.UpdateMatch.cached_file";
    public static final String URL_TAG = "com.pelronex.tdapp.service.UpdateMatch.url_string";

    public static final String CACHED_FILE_PREFIX = "tdapp_cache";

    /**
     * Handles for the single refresh alarm shared by all runs; cancelAlarms treats a non-null
     * mAlarmManager as the sign that one is set.
     */
    private static AlarmManager mAlarmManager;
    private static PendingIntent mPendingIntent;

    private static Activity mActivity;

    public UpdateMatch() {
        super("UpdateMatch");
    }

    public static void startFetch(Activity act, String id, int refresh_s) {

        // Cancelling first stops the refresh for a previously opened match, whose redelivered
        // intent would otherwise keep fetching the old id.
        cancelAlarms();

        // Kept statically so that alarm-driven runs, which have no activity of their own, still
        // reach this caller's progress indicator and cache directory.
        mActivity = act;

        Intent intent = new Intent(act, UpdateMatch.class);
        intent.setAction(ACTION_FETCH_CORE);
        intent.putExtra(MATCH_ID, id);
        intent.putExtra(REFRESH_S_TAG, refresh_s);

        mActivity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            final String matchid = intent.getStringExtra(MATCH_ID);
            // A period of 0, which is also the default, means one core fetch with no alarm.
            final int period = intent.getIntExtra(REFRESH_S_TAG, 0);

            if (ACTION_FETCH_CORE.equals(action)) {
                handleFetchCore(matchid);

                // Alarm-driven runs do not go through startFetch, so the old handle is cleared
                // here before the next alarm is set.
                cancelAlarms();
                if(period > 0) {
                    scheduleNextUpdate(intent, period);
                }
            } else if (ACTION_FETCH_LIVE.equals(action)) {
                // A live fetch started by an intent never schedules or cancels a refresh on its
                // own, except through its reply's status check.
                handleFetchLive(matchid);
            }
        }
    }

    /**
     * The alarm redelivers this exact intent, so match id and period carry over and each core run
     * schedules the next one. For example, period 10 fires 10000 ms of elapsed time later.
     * ELAPSED_REALTIME does not wake a sleeping device, and FLAG_CANCEL_CURRENT replaces an
     * existing matching PendingIntent.
     */
    protected void scheduleNextUpdate(Intent intent, int period) {
        mPendingIntent =
                PendingIntent.getService(this, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() +
                        period*1000,
                mPendingIntent);
    }

    /**
     * Called by startFetch, by each core run and by the live reply callback; clearing
     * mAlarmManager makes repeat calls do nothing.
     */
    public static void cancelAlarms() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
            mAlarmManager = null;
        }
    }

    private void handleFetchCore(final String matchid) {

        MainProgressIndicator.startProgressBarThreaded(mActivity);

        // The URL is endpoint, then match_prefix, then the id, a slash and core_file, so id 555
        // gives the match_prefix string, 555/, and the core_file string.
        final String url = getString(R.string.endpoint) + getString(R.string.match_prefix) + matchid + "/" + getString(R.string.core_file);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(final String rsp) {

                HTTPResponse httprsp = new HTTPResponse();
                httprsp.setResponseContent(rsp);
                // Volley calls this listener only on success, so the code is fixed at HTTP_OK.
                httprsp.setResponseCode(HttpURLConnection.HTTP_OK);
                httprsp.setOriginURL(url);

                // determine if the match is flagged for live posting
                try {
                    // A status of 2 or 3 starts a live fetch for the same id, while 0 or 1 does
                    // not. On a parse error, handleParseError reports it, no live fetch starts,
                    // and the raw body is still broadcast.
                    Match.Core core = JSONParser.decodeFromString(rsp, Match.Core.class);

                    // active match is flagged for live
                    if(core.getStatus().intValue() >= 2) handleFetchLive(matchid);

                } catch (JsonParseException e) {
                    JSONParser.handleParseError(mActivity, e, DEBUG_TAG);
                }

                Log.d(DEBUG_TAG, "broadcasting core response...");
                broadcastResponse(httprsp, "core");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HTTPResponse httprsp = new HTTPResponse();
                // Without a network response the code becomes NO_CONNECTION and no content is set,
                // so receivers see only the code, URL and type.
                httprsp.setResponseCode(error.networkResponse != null ? error.networkResponse.statusCode : HTTPResponse.NO_CONNECTION);
                httprsp.setOriginURL(url);

                broadcastResponse(httprsp, "core");
            }
        });

        // The queued request outlives the service, which IntentService stops once no intent is
        // queued, and still broadcasts.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(req);
    }

    private void handleFetchLive(final String matchid) {

        // Each fetch starts the indicator, and its own broadcast stops it.
        MainProgressIndicator.startProgressBarThreaded(mActivity);

        // Same as the core URL but ending in the live_file string.
        final String url = getString(R.string.endpoint) + getString(R.string.match_prefix) + matchid + "/" + getString(R.string.live_file);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(final String rsp) {

                HTTPResponse httprsp = new HTTPResponse();
                httprsp.setResponseContent(rsp);
                httprsp.setResponseCode(HttpURLConnection.HTTP_OK);
                httprsp.setOriginURL(url);

                // determine whether the match is still live
                try {
                    // With statuses 1, 2 and 3 the alarm stays set, while 0, 4 or higher cancels
                    // it, so no further core poll is delivered. A parse failure leaves the alarm
                    // untouched.
                    Match.Live live = JSONParser.decodeFromString(rsp, Match.Live.class);

                    // status outside the live range, stop updates
                    if(live.getStatus().intValue() < 1 || live.getStatus().intValue() >= 4) cancelAlarms();

                } catch (JsonParseException e) {
                    JSONParser.handleParseError(mActivity, e, DEBUG_TAG);
                }

                Log.d(DEBUG_TAG, "broadcasting live response...");
                broadcastResponse(httprsp, "live");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HTTPResponse httprsp = new HTTPResponse();
                // A failed live request leaves the alarm untouched, so polling continues.
                httprsp.setResponseCode(error.networkResponse != null ? error.networkResponse.statusCode : HTTPResponse.NO_CONNECTION);
                httprsp.setOriginURL(url);

                broadcastResponse(httprsp, "live");
            }
        });

        RequestQueueSingleton.getInstance(this).addToRequestQueue(req);
    }

    /**
     * Works like the list service's broadcast, but TYPE_TAG is the string core or live and is
     * added before the size check.
     */
    private void broadcastResponse(HTTPResponse httprsp, String type) {

        // dismiss the progress indicator
        MainProgressIndicator.stopProgressBar(mActivity);

        // spawn a broadcast containing the response data
        Intent result = new Intent(SERVICE_TAG);

        result.putExtra(URL_TAG, httprsp.getOriginURL());

        result.putExtra(RESULT_TAG, httprsp.getResponseCode());
        result.putExtra(TYPE_TAG, type);

        // if the intent extra is too large, have to write it to disk.
        if(mActivity != null && httprsp.getResponseContent() != null && httprsp.getResponseContent().length() > 100000) {
            // slow cache route.
            File cachedir = mActivity.getCacheDir();
            try {
                FileOutputStream fos;
                // Set up temp file and write to stream
                File temp = File.createTempFile(CACHED_FILE_PREFIX, null, cachedir);
                // createTempFile adds a unique suffix, so the core and live replies never
                // overwrite each other's files.
                fos = new FileOutputStream(temp);
                try {
                    // getBytes encodes with the platform default charset, which the reader must
                    // match.
                    fos.write(httprsp.getResponseContent().getBytes());
                } finally {
                    fos.close();
                }

                // Only the file name is sent; receivers resolve it against the activity's cache
                // directory.
                result.putExtra(CACHED_TAG, temp.getName());

                Log.d(DEBUG_TAG, "Wrote response to cache directory: " + temp.getPath());

            } catch (IOException e) {
                // On a write failure neither CACHED_TAG nor DATA_TAG is set, but the broadcast
                // still goes out with the code and type.
                Toast.makeText(mActivity, getString(R.string.update_list_not_enough_space), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            // normal fast route!
            result.putExtra(DATA_TAG, httprsp.getResponseContent());
        }

        // This is a global broadcast, which receivers tell apart from UpdateList replies by the
        // SERVICE_TAG action.
        sendBroadcast(result);
    }

}
