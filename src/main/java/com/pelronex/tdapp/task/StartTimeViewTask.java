/*
 * Shows the match start time from the core data, formatted by Formatters and preceded by a prefix
 * string. It runs in every state and rewrites the text on each tick; setUpRunOnce caches the view
 * first.
 */
package com.pelronex.tdapp.task;

import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.util.Formatters;

public class StartTimeViewTask extends MatchUpdateViewTask {
    TextView mStartTimeView;

    public StartTimeViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return true;
    }

    @Override
    public void setUpRunOnce() {
        mStartTimeView = (TextView) getView().findViewById(R.id.time_started);
    }

    @Override
    public void runOnTick(int status) {
        mStartTimeView.setText(getString(R.string.start_time_prefix) + " " + Formatters.getStringFromTimestamp(getActivity(), getMatch().getCore().getTimeStarted()));
    }


}
