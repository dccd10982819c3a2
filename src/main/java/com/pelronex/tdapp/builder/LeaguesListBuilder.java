/*
 * Lists all leagues from the leagues feed and provides the row builder that the single-league page
 * also uses for its header. loadOffset decodes the feed, filters and slices it in the same way as
 * the other builders, then builds each row through getLeagueRow. It adds a click listener that
 * clears the search and then opens the league. getLeagueRow itself attaches no listener, leaving
 * click behaviour to each caller.
 */
package com.pelronex.tdapp.builder;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.League;
import com.pelronex.tdapp.model.json.LeaguesList;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.Subscriptions;
import com.pelronex.tdapp.util.V;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class LeaguesListBuilder extends TDListBuilder {
	
	private String TAG = "LeaguesListBuilder";

	public LeaguesListBuilder(ListFragment fragment) {
		super(fragment);
	}
	
	@Override
	public void startFetchService() {
		UpdateList.startFetchList(getActivity(), UpdateList.LEAGUES_LIST, null, 60);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.browse_leagues);
	}

	@Override
	public String getSearchHint() {
		return getString(R.string.search_subs_hint_league);
	}

	@Override
	public void loadOffset(LinearLayout holder, String json, int offset,
			int batchAmount, String filter) {
		LeaguesList list;
		try {
			list = JSONParser.decodeFromString(json, LeaguesList.class);
		} catch (JsonParseException e) {
			JSONParser.handleParseError(getActivity(), e, TAG);
			return;
		}
		// A failed parse, a null result or a missing leagues array leaves the holder untouched.
		if (list == null || list.getLeagues() == null) {
			return;
		}
		
		ArrayList<League> resultsFinal;
		// filter must be non-null; an empty filter means the whole array, copied into a mutable
		// list.
		if (!filter.isEmpty()) {
			resultsFinal = filterArrayByQuery(list.getLeagues());
		} else {
			resultsFinal = new ArrayList<League>(Arrays.asList(list.getLeagues()));
		}
		final ArrayList<League> results = getSubArrayList(resultsFinal, offset, batchAmount);
		
		if (results.size() > 0) {
			NumberFormat formatter = NumberFormat.getInstance();
			// One Subscriptions instance per batch is shared by every row to look up subscription
			// status.
			Subscriptions subs = new Subscriptions(getActivity(), ListFragment.SUB_LEAGUES);
			
			for (final League item : results) {
				RelativeLayout league_row = getLeagueRow(getActivity(), subs, item, formatter, false);
				league_row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// clear out search query
						clearSearch();
						Launchers.launchLeague((MainActivity) getActivity(),
								item.getId());
					}

				});
				holder.addView(league_row);
				holder.addView(Formatters.getDivider(getActivity(),
						R.color.background3));
			}
		}
	}

	/**
	 * Inflates and fills one league row without adding it anywhere; callers attach it themselves.
	 * is_expanded raises the line limits to 20 for the description and 3 for the name.
	 */
	public static RelativeLayout getLeagueRow(Activity activity, Subscriptions subs, final League item, NumberFormat formatter, boolean is_expanded) {
		RelativeLayout league_row = (RelativeLayout) activity
				.getLayoutInflater().inflate(R.layout.leagues_list_row, null);
		V.getAndSetTextView(league_row, R.id.league_name, item.getName());
		// Tier 3 leagues get a bold name; other tiers keep the layout's style.
		if (item.getTier() == 3) {
			((TextView) league_row.findViewById(R.id.league_name)).setTypeface(null, Typeface.BOLD);
		}

		if (is_expanded) {
			((TextView) league_row.findViewById(R.id.league_description)).setMaxLines(20);
			((TextView) league_row.findViewById(R.id.league_name)).setMaxLines(3);
		}
		V.getAndSetTextView(league_row, R.id.league_description,
				item.getDescription());

		// Views and match counts go through the caller's formatter, so 1500 views becomes 1,500
		// followed by the views label in an English locale.
		V.getAndSetTextView(league_row, R.id.league_views, formatter.format(item
				.getViews()) + " " + activity.getString(R.string.league_views));
		V.getAndSetTextView(league_row, R.id.league_match_count, formatter
				.format(item.getMatchCount()) + " "
				+ activity.getString(R.string.league_match_count));
		// The league image is requested only when the league reports one, so the layout's default
		// stays otherwise.
		if (item.hasImage()) {
			ImageView league_image = (ImageView) league_row
					.findViewById(R.id.league_image);
			CommonImageLoader.loadLeagueImage(activity, league_image,
					item.getId());
		}

		// Only subscribed leagues change the icon; every row is freshly inflated, so unsubscribed
		// rows keep the layout's default background.
		if (subs.getSubStatus(item.getId())) {
			league_row.findViewById(R.id.subscribe_icon)
			.setBackgroundResource(R.drawable.ic_bookmark_on);
		}
		return league_row;
	}

	@Override
	public int getMenuRes() {
		return R.menu.sub_search_menu;
	}
}
