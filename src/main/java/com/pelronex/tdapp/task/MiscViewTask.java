/*
 * Shows which team leads in net gold and by how much, and whether Roshan is respawning, using the
 * live part of the match data. shouldRun allows it only from STATE_PREGAME onward. setUpRunOnce
 * caches the three TextViews, so it must run before runOnTick uses them. On each tick runOnTick
 * takes the newest value of each team's net gold series, colours the leader's tag, and then sets
 * the Roshan line from the respawn timer.
 */
package com.pelronex.tdapp.task;

import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Team;

import java.text.NumberFormat;

public class MiscViewTask extends MatchUpdateViewTask {
    private TextView mNetWorthTag;
    private TextView mNetWorthValue;
    private TextView mRoshanStatus;

    public MiscViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return status >= MatchFragment.STATE_PREGAME;
    }

    @Override
    public void setUpRunOnce() {
        mNetWorthTag = (TextView) getView().findViewById(R.id.networth_adv_team_tag);
        mNetWorthValue = (TextView) getView().findViewById(R.id.networth_adv_value);
        mRoshanStatus = (TextView) getView().findViewById(R.id.roshan_status);
    }

    @Override
    public void runOnTick(int status) {
        int radiantNetGold;
        int direNetGold;
        try {
            // The newest sample sits at index ticks length minus one; with 30 ticks that is index
            // 29. If live data or anything in the chain is null, the ticks array is empty (index
            // -1), or a net gold array is shorter, the exception ends the tick with the views
            // unchanged.
            radiantNetGold = getMatch().getLive().getRadiant().getStats().getNetGold()
                    [getMatch().getLive().getTicks().length - 1];
            direNetGold = getMatch().getLive().getDire().getStats().getNetGold()
                    [getMatch().getLive().getTicks().length - 1];
        } catch (NullPointerException e) {
            return;
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        // Example: radiant 12000 and dire 9500 shows the radiant tag in the radiant colour and
        // "2,500" formatted for the default locale.
        if (radiantNetGold > direNetGold) {
            mNetWorthTag.setText(getMatch().getCore().getRadiant().getTag(getActivity(), Team.RADIANT));
            mNetWorthTag.setTextColor(getActivity().getResources().getColor(R.color.radiant));
            mNetWorthValue.setText(NumberFormat.getInstance().format(radiantNetGold - direNetGold));
        } else if (radiantNetGold < direNetGold) {
            mNetWorthTag.setText(getMatch().getCore().getDire().getTag(getActivity(), Team.DIRE));
            mNetWorthTag.setTextColor(getActivity().getResources().getColor(R.color.dire));
            mNetWorthValue.setText(NumberFormat.getInstance().format(direNetGold - radiantNetGold));
        } else {
            // On equal net gold the none string is shown in the roshan colour and the value is
            // cleared, so an earlier gap doesn't stay on screen.
            mNetWorthTag.setText(getString(R.string.networth_adv_none));
            mNetWorthTag.setTextColor(getActivity().getResources().getColor(R.color.roshan));
            mNetWorthValue.setText("");
        }

        // Any timer above zero counts as respawning, e.g. 45 gives the prefix string, a space,
        // then "45s"; zero or below shows the stat_existence_0 string instead.
        if (getMatch().getLive().getRoshanRespawnTimer() > 0) {
            mRoshanStatus.setText(getString(R.string.stat_existence_respawning_in) + " " + getMatch().getLive().getRoshanRespawnTimer() + "s");
            mRoshanStatus.setTextColor(getActivity().getResources().getColor(R.color.dire));
        } else {
            mRoshanStatus.setText(getString(R.string.stat_existence_0));
            mRoshanStatus.setTextColor(getActivity().getResources().getColor(R.color.radiant));
        }
    }
}
