/*
 * Rotates through the lines of its own text. startChanging splits the current text at newlines,
 * shows the first line, and posts the next runnable. That runnable fades the view out, switches to
 * the following line, fades back in, and reposts itself. The changing flag stops a second start
 * from posting a second loop. Detaching cancels the loop and clears the flag, so the next start
 * splits the text again.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that takes the lines of its text and shows them one at a time, fading from each line
 * to the next every few seconds once startChanging is called.
 */
public class ChangeTextView extends AppCompatTextView {

    private static final long SHOW_MS = 2500;
    private static final long FADE_MS = 300;

    private String[] lines;
    private int index;
    private boolean changing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The index wraps around the line count: with three lines it goes 0, 1, 2, 0.
                    index = (index + 1) % lines.length;
                    setText(lines[index]);
                    animate().alpha(1f).setDuration(FADE_MS).start();
                }
            }).start();
            // The runnable reposts itself as soon as the fade-out begins, so each period is 2500
            // ms measured from the start of run, and both fades happen within it.
            postDelayed(this, SHOW_MS);
        }
    };

    public ChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startChanging() {
        if (changing) {
            return;
        }
        // With fewer than two lines, the text stays unchanged and changing stays false, so a later
        // call splits the text again.
        lines = getText().toString().split("\n");
        if (lines.length < 2) {
            return;
        }
        changing = true;
        index = 0;
        setText(lines[0]);
        postDelayed(next, SHOW_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        animate().cancel();
        changing = false;
        super.onDetachedFromWindow();
    }
}
