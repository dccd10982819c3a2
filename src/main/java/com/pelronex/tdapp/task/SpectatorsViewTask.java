/*
 * Shows the spectator count with locale digit grouping and a suffix string on every tick, reading
 * the core data during hero selection and the live data in every other state.
 */
package com.pelronex.tdapp.task;

import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;

import java.text.NumberFormat;

public class SpectatorsViewTask extends MatchUpdateViewTask {
    TextView mSpectatorsView;

    public SpectatorsViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return true;
    }

    @Override
    public void setUpRunOnce() {
        mSpectatorsView = (TextView) getView().findViewById(R.id.spectators);
    }

    @Override
    public void runOnTick(int status) {
        String spectators;
        if (status == MatchFragment.STATE_HERO_SELECTION) {
            // Example: 12345 is formatted as "12,345" in an English locale, then a space and the
            // suffix are added.
            spectators = NumberFormat.getInstance().format(getMatch().getCore().getSpectators());
        } else {
            spectators = NumberFormat.getInstance().format(getMatch().getLive().getSpectators());
        }
        mSpectatorsView.setText(spectators + " " + getString(R.string.spectators_suffix));
    }
}
