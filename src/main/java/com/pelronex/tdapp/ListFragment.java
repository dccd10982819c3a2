/*
 * Shows one list screen whose content and fetch source are picked by a type code from the
 * arguments, and hands loading, drawing and menu handling to the matching TDListBuilder. While the
 * fragment is resumed, a broadcast receiver is registered for update results; it is removed in
 * onStop and before each re-registration. Each result arrives either inline in the broadcast or as
 * a file name in the app cache. It is kept in mResultString and passed to the builder, which can
 * later ask for a redraw from that same string. Match-list types also decode the result to show or
 * hide a downtime indicator.
 */
package com.pelronex.tdapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.pelronex.tdapp.builder.FinishedMatchesListBuilder;
import com.pelronex.tdapp.builder.LeagueGamesListBuilder;
import com.pelronex.tdapp.builder.LeaguesListBuilder;
import com.pelronex.tdapp.builder.LiveMatchesListBuilder;
import com.pelronex.tdapp.builder.SubsListBuilder;
import com.pelronex.tdapp.builder.TDListBuilder;
import com.pelronex.tdapp.model.json.GamesV2;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.OnFragmentInteractionListener;
import com.pelronex.tdapp.util.match.DowntimeIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class ListFragment extends Fragment implements TDListBuilder.RedrawCallBack {
  private static final String DEBUG_TAG = "ListFragment";
  /**
   * Type codes stored under ARG_TYPE; onCreate maps each to a builder, and only codes 0 to 2, the
   * match lists, drive the downtime indicator.
   */
  public static final int LIVE_MATCHES = 0;
  public static final int RECENT_MATCHES = 1;
  public static final int POPULAR_MATCHES = 2;
  public static final int LEAGUES_LIST = 3;
  public static final int SINGLE_LEAGUE = 4;
  public static final int SUB_LEAGUES = 5;
  public static final int SUB_TEAMS = 6;

  private static final String ARG_TYPE = "mType";
  private static final String ARG_ID = "mId";
  private int mType;
  /**
   * Only SINGLE_LEAGUE reads this id; for every other type it stays null.
   */
  private String mId;

  private SwipeRefreshLayout mSwipeLayout;
  private TDListBuilder mListBuilder;
  /**
   * Last payload from a broadcast; redrawList reloads it, so a redraw before the first broadcast
   * passes null to the builder.
   */
  private String mResultString;
  private OnFragmentInteractionListener mListener;
  /**
   * Non-null only between startFetchService and stopFetchService, which lets stopFetchService skip
   * unregistering when nothing is registered.
   */
  private FetchReceiver mFetchReceiver;

  public static ListFragment newInstance(int type) {
    ListFragment fragment = new ListFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Used for SINGLE_LEAGUE, where onCreate hands the id to LeagueGamesListBuilder.
   */
  public static ListFragment newInstance(int type, String id) {
    ListFragment fragment = new ListFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TYPE, type);
    args.putString(ARG_ID, id);
    fragment.setArguments(args);
    return fragment;
  }

  public ListFragment() {}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast failure is rethrown with a message naming the activity, so a host without the
    // listener interface fails at attach time.
    try {
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mType = getArguments().getInt(ARG_TYPE);
      // Builders of the same class are told apart by a type code: FinishedMatchesListBuilder gets
      // RECENT_MATCHES or POPULAR_MATCHES, and SubsListBuilder gets SUB_LEAGUES or SUB_TEAMS.
      switch (mType) {
      case LIVE_MATCHES:
        mListBuilder = new LiveMatchesListBuilder(this);
        break;
      case RECENT_MATCHES:
        mListBuilder = new FinishedMatchesListBuilder(this, RECENT_MATCHES);
        break;
      case POPULAR_MATCHES:
        mListBuilder = new FinishedMatchesListBuilder(this, POPULAR_MATCHES);
        break;
      case LEAGUES_LIST:
        mListBuilder = new LeaguesListBuilder(this);
        break;
      case SINGLE_LEAGUE:
        mId = getArguments().getString(ARG_ID);
        mListBuilder = new LeagueGamesListBuilder(this, mId);
        break;
      case SUB_LEAGUES:
        mListBuilder = new SubsListBuilder(this, SUB_LEAGUES);
        break;
      case SUB_TEAMS:
        mListBuilder = new SubsListBuilder(this, SUB_TEAMS);
        break;
      }
    }
    // The options menu is requested only when the builder reports one; onCreateOptionsMenu and
    // onOptionsItemSelected check the same flag.
    setHasOptionsMenu(mListBuilder.hasOptionsMenu());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_custom_list, container, false);
    mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_wrapper);
    mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull restarts the fetch so a fresh broadcast arrives, and meanwhile redraws from the
        // last stored result; the spinner is cleared by the receiver when that broadcast carries
        // extras.
        stopFetchService();
        startFetchService();
        redrawList();
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {}

  @Override
  public void redrawList() {
    mListBuilder.load(mResultString);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering here and unregistering in onStop keeps updates flowing only while the fragment
    // is shown; the title comes from the builder because one fragment class serves every list
    // type.
    startFetchService();
    if (getActivity().getActionBar() != null) {
      getActivity().getActionBar().setTitle(mListBuilder.getActionBarTitle());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    stopFetchService();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // From here on onButtonPressed does nothing, since it checks for a listener.
    mListener = null;
  }

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (mListBuilder.hasOptionsMenu()) {
      inflater.inflate(mListBuilder.getMenuRes(), menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (mListBuilder.hasOptionsMenu()) {
        // When the builder owns the menu, its answer is returned as is and the superclass is not
        // consulted.
        return mListBuilder.onOptionsItemSelected(item);
    }
    return super.onOptionsItemSelected(item);
  }

  protected void startFetchService() {
    // A pause without a stop leaves the previous receiver registered.
    stopFetchService();
    mListBuilder.startFetchService();
    mFetchReceiver = new FetchReceiver();
    // Only broadcasts with this action string reach the receiver.
    getActivity().registerReceiver(mFetchReceiver,
        new IntentFilter("com.pelronex.tdapp.service.UpdateMatchList"));
  }

  protected void stopFetchService() {
    if (mFetchReceiver != null) {
      getActivity().unregisterReceiver(mFetchReceiver);
      mFetchReceiver = null;
    }
    // UpdateList alarms are cancelled whether or not a receiver was registered.
    UpdateList.cancelAlarms();
  }

  /**
   * Compares canonical paths, so ".." parts and links are resolved first; a separator is appended
   * to the base so that with base /c, a file at /c2/x fails the prefix test while /c/x passes.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  private class FetchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      // A broadcast without extras is ignored entirely and leaves the refresh spinner running.
      if (bundle != null) {
        if (mSwipeLayout != null) {
          mSwipeLayout.setRefreshing(false);
        }
        // The status is an HTTP code; any value other than 200, including 0 when the extra is
        // absent, shows the failure toast.
        int requestStatus = bundle.getInt("com.pelronex.tdapp.service.UpdateMatchList.result");
        if (requestStatus == HttpURLConnection.HTTP_OK) {
          String path = bundle.getString("com.pelronex.tdapp.service.UpdateMatchList.cached_file");
          if (path != null) {
            // Comes here if results are too long, in which case, they will be
            // cached and the path passed instead
            // Read in the file in the temporary cache dir and assign to
            // mResultString; a file that can't be read leaves no result.
            mResultString = null;
            try {
              File cacheDir = context.getCacheDir();
              File tmp = new File(cacheDir, path);
              // The name from the broadcast is resolved under the cache dir and read only if its
              // canonical path stays inside it; a name such as ../x fails the check and is only
              // logged.
              if (isInsideDir(cacheDir, tmp) && tmp.exists()) {
                InputStream inputStream = new FileInputStream(tmp);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader in = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so the stored string is the lines joined
                // without newlines.
                while ((line = in.readLine()) != null) {
                  builder.append(line);
                }
                inputStream.close();
                mResultString = builder.toString();
                Log.d(DEBUG_TAG, "Successfully read cache file into string, length: "
                    + mResultString.length());
                // The cache file is deleted once read, and the log records whether deletion
                // succeeded.
                Log.d(DEBUG_TAG, "Deleted cache file? " + tmp.delete());
              } else {
                Log.d(DEBUG_TAG, "Could not find the associated file: " + path);
              }
            } catch (IOException e) {
              Log.e(DEBUG_TAG, "Can not read file: " + e.toString());
              e.printStackTrace();
            }
          } else {
            mResultString = bundle.getString("com.pelronex.tdapp.service.UpdateMatchList.data");
          }
          // This also catches a cache file that could not be read, since mResultString was cleared
          // before the read; the builder is not reloaded.
          if (mResultString == null || mResultString.isEmpty()) {
            //Sometimes could get 200 but null string
            Toast.makeText(context, getString(R.string.update_list_fail), Toast.LENGTH_SHORT).show();
            return;
          }
          // Only match-list types are decoded here; a parse error is reported and ends the update
          // before the builder sees the string.
          if (mType == LIVE_MATCHES || mType == POPULAR_MATCHES || mType == RECENT_MATCHES) {
            GamesV2 games;
            try {
              games = JSONParser.decodeFromString(mResultString, GamesV2.class);
            } catch (JsonParseException e) {
              JSONParser.handleParseError(context, e, DEBUG_TAG);
              return;
            }
            if (games != null) {
              // A downtime value of 1 or more shows the indicator; 0 or less hides it.
              if (games.getApiDowntime() >= 1) {
                DowntimeIndicator.showIndicator(getView());
              } else {
                DowntimeIndicator.hideIndicator(getView());
              }
            }
          }
          mListBuilder.load(mResultString);

          if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(mListBuilder.getActionBarTitle());
          }
        } else {
          Toast.makeText(context, getString(R.string.update_list_fail), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
}
