/*
 * Keeps time as milliseconds of running: elapsedBefore holds what ran before the current start and
 * startedAt marks that start, so elapsedMillis gives the total without counting ticks. A posted
 * runnable refreshes the text about once a second while running. update formats the text and, for
 * a countdown, detects the end, pauses and reports it once. Attaching to a window reposts the tick
 * if running and detaching removes it; the clock keeps counting either way.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrefen.util.ui.gesture.CategoryListener;

import java.util.Locale;

/**
 * Exam timer text. With a time set it counts down from that many seconds and reports code 1 to
 * the time listener when it reaches zero; with no time (0) it counts up. Either way
 * getSpeedTime gives the seconds spent while running, paused time excluded.
 */
public class TimerTextView extends AppCompatTextView {

    /** Reported to the time listener when the countdown reaches zero. */
    private static final int CODE_TIME_UP = 1;

    /**
     * Countdown length in seconds; 0 makes the timer count up.
     */
    private int totalSeconds;
    /** Running time accumulated before the current start, in milliseconds. */
    private long elapsedBefore;
    private long startedAt;
    private boolean running;
    /**
     * Set once the countdown ends; start does nothing until setTime clears it.
     */
    private boolean finished;
    private CategoryListener timeListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (running) {
                // Aligns the next tick with the next whole second of running time.
                postDelayed(this, 1000 - elapsedMillis() % 1000);
            }
        }
    };

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeListener(CategoryListener listener) {
        this.timeListener = listener;
    }

    /**
     * Sets the countdown length in seconds and resets the time spent.
     */
    public void setTime(int seconds) {
        totalSeconds = Math.max(0, seconds);
        elapsedBefore = 0;
        // While running this restarts the count from now; while paused only elapsedBefore is read,
        // so startedAt matters again only after start sets it.
        startedAt = SystemClock.elapsedRealtime();
        finished = false;
        update();
    }

    public void start() {
        if (running || finished) {
            return;
        }
        running = true;
        startedAt = SystemClock.elapsedRealtime();
        // Removing first keeps two tick chains from running at once.
        removeCallbacks(tick);
        post(tick);
    }

    public void pause() {
        if (!running) {
            return;
        }
        // Freezes the running total before running is cleared, since elapsedMillis reads running.
        elapsedBefore = elapsedMillis();
        running = false;
        removeCallbacks(tick);
        update();
    }

    public boolean isPaused() {
        // Also true before the first start.
        return !running;
    }

    /**
     * Seconds spent so far, capped at the countdown length.
     */
    public int getSpeedTime() {
        int seconds = (int) (elapsedMillis() / 1000);
        // Capped so the countdown shows 00:00 rather than a negative time.
        return totalSeconds > 0 ? Math.min(seconds, totalSeconds) : seconds;
    }

    private long elapsedMillis() {
        return running ? elapsedBefore + SystemClock.elapsedRealtime() - startedAt : elapsedBefore;
    }

    private void update() {
        int spent = getSpeedTime();
        setText(format(totalSeconds > 0 ? totalSeconds - spent : spent));
        // finished is set before pause, so the update that pause calls does not enter this branch
        // again and the listener is called once.
        if (totalSeconds > 0 && spent >= totalSeconds && !finished) {
            finished = true;
            pause();
            if (timeListener != null) {
                timeListener.onEvent(this, CODE_TIME_UP);
            }
        }
    }

    /**
     * Hours appear only when nonzero: 3725 gives 1:02:05 and 125 gives 02:05.
     */
    private static String format(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        if (running) {
            post(tick);
        }
    }
}
