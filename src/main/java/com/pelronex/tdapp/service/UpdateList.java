/*
 * Fetches one of several JSON lists from the configured endpoint with Volley and passes the body
 * on as a global broadcast on SERVICE_TAG. startFetchList stores the calling activity in a static
 * field and queues an intent. onHandleIntent builds the URL for the type and enqueues the request,
 * and for a positive refresh period it re-arms an alarm that redelivers the same intent. The
 * response callbacks hide the progress indicator and broadcast the URL, status code and type.
 * Bodies over 100000 characters go to a cache file named under CACHED_TAG instead of DATA_TAG.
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
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.http.HTTPResponse;
import com.pelronex.tdapp.util.MainProgressIndicator;
import com.pelronex.tdapp.util.RequestQueueSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An {@link IntentService} subclass that fetches lists from the endpoint and
 * broadcasts the responses.
 */
public class UpdateList extends IntentService {

    /**
     * Values of TYPE_TAG that choose the endpoint path in handleFetchList; an absent extra means
     * GAMES_V2.
     */
    public static final int GAMES_V2 = 0;
    public static final int LEAGUES_LIST = 1;
    public static final int SINGLE_LEAGUE = 2;
    public static final int SUBS_LEAGUES = 3;
    public static final int SUBS_TEAMS = 4;
    /**
     * The extra under this key is the refresh period in seconds.
     */
    public static final String REFRESH_S_TAG = "com.pelronex.tdapp.service.UpdateMatchList.refresh";

    private static final String DEBUG_TAG = "UpdateMatchList";

    /**
     * Prefix for the temporary files broadcastResponse writes; receivers get only the file name
     * and must resolve it against the activity's cache directory.
     */
    public static final String CACHED_FILE_PREFIX = "tdapp_cache";

    // actions, for network requests
    private static final String FETCH_LIST = "com.pelronex.tdapp.service.action.FetchMatchList";

    /**
     * Keys the list type both in the request intent and in the result broadcast, so receivers can
     * tell which list arrived.
     */
    public static final String TYPE_TAG = "com.pelronex.tdapp.service.UpdateMatchList.type";
    public static final String RESULT_TAG = "com.pelronex.tdapp.service.UpdateMatchList.result";

    /**
     * Handles for the pending refresh; cancelAlarms treats a non-null mAlarmManager as the sign
     * that one is set.
     */
    private static AlarmManager mAlarmManager;
    private static PendingIntent mPendingIntent;

    private static Activity mActivity;

    public static final String SERVICE_TAG = "com.pelronex.tdapp.service.UpdateMatchList";
    public static final String DATA_TAG = "com.pelronex.tdapp.service.UpdateMatchList.data";
    public static final String URL_TAG = "com.pelronex.tdapp.service.UpdateMatchList.url_string";
    public static final String CACHED_TAG = "com.pelronex.tdapp.service.UpdateMatchList.cached_file";

    public static final String ID_TAG = "com.pelronex.tdapp.service.UpdateMatchList.id";

    public UpdateList() {
        super("UpdateList");
    }

