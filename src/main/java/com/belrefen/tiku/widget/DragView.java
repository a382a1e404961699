/*
 * An image that reports vertical drags but does not move itself. onTouchEvent turns the finger's
 * screen Y into an offset from the press position and passes it to a DragListener, between
 * onDragStart and onDragEnd calls. A global layout listener keeps minTop and maxBottom equal to
 * the anchor view's screen top and bottom. These bounds decide both when moves stop being reported
 * and how far the offset may go. The view's top and bottom are read from the screen again on every
 * move, so any movement the listener applies is taken into account.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 拖动控件
 */
public class DragView extends ImageView {

    /**
     * 手势触发时的屏幕坐标系Y坐标。
     */
    private int touchDownY;

    /**
     * 手势触发时控件的top坐标。
     */
    private int startTop;

    /**
     * 手势触发时控件的bottom坐标。
     */
    private int startBottom;

    /**
     * 记录上次拖动到的屏幕坐标系Y坐标。
     */
    private int lastY;

    /**
     * 最小top坐标。
     */
    private int minTop;

    /**
     * 最大bottom坐标。
     */
    private int maxBottom;

    /**
     * 锚定控件。这个控件一般比DragView控件的坐标范围要大。
     */
    private View anchorView;

    /**
     * 拖动监听器。
     */
    private DragListener dragListener;

    public DragView(Context context) {
        super(context);
        this.init();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        // Runs after every layout pass, so the bounds follow the anchor if it moves or resizes;
        // until an anchor is set both bounds stay 0.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (anchorView != null) {
                    minTop = getScreenTop(anchorView);
                    maxBottom = minTop + anchorView.getHeight();
                }
            }
        });
    }

    /**
     * Y of the view's top edge in screen coordinates, the same space that getRawY uses.
     */
    private int getScreenTop(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[1];
    }

    /**
     * 设置锚定控件。锚定控件会限制拖动控件的范围。
     *
     * @param anchorView
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view may move during the drag, which
                // would shift coordinates measured inside the view.
                touchDownY = (int) event.getRawY();
                startTop = getScreenTop(this);
                startBottom = startTop + getHeight();
                if (dragListener != null) {
                    dragListener.onDragStart(DragView.this);
                }
                // Returning true on the press is what makes the following move and up events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();
                int top = getScreenTop(this);
                int bottom = top + getHeight();

                // 移动到顶部后就不再拖动了。
                if (top <= minTop) {
                    if (currentY <= lastY) {
                        return false;
                    }
                }

                // 移动到底部后就不再拖动了。
                if (bottom >= maxBottom) {
                    if (currentY >= lastY) {
                        return false;
                    }
                }

                // Measured from the press, not from the previous move, so each onDrag call carries
                // the total distance.
                int offsetY = currentY - touchDownY;
                // Example: minTop 200, startTop 300, startBottom 400 and maxBottom 600 limit
                // offsetY to the range -104 to 200.
                if (offsetY < minTop - (startTop + 4)) {
                    offsetY = minTop - (startTop + 4);
                } else if (offsetY > maxBottom - startBottom) {
                    offsetY = maxBottom - startBottom;
                }
                if (dragListener != null) {
                    dragListener.onDrag(DragView.this, offsetY);
                }
                // Only reported moves update lastY, so a dropped move is compared with the last
                // accepted position next time.
                lastY = currentY;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragListener != null) {
                    dragListener.onDragEnd(DragView.this);
                }
                return true;
            default:
                // Other actions, including ACTION_CANCEL, return false without calling onDragEnd.
                return false;
        }
    }

    /**
     * 设置拖动监听器。
     *
     * @param dragListener
     */
    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * 拖动监听器。
     */
    public interface DragListener {

        public void onDragStart(DragView dragView);

        /**
         * 拖动事件回调。注意，offsetY有可能是负值。
         *
         * @param dragView
         * @param offsetY  拖动距离
         */
        public void onDrag(DragView dragView, int offsetY);

        public void onDragEnd(DragView dragView);
    }

}
