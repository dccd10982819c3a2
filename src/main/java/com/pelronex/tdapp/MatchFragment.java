/*
 * Shows one match, whose id arrives in the fragment arguments, and keeps it current while the
 * fragment is visible. It starts a background fetch for that id and handles the broadcasts the
 * fetch sends back. Each broadcast carries core or live match data, either inline or in a file in
 * the app cache, and it is decoded into one shared Match. The status from the core data decides
 * what happens next, and a fixed list of view tasks redraws parts of the layout from that Match.
 * The tasks and the ticker follow the resume, pause and stop calls, and fetching stops on stop, on
 * a negative status, or on a not-found or forbidden result.
 */
package com.pelronex.tdapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.JsonParseException;
import com.pelronex.tdapp.model.json.Match;
import com.pelronex.tdapp.service.UpdateMatch;
import com.pelronex.tdapp.task.ChartsViewTask;
import com.pelronex.tdapp.task.DurationViewTask;
import com.pelronex.tdapp.task.HeaderViewTask;
import com.pelronex.tdapp.task.LogViewTask;
import com.pelronex.tdapp.task.MapViewTask;
import com.pelronex.tdapp.task.MatchUpdateViewTask;
import com.pelronex.tdapp.task.MiscViewTask;
import com.pelronex.tdapp.task.PicksBansViewTask;
import com.pelronex.tdapp.task.PlayersViewTask;
import com.pelronex.tdapp.task.ScoreViewTask;
import com.pelronex.tdapp.task.SpectatorsViewTask;
import com.pelronex.tdapp.task.StartTimeViewTask;
import com.pelronex.tdapp.task.StatusViewTask;
import com.pelronex.tdapp.task.StreamsViewTask;
import com.pelronex.tdapp.task.TableViewTask;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.OnFragmentInteractionListener;
import com.pelronex.tdapp.util.WakeLock;
import com.pelronex.tdapp.util.match.DowntimeIndicator;
import com.pelronex.tdapp.util.match.PlayerManager;
import com.pelronex.tdapp.util.match.TextViewTicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MatchFragment extends Fragment
{

    private OnFragmentInteractionListener mListener;
    private String mMatchId;
    /**
     * Non-null exactly while the receiver is registered with the activity; stopFetchService
     * unregisters it and nulls the field, so calling stop twice never unregisters the same
     * receiver twice.
     */
    private FetchReceiver mMatchReceiver;

    private PlayerManager mPlayerManager;
    private TextViewTicker mTicker;
    /**
     * A single object that collects both the core and the live part, so a live update can be drawn
     * together with the core data received before it; it is replaced with an empty Match each time
     * the view is created.
     */
    private Match mMatch;
    private Menu mMenu;
    /**
     * Run in insertion order on every update that passes the status checks in onReceive, and told
     * about each resume, pause and stop.
     */
    private ArrayList<MatchUpdateViewTask> mTasks;
    /**
     * Stays null until the first core payload is decoded; only core data sets it, and a live
     * payload never changes it. A negative value stops fetching and shows the error dialog, and
     * the STATE constants below split the remaining range.
     */
    private Integer mStatus;

    /**
     * Null unless the wake-lock preference was on when the fragment was created; it is switched on
     * in onResume and off in onPause.
     */
    private WakeLock mWakeLock;

    private static final String ARG_MATCH_ID = "matchId";
    private static final String DEBUG_TAG = "MatchFragment";

    /**
     * Status code constants
     */
    public final static int STATE_HERO_SELECTION = 1;
    public final static int STATE_PREGAME = 2;
    public final static int STATE_UNDERWAY = 3;
    public final static int STATE_FINISHED = 4;


    /**
     * The id goes into the arguments bundle rather than a field, so it survives the fragment being
     * recreated; onCreateView reads it back.
     */
    public static MatchFragment newInstance(String matchId)
    {
        MatchFragment fragment = new MatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The preference is read only once per fragment creation, so changing it takes effect the
        // next time a match is opened.
        if(prefs.getBoolean("pref_match_wake_lock", false))
            mWakeLock = new WakeLock(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null)
        {
            mMatchId = getArguments().getString(ARG_MATCH_ID);
        }

        try
        {
            // The host activity must implement the listener interface; any other activity fails
            // here with a message naming it.
            mListener = (OnFragmentInteractionListener) getActivity();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mTicker = new TextViewTicker();
        mTasks = new ArrayList<MatchUpdateViewTask>();
        mPlayerManager = new PlayerManager();
        mMatch = new Match();

        // A fresh set of tasks is built for every new view, and onDestroyView clears the list, so
        // a task never holds on to an earlier view.
        mTasks.add(new StatusViewTask(this));
        mTasks.add(new StartTimeViewTask(this));
        mTasks.add(new HeaderViewTask(this));
        mTasks.add(new DurationViewTask(this));
        mTasks.add(new ChartsViewTask(this));
        mTasks.add(new SpectatorsViewTask(this));
        mTasks.add(new ScoreViewTask(this));
        mTasks.add(new MapViewTask(this));
        mTasks.add(new PlayersViewTask(this));
        mTasks.add(new LogViewTask(this));
        mTasks.add(new TableViewTask(this));
        mTasks.add(new PicksBansViewTask(this));
        mTasks.add(new MiscViewTask(this));
        mTasks.add(new StreamsViewTask(this));

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_match, container, false);
    }

    @Override
    public void onResume()
    {
        startFetchService();

        // The ticker is restarted only when the last known status is underway; before the first
        // core update mStatus is null and nothing starts.
        if(mStatus != null)
            if(mStatus == STATE_UNDERWAY)
                mTicker.startTicker();

        for(MatchUpdateViewTask task : mTasks)
        {
            task.onResume();
        }

        if(mWakeLock != null)
            mWakeLock.on();

        super.onResume();
    }

    @Override
    public void onPause()
    {

        for(MatchUpdateViewTask task : mTasks)
        {
            task.onPause();
        }

        if(mWakeLock != null)
            mWakeLock.off();

        super.onPause();
    }

    @Override
    public void onStop()
    {
        // Fetching and the ticker stop only here, not in onPause, so a paused but visible fragment
        // keeps receiving updates.
        stopFetchService();

        mTicker.stopTicker();

        for(MatchUpdateViewTask task : mTasks)
        {
            task.onStop();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        mListener = null;

        // The tasks are dropped with the view; onCreateView creates new ones when a view is made
        // again.
        mTasks.clear();

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Kept so it can be reached through getMenu; it stays null until the system first creates
        // the options menu.
        mMenu = menu;
        getActivity().getMenuInflater().inflate(R.menu.match, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menu_item_share)
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the prefix string followed directly by the raw match id.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.match_share_message_prefix) + mMatchId);

            startActivity(Intent.createChooser(sendIntent, getString(R.string.match_share_title)));

            // Track
            ((MainActivity) this.getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Share")
                    .setAction("Share match")
                    .setLabel(mMatchId)
                    .setValue(1)
                    .build());

            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the fetch service
     */
    protected void startFetchService()
    {
        // Starts fetching for this match, then listens for the service's results under an action
        // named after the service class. A pause without a stop leaves the previous receiver
        // registered, so it goes first.
        stopFetchService();
        UpdateMatch.startFetch(getActivity(), mMatchId, 20);

        mMatchReceiver = new FetchReceiver();
        // The filter action is the same service-class prefix that the extra keys read in onReceive
        // use.
        getActivity().registerReceiver(mMatchReceiver,
                new IntentFilter("com.pelronex.tdapp.service.UpdateMatch"));
    }

    /**
     * Stops the fetch service
     */
    protected void stopFetchService()
    {

        if(mMatchReceiver != null)
        {
            getActivity().unregisterReceiver(mMatchReceiver);
            mMatchReceiver = null;
        }
        // The alarms are cancelled even when no receiver was registered, so this also serves as a
        // plain cancel.
        UpdateMatch.cancelAlarms();
    }

    /**
     * Display HTTP Error dialog
     */
    public void throwNotFoundDialog()
    {
        // Shown for not-found or forbidden results and for a negative status; both callers stop
        // fetching first, so the dialog does not open again on later updates.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.error_fetching_match_title));
        builder.setMessage(getString(R.string.error_fetching_match_content));
        builder.setNeutralButton(getString(R.string.error_dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });
        builder.create().show();
    }

    public TextViewTicker getTicker()
    {
        return mTicker;
    }

    /**
     * Get PlayerManager object, instantiate a new one if it doesn't exist
     *
     * @return PlayerManager object
     */
    public PlayerManager getPlayerManager()
    {
        // Recreated on demand, so callers get a manager even if none was built in onCreateView.
        if (mPlayerManager != null)
            return mPlayerManager;
        else
        {
            mPlayerManager = new PlayerManager();
            return mPlayerManager;
        }
    }

    public Menu getMenu()
    {
        return mMenu;
    }

    /**
     * Comparing canonical paths resolves ".." and links before the check. The separator is added
     * so that a sibling such as /x/cache2/a does not pass as inside /x/cache; a name like
     * "../files/a" under /x/cache becomes /x/files/a and is rejected.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException
    {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private class FetchReceiver extends BroadcastReceiver
    {

        public FetchReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                // A missing result extra reads as 0, which matches neither status below and falls
                // through to the failure toast.
                int resultCode = extras.getInt("com.pelronex.tdapp.service.UpdateMatch.result");

                if (resultCode == HttpURLConnection.HTTP_OK)
                {
                    String data;

                    // Retrieve data, either from a file or from the string extra
                    String cachedFile = extras.getString("com.pelronex.tdapp.service.UpdateMatch.cached_file");

                    // Large payloads are handed over as a file name in the cache directory and
                    // small ones as a string extra; only one of the two is read.
                    if(cachedFile != null)
                    {
                        data = "";

                        try
                        {
                            File cacheDir = context.getCacheDir();
                            File cached = new File(cacheDir, cachedFile);

                            // The file is read only when its canonical path lies inside the cache
                            // directory and it exists; otherwise data stays empty and processing
                            // continues with it.
                            if(isInsideDirectory(cacheDir, cached) && cached.exists())
                            {
                                InputStream inputStream = new FileInputStream(cached);

                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                                StringBuilder stringBuilder = new StringBuilder();

                                String receiveString;
                                // readLine drops the line breaks, so the lines are joined without
                                // them; for JSON this only removes whitespace between tokens.
                                while ( (receiveString = bufferedReader.readLine()) != null )
                                {
                                    stringBuilder.append(receiveString);
                                }

                                inputStream.close();

                                data = stringBuilder.toString();

                                Log.d(DEBUG_TAG, "Successfully read cache file into string, length: " + data.length());

                                // Delete intermediate file
                                Log.d(DEBUG_TAG, "Deleted cache file? " + cached.delete());
                            }
                            else
                                Log.d(DEBUG_TAG, "Could not find the associated file: " + cachedFile);
                        }
                        catch (IOException ioe)
                        {
                            // On a read error data keeps the empty value set above, and the file
                            // is not deleted.
                            Log.e(DEBUG_TAG, "Can not read file: " + ioe.toString());
                            ioe.printStackTrace();
                        }
                    }
                    else
                    {
                        data = extras.getString("com.pelronex.tdapp.service.UpdateMatch.data");
                    }

                    String type = extras.getString("com.pelronex.tdapp.service.UpdateMatch.type");

                    // Leaving here, or at any later return, skips the heartbeat event at the end
                    // of onReceive.
                    if(type == null)
                        return;

                    if(type.equals("core"))
                    {
                        try
                        {
                            mMatch.setCore(JSONParser.decodeFromString(data, Match.Core.class));
                        }
                        catch (JsonParseException jpe)
                        {
                            JSONParser.handleParseError(context, jpe, DEBUG_TAG);
                            return;
                        }

                        // Core data is the only source of the status, and the downtime check below
                        // uses getCore() only when the status is known, which it is once a core
                        // payload has been stored.
                        mStatus = mMatch.getCore().getStatus();
                    }

                    else if(type.equals("live"))
                    {
                        try
                        {
                            mMatch.setLive(JSONParser.decodeFromString(data, Match.Live.class));
                        }
                        catch (JsonParseException jpe)
                        {
                            JSONParser.handleParseError(context, jpe, DEBUG_TAG);
                            return;
                        }
                    }

                    // No status known yet
                    if(mStatus == null)
                    {
                        // A live payload that arrives before any core payload is stored in mMatch
                        // but not drawn until a status is known.
                        return;
                    }

                    // Stop
                    else if (mStatus < 0)
                    {
                        // A negative status is treated like a not-found result: fetching stops and
                        // the error dialog is shown.
                        stopFetchService();
                        throwNotFoundDialog();
                        return;
                    }

                    // Update
                    else if (mStatus <= STATE_PREGAME)
                    {
                        // For statuses up to pregame the downtime flag comes from core data and is
                        // checked on every update; later statuses check the live flag, and only
                        // when the update is live.
                        if(mMatch.getCore().getApiDowntime() >= 1)
                            DowntimeIndicator.showIndicator(getView());
                        else
                            DowntimeIndicator.hideIndicator(getView());
                    }

                    else if (type.equals("live"))
                    {
                        if(mMatch.getLive().getApiDowntime() >= 1)
                            DowntimeIndicator.showIndicator(getView());
                        else
                            DowntimeIndicator.hideIndicator(getView());
                    }


                    // Pregame only gets core update, must be >= STATE_PREGAME for anything else
                    if(mStatus >= STATE_PREGAME)
                    {
                        // Only run these if we have the live data populated
                        if(type.equals("live"))
                        {
                            // From pregame on, the tasks redraw only on live updates, so a core
                            // update alone changes the stored status without redrawing; for
                            // example, status 3 with type "core" draws nothing.
                            for (MatchUpdateViewTask task : mTasks)
                            {
                                task.run(mStatus, getView(), mMatch);
                            }
                        }
                    }
                    else
                    {
                        // Below pregame, which after the earlier checks means 0 or hero selection,
                        // every update type redraws the views.
                        for (MatchUpdateViewTask task : mTasks)
                        {
                            task.run(mStatus, getView(), mMatch);
                        }
                    }

                    if(mStatus >= STATE_FINISHED)
                    {
                        // The ticker stops once the match is finished, but fetching continues
                        // until onStop.
                        mTicker.stopTicker();
                    }
                }
                else if(resultCode == HttpURLConnection.HTTP_NOT_FOUND ||
                        resultCode == HttpURLConnection.HTTP_FORBIDDEN)
                {
                    // Not found and forbidden both end the fetching for good; any other non-OK
                    // code only shows a toast and the next update is still handled.
                    stopFetchService();
                    throwNotFoundDialog();
                }

                else
                {
                    try
                    {
                        // getString throws IllegalStateException when the fragment has been
                        // detached, so the toast is skipped in that case.
                        Toast.makeText(context, getString(R.string.update_match_fail), Toast.LENGTH_SHORT).show();
                    }
                    catch (IllegalStateException ise)
                    {
                        // Fragment no longer attached
                    }
                }
            }
            // Heartbeat event, regardless of match status
            ((MainActivity) context).getTracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Update")
                            .setAction("Heartbeat")
                            .setValue(1)
                            .build());
        }
    }
}
