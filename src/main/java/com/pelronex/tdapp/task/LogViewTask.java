/*
 * Builds a live match log inside the log wrapper, with the newest groups on top. On each tick,
 * runOnTick takes only the raw log entries past mProcessedCount and splits them into runs with the
 * same timestamp. It hands each new group to processLogGroup, which orders the group by action
 * type through reorderLogGroup and renders one row per entry with renderLogRow. The counters and
 * the group list persist across ticks, so setUpRunOnce must run before the first tick. The raw log
 * is read as append-only: entries already counted are never visited again.
 */
package com.pelronex.tdapp.task;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.LogEntry;
import com.pelronex.tdapp.model.json.Player;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.StaticNames;
import com.pelronex.tdapp.util.match.PlayerManager;

import java.util.ArrayList;

public class LogViewTask extends MatchUpdateViewTask {
	private final String DEBUG_TAG = "LogViewTask";

	// Views
	LinearLayout mLogWrapper;

	// Processed Data
	int mProcessedCount;
	/**
	 * Groups below this index in mProcessedLogGroups are already on screen; groups at this index
	 * and beyond get rendered on the next tick.
	 */
	int mProcessedGroupCount;
	/**
	 * Every group built so far, in log order, kept so that the render loop can start from
	 * mProcessedGroupCount.
	 */
	ArrayList<ArrayList<LogEntry>> mProcessedLogGroups;

	public LogViewTask(MatchFragment fragment) {
		super(fragment);
	}
	
