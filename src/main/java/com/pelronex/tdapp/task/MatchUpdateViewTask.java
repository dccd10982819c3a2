package com.pelronex.tdapp.task;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.model.json.Match;

/**
 * Base for match views: one-time setup, then per-tick updates gated by shouldRun.
 */
public abstract class MatchUpdateViewTask {
	private boolean mHasRunSetup = false;
	private boolean mHasRunTick = false;

	private MatchFragment mFragment;
	private View mView;
	private Match mMatch;

	public MatchUpdateViewTask(MatchFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Default method called when mMatch is updated.
	 * 
	 * @param status
	 * @param view
	 * @param match
	 */
	public void run(int status, View view, Match match) {
		// Refreshed before setup on every call, so setup and ticks always see the latest view and
		// match.
		mView = view;
		mMatch = match;
		try {
			if (!mHasRunSetup) {
				setUpRunOnce();
				// Set only after setup returns, so a NullPointerException during setup causes it
				// to be retried on the next call.
				mHasRunSetup = true;
			}

			if (shouldRun(status)) {
				runOnTick(status);
				// Stays false if runOnTick throws before finishing.
				mHasRunTick = true;
			}
		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "Null Pointer Exception: " + e.getMessage());
			e.printStackTrace();
			Toast.makeText(getActivity(), getClass().getName() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @return Whether or not runOnTick should be run.
	 */
	public abstract boolean shouldRun(int status);
	
	/**
	 * One-time initializations for the task.
	 */
	public abstract void setUpRunOnce();
	
	/**
	 * This will be run once on each tick where shouldRun returns true.
	 */
	public abstract void runOnTick(int status);

	/**
	 * Override for additional actions when the lifecycle method is paused. Most
	 * implementations will do nothing here.
	 */
	public void onPause() {
	}

	/**
	 * Override for additional actions when the lifecycle method is resumed.
	 * Most implementations will do nothing here.
	 */
	public void onResume() {
	}

	/**
	 * Override for additional actions when the lifecycle method is stopped.
	 * Most implementations will do nothing here.
	 */
	public void onStop() {
	}

	/**
	 * @return The View this Task is managing.
	 */
	public View getView() {
		return mView;
	}

	/**
	 * @return The mMatch this Task is displaying.
	 */
	public Match getMatch() {
		return mMatch;
	}

	/**
	 * @return The Fragment this task is displaying.
	 */
	public MatchFragment getFragment() {
		return mFragment;
	}

	/**
	 * @return Shortcut for mFragment.getActivity()
	 */
	public Activity getActivity() {
		return getFragment().getActivity();
	}

	/**
	 * @param id
	 * @return Shortcut for mFragment.getString(R.string.id)
	 */
	public String getString(int id) {
		return getFragment().getString(id);
	}

	/**
	 * @return Whether or not the initial run of this task has occurred.
	 */
	public boolean hasRunSetup() {
		return mHasRunSetup;
	}

	/**
	 * @return Whether or not the first run of this task's tick has occurred. I.e. setUpRunOnce should have run prior to this.
	 */
	public boolean hasRunTick() {
		return mHasRunTick;
	}
}
