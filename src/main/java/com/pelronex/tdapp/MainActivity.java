/*
 * Hosts the navigation drawer and swaps the screen in the content container to match the drawer
 * position picked, logging each screen view to an analytics tracker. On creation it sets up the
 * window progress feature, a notification channel on Android O and later, the drawer, the static
 * name lookup and the recents colour. A match id carried in the launching intent or a later one
 * opens that match. On destruction it cancels the UpdateMatch alarms.
 */
package com.pelronex.tdapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelronex.tdapp.service.UpdateMatch;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.OnFragmentInteractionListener;
import com.pelronex.tdapp.util.StaticNames;

public class MainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
  OnFragmentInteractionListener {
  private NavigationDrawerFragment mNavigationDrawerFragment;
  private CharSequence mTitle;
  private Tracker mTracker;
  /**
   * Intent extra key read by onNewIntent; its value is the id of the match to open.
   */
  public static String ACTION_LAUNCH_MATCH = "launch_match";
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView adds content, so this call comes
    // first.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_navigation);
    setProgressBarIndeterminateVisibility(true);

    // NotificationChannel exists only from API 26; creating a channel whose id already exists does
    // not add a second one, so this can run on every creation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create channel to show notifications.
      String channelId  = getString(R.string.default_notification_channel_id);
      String channelName = getString(R.string.default_notification_channel_name);
      NotificationManager notificationManager =
              getSystemService(NotificationManager.class);
      NotificationChannel channel = new NotificationChannel(
              channelId,
              channelName,
              NotificationManager.IMPORTANCE_DEFAULT);
      channel.enableLights(true);
      channel.setLightColor(Color.RED);
      channel.enableVibration(true);
      notificationManager.createNotificationChannel(channel);
    }

    // Looked up after setContentView so that the drawer fragment and the drawer layout passed to
    // setUp are both present.
    mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(
        R.id.navigation_drawer);
    mTitle = getTitle();

    // Set up the drawer.
    mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
        (DrawerLayout) findViewById(R.id.drawer_layout));

    StaticNames.fetchNames(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Task descriptions exist from API 21; only the header colour is set here, with a null label
      // and icon.
      ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null,
          getResources().getColor(R.color.recents_header));
      setTaskDescription(td);
    }

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    // Launch a match if the starting intent carries its id; a recreated activity restores it
    if (savedInstanceState == null && getIntent() != null) {
      onNewIntent(getIntent());
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Intents without the extra are ignored, so a plain launch opens no match.
    String matchId = intent.getStringExtra(ACTION_LAUNCH_MATCH);
    if (matchId != null) {
      Launchers.launchMatch(this, matchId);
    }
  }

  private void gaLogScreenView(int resId) {
    // The screen name stays set on the shared tracker, so later hits also carry it until another
    // screen is logged.
    Tracker t = getTracker();
    t.setScreenName(getString(resId));
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public void onNavigationDrawerItemSelected(int position) {
    FragmentManager fragmentManager = getFragmentManager();
    // Positions 0 to 6 follow the drawer order; any other position changes nothing.
    switch (position) {
    case 0: // Live matches
      FragmentTransaction t = fragmentManager.beginTransaction();
      t.replace(R.id.container, ListFragment.newInstance(ListFragment.LIVE_MATCHES));
      // Add to backstack except when there is no back stack (launch on app
      // start)
      if (getFragmentManager().getBackStackEntryCount() != 0) {
        t.addToBackStack("live_matches");
      }
      t.commit();
      gaLogScreenView(R.string.ga_label_live_matches);
      break;
    case 1: // Leagues
      // Cases 1 to 5 always add their transaction to the back stack, so Back returns to the
      // previous screen.
      fragmentManager.beginTransaction()
          .replace(R.id.container, ListFragment.newInstance(ListFragment.LEAGUES_LIST))
          .addToBackStack("leagues_list").commit();
      gaLogScreenView(R.string.ga_label_leagues_list);
      break;
    case 2: // Popular matches
      fragmentManager.beginTransaction()
          .replace(R.id.container, ListFragment.newInstance(ListFragment.POPULAR_MATCHES))
          .addToBackStack("popular_matches").commit();
      gaLogScreenView(R.string.ga_label_popular_matches);
      break;
    case 3: // Recent matches
      fragmentManager.beginTransaction()
          .replace(R.id.container, ListFragment.newInstance(ListFragment.RECENT_MATCHES))
          .addToBackStack("recent_matches").commit();
      gaLogScreenView(R.string.ga_label_recent_matches);
      break;
    case 4: // Subscribe
      fragmentManager.beginTransaction()
          .replace(R.id.container, SubscribeFragment.newInstance("sub_overview"))
          .addToBackStack("subscriptions").commit();
      gaLogScreenView(R.string.ga_label_subscriptions);
      break;
    case 5: // Settings
      fragmentManager.beginTransaction().replace(R.id.container, new PrefFragment())
          .addToBackStack("settings").commit();
      gaLogScreenView(R.string.ga_label_settings);
      break;
    case 6:
      // Feedback opens a mail app through a chooser instead of replacing the fragment, and logs no
      // screen view; the subject appends the version summary string.
      Intent email = new Intent(Intent.ACTION_VIEW);
      email.setType("text/plain");
      email.setData(Uri.parse("mailto:" + getString(R.string.app_email)));
      email.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.app_email)});
      email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_send_feedback_subject) + " "
          + getString(R.string.pref_version_summary));
      email.putExtra(Intent.EXTRA_TEXT, getString(R.string.menu_send_feedback_content));
      startActivity(Intent.createChooser(email, getString(R.string.menu_send_feedback_intent_title)));
      break;
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {}

  public void restoreActionBar() {
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Alarms scheduled by UpdateMatch are cancelled when this activity is destroyed.
    UpdateMatch.cancelAlarms();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!mNavigationDrawerFragment.isDrawerOpen()) {
      // Only show items in the action bar relevant to this screen
      // if the drawer is not showing. Otherwise, let the drawer
      // decide what to show in the action bar.
      getMenuInflater().inflate(R.menu.navigation, menu);
      restoreActionBar();
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  // Get tracker for analytics
  synchronized public Tracker getTracker() {
    // Created on first use from the XML tracker config and reused afterwards; synchronized keeps
    // two callers from each creating a tracker.
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(R.xml.app_tracker);
    }
    return mTracker;
  }
}
