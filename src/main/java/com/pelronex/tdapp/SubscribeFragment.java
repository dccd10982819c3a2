/*
 * Shows two buttons that each replace the main container with a ListFragment, one for league
 * subscriptions and one for team subscriptions. Each change is added to the back stack, so Back
 * returns here; newInstance stores the given name in the fragment's arguments.
 */
package com.pelronex.tdapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The subscriptions overview. Its buttons open the league and team subscription lists.
 */
public class SubscribeFragment extends Fragment {
    private static final String ARG_NAME = "name";

    public static SubscribeFragment newInstance(String name) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        view.findViewById(R.id.league_subscriptions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(ListFragment.SUB_LEAGUES);
            }
        });
        view.findViewById(R.id.team_subscriptions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(ListFragment.SUB_TEAMS);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title comes back when Back pops a list and this screen
        // shows again.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(getString(R.string.subscriptions));
        }
    }

    private void openList(int type) {
        // The back stack entry is named "subscriptions_" plus the list type, one name per type.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, ListFragment.newInstance(type))
                .addToBackStack("subscriptions_" + type).commit();
    }
}
