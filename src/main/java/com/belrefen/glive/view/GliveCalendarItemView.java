/*
 * Draws a single row of the seven weekday names, Sunday first, each centred in an equal column
 * across the view's width. The constructor loads the names and text size from resources once.
 * onDraw recomputes each column centre from the current width on every draw.
 */
package com.belrefen.glive.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixberix.tiku.funds.R;

/**
 * 日历控件的一个项
 */

public class GliveCalendarItemView extends View {
    /**
     * The array order sets the columns: index 0 (Sunday) is drawn leftmost and index 6 (Saturday)
     * rightmost.
     */
    private int[] weekNameIds={
            R.string.Sunday,
            R.string.Monday,
            R.string.Tuesday,
            R.string.Wednesday,
            R.string.Thursday,
            R.string.Friday,
            R.string.Saturday
    };
    private int[] columnX;
    private String[] weekNames;
    private Paint paint=new Paint();
    private int weekRowHeight;

    public GliveCalendarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
          paint.setAntiAlias(true);
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setStyle(Paint.Style.FILL);
          Resources resources= getResources();
           int monthHeadHeight = resources.getDimensionPixelSize(R.dimen.rili_font);
           paint.setTextSize(monthHeadHeight);
           // Sized 7 to match weekNameIds; onDraw fills it by the same index.
           columnX =new int[7];
           weekNames =new String[weekNameIds.length];
        for (int i = 0; i < weekNames.length; i++) {
            weekNames[i]=resources.getString(weekNameIds[i]);
        }
        weekRowHeight = resources.getDimensionPixelOffset(R.dimen.glive_rili_week);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFBCBCBC);
        int w = getWidth();
        // Integer division leaves up to six pixels unused at the right: a width of 700 gives w2 =
        // 100 and centres at 50, 150 … 650, and a width of 703 gives the same centres.
        int w2 = w/7;
        // drawText takes y as the baseline, placed at two thirds of the week row height;
        // multiplying before dividing keeps precision, so a 30-pixel row gives 60 / 3 = 20.
        int textCenterY =weekRowHeight*2/3;
        for (int i = 0; i < weekNames.length; i++) {
            columnX[i]=w2/2+w2*i;
            paint.setColor(0xFFBCBCBC);
            canvas.drawText(weekNames[i],columnX[i], textCenterY,paint);
        }
    }
}
