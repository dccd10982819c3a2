/*
 * Fills the match header once: league name and image, the series text, each team's name, tag,
 * series score and logo. It also adds subscribe or unsubscribe entries for the league and both
 * teams under the fragment's subscribe menu item. All of this happens in setUpRunOnce. shouldRun
 * returns false and runOnTick does nothing, so the header is never refreshed by ticks. The
 * fragment's menu must exist before setUpRunOnce runs, since the entries hang off its subscribe
 * item.
 */
package com.pelronex.tdapp.task;

import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.League;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.Subscriptions;

public class HeaderViewTask extends MatchUpdateViewTask {

	private MenuItem mSubscribeMenu;

	public HeaderViewTask(MatchFragment fragment) {
		super(fragment);
	}

	@Override
	public void runOnTick(int matchStatus) {
	}

	@Override
	public boolean shouldRun(int matchStatus) {
		return false;
	}

	/**
	 * Adds one entry whose menu id is the numeric id; the id must parse as a decimal integer, and
	 * ids of zero or below add nothing.
	 */
	private void addSubscriptionMenuItem(final String id, final String name,
			final int subType) {

		SubMenu subItems = mSubscribeMenu.getSubMenu();

		if (Integer.valueOf(id) > 0) {
			Subscriptions subscription = new Subscriptions(getActivity(),
					subType);

			final Boolean hasSubscription = subscription.getSubStatus(id);
			final String subscribeText = String.format(
					getString(R.string.subscribe_teaser), name);
			final String unsubscribeText = String.format(
					getString(R.string.unsubscribe_teaser), name);

			// The label shows the stored status at build time and is flipped only by the success
			// callbacks below.
			String text = subscribeText;

			if (hasSubscription) {
				text = unsubscribeText;
			}

			subItems.addSubMenu(0, Integer.valueOf(id), 0, text);

			subItems.findItem(Integer.valueOf(id)).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(final MenuItem item) {
							// A fresh Subscriptions is read on each click, so the choice to
							// subscribe or unsubscribe follows the status at click time.
							Subscriptions subscription = new Subscriptions(
									getActivity(), subType);
							if (!subscription.getSubStatus(id)) {
								subscription.performSubscription(id, name,
										new Subscriptions.OnSubListener() {
											@Override
											public void onSuccess() {
												item.setTitle(unsubscribeText);
											}

											// On failure the title stays as it was, so the entry
											// keeps offering the same action.
											@Override
											public void onFailure() {
											}

										});
							} else {
								subscription.performUnsubscription(id, name,
										new Subscriptions.OnSubListener() {

											@Override
											public void onSuccess() {
												item.setTitle(subscribeText);
											}

											@Override
											public void onFailure() {
											}

										});
							}
							// Returning true marks the click as handled.
							return true;
						}

					});

		}
	}

	/**
	 * side is 0 for Radiant and 1 for Dire. The int arguments are view ids: the header set plus a
	 * second name/tag pair (teamNameId, teamTagId). A null team, name or tag leaves its views unchanged.
	 */
	private void updateTeamCore(View parentView, Team team, int side,
			int nameId, int tagId, int logoId, int scoreId, int teamNameId, int teamTagId) {

		if (team != null) {

			String nameString = team.getName(getActivity(), side);
			if (nameString != null) {
				((TextView) parentView.findViewById(nameId))
						.setText(nameString);
				((TextView) parentView.findViewById(teamNameId))
						.setText(nameString);
			}

			String tagString = team.getTag(getActivity(), side);
			if (tagString != null) {
				((TextView) parentView.findViewById(tagId)).setText(tagString);
				((TextView) parentView.findViewById(teamTagId)).setText(tagString);
			}

			TextView seriesScore = (TextView) parentView.findViewById(scoreId);
			// A series type of 0 or less clears the score view; within a series, a null win count
			// leaves the existing text unchanged.
			if (getMatch().getCore().getSeriesType() > 0) {
				Integer seriesScoreInt;
				// Only Team.DIRE reads Dire wins; any other side value, including Team.RADIANT,
				// reads Radiant wins.
				if (side == Team.DIRE) {
					seriesScoreInt = getMatch().getCore()
							.getDireSeriesWins();
				} else {
					seriesScoreInt = getMatch().getCore()
							.getRadiantSeriesWins();
				}
				if (seriesScoreInt != null) {
					seriesScore.setText(seriesScoreInt.toString());
				}
			} else {
				seriesScore.setText("");
			}

			if (team.hasLogo()) {
				ImageView teamImage = (ImageView) parentView
						.findViewById(logoId);
				CommonImageLoader.loadTeamImage(getActivity(), teamImage,
						team.getId());
			}
		}

	}

	@Override
	public void setUpRunOnce() {

		// The league is used below without a null check, so the core must carry one.
		League league = getMatch().getCore().getLeague();

		((TextView) getView().findViewById(R.id.league_name)).setText(league
				.getName());
		if (league.hasImage()) {
			ImageView leagueImage = (ImageView) getView().findViewById(
					R.id.league_image);
			CommonImageLoader.loadLeagueImage(getActivity(), leagueImage,
					league.getId());
		}

		mSubscribeMenu = getFragment().getMenu().findItem(
				R.id.menu_item_subscribe);

		// Subscription type 5: league
		addSubscriptionMenuItem(league.getId(), league.getName(), ListFragment.SUB_LEAGUES);

		((TextView) getView().findViewById(R.id.series_information))
				.setText(Formatters.getSeriesString(
						this.getActivity(),
						getMatch().getCore().getSeriesType(),
						getMatch().getCore().getRadiantSeriesWins(),
						getMatch().getCore().getDireSeriesWins()));

		Team radiant = getMatch().getCore().getRadiant();
		Team dire = getMatch().getCore().getDire();
		// Side 0: radiant, side 1: dire
		updateTeamCore(getView(), radiant,
				Team.RADIANT, R.id.radiant_name, R.id.radiant_tag,
				R.id.radiant_team_image, R.id.radiant_series_score,
				R.id.team_radiant_name, R.id.team_radiant_tag);

		updateTeamCore(getView(),
				getMatch().getCore().getDire(), Team.DIRE,
				R.id.dire_name, R.id.dire_tag, R.id.dire_team_image,
				R.id.dire_series_score, R.id.team_dire_name,
				R.id.team_dire_tag);

		// Subscription type 6: team
		if (radiant != null) {
			// Each team entry is added only when the team exists, because its id and name come
			// from it.
			addSubscriptionMenuItem(radiant.getId(),
					radiant.getName(getActivity(), Team.RADIANT),
					ListFragment.SUB_TEAMS);
		}

		if (dire != null) {
			addSubscriptionMenuItem(dire.getId(),
					dire.getName(getActivity(), Team.DIRE),
					ListFragment.SUB_TEAMS);
		}

	}
}