    /**
     * Starts this service to fetch a list of the given type. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startFetchList (Activity activity, int type, String leagueid, int refresh_s) {

        // Stored statically so that alarm-driven reruns, which arrive without an activity, still
        // reach the last caller's progress indicator and cache directory.
        mActivity = activity;

        Intent intent = new Intent(activity, UpdateList.class);
        intent.setAction(FETCH_LIST);
        intent.putExtra(TYPE_TAG, type);
        intent.putExtra(REFRESH_S_TAG, refresh_s);
        // Only SINGLE_LEAGUE reads the id when building the URL.
        if(leagueid != null)
            intent.putExtra(ID_TAG, leagueid);

        activity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final int type = intent.getIntExtra(TYPE_TAG, GAMES_V2);
            // A period of 0, which is also the default, means a single fetch with no follow-up
            // alarm.
            final int period = intent.getIntExtra(REFRESH_S_TAG, 0);

            String leagueid = intent.getStringExtra(ID_TAG);

            if (FETCH_LIST.equals(action)) {
                handleFetchList(type, leagueid);
            }

            // Cancelling before scheduling makes each run replace the pending refresh rather than
            // add another. For a one-off fetch it also stops an earlier periodic refresh.
            cancelAlarms();

            if(period > 0) {
                scheduleNextUpdate(intent, period);
            }
        }
    }

    /**
     * The alarm redelivers this exact intent, so type, league id and period carry over and each
     * run schedules the next one. For example, period 30 fires 30000 ms of elapsed time later.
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
     * Static, so it can be called without a service instance; clearing mAlarmManager makes a
     * second call do nothing.
     */
    public static void cancelAlarms() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
            mAlarmManager = null;
        }
    }

    /**
     * Requests the list of the given type and broadcasts the response.
     */
    private void handleFetchList(final int type, final String leagueid) {

        // spawn progress indicator
        MainProgressIndicator.startProgressBarThreaded(mActivity);

        // An unrecognised type leaves the path empty, so the request goes to the bare endpoint.
        String match_list = "";
        switch (type) {
            case GAMES_V2:
                match_list = getString(R.string.match_list_v2);
                break;
            case LEAGUES_LIST:
                match_list = getString(R.string.leagues_list);
                break;
            case SINGLE_LEAGUE:
                // For example, league id 123 gives the league_prefix string, then 123/, then the
                // league_game_list string.
                match_list = getString(R.string.league_prefix) + leagueid + "/" + getString(R.string.league_game_list);
                break;
            case SUBS_LEAGUES:
                match_list = getString(R.string.league_subs_endpoint);
                break;
            case SUBS_TEAMS:
                match_list = getString(R.string.team_subs_endpoint);
                break;
        }

        final String url = getString(R.string.endpoint) + match_list;
        StringRequest req = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HTTPResponse httprsp = new HTTPResponse();
                httprsp.setResponseContent(response);
                // Volley calls this listener only for a successful reply, so the code is fixed at
                // HTTP_OK rather than read from the response.
                httprsp.setResponseCode(HttpURLConnection.HTTP_OK);
                httprsp.setOriginURL(url);
                broadcastResponse(httprsp, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HTTPResponse httprsp = new HTTPResponse();
                // Without a network response, as on a timeout or with no connectivity, the code
                // becomes NO_CONNECTION and no content is set.
                httprsp.setResponseCode(error.networkResponse != null ? error.networkResponse.statusCode : HTTPResponse.NO_CONNECTION);
                httprsp.setOriginURL(url);

                broadcastResponse(httprsp, type);
            }
        });

        // IntentService stops itself once no intent is queued; the queued request still
        // broadcasts afterwards.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(req);

    }

    private void broadcastResponse(HTTPResponse httprsp, int type) {

        // dismiss the progress indicator
        MainProgressIndicator.stopProgressBar(mActivity);

        // spawn a broadcast containing the response data
        Intent result = new Intent(SERVICE_TAG);
        // Every list type shares the SERVICE_TAG action, so the URL and type are what let a
        // receiver match the reply to its request.
        result.putExtra(URL_TAG, httprsp.getOriginURL());
        result.putExtra(RESULT_TAG, httprsp.getResponseCode());

        // if the intent extra is too large, have to write it to disk.
        if(mActivity != null && httprsp.getResponseContent() != null && httprsp.getResponseContent().length() > 100000) {
            // slow cache route.
            File cachedir = mActivity.getCacheDir();
            // The 100000-character cutoff keeps large bodies out of the intent extras, which are
            // limited in size. With no stored activity, even a large body takes the DATA_TAG
            // route.
            try {
                FileOutputStream fos;
                // Set up temp file and write to stream
                File temp = File.createTempFile(CACHED_FILE_PREFIX, null, cachedir);
                // createTempFile adds a unique suffix, so overlapping responses land in separate
                // files.
                fos = new FileOutputStream(temp);
                try {
                    // getBytes encodes with the platform default charset, so the reader must
                    // decode with the same charset.
                    fos.write(httprsp.getResponseContent().getBytes());
                } finally {
                    fos.close();
                }

                result.putExtra(CACHED_TAG, temp.getName());

                Log.d("UpdateList", "Wrote response to cache directory: " + temp.getPath());


            } catch (IOException e) {
                // On a write failure neither CACHED_TAG nor DATA_TAG is set, but the broadcast
                // still goes out with the status code and type.
                Toast.makeText(mActivity, getString(R.string.update_list_not_enough_space), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            // normal fast route!
            result.putExtra(DATA_TAG, httprsp.getResponseContent());
        }

        result.putExtra(TYPE_TAG, type);
        // This is a global broadcast, unlike the local one FCMManagerService sends.
        sendBroadcast(result);
    }
}
