/*
 * Shows the app's navigation rows in a drawer and reports each chosen row to the hosting activity,
 * which must implement NavigationDrawerCallbacks or attaching fails. On a fresh start, onCreate
 * selects row 0 before any view exists, so only the callback fires; onCreateView then checks that
 * row in the new list. The host must call setUp with the drawer layout before the drawer can close
 * on selection or report isDrawerOpen. The same applies to configuration changes and the home
 * button, because those use the toggle and layout that setUp sets.
 */
package com.pelronex.tdapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The navigation drawer. Its rows are in the order MainActivity.onNavigationDrawerItemSelected
 * handles them, and row 0 is selected when the activity first starts.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail at attach time rather than on
            // the first selection.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle handles the action bar's home button.
        setHasOptionsMenu(true);
        // A re-created instance skips this, so re-creation does not report row 0 to the host
        // again.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // The two lists are paired by index and both hold seven entries. A row's index is the
        // position passed to selectItem and to the host, so adding or reordering a row means
        // changing both lists in step.
        ArrayList<String> values = new ArrayList<>(Arrays.asList(getString(R.string.live_matches),
                getString(R.string.browse_leagues), getString(R.string.popular_matches),
                getString(R.string.recent_matches), getString(R.string.subscriptions),
                getString(R.string.menu_settings), getString(R.string.menu_send_feedback)));
        ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_videocam, R.drawable.ic_ticket,
                R.drawable.ic_star, R.drawable.ic_access_time, R.drawable.ic_notifications,
                R.drawable.ic_settings, R.drawable.ic_mail));
        mDrawerListView.setAdapter(new NavigationAdapter(getActivity(), values, icons));
        if (savedInstanceState == null) {
            // onCreate selected the first row before this list existed.
            mDrawerListView.setItemChecked(0, true);
        }
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // False until setUp has set the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This view is what closeDrawer and isDrawerOpen are given, so fragmentId must identify
        // the drawer child of drawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilding the options menu on each open and close lets the menu change
                // depending on isDrawerOpen.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // The posted sync runs once the layout has been set up, so the indicator matches the
        // drawer's open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // Each step is guarded because onCreate calls this before the list exists and before
        // setUp, and after onDetach there is no callback.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it keeps a later selectItem from calling an activity this fragment no longer
        // belongs to.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap, opening or closing the drawer; any other item
        // goes to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
