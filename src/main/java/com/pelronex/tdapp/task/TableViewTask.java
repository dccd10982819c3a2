/*
 * Renders a table of one chosen statistic for every radiant and dire player, ordered from highest
 * to lowest. setUpRunOnce wires a spinner whose position, kept in mSelectedStat, decides which
 * value getStatisticString shows and which value getStatisticInt sorts by. Each runOnTick clears
 * the table wrapper, builds one TableRow per player, sorts the rows and inflates a row view for
 * each through drawPlayerRow. Changing the spinner redraws at once instead of waiting for the next
 * tick, but only when the match status has reached the pregame state.
 */
package com.pelronex.tdapp.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.ScoreboardPlayer;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TableViewTask extends MatchUpdateViewTask {
    Spinner mTableDropdown;
    LinearLayout mTableWrapper;
    /**
     * Spinner position; the cases in getStatisticString and getStatisticInt must follow the order
     * of the entries in stats_array, and any other value falls through to their defaults.
     */
    int mSelectedStat;

    public TableViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public void setUpRunOnce() {
        mTableDropdown = (Spinner) getView().findViewById(R.id.table_dropdown);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.stats_array, R.layout.match_partial_table_dropdown);
        adapter.setDropDownViewResource(R.layout.match_partial_table_dropdown_item);
        mTableDropdown.setAdapter(adapter);
        mTableDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
                mSelectedStat = pos;
                // Same status test as shouldRun, so a selection made before pregame is only stored
                // and gets used on the first tick.
                if (getMatch().getCore().getStatus() >= MatchFragment.STATE_PREGAME) {
                    runOnTick(getMatch().getCore().getStatus());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        mTableWrapper = (LinearLayout) getView().findViewById(R.id.table_wrapper);
        // Read after the listener is attached, so the first tick uses the spinner's current
        // position even if no selection event has arrived yet.
        mSelectedStat = mTableDropdown.getSelectedItemPosition();
    }

    @Override
    public void runOnTick(int status) {
        // Every tick starts from an empty wrapper, so the rows are replaced rather than added
        // below the old ones.
        mTableWrapper.removeAllViews();
        // Populating table with live data.
        ArrayList<TableRow> rows = new ArrayList<TableRow>();
        // Radiant players are added before dire players; Collections.sort is stable, so on equal
        // values the radiant rows stay above the dire rows.
        for (ScoreboardPlayer player : getMatch().getLive().getRadiant().getPlayers()) {
            rows.add(new TableRow(
                            getFragment().getPlayerManager().getPlayerName(player.getAccountId()),
                            player.getHeroId(),
                            getStatisticString(player),
                            Team.RADIANT,
                            getStatisticInt(player),
                            player
                    )
            );
        }
        for (ScoreboardPlayer player : getMatch().getLive().getDire().getPlayers()) {
            rows.add(new TableRow(
                            getFragment().getPlayerManager().getPlayerName(player.getAccountId()),
                            player.getHeroId(),
                            getStatisticString(player),
                            Team.DIRE,
                            getStatisticInt(player),
                            player
                    )
            );
        }

        // Sort by sortableVar descending
        Collections.sort(rows, new Comparator<TableRow>() {
            public int compare(TableRow a, TableRow b) {
                // b minus a gives descending order; e.g. net worths of 8000 and 12000 put the
                // 12000 row first.
                return b.getSortableVar() - a.getSortableVar();
            }
        });

        for (TableRow row : rows) {
            drawPlayerRow(row);
        }
    }

    @Override
    public boolean shouldRun(int status) {
        return status >= MatchFragment.STATE_PREGAME;
    }

    /**
     * Combined stats put several values in one string; e.g. 7 kills, 2 deaths and 11 assists at
     * position 3 give "7 / 2 / 11", while getStatisticInt sorts that row by its first value only.
     */
    private String getStatisticString(ScoreboardPlayer player) {
        // Locale formatting adds digit grouping, so 15230 may be shown as "15,230".
        NumberFormat format = NumberFormat.getInstance();
        switch (mSelectedStat) {
            case 0: return format.format(player.getNetWorth());
            case 1: return player.getLevel().toString();
            case 2: return format.format(player.getGold());
            case 3: return player.getKills() + " / " + player.getDeaths() + " / " + player.getAssists();
            case 4: return player.getGPM() + " / " + player.getXPM();
            case 5: return player.getLastHits() + " / " + player.getDenies();

            case 6: return player.getKills().toString();
            case 7: return player.getDeaths().toString();
            case 8: return player.getAssists().toString();
            case 9: return player.getGPM().toString();
            case 10: return player.getXPM().toString();
            case 11: return player.getLastHits().toString();
            case 12: return player.getDenies().toString();

            // Unknown positions show the stat_not_found string, and getStatisticInt gives them a
            // sort key of 0.
            default: return getString(R.string.stat_not_found);
        }
    }

    /**
     * Returns the sort key for the same position; for the combined stats 3, 4 and 5 the key is
     * kills, GPM and last hits.
     */
    private int getStatisticInt(ScoreboardPlayer player) {
        switch (mSelectedStat) {
            case 0: return player.getNetWorth();
            case 1: return player.getLevel();
            case 2: return player.getGold();
            case 3: return player.getKills();
            case 4: return player.getGPM();
            case 5: return player.getLastHits();

            case 6: return player.getKills();
            case 7: return player.getDeaths();
            case 8: return player.getAssists();
            case 9: return player.getGPM();
            case 10: return player.getXPM();
            case 11: return player.getLastHits();
            case 12: return player.getDenies();

            default: return 0;
        }
    }

    private void drawPlayerRow(TableRow tableRow) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent and appended to the wrapper at the end, so rows appear in the
        // sorted order.
        View row = inflater.inflate(R.layout.match_partial_table_row, null);

        // Side decides the row colour: RADIANT gets the radiant dark colour, and any other side
        // gets the dire one.
        if (tableRow.getSide() == Team.RADIANT) {
            row.setBackgroundColor(getFragment().getResources().getColor(R.color.radiant_dark));
        } else {
            row.setBackgroundColor(getFragment().getResources().getColor(R.color.dire_dark));
        }

        TextView playerName = (TextView) row.findViewById(R.id.table_player_name);
        playerName.setText(tableRow.getPlayerName());

        TextView statistic = (TextView) row.findViewById(R.id.table_statistic);
        statistic.setText(tableRow.getStatistic());

        // A hero id of 0 skips the icon load and leaves the icon view as it was inflated.
        if (tableRow.getHeroId() != 0) {
            ImageView img = (ImageView) row.findViewById(R.id.table_hero_icon);
            CommonImageLoader.loadHeroIcon(getActivity(), img, tableRow.getHeroId());
        }

        mTableWrapper.addView(row);
    }

    /**
     * Snapshot of one player's display values and sort key, rebuilt on each tick.
     */
    private class TableRow {
        public String playerName;
        public int heroId;
        public String statistic;
        public int side;
        public int sortableVar;
        public ScoreboardPlayer player;

        private TableRow(String playerName, int heroId, String statistic, int side, int sortableVar, ScoreboardPlayer player) {
            this.playerName = playerName;
            this.heroId = heroId;
            this.statistic = statistic;
            this.side = side;
            this.sortableVar = sortableVar;
            this.player = player;
        }

        public String getPlayerName() {
            return playerName;
        }

        public int getHeroId() {
            return heroId;
        }

        public String getStatistic() {
            return statistic;
        }

        public int getSide() {
            return side;
        }

        public int getSortableVar() {
            return sortableVar;
        }

        public ScoreboardPlayer getScoreboardPlayer() {
            return player;
        }
    }
}
