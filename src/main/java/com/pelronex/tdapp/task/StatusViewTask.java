/*
 * Shows the match status text and controls refreshing: the fragment's ticker starts when the match
 * is underway, and outside the hero-selection-to-finished range the ticker stops and UpdateMatch
 * alarms are cancelled. A paused match replaces the status text and colour. Up to STATE_PREGAME
 * the status also becomes the action bar title.
 */
package com.pelronex.tdapp.task;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.service.UpdateMatch;
import com.pelronex.tdapp.util.Formatters;

public class StatusViewTask extends MatchUpdateViewTask {
    TextView mStatusView;
    ColorStateList mStatusColors;

    public StatusViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return true;
    }

    @Override
    public void setUpRunOnce() {
        mStatusView = (TextView) getView().findViewById(R.id.status_text);
        // Keeps the view's original colours so each tick can restore them after a paused colour
        // was applied.
        mStatusColors = mStatusView.getTextColors();
    }

    @Override
    public void runOnTick(int status) {
        // From STATE_HERO_SELECTION up to but not including STATE_FINISHED nothing is stopped; the
        // ticker is started only in the underway state.
        if (status >= MatchFragment.STATE_HERO_SELECTION && status < MatchFragment.STATE_FINISHED) {
            if (status == MatchFragment.STATE_UNDERWAY) {
                getFragment().getTicker().startTicker();
            }
        } else {
            // Any status below hero selection, or finished and beyond, cancels alarms and stops
            // the ticker.
            UpdateMatch.cancelAlarms();
            getFragment().getTicker().stopTicker();
        }

        mStatusView.setText(Formatters.getStatusString(getActivity(), status));
        mStatusView.setTextColor(mStatusColors);
        // Live data may be null before the match starts. When paused, the text and colour replace
        // the status string and colour set above.
        if (getMatch().getLive() != null && getMatch().getLive().getIsPaused()) {
            mStatusView.setText("Paused");
            mStatusView.setTextColor(getFragment().getResources().getColor(R.color.paused));
        }

        // Only up to pregame; later titles are set elsewhere from live data.
        if (status <= MatchFragment.STATE_PREGAME && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(Formatters.getStatusString(getActivity(), status));
        }
    }
}
