/*
 * Draws the subscription screen for either leagues or teams, the kind being fixed by the type
 * given to the constructor. loadOffset decodes the JSON it is handed, puts subscribed items first,
 * narrows them by the current search filter and draws one page of rows into the holder. updateRow
 * sets each row's status text, colour and click action from the stored subscription state. After a
 * successful subscribe or unsubscribe, the row is found again by its view id, which is the item
 * id, and drawn again. The search hint switches from the generic text to a league or team hint
 * once a list has been decoded.
 */
package com.pelronex.tdapp.builder;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonParseException;
import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.LeagueSub;
import com.pelronex.tdapp.model.json.LeagueSubsList;
import com.pelronex.tdapp.model.json.TeamSub;
import com.pelronex.tdapp.model.json.TeamSubsList;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.Subscriptions;
import com.pelronex.tdapp.util.V;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubsListBuilder extends TDListBuilder {
    /**
     * Log tag passed to JSONParser.handleParseError when decoding fails.
     */
    private String TAG = "SubsListBuilder";
    private ProgressDialog progressDialog;
    /**
     * Holds ListFragment.SUB_LEAGUES or ListFragment.SUB_TEAMS; loadOffset, startFetchService and
     * getActionBarTitle all branch on it.
     */
    private int mType;
    /**
     * Stays null until loadOffset decodes a list, so until then getSearchHint returns the generic
     * hint.
     */
    private String searchHint;

    @Override
    public String getSearchHint() {
        if (searchHint != null) {
            return searchHint;
        }

        return getString(R.string.search_subs_hint);
    }

    public SubsListBuilder(ListFragment fragment, int type) {
        super(fragment);
        mType = type;
    }

    @Override
    public void loadOffset(final LinearLayout holder, String json, int offset, int limit, String filter) {
        // The whole JSON is parsed, sorted and filtered again for every page, and only the slice
        // at offset is drawn.
        if (mType == ListFragment.SUB_LEAGUES) {
            LeagueSubsList leagueSubs;
            try {
                // On a parse error the error is reported and nothing is drawn; a null decode
                // result also draws nothing.
                leagueSubs = JSONParser.decodeFromString(json, LeagueSubsList.class);
            } catch (JsonParseException e) {
                JSONParser.handleParseError(getActivity(), e, TAG);
                return;
            }
            if (leagueSubs == null) return;

            searchHint = getString(R.string.search_subs_hint_league);

            // Arrays.asList gives a fixed-size list backed by the decoded array, so the sort below
            // reorders that array in place.
            List<LeagueSub> subList = Arrays.asList(leagueSubs.getLeagues());

            final Subscriptions subs = new Subscriptions(getActivity(), ListFragment.SUB_LEAGUES);

            // Subscribed items sort before unsubscribed ones, and items with equal status compare
            // as 0. Because Collections.sort is stable, each group keeps its decoded order; for
            // example [A unsubscribed, B subscribed, C subscribed] becomes [B, C, A].
            Collections.sort(subList, new Comparator<LeagueSub>() {
                @Override
                public int compare(LeagueSub n1, LeagueSub n2) {
                    if (subs.getSubStatus(n1.getId()) && !subs.getSubStatus(n2.getId())) {
                        return -1;
                    } else if (subs.getSubStatus(n1.getId()) && subs.getSubStatus(n2.getId())) {
                        return 0;
                    } else if (!subs.getSubStatus(n1.getId()) && subs.getSubStatus(n2.getId())) {
                        return 1;
                    }

                    return 0;
                }
            });

            ArrayList<LeagueSub> subListWithFilter;

            // The filter argument only decides whether to filter. filterArrayByQuery matches
            // against the builder's stored filter, which is the same value that loadWithFilter and
            // onBottomReached pass in here.
            if (!filter.isEmpty()) {
                subListWithFilter = filterArrayByQuery(subList);
            } else {
                subListWithFilter = new ArrayList<>(subList);
            }

            // A page that starts past the end of the filtered list comes back empty and adds no
            // views.
            ArrayList<LeagueSub> offsetList = getSubArrayList(subListWithFilter, offset, limit);

            if (offsetList.size() > 0) {
                loadLeagues(holder, offsetList);
            }
        }

        // Repeats the league steps using the team model, the team subscription set and the team
        // search hint.
        if (mType == ListFragment.SUB_TEAMS) {
            TeamSubsList teamSubs;
            try {
                teamSubs = JSONParser.decodeFromString(json, TeamSubsList.class);
            } catch (JsonParseException e) {
                JSONParser.handleParseError(getActivity(), e, TAG);
                return;
            }
            if (teamSubs == null) return;

            searchHint = getString(R.string.search_subs_hint_team);

            List<TeamSub> subList = Arrays.asList(teamSubs.getTeams());

            final Subscriptions subs = new Subscriptions(getActivity(), ListFragment.SUB_TEAMS);

            Collections.sort(subList, new Comparator<TeamSub>() {
                @Override
                public int compare(TeamSub n1, TeamSub n2) {
                    if (subs.getSubStatus(n1.getId()) && !subs.getSubStatus(n2.getId())) {
                        return -1;
                    } else if (subs.getSubStatus(n1.getId()) && subs.getSubStatus(n2.getId())) {
                        return 0;
                    } else if (!subs.getSubStatus(n1.getId()) && subs.getSubStatus(n2.getId())) {
                        return 1;
                    }

                    return 0;
                }
            });

            ArrayList<TeamSub> subListWithFilter;

            if (!filter.isEmpty()) {
                subListWithFilter = filterArrayByQuery(subList);
            } else {
                subListWithFilter = new ArrayList<>(subList);
            }

            ArrayList<TeamSub> offsetList = getSubArrayList(subListWithFilter, offset, limit);

            if (offsetList.size() > 0) {
                loadTeams(holder, offsetList);
            }
        }
    }

    /**
     * For each league it appends a row and then a divider to the holder, so consecutive pages
     * loaded by onBottomReached continue the same column.
     */
    private void loadLeagues(LinearLayout holder, ArrayList<LeagueSub> subLeagueList) {
        for (LeagueSub league : subLeagueList) {
            RelativeLayout v = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.subs_league_row, null);
            // The league id becomes the row's view id so updateRow can find the row later. A
            // non-numeric id makes Integer.parseInt throw NumberFormatException.
            v.setId(Integer.parseInt(league.getId()));

            // An image is loaded only when the league reports one; otherwise the ImageView is left
            // as inflated.
            if (league.hasImage()) {
                ImageView imageImageView = (ImageView) v.findViewById(R.id.league_image);
                CommonImageLoader.loadLeagueImage(getActivity(), imageImageView, league.getId());
            }

            V.getAndSetTextView(v, R.id.league_name, league.getName());

            updateRow(v, ListFragment.SUB_LEAGUES, league.getId(), league.getName());

            holder.addView(v);
            holder.addView(Formatters.getDivider(getActivity(), R.color.background3));
        }

    }

    /**
     * Team rows reuse the league row layout and its view ids, and are tagged with the team id in
     * the same way.
     */
    private void loadTeams(LinearLayout holder, ArrayList<TeamSub> subTeamList) {
        for (TeamSub team : subTeamList) {
            RelativeLayout v = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.subs_league_row, null);
            v.setId(Integer.parseInt(team.getId()));

            if (team.hasLogo()) {
                ImageView imageImageView = (ImageView) v.findViewById(R.id.league_image);
                CommonImageLoader.loadTeamImage(getActivity(), imageImageView, team.getId());
            }

            V.getAndSetTextView(v, R.id.league_name, team.getName());

            updateRow(v, ListFragment.SUB_TEAMS, team.getId(), team.getName());

            holder.addView(v);
            holder.addView(Formatters.getDivider(getActivity(), R.color.background3));
        }

    }

    @Override
    public void startFetchService() {
        // For any other type, no fetch is started.
        if (mType == ListFragment.SUB_LEAGUES) {
            UpdateList.startFetchList(getActivity(), UpdateList.SUBS_LEAGUES, null, -1);
        } else if (mType == ListFragment.SUB_TEAMS) {
            UpdateList.startFetchList(getActivity(), UpdateList.SUBS_TEAMS, null, -1);
        }
    }

    @Override
    public String getActionBarTitle() {
        // Any type other than SUB_LEAGUES gets the team title.
        if (mType == ListFragment.SUB_LEAGUES) {
            return getString(R.string.league_subscriptions);
        } else {
            return getString(R.string.team_subscriptions);
        }
    }

    /**
     * Passes a null view so that updateRow looks the row up by id. The subscription callbacks use
     * this path because they do not hold on to the row.
     */
    private void updateRowById(int type, String itemId, String itemName) {
        updateRow(null, type, itemId, itemName);
    }

    /**
     * The click action is always the opposite of the current state, and its success callback
     * redraws the row through updateRowById. That redraw flips both the text and the listener; for
     * example, a subscribed row that is tapped unsubscribes and then shows "not subscribed" with a
     * subscribe listener.
     */
    private void updateRow(RelativeLayout v, final int type, final String itemId, final String itemName) {
        final Subscriptions subs = new Subscriptions(getActivity(), type);

        if (v == null) {
            // Searches the fragment's view tree for the row whose id is the item id. It finds
            // nothing when that row is not currently drawn, and the method then returns.
            v = (RelativeLayout) getView().findViewById(Integer.parseInt(itemId));
        }

        if (v == null) {
            return;
        }

        // The status is read from a Subscriptions instance created on each call, so a redraw
        // reflects the state saved by the last operation.
        if (subs.getSubStatus(itemId)) {
            V.getAndSetTextView(v, R.id.sub_status, getString(R.string.already_subbed));
            V.setTextViewColor(v, R.id.sub_status,
                    getActivity().getResources().getColor(R.color.radiant));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subs.performUnsubscription(itemId, itemName, new Subscriptions.OnSubListener() {
                        @Override
                        public void onSuccess() {
                            updateRowById(type, itemId, itemName);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });
        } else {
            V.getAndSetTextView(v, R.id.sub_status, getString(R.string.not_subscribed));
            V.setTextViewColor(v, R.id.sub_status,
                    getActivity().getResources().getColor(R.color.blue3));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subs.performSubscription(itemId, itemName, new Subscriptions.OnSubListener() {
                        @Override
                        public void onSuccess() {
                            updateRowById(type, itemId, itemName);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });
        }
    }

    @Override
    public int getMenuRes() {
        return R.menu.sub_search_menu;
    }
}
