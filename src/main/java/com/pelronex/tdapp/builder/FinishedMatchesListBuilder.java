/*
 * Builds the rows of one of two finished-match lists from the shared games JSON feed, choosing the
 * list by the type passed to the constructor. startFetchService requests the feed, and loadOffset
 * is then handed the JSON. loadOffset decodes it, picks the finished or the recent matches,
 * optionally filters them, slices out the batch for the given offset, and appends one clickable
 * row plus a divider per match to the holder. The same type value drives the action bar title and
 * what each row shows in its spectators field, so an unknown type gives the title "error" and no
 * rows.
 */
package com.pelronex.tdapp.builder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonParseException;
import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.GameEntry;
import com.pelronex.tdapp.model.json.GamesV2;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.V;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class FinishedMatchesListBuilder extends TDListBuilder {
	
	private String TAG = "FinishedMatchesListBuilder";

	/**
	 * Type codes compared against mType; the constructor must be given one of these two values,
	 * since any other leaves the list empty.
	 */
	private final int POPULAR_MATCHES = 2;
	private final int RECENT_MATCHES = 1;
	
	private int mType;
	
	public FinishedMatchesListBuilder(ListFragment fragment, int type) {
		super(fragment);
		mType = type;
	}
	
	@Override
	public void startFetchService() {
		// Requests the same games feed the live list uses, passing 60 where the live builder
		// passes 20.
		UpdateList.startFetchList(getActivity(), UpdateList.GAMES_V2, null, 60);
	}

	@Override
	public String getActionBarTitle() {
		// Kept only when mType matches neither type code.
		String title = "error";
		if (mType == POPULAR_MATCHES) {
			title = getString(R.string.popular_matches);
		} else if (mType == RECENT_MATCHES) {
			title = getString(R.string.recent_matches);
		}
		return title;
	}

	@Override
	public String getSearchHint() {
		return getString(R.string.search_subs_hint_match);
	}

	@Override
	public void loadOffset(LinearLayout holder, String json, int offset,
			int batchAmount, String filter) {
		GamesV2 games;
		try {
			// A parse failure is reported through handleParseError and the batch is skipped,
			// leaving the holder unchanged; a null result also draws nothing.
			games = JSONParser.decodeFromString(json, GamesV2.class);
		} catch (JsonParseException e) {
			JSONParser.handleParseError(getActivity(), e, TAG);
			return;
		}
		if (games == null) {
			return;
		}
		
		GameEntry[] list;
		// Both lists come from one decoded GamesV2: the popular list reads its finished matches
		// and the recent list reads its recent matches.
		if (mType == POPULAR_MATCHES) {
			list = games.getFinishedMatches();
		} else if (mType == RECENT_MATCHES) {
			list = games.getRecentMatches();
		} else {
			return;
		}
		
		if (list == null) {
			return;
		}

		ArrayList<GameEntry> resultsFinal;
		// filter is dereferenced here, so it must be non-null; an empty string keeps every entry,
		// copied into a new ArrayList because Arrays.asList returns a fixed-size view.
		if (!filter.isEmpty()) {
			resultsFinal = filterArrayByQuery(list);
		} else {
			resultsFinal = new ArrayList<GameEntry>(Arrays.asList(list));
		}
		
		// offset and batchAmount select the slice drawn by this call, so repeated calls with
		// growing offsets append further batches to the same holder.
		final ArrayList<GameEntry> results = getSubArrayList(resultsFinal, offset, batchAmount);

		if (results.size() > 0) {
			// One locale-aware formatter serves the whole batch, so 12345 spectators prints with
			// the locale's grouping, e.g. 12,345 in an English locale.
			NumberFormat formatter = NumberFormat.getInstance();
			for (final GameEntry game : results) {
				RelativeLayout match_row = (RelativeLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.match_list_row_basic, null);
				V.getAndSetTextView(match_row, R.id.radiant_team_name, game
						.getRadiantTeam().getName(getActivity(), Team.RADIANT));
				V.getAndSetTextView(match_row, R.id.dire_team_name, game
						.getDireTeam().getName(getActivity(), Team.DIRE));
				V.getAndSetTextView(match_row, R.id.radiant_team_tag, game
						.getRadiantTeam().getTag(getActivity(), Team.RADIANT));
				V.getAndSetTextView(match_row, R.id.dire_team_tag, game
						.getDireTeam().getTag(getActivity(), Team.DIRE));

				// league name
				V.getAndSetTextView(match_row, R.id.league_name, game.getLeague()
						.getName());
				
				// The spectators view is reused: popular matches show the formatted count plus a
				// suffix, and recent matches show the end time, computed as start time plus
				// duration (start 1000 with duration 2400 gives 3400).
				if (mType == POPULAR_MATCHES) {
					// views
					V.getAndSetTextView(match_row, R.id.spectators, formatter.format(game.getSpectators()) + " " + getString(R.string.spectators_suffix));
				} else if (mType == RECENT_MATCHES) {
					// match ended
					V.getAndSetTextView(match_row, R.id.spectators, Formatters.getStringFromTimestamp(getActivity(), game.getTimeStarted() + game.getDuration()));
				}

				// Logos load only when the team reports one; otherwise the layout's default image
				// stays.
				if (game.getRadiantTeam().hasLogo()) {
					ImageView radiant_image = (ImageView) match_row
							.findViewById(R.id.radiant_image);
					CommonImageLoader.loadTeamImage(getActivity(),
							radiant_image, game.getRadiantTeam().getId());
				}
				if (game.getDireTeam().hasLogo()) {
					ImageView dire_image = (ImageView) match_row
							.findViewById(R.id.dire_image);
					CommonImageLoader.loadTeamImage(getActivity(), dire_image,
							game.getDireTeam().getId());
				}
				if (game.getLeague().hasImage()) {
					ImageView league_image = (ImageView) match_row
							.findViewById(R.id.league_image);
					CommonImageLoader.loadLeagueImage(getActivity(), league_image,
							game.getLeague().getId());
				}

				// game is final, so each listener captures its own row's match id; the cast
				// requires the hosting activity to be a MainActivity.
				match_row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Launchers.launchMatch((MainActivity) getActivity(),
								game.getId());
					}

				});
				// Every row is followed by a divider, including the last one.
				holder.addView(match_row);
				holder.addView(Formatters.getDivider(getActivity(),
						R.color.background3));
			}
		}

	}

	@Override
	public int getMenuRes() {
		return R.menu.sub_search_menu;
	}
}
