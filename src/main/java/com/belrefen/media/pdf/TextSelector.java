/*
 * Picks the words of a page's text lines that fall inside a selection rectangle and hands them,
 * line by line, to a TextProcessor. A line is kept when its first word overlaps the box
 * vertically. The line that starts above the box and the line that ends below it are then trimmed
 * by the box's horizontal edges, while lines in between are taken whole.
 */
package com.belrefen.media.pdf;

import android.graphics.RectF;

import java.util.ArrayList;

class TextSelector
{
    private final TextWord[][] mText;
    private final RectF        mSelectBox;

    public TextSelector(TextWord[][] text, RectF selectBox)
    {
        super();
        mText = text;
        mSelectBox = selectBox;
    }

    public void select(TextProcessor tp)
    {
        if (mText == null || mSelectBox == null)
        {
            return;
        }
        ArrayList<TextWord[]> hitLines = new ArrayList<TextWord[]>();
        for (TextWord[] line : mText)
        {
            // Only the first word of each line is tested, so its top and bottom stand for the
            // whole line's vertical extent.
            if (line[0].bottom > mSelectBox.top
                    && line[0].top < mSelectBox.bottom)
            {
                hitLines.add(line);
            }
        }
        for (TextWord[] line : hitLines)
        {
            boolean firstLine = line[0].top < mSelectBox.top;
            boolean lastLine = line[0].bottom > mSelectBox.bottom;
            float start = Float.NEGATIVE_INFINITY;
            float end = Float.POSITIVE_INFINITY;
            // A line crossing both the top and bottom edges is a one-line selection, so left and
            // right are ordered first; a box dragged leftwards with left 200 and right 50 gives
            // start 50, end 200.
            if (firstLine && lastLine)
            {
                start = Math.min(mSelectBox.left, mSelectBox.right);
                end = Math.max(mSelectBox.left, mSelectBox.right);
            }
            else if (firstLine)
            {
                start = mSelectBox.left;
            }
            else if (lastLine)
            {
                end = mSelectBox.right;
            }
            tp.onStartLine();
            for (TextWord word : line)
            {
                // A word is taken if any part of it lies inside the open range, so a partly
                // covered word is selected whole.
                if (word.right > start && word.left < end)
                {
                    tp.onWord(word);
                }
            }
            tp.onEndLine();
        }
    }

}
