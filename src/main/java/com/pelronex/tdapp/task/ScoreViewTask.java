/*
 * Shows both teams' live scores in two TextViews and puts a summary of the form "TAG: score – TAG:
 * score" in the action bar title. shouldRun allows it only after STATE_PREGAME, not at it, so the
 * live scoreboards are read only past that state. setUpRunOnce caches the views for runOnTick.
 */
package com.pelronex.tdapp.task;

import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Team;

public class ScoreViewTask extends MatchUpdateViewTask {

    private TextView radiantScoreView;
    private TextView direScoreView;

    public ScoreViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return status > MatchFragment.STATE_PREGAME;
    }

    @Override
    public void setUpRunOnce() {

        radiantScoreView = (TextView) getView().findViewById(R.id.radiant_score);
        direScoreView = (TextView) getView().findViewById(R.id.dire_score);

    }

    @Override
    public void runOnTick(int status) {

        radiantScoreView.setText(getMatch().getLive().getRadiant().getScore().toString());
        direScoreView.setText(getMatch().getLive().getDire().getScore().toString());

        // Example: tags A and B with scores 12 and 8 give "A: 12 – B: 8".
        String pageTitle = getMatch().getCore().getRadiant().getTag(getActivity(), Team.RADIANT) + ": " + getMatch().getLive().getRadiant().getScore().toString() + " "; // Trailing space is intentional.
        pageTitle += "– " + getMatch().getCore().getDire().getTag(getActivity(), Team.DIRE) + ": " + getMatch().getLive().getDire().getScore().toString();
        // The activity may have no action bar, in which case only the score views change.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(pageTitle);
        }
    }


}
