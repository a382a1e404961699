/*
 * Draws four coloured dots around the view centre and, while running, loops through three
 * animation phases chained by end listeners. Phase 1 stretches each dot into a bar and back while
 * the figure turns once, phase 2 turns the plain dots once more, and phase 3 slides each dot
 * forward and back along its bar's direction. Animator callbacks write rotation, barLength, offset
 * and phase, and onDraw reads them. onMeasure must run before drawing, because it builds the dot
 * positions. start and stop, also called from the attach and detach callbacks, begin and cancel
 * the loop.
 */
package com.belrefen.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoadingView extends View {

    /**
     * One colour per dot, indexed by the dot's position in points, so points must hold at most
     * four entries.
     */
    private int[] colors = {-1333867558, -1327060692, -1328152243, -1336231276};
    /**
     * Dot radius in pixels, which is also the half-width of each bar in phase 1.
     */
    private int radius;
    /**
     * Bar length in phase 1, swept from minLength to maxLength and back. It is 0 at each phase
     * boundary, where the bars look like the plain dots of phases 2 and 3.
     */
    private int barLength;
    private int maxLength;
    private int minLength;
    /**
     * Canvas rotation in degrees. Each turn animates from the current value to 360 more, so it
     * keeps growing (0, 360, 720, ...) and is a multiple of 360 whenever a turn ends.
     */
    private int rotation;
    /**
     * Selects the drawing in onDraw: 1 for bars, 2 for turning dots, 3 for sliding dots.
     */
    private int phase;
    private int offset;
    private Paint paint;
    /**
     * Gates the end listeners: a phase starts the next one only while this is true.
     */
    private boolean running;
    /**
     * Set on detach when the loop was running, so that the next attach restarts it.
     */
    private boolean resumeOnAttach;
    private float centerX;
    private float centerY;
    /**
     * Dot centres, built in onMeasure and null until the first measure.
     */
    private ArrayList<float[]> points;
    /**
     * Every animator the loop starts is kept here so that stop can cancel them all.
     */
    List<Animator> animators;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up an anti-aliased paint. The view starts stopped and nothing animates until start
     * runs, directly or from a restart on attach.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 20;
        maxLength = 100;
        minLength = 0;
        rotation = 0;
        phase = 1;
        offset = 0;
        running = false;
        animators = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colors[0]);
        resetState();
    }

    /**
     * Restores the start of phase 1 with zero rotation and zero-length bars, so each start begins
     * from the same picture whatever a previous run left.
     */
    private void resetState() {
        radius = 20;
        maxLength = 100;
        minLength = 0;
        rotation = 0;
        phase = 1;
        offset = 0;
        barLength = 0;
    }

    /**
     * Phase 3: offset rises linearly from 0 to half of maxLength (50 with the default 100) and
     * back to 0 over one second, so the dots end where phase 1 begins. On end it switches to phase
     * 1 and, if still running, starts the grow step again.
     */
    private void startOffsetAnimation() {
        ValueAnimator animation = ValueAnimator.ofInt(0, (int) (maxLength * 0.5), 0);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animation.setRepeatCount(0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                phase = 1;
                if (running) {
                    startGrowAnimation();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(animation);
        animation.start();
    }

    /**
     * Phase 2: one full linear turn in one second from the current rotation, for example 360 to
     * 720 after the first grow step. On end it moves to phase 3 and starts the slide if still
     * running.
     */
    private void startRotation() {
        ValueAnimator rotationAnimation = ValueAnimator.ofInt(rotation + 0, rotation + 360);
        rotationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        rotationAnimation.setRepeatCount(0);
        rotationAnimation.setDuration(1000);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                phase = 3;
                if (running) {
                    startOffsetAnimation();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        rotationAnimation.start();
        animators.add(rotationAnimation);
    }

    /**
     * Phase 1: a bar-length sweep and a full turn play together for 1.5 seconds. Both children go
     * into animators next to the set, so stop cancels each one. On end it moves to phase 2 and
     * starts the plain turn if still running.
     */
    private void startGrowAnimation() {
        Collection animations = new ArrayList();
        ValueAnimator lengthAnimation = ValueAnimator.ofInt(minLength, maxLength, minLength);
        // There is no invalidate here because the rotation animator in the same set redraws on
        // each frame, and that redraw also shows the new bar length.
        lengthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                barLength = (int) animation.getAnimatedValue();
            }
        });
        ValueAnimator rotationAnimation = ValueAnimator.ofInt(rotation + 0, rotation + 360);
        rotationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animations.add(rotationAnimation);
        animations.add(lengthAnimation);
        animators.add(rotationAnimation);
        animators.add(lengthAnimation);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether((Collection<Animator>) animations);
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                phase = 2;
                if (running) {
                    startRotation();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(animatorSet);
        animatorSet.start();
    }

    /**
     * Does nothing while already running; otherwise it resets to phase 1 and starts the loop at
     * the grow step.
     */
    public void start() {
        if (!running) {
            running = true;
            resetState();
            startGrowAnimation();
        }
    }

    public void stop() {
        // An explicit stop also drops a restart that a detach had kept for the next attach.
        resumeOnAttach = false;
        if (running) {
            // running is cleared before cancelling because a cancelled Animator still calls
            // onAnimationEnd. With running false, those listeners only change phase and start
            // nothing new.
            running = false;
            for (Object o : animators) {
                Animator animator = (Animator) o;
                animator.cancel();
            }
            // Cleared so that a later start tracks only its own animators.
            animators.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop from phase 1 if it was running when the view was detached.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop clears resumeOnAttach, so the running state is captured before the call and written
        // back after it.
        boolean wasRunning = running;
        stop();
        resumeOnAttach = wasRunning;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (phase) {
            case 1:
                // Phases 1 and 2 turn the whole canvas about the centre and phase 3 does not. This
                // looks the same, because rotation is a multiple of 360 once phase 2 ends.
                canvas.rotate(rotation, centerX, centerY);
                // Each dot becomes a capsule: a half-disc at one end, a rectangle 2*radius wide
                // and barLength long, and a half-disc at the other end. Arc angles run clockwise
                // from the positive x axis, so dot 0 grows right, dot 1 down, dot 2 left and dot 3
                // up.
                for (int i = 0; i < points.size(); i++) {
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    RectF rect;
                    float angle;
                    switch (i) {
                        case 0:
                            canvas.drawArc(new RectF(point[0] - radius, point[1] - radius, point[0] + radius,
                                    point[1] + radius), 90, 180, true, paint);
                            canvas.drawRect(point[0], point[1] - radius, point[0] + barLength, point[1] + radius, paint);
                            rect = new RectF(point[0] + barLength - radius, point[1] - radius, point[0] + barLength + radius, point[1]
                                    + radius);
                            angle = 270;
                            break;
                        case 1:
                            canvas.drawArc(new RectF(point[0] - radius, point[1] - radius, point[0] + radius,
                                    point[1] + radius), 180, 180, true, paint);
                            canvas.drawRect(point[0] - radius, point[1], point[0] + radius, point[1] + barLength, paint);
                            rect = new RectF(point[0] - radius, point[1] + barLength - radius, point[0] + radius, point[1] + barLength
                                    + radius);
                            angle = 0;
                            break;
                        case 2:
                            canvas.drawArc(new RectF(point[0] - radius, point[1] - radius, point[0] + radius,
                                    point[1] + radius), 270, 180, true, paint);
                            canvas.drawRect(point[0] - barLength, point[1] - radius, point[0], point[1] + radius, paint);
                            rect = new RectF(point[0] - barLength - radius, point[1] - radius, point[0] - barLength + radius, point[1]
                                    + radius);
                            angle = 90;
                            break;
                        // Dot 3 draws its first half-disc at the far end, barLength above the dot,
                        // and its second half-disc at the dot itself. This is the reverse of the
                        // other three, but it gives the same shape.
                        case 3:
                            canvas.drawArc(new RectF(point[0] - radius, point[1] - barLength - radius, point[0] + radius, point[1]
                                    - barLength + radius), 180, 180, true, paint);
                            canvas.drawRect(point[0] - radius, point[1] - barLength, point[0] + radius, point[1], paint);
                            //默认情况下,arc划过的区域被填满。使用Paint.Style可以控制arc画成的图形。
                            // Paint.Style.FILL填充区域为弧线和中心点之间的扇形。(此处是半圆)
                            rect = new RectF(point[0] - radius, point[1] - radius, point[0] + radius, point[1] + radius);
                            angle = 0;
                            break;
                        default:
                            continue;
                    }
                    //该方法实际上是在画一个椭圆,矩形RectF确立了一个椭圆框,startAngle表示从哪个角度开始,sweepAngle表示要画多少角度
                    canvas.drawArc(rect, angle, 180, true, paint);
                }
                break;
            case 2:
                canvas.rotate(rotation, centerX, centerY);
                for (int i = 0; i < points.size(); i++) {
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    canvas.drawCircle(point[0], point[1], radius, paint);
                }
                break;
            case 3:
                // Pushes each dot by offset in the direction its bar grew: right, down, left, up.
                // With offset 50, dot 0 at (centerX - 75, centerY - 23) is drawn at (centerX - 25,
                // centerY - 23).
                for (int i = 0; i < points.size(); i++) {
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    float x;
                    float y;
                    switch (i) {
                        case 0:
                            x = point[0] + offset;
                            y = point[1];
                            break;
                        case 1:
                            x = point[0];
                            y = point[1] + offset;
                            break;
                        case 2:
                            x = point[0] - offset;
                            y = point[1];
                            break;
                        case 3:
                            x = point[0];
                            y = point[1] - offset;
                            break;
                        default:
                            continue;
                    }
                    canvas.drawCircle(x, y, radius, paint);
                }
                break;
        }
    }

    /**
     * Rebuilds the dot centres on every measure. Each is the previous one turned a quarter turn
     * clockwise about the centre: (-75, -23), (23, -75), (75, 23), (-23, 75). These offsets are
     * fixed pixels and do not scale with the view size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        points = new ArrayList();
        // Integer division happens before widening to float, so a measured width of 301 gives a
        // centerX of 150.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        points.add(new float[]{centerX - 75, centerY - 23});
        points.add(new float[]{centerX + 23, centerY - 75});
        points.add(new float[]{centerX + 75, centerY + 23});
        points.add(new float[]{centerX - 23, centerY + 75});
    }
}
