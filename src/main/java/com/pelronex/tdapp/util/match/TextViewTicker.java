/*
 * Runs a Handler loop once per second. On each tick, every unpaused ticker's offset moves up by
 * one, or down by one when the ticker is reversed, and its view is rewritten as base time plus
 * offset. startTicker and stopTicker control the loop, and updateTickerObject rebases a view's
 * time and zeroes its offset.
 */
package com.pelronex.tdapp.util.match;

import android.os.Handler;
import android.widget.TextView;

import com.pelronex.tdapp.util.Formatters;

import java.util.HashMap;

/**
 * This class handles a set of text views that need to be updated as time passes.
 * Text view updating objects are bundled into the TickerObject in order to calculate
 * the time difference between now and when the text view last updated.
 */
public class TextViewTicker {
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * ticker.
     */
    private Handler customHandler = new Handler();
    private String DEBUG_TAG = "util.TextViewTicker";

    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // If stopTicker runs while a tick is executing, this flag keeps that tick from posting
            // the next one.
            if (running) {
                for (TickerObject t : tickers.values()) {
                    if (!t.isPaused()) {
                        // For example, base 100 with reverse set shows 1:39, 1:38 and 1:37 on the
                        // first three ticks.
                        if (!t.isReversed()) {
                            t.setDifference(t.getDifference() + 1);
                        } else {
                            t.setDifference(t.getDifference() - 1);
                        }
                        t.writeTextView();
                    }
                }
                customHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Keyed by view, so adding a second ticker for the same TextView replaces the first one.
     */
    private HashMap<TextView, TickerObject> tickers = new HashMap<>();
    private boolean running = false;

    public boolean checkExistenceOfTicker(TextView view) {
        return tickers.containsKey(view);
    }

    public void addTicker(TextView view, Long currentTime, Boolean reverseTime) {
        addTickerObject(new TickerObject(view, currentTime, reverseTime));
    }

    /**
     * Expects a ticker to exist for the view already. The new base time appears on the next tick,
     * with the offset counted again from zero.
     */
    public void updateTickerObject(TextView view, Long time) {
        TickerObject t = tickers.get(view);
        t.setCurrentTime(time);
        t.resetDifference();
    }

    public class TickerObject {
        private Boolean reverse = false;
        private Boolean isPaused = false;
        private TextView view;
        private Long currentTime;
        /**
         * Seconds ticked since currentTime was last set; negative when counting down.
         */
        private Long timeDifference;

        public TickerObject(TextView view, Long currentTime) {
            this.view = view;
            this.currentTime = currentTime;
            this.timeDifference = 0L;
            this.reverse = false;
        }

        public TickerObject(TextView view, Long currentTime, Boolean reverse) {
            this.view = view;
            this.currentTime = currentTime;
            this.timeDifference = 0L;
            this.reverse = reverse;
        }

        public void writeTextView() {
            // Values are seconds. For example, currentTime 125 plus difference 3 gives 128,
            // written "2:08". A negative total is written with one leading minus, e.g. "-0:05".
            int timeInSeconds = (int) (getCurrentTime() + getDifference());
            getTextView().setText(Formatters.durationToString(timeInSeconds));
        }

        public TextView getTextView() {
            return view;
        }

        public Long getCurrentTime() {
            return currentTime;
        }

        /**
         * Setting a new base also zeroes the offset, so ticks already counted are not added on top
         * of the new time.
         */
        public void setCurrentTime(Long currentTime) {
            this.currentTime = currentTime;
            resetDifference();
        }

        public Long getDifference() {
            return timeDifference;
        }

        public void setDifference(Long difference) {
            this.timeDifference = difference;
        }

        public void resetDifference() {
            this.timeDifference = 0L;
        }

        public Boolean isReversed() { return reverse; }

        public Boolean isPaused() { return isPaused; }

        public void pause() { this.isPaused = true; }

        public void unPause() { this.isPaused = false; }
    }

    public void addTickerObject(TickerObject to) {
        tickers.put(to.getTextView(), to);
    }

    public void startTicker() {
        if (!running) {
            running = true;
            // The first tick comes one second after starting, and the running guard keeps repeated
            // starts from posting a second loop.
            customHandler.postDelayed(updateTimerThread, 1000);
        }
    }

    public void stopTicker() {
        running = false;
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Stops the loop and forgets every view, so tickers must be added again before a restart has
     * anything to update.
     */
    public void clearTicker() {
        stopTicker();
        tickers.clear();
    }

}
