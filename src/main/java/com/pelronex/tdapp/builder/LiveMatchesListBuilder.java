/*
 * Draws the live matches screen from the games feed, grouping games under a header for each
 * league. Unlike the other builders it ignores paging and the search query: the whole list is
 * drawn only when offset is 0, and later calls return at once. Each league block shows a name, an
 * image and a subscription icon, then one row per game with teams, series, stream count, and
 * either a status label or the scores and elapsed minutes. An absent or empty league array shows a
 * single empty-state view instead.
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
import com.pelronex.tdapp.model.json.GameEntryV2;
import com.pelronex.tdapp.model.json.GamesV2;
import com.pelronex.tdapp.model.json.LeagueEntry;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.service.UpdateList;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.JSONParser;
import com.pelronex.tdapp.util.Launchers;
import com.pelronex.tdapp.util.Subscriptions;
import com.pelronex.tdapp.util.V;

public class LiveMatchesListBuilder extends TDListBuilder {

	private String TAG = "LiveMatchesListBuilder";

	public LiveMatchesListBuilder(ListFragment fragment) {
		super(fragment);
	}
	
	@Override
	public void startFetchService() {
		// Requests the shared games feed with 20 where the finished-match lists pass 60.
		UpdateList.startFetchList(getActivity(), UpdateList.GAMES_V2, null, 20);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.live_matches);
	}

	@Override
	public void loadOffset(LinearLayout holder, String json, int offset,
			int batchAmount, String searchQuery) {
		// the whole list is drawn with the first batch only
		if (offset > 0) {
			return;
		}
		
		GamesV2 gameslist;
		try {
			gameslist = JSONParser.decodeFromString(json, GamesV2.class);
		} catch (JsonParseException e) {
			JSONParser.handleParseError(getActivity(), e, TAG);
			return;
		}
		// A parse failure or null result leaves the holder empty, without even the empty-state
		// view.
		if (gameslist == null) { return; }
		
		// Only the enhanced matches array is read here; the finished and recent arrays of the same
		// feed are drawn by FinishedMatchesListBuilder.
		LeagueEntry[] enhanced_matches = gameslist.getEnhancedMatches();
		
		if (enhanced_matches == null || enhanced_matches.length == 0) {
			LinearLayout empty_result = (LinearLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.match_list_empty,
							null);
			holder.addView(empty_result);
		} else {
			// One Subscriptions instance is shared across all league headers.
			Subscriptions subs = new Subscriptions(getActivity(), ListFragment.SUB_LEAGUES);
			for (final LeagueEntry leagueentry : enhanced_matches) {
				LinearLayout league = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(R.layout.match_list_league,
								null);
				V.getAndSetTextView(league, R.id.league_name, leagueentry.getName());
				ImageView league_image = (ImageView) league.findViewById(R.id.league_image);
				// Unlike the team logos, the league image is requested without first checking that
				// one exists.
				CommonImageLoader.loadLeagueImage(getActivity(), league_image, leagueentry.getId());
				
				if (subs.getSubStatus(leagueentry.getId())) {
					/* set icon as "on" */
					league.findViewById(R.id.subscribe_icon)
					.setBackgroundResource(R.drawable.ic_bookmark_on);
				}

				LinearLayout games_list = (LinearLayout) league
						.findViewById(R.id.league_games_list);
				// getGames must be non-null; an empty array leaves the league header with no game
				// rows.
				for (int i = 0; i < leagueentry.getGames().length; i++) {
					final GameEntryV2 game = leagueentry.getGames()[i];
					
					RelativeLayout match_row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.match_list_row, null);
					V.getAndSetTextView(match_row, R.id.radiant_team_name, game.getRadiantTeam().getName(getActivity(), Team.RADIANT));
					V.getAndSetTextView(match_row, R.id.dire_team_name, game.getDireTeam().getName(getActivity(), Team.DIRE));
					
					if (game.getRadiantTeam().hasLogo()) {
						ImageView radiant_image = (ImageView) match_row.findViewById(R.id.radiant_team_image);
						CommonImageLoader.loadTeamImage(getActivity(), radiant_image,  game.getRadiantTeam().getId());
					}
					if (game.getDireTeam().hasLogo()) {
						ImageView dire_image = (ImageView) match_row.findViewById(R.id.dire_team_image);
						CommonImageLoader.loadTeamImage(getActivity(), dire_image, game.getDireTeam().getId());
					}
					
					// series
					String series_info = Formatters.getSeriesString(getActivity(),game.getSeriesType(), game.getRadiantSeriesWins(),game.getDireSeriesWins());
					// For a series type above 0 the wins are appended after the series text, so 1
					// and 2 wins give " (1 – 2)"; a series type of 0 shows the text alone.
					if (game.getSeriesType() > 0) {
						series_info += " (" + game.getRadiantSeriesWins() + " \u2013 " + game.getDireSeriesWins() +")";
					}
					V.getAndSetTextView(match_row, R.id.series_info, series_info);
					
					// stream info
					if (game.getStreams() > 0) {
						// The streams view is filled only for a positive count, so zero leaves the
						// layout's default text.
						V.getAndSetTextView(match_row, R.id.streams_info,
								game.getStreams() + " "
										+ getString(R.string.live_streams_plural));
					}
					// score and duration OR status
					if (game.getStatus() < 3) {
						// Status below 3 removes the score block and shows a status label. Status
						// 3 or higher shows both scores and the elapsed minutes by integer
						// division, so a duration of 1530 gives "+25" followed by the minutes
						// label.
						match_row.removeView(match_row.findViewById(R.id.score_wrapper));
												
						V.getAndSetTextView(match_row, R.id.status, Formatters.getStatusString(getActivity(), game.getStatus()));						
					} else {
						V.getAndSetTextView(match_row, R.id.radiant_score, game.getRadiantScore());
						V.getAndSetTextView(match_row, R.id.dire_score, game.getDireScore());
						V.getAndSetTextView(match_row, R.id.status, "+" + game.getDuration()/60 + " " + getString(R.string.minutes));
					}
					
					
					match_row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Launchers.launchMatch((MainActivity) getActivity(), game.getId());		
						}
						
					});
					
					games_list.addView(match_row);
					// Dividers go only between games of one league, so the last row has none.
					if (i != leagueentry.getGames().length - 1) {
						games_list.addView(Formatters.getDivider(getActivity(), R.color.background3));
					}				
				}
				
				// Each league block is added to the holder only after all its game rows are
				// filled, so blocks appear in the feed's order.
				holder.addView(league);
			}
		}
	}
}
