/*
 * A drawn shape, either a polyline or a rectangle, whose points are percentages of the rectangle
 * it is drawn into. draw maps them into that rectangle and scales the line width to its width.
 */
package com.belrefen.zhibo.bbb.state;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class Stroke {
    // fields
    private int color;
    // 1 = polyline, 2 = rectangle
    public byte type;
    // pairs of x/y coordinates, in percent of the drawing area
    private float[] points;

    // only used to calculate stroke width.
    private float baseStrokeWidth;

    // internal fields
    private Paint paint = new Paint();

    /**
     * Shared by every Stroke and reset on each polyline draw, so draw calls must not run
     * concurrently.
     */
    private static Path cachedPath;

    // constructor
    Stroke(int color, byte type, float[] points, float baseStrokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        this.color = color;
        this.type = type;
        this.points = points;
        this.baseStrokeWidth = baseStrokeWidth;
    }

    public final void draw(Canvas canvas, Rect rcPrint) {
        paint.setColor(color);

        // calculate strokeWidth, scaled to a 1024 wide reference
        float scaledStrokeWidth = baseStrokeWidth * rcPrint.width() / 1024;
        // The line width scales with the target width. A base of 4 gives 2 at 512 px, while at 100
        // px it gives 0.39, which is clamped to 0.5.
        final float MIN_WIDTH = 0.5f;
        if (scaledStrokeWidth < MIN_WIDTH) {
            scaledStrokeWidth = MIN_WIDTH;
        }
        paint.setStrokeWidth(scaledStrokeWidth);

        int left, top, right, bottom;

        // Any type other than 1 or 2 draws nothing.
        switch (type) {
            case 1:
                // A polyline needs at least two x/y pairs, that is four floats.
                if (points.length > 3) {
                    if (cachedPath == null) {
                        cachedPath = new Path();
                    } else {
                        cachedPath.reset();
                    }

                    for (int index = 0; index < points.length; index += 2) {
                        // Points 50 and 25 in a rectangle at left 100 and 800 wide give x =
                        // 50*800/100 + 100 = 500.
                        left = (int) (points[index + 0] * rcPrint.width() / 100)
                                + rcPrint.left;
                        top = (int) (points[index + 1] * rcPrint.height() / 100)
                                + rcPrint.top;

                        if (index == 0) {
                            cachedPath.moveTo(left, top);
                        } else {
                            cachedPath.lineTo(left, top);
                        }
                    }

                    canvas.drawPath(cachedPath, paint);
                }
                break;
            case 2:
                // === [0,1,2,3] = [x1,y1,x2,y2]
                left = (int) (points[0] * rcPrint.width() / 100)
                        + rcPrint.left;
                right = (int) (points[2] * rcPrint.width() / 100)
                        + rcPrint.left;
                top = (int) (points[1] * rcPrint.height() / 100)
                        + rcPrint.top;
                bottom = (int) (points[3] * rcPrint.height() / 100)
                        + rcPrint.top;

                canvas.drawRect(left, top, right, bottom, paint);
                break;
        }
    }
}
