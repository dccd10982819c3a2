/*
 * Builds the page for one league: a header row with the league's details and a subscription bar,
 * followed by one row per game. startFetchService requests the single-league feed for the id given
 * at construction. loadOffset decodes that feed, records the league name that getActionBarTitle
 * later returns, filters and slices the games, and appends rows to the holder. The header is built
 * by LeaguesListBuilder.getLeagueRow in expanded form and is drawn only with the first batch.
 */
package com.pelronex.tdapp.builder;

import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.GameEntryFlat;
import com.pelronex.tdapp.model.json.LeagueGameList;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.Subscriptions;
import com.pelronex.tdapp.util.V;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class LeagueGamesListBuilder extends TDListBuilder {

	private String TAG = "LeagueGamesListBuilder";

	private String mLeagueId;
	/**
	 * Null until loadOffset first decodes the feed, so the title falls back to the generic leagues
	 * string before then.
	 */
	private String mLeagueName;

	public LeagueGamesListBuilder(ListFragment fragment, String leagueId) {
		super(fragment);
		mLeagueId = leagueId;
	}

	@Override
	public void startFetchService() {
		UpdateList.startFetchList(getActivity(), UpdateList.SINGLE_LEAGUE, mLeagueId, 60);
	}

	@Override
	public String getActionBarTitle() {
		if (mLeagueName != null)
			return mLeagueName;
		else
			return getString(R.string.browse_leagues);
	}

	@Override
	public String getSearchHint() {
		return getString(R.string.search_subs_hint_match);
	}

	@Override
	public void loadOffset(final LinearLayout holder, String json, int offset,
			int batchAmount, String filter) {
		LeagueGameList list;
		try {
			list = JSONParser.decodeFromString(json, LeagueGameList.class);
		} catch (JsonParseException e) {
			JSONParser.handleParseError(getActivity(), e, TAG);
			return;
		}
		// A parse error, a null result or a missing league draws nothing and leaves mLeagueName as
		// it was.
		if (list == null || list.getLeague() == null) {
			return;
		}

		/* set the league name for the action bar */
		mLeagueName = list.getLeague().getName();

		ArrayList<GameEntryFlat> resultsFinal;
		if (!filter.isEmpty()) {
			resultsFinal = filterArrayByQuery(list.getGames());
		} else {
			// With an empty filter the games are copied into a mutable list; filter must be
			// non-null since isEmpty is called on it.
			resultsFinal = new ArrayList<GameEntryFlat>(Arrays.asList(list.getGames()));
		}

		final ArrayList<GameEntryFlat> results = getSubArrayList(resultsFinal,
				offset, batchAmount);

		// Formatter and subscription state are created before the results check because the header
		// row needs them even when this batch has no games.
		NumberFormat formatter = NumberFormat.getInstance();
		Subscriptions subs = new Subscriptions(getActivity(), ListFragment.SUB_LEAGUES);

		// populate league result as first element
		if (offset == 0) {
			// Only the batch at offset 0 gets the header, so it appears once at the top; true asks
			// getLeagueRow for the expanded line limits.
			RelativeLayout league_row = LeaguesListBuilder.getLeagueRow(
					getActivity(), subs, list.getLeague(), formatter, true);
			holder.addView(league_row);

			/* add sub bar */
			RelativeLayout sub_row = (RelativeLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.subs_generic_row, null);

			// mLeagueName was set above, so the sub bar receives the current name; a successful
			// change calls redraw so the list is rebuilt, and a failure does nothing.
			subs.setSubRow(getActivity(), sub_row, mLeagueId, mLeagueName, new Subscriptions.OnSubListener() {
				@Override
				public void onSuccess() {
					redraw();
				}

				@Override
				public void onFailure() {
				}
			});
			holder.addView(sub_row);
		}

		if (results.size() > 0) {
			for (final GameEntryFlat game : results) {
				RelativeLayout game_row = (RelativeLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.league_games_list_row, null);
				V.getAndSetTextView(game_row, R.id.radiant_team_name,
						game.getRadiantTeamName());
				V.getAndSetTextView(game_row, R.id.dire_team_name,
						game.getDireTeamName());
				V.getAndSetTextView(
						game_row,
						R.id.series_info,
						Formatters.getSeriesString(getActivity(),
								game.getSeriesType(),
								game.getRadiantSeriesScore(),
								game.getDireSeriesScore()));

				V.getAndSetTextView(game_row, R.id.radiant_score,
						game.getRadiantScore());
				V.getAndSetTextView(game_row, R.id.dire_score,
						game.getDireScore());

				V.getAndSetTextView(
						game_row,
						R.id.views,
						formatter.format(game.getViewers()) + " "
								+ getString(R.string.league_views));

				// Any status other than 4 is labelled live in the radiant colour; status 4 shows
				// the duration instead and strikes through the loser's name.
				if (game.getStatus() != 4) {
					V.getAndSetTextView(game_row, R.id.status,
							getString(R.string.live_now));
					V.setTextViewColor(game_row, R.id.status, getActivity()
							.getResources().getColor(R.color.radiant));
				} else {
					V.getAndSetTextView(game_row, R.id.status,
							Formatters.durationToString(game.getDuration()));

					/* strike loser */
					TextView loser = null;

					// A winner value of 0 marks the dire name as the loser; every other value
					// marks the radiant name.
					if (game.getWinner() == 0) {
						loser = (TextView) game_row.findViewById(R.id.dire_team_name);
					} else {
						loser = (TextView) game_row.findViewById(R.id.radiant_team_name);
					}
					// OR-ing keeps the paint flags already set and adds strikethrough on top.
					loser.setPaintFlags(loser.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					loser.setTextColor(getActivity().getResources().getColor(R.color.lowlight));
				}

				// match onClick
				game_row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Launchers.launchMatch((MainActivity) getActivity(),
								game.getId());
					}

				});

				// Game rows and dividers are appended after any header, so later batches extend
				// the list below earlier ones.
				holder.addView(game_row);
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