	@Override
	public void setUpRunOnce() {
		mLogWrapper = (LinearLayout) getView().findViewById(R.id.log_wrapper);
		mProcessedCount = 0;
		mProcessedGroupCount = 0;
		mProcessedLogGroups = new ArrayList<ArrayList<LogEntry>>();

		((ScrollView) getActivity().findViewById(R.id.main_scroll_wrapper)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the outer scroll view lets the log's parent intercept touches
				// again, undoing the lock set by the inner listener. Returning false leaves normal
				// scrolling handling in place.
				getActivity().findViewById(R.id.log_scroll_wrapper).getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		((ScrollView) getActivity().findViewById(R.id.log_scroll_wrapper)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the log scroll view stops its parent from taking over the gesture, so
				// the log scrolls on its own instead of the whole page.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	public void runOnTick(int status) {
		LogEntry[] rawLog = getMatch().getLive().getLog();
		ArrayList<LogEntry> currentLogGroup = new ArrayList<LogEntry>();
		// Starting at -1 makes the first new entry open a group. If its timestamp is itself -1, it
		// still lands in the empty current group, so the result is the same.
		int currentTimestamp = -1;

		// Sort rawLog into groups
		for (int i = mProcessedCount; i < rawLog.length; i++) {
			LogEntry entry = rawLog[i];
			// A change of timestamp closes the current group. For example, timestamps 0, 0, 60,
			// 60, 120 yield groups [0, 0], [60, 60] and [120]. Grouping restarts each tick, so new
			// entries that share the previous tick's last timestamp form a separate group.
			if (entry.getTimestamp() != currentTimestamp) {
				if (currentLogGroup.size() != 0) {
					mProcessedLogGroups.add(currentLogGroup);
					currentLogGroup = new ArrayList<LogEntry>();
				}
				currentTimestamp = entry.getTimestamp();
				currentLogGroup.add(entry);
			} else {
				currentLogGroup.add(entry);
			}
		}
		// The loop only closes a group when the timestamp changes, so the trailing group has to be
		// added here.
		if (currentLogGroup.size() != 0) {
			mProcessedLogGroups.add(currentLogGroup);
		}

		// Render new groups into the view
		for (int i = mProcessedGroupCount; i < mProcessedLogGroups.size(); i++) {
			// Each new group gets a freshly inflated group layout, which processLogGroup fills and
			// places at the top of the log.
			processLogGroup(mProcessedLogGroups.get(i), getActivity().getLayoutInflater().inflate(R.layout.match_partial_log_group, null));
		}

		// Update parseState
		mProcessedCount = rawLog.length;
		mProcessedGroupCount = mProcessedLogGroups.size();
	}

	private void processLogGroup(ArrayList<LogEntry> logGroup, View groupView) {
		TextView timeView = (TextView) groupView.findViewById(R.id.log_tick);
		// All entries in a group share one timestamp, so the first entry labels the whole group. A
		// timestamp of zero or less shows the pregame label instead of a duration.
		if (logGroup.get(0).getTimestamp() <= 0) {
			timeView.setText(getString(R.string.log_pregame));
		} else {
			timeView.setText(Formatters.durationToString(logGroup.get(0).getTimestamp()));
		}

		ArrayList<LogEntry> newLogGroup = reorderLogGroup(logGroup);

		// Render each row
		for (LogEntry entry : newLogGroup) {
			// Rows are added in the order reorderLogGroup returns, so the highest-priority action
			// types come first.
			LinearLayout layoutWrapper = (LinearLayout) groupView.findViewById(R.id.log_group_wrapper);
			layoutWrapper.addView(renderLogRow(entry));
		}

		LinearLayout logWrapper = (LinearLayout) getView().findViewById(R.id.log_wrapper);
		// Index 0 places this group above all earlier ones.
		logWrapper.addView(groupView, 0);
	}

	/**
	 * Organize the logs so they are grouped by type in a fixed order of importance.
	 * Entries of unknown types are dropped.
	 * 
	 * @param originalLogGroup
	 * @return New sorted log list.
	 */
	private ArrayList<LogEntry> reorderLogGroup(ArrayList<LogEntry> originalLogGroup) {
		// Pecking order of log entries
		String[] pecking = { "win", "roshan", "rapier", "barracks", "tower", "buyback", "kill", "death", "item" };
		// Looping over types on the outside and entries on the inside keeps the log order within
		// one type. For example, kill, item, kill comes out as kill, kill, item.
		ArrayList<LogEntry> sortedLogGroup = new ArrayList<LogEntry>();

		// For each type.
		for (String type : pecking) {
			// Find logs of that type
			for (LogEntry entry : originalLogGroup) {
				if (entry.getAction().equals(type)) {
					sortedLogGroup.add(entry);
				}
			}
		}

		return sortedLogGroup;
	}

	private View renderLogRow(LogEntry entry) {
		View row = getActivity().getLayoutInflater().inflate(R.layout.match_partial_log_group_row, null);
		String action = entry.getAction();
		ImageView heroImageView = (ImageView) row.findViewById(R.id.log_hero_icon);
		TextView logText = (TextView) row.findViewById(R.id.log_content);
		ImageView itemImageView = (ImageView) row.findViewById(R.id.log_item_image);

		// This is a placeholder: every action type that reorderLogGroup keeps has a branch below
		// that replaces this text.
		logText.setText(entry.getAction());

		if (action.equals("win")) {
			clearIconAndItemView(row);

			String teamNameWrapped;
			// A delta of 0 names Radiant as the winner; any other value names Dire.
			if (entry.getDelta() == 0) {
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.RADIANT), R.color.radiant);
			} else {
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.DIRE), R.color.dire);
			}
			setTextHtml(logText, String.format(getString(R.string.log_team_victory), teamNameWrapped));
			logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

		} else if (action.equals("kill")) {
			// Kill, death and buyback rows show only the hero icon, so the item image is removed
			// from the row.
			removeFromView(row, itemImageView);
			CommonImageLoader.loadHeroIcon(getActivity(), heroImageView, getFragment().getPlayerManager().getPlayerHero(entry.getAccountId()));
			String playerNameWrapped = getPlayerNameWithColor(entry.getAccountId());
			// A delta above 1 is passed as the count in the multiple-heroes string; 0 or 1 uses
			// the single form.
			if (entry.getDelta() > 1) {
				setTextHtml(logText, String.format(getString(R.string.log_hero_kills_multiple_heroes), playerNameWrapped, entry.getDelta()));
			} else {
				setTextHtml(logText, String.format(getString(R.string.log_hero_kills_single_hero), playerNameWrapped));
			}

		} else if (action.equals("death")) {
			removeFromView(row, itemImageView);
			CommonImageLoader.loadHeroIcon(getActivity(), heroImageView, getFragment().getPlayerManager().getPlayerHero(entry.getAccountId()));
			String playerNameWrapped = getPlayerNameWithColor(entry.getAccountId());
			if (entry.getDelta() > 1) {
				setTextHtml(logText, String.format(getString(R.string.log_hero_dies_multiple), playerNameWrapped, entry.getDelta()));
			} else {
				setTextHtml(logText, String.format(getString(R.string.log_hero_dies_single), playerNameWrapped));
			}
			logText.setTextColor(getColor(R.color.lowlight));

		} else if (action.equals("buyback")) {
			removeFromView(row, itemImageView);
			CommonImageLoader.loadHeroIcon(getActivity(), heroImageView, getFragment().getPlayerManager().getPlayerHero(entry.getAccountId()));
			String playerNameWrapped = getPlayerNameWithColor(entry.getAccountId());
			setTextHtml(logText, String.format(getString(R.string.log_hero_buys_back), playerNameWrapped));
			logText.setTextColor(getColor(R.color.gold));

		} else if (action.equals("item")) {
			CommonImageLoader.loadHeroIcon(getActivity(), heroImageView, getFragment().getPlayerManager().getPlayerHero(entry.getAccountId()));
			// The entry id is a string that is parsed as the item number for both the image and
			// the name lookup.
			CommonImageLoader.loadItemImage(getActivity(), itemImageView, Integer.valueOf(entry.getId()));

			String playerNameWrapped = getPlayerNameWithColor(entry.getAccountId());
			String itemNameWrapped = getHtmlColorWrap(StaticNames.getItemName(Integer.valueOf(entry.getId())), R.color.item);
			// Two item ids use pick-up/use wording instead of buy/sell. For every item, a delta of
			// 1 or more selects the picks-up or buys string, and anything lower selects the uses
			// or sells string.
			if (Integer.parseInt(entry.getId()) == 117 || Integer.parseInt(entry.getId()) == 33) {
				if (entry.getDelta() >= 1) {
					setTextHtml(logText, String.format(getString(R.string.log_hero_picks_up_item), playerNameWrapped, itemNameWrapped));
				} else {
					setTextHtml(logText, String.format(getString(R.string.log_hero_uses_item), playerNameWrapped, itemNameWrapped));
				}
			} else {
				if (entry.getDelta() >= 1) {
					setTextHtml(logText, String.format(getString(R.string.log_hero_buys_item), playerNameWrapped, itemNameWrapped));
				} else {
					setTextHtml(logText, String.format(getString(R.string.log_hero_sells_item), playerNameWrapped, itemNameWrapped));
				}
			}
		} else if (action.equals("tower")) {
			clearIconAndItemView(row);

			// Codes 0 to 10 are Radiant buildings and 11 and up are Dire, shifted down by 11 so
			// both teams share one scheme. Within a team, code / 3 picks the lane and code % 3 + 1
			// the tier. Example: delta 16 becomes 5, giving tier 5 % 3 + 1 = 3 and lanes[5 / 3] =
			// middle, so Dire T3 middle.
			int buildingCode = entry.getDelta();
			String teamNameWrapped;
			if (buildingCode <= 10) {
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.RADIANT), R.color.radiant);
			} else {
				buildingCode -= 11;
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.DIRE), R.color.dire);
			}

			String tier = "T" + (buildingCode % 3 + 1);
			// Codes 9 and 10 would otherwise yield T1 and T2 and index past the lanes array, so
			// both become T4, in the top and bottom lanes respectively.
			if (buildingCode == 9) {
				tier = "T4";
			}
			if (buildingCode == 10) {
				tier = "T4";
			}

			String[] lanes = { "top", "middle", "bottom" };
			String buildingLane;
			if (buildingCode == 9) {
				buildingLane = "top";
			} else if (buildingCode == 10) {
				buildingLane = "bottom";
			} else {
				buildingLane = lanes[buildingCode / 3];
			}

			String buildingName = tier + " " + buildingLane;
			setTextHtml(logText, String.format(getString(R.string.log_team_loses_tower), teamNameWrapped, buildingName));

			logText.setTextColor(getColor(R.color.tower));
		} else if (action.equals("barracks")) {
			clearIconAndItemView(row);

			// Codes 0 to 5 are Radiant and 6 and up are Dire, shifted down by 6. Even codes are
			// melee, odd codes are ranged, and code / 2 picks the lane. Example: delta 9 becomes
			// 3, which is odd and gives lanes[1], so Dire middle ranged.
			int buildingCode = entry.getDelta();
			String teamNameWrapped;
			if (buildingCode <= 5) {
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.RADIANT), R.color.radiant);
			} else {
				buildingCode -= 6;
				teamNameWrapped = getHtmlColorWrap(getTeamName(Team.DIRE), R.color.dire);
			}

			String type;
			if (buildingCode % 2 == 0) {
				type = "melee";
			} else {
				type = "ranged";
			}

			String[] lanes = { "top", "middle", "bottom" };
			String buildingLane = lanes[buildingCode / 2];

			String buildingName = buildingLane + " " + type;
			setTextHtml(logText, String.format(getString(R.string.log_team_loses_barracks), teamNameWrapped, buildingName));

			logText.setTextColor(getColor(R.color.barracks));
		} else if (action.equals("roshan")) {
			clearIconAndItemView(row);
			// A negative delta reports the death; zero or positive reports the respawn.
			if (entry.getDelta() < 0) {
				setTextHtml(logText, getString(R.string.log_roshawn_death));
			} else {
				setTextHtml(logText, getString(R.string.log_roshawn_respawn));
			}
			logText.setTextColor(getColor(R.color.roshan));
			logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		} else if (action.equals("rapier")) {
			CommonImageLoader.loadHeroIcon(getActivity(), heroImageView, getFragment().getPlayerManager().getPlayerHero(entry.getAccountId()));
			// Rapier rows always show the same fixed item image, unlike item rows, which take the
			// image from the entry id.
			CommonImageLoader.loadItemImage(getActivity(), itemImageView, 133);

			String playerNameWrapped = getPlayerNameWithColor(entry.getAccountId());
			// A delta above 0 selects the picks-up string; 0 or below selects drops.
			if (entry.getDelta() > 0) {
				setTextHtml(logText, String.format(getString(R.string.log_hero_picks_up_item), playerNameWrapped, getString(R.string.log_rapier)));
			} else {
				setTextHtml(logText, String.format(getString(R.string.log_hero_drops_item), playerNameWrapped, getString(R.string.log_rapier)));
			}
			logText.setTextColor(getColor(R.color.rapier));
		}
		return row;
	}

	/**
	 * Removes the hero icon and item image from the row and resets the text margins.
	 * 
	 * @param row
	 */
	private void clearIconAndItemView(View row) {
		View heroIcon = row.findViewById(R.id.log_hero_icon);
		removeFromView(row, heroIcon);
		View itemIcon = row.findViewById(R.id.log_item_image);
		removeFromView(row, itemIcon);

		// Fresh wrap_content params with zero margins replace whatever rules and margins the
		// layout gave the text, so the text no longer leaves room for the removed images.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		((TextView) row.findViewById(R.id.log_content)).setLayoutParams(layoutParams);
	}

	/**
	 * The row root must be a ViewGroup, because it is cast to ViewManager to remove the child.
	 */
	private void removeFromView(View row, View view) {
		((ViewManager) row).removeView(view);
	}

	@Override
	public boolean shouldRun(int status) {
		// Log rendering starts from status 2.
		return status >= MatchFragment.STATE_PREGAME;
	}

	// ************************
	// Helper Methods
	// ************************
	private String getPlayerNameWithColor(String accountId) {
		PlayerManager playerManager = getFragment().getPlayerManager();
		// Ids that the player manager rejects are shown as the plain, uncolored text Bot.
		if (!playerManager.idIsValid(accountId)) {
			return "Bot";
		} else {
			Player player = playerManager.getPlayer(accountId);
			// Any player not on Radiant gets the Dire color.
			if (player.getTeam() == Team.RADIANT) {
				return getHtmlColorWrap(player.getName(), R.color.radiant);
			} else {
				return getHtmlColorWrap(player.getName(), R.color.dire);
			}
		}
	}

	private String getHtmlColorWrap(String text, int color_id) {
		// The mask drops alpha so the font tag gets six hex digits. For example, 0xFF3366CC
		// becomes "#3366CC". The text is escaped, so markup characters in a name show as they are.
		return "<font color='" + String.format("#%06X", (0xFFFFFF & getColor(color_id))) + "'>" + TextUtils.htmlEncode(text) + "</font>";
	}

	private void setTextHtml(TextView logText, String string) {
		// fromHtml turns the font tags built by getHtmlColorWrap into colored text spans.
		logText.setText(Html.fromHtml(string));
	}

	private int getColor(int color_id) {
		return getFragment().getResources().getColor(color_id);
	}

	private String getTeamName(int team) {
		// Any team value other than RADIANT resolves to the Dire name.
		if (team == Team.RADIANT) {
			return getMatch().getCore().getRadiant().getName(getActivity(), Team.RADIANT);
		} else {
			return getMatch().getCore().getDire().getName(getActivity(), Team.DIRE);
		}
	}
}
