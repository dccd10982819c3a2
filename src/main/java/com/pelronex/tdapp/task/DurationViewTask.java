/*
 * Shows the match duration and keeps the fragment's shared ticker counting it on every tick;
 * setUpRunOnce must run first because runOnTick uses the view and ticker it looks up.
 */
package com.pelronex.tdapp.task;

import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.match.TextViewTicker;

public class DurationViewTask extends MatchUpdateViewTask {

	TextViewTicker mTicker;
	TextView mDurationView;

	public DurationViewTask(MatchFragment matchFragment) {
		super(matchFragment);
	}

	@Override
	public void runOnTick(int matchStatus) {
		// Update Duration
		int duration = 0;
		// Before the game the core duration is used; once underway the live one is used, and the
		// ticker pauses with the match. A status between the two constants leaves 0.
		if (matchStatus <= MatchFragment.STATE_PREGAME) {
			duration = getMatch().getCore().getDuration();
		} else if (matchStatus >= MatchFragment.STATE_UNDERWAY) {
			if (getMatch().getLive().getIsPaused()) {
				mTicker.stopTicker();
			} else {
				mTicker.startTicker();
			}
			duration = getMatch().getLive().getDuration();
		} 
		mDurationView.setText(Formatters.durationToString(duration));
		// The view is registered with the ticker on the first call and only reseeded with the new
		// duration after that.
		if (mTicker.checkExistenceOfTicker(mDurationView)) {
			mTicker.updateTickerObject(mDurationView, (long) duration);
		} else {
			mTicker.addTicker(mDurationView, (long) duration, false);
		}

	}

	@Override
	public boolean shouldRun(int matchStatus) {
		return true;
	}

	@Override
	public void setUpRunOnce() {
		mDurationView = (TextView) getView().findViewById(R.id.duration);
		mTicker = getFragment().getTicker();
	}
}
