/*
 * Builds the content of a single-choice wheel picker. It inflates single_wheel_layout, wires the
 * submit and cancel buttons to itself, and loads the given strings into the WheelView, starting at
 * the given index. Clicks become calls on the OnWheelSelectListener. That listener must be set
 * before either button is pressed, since onClick calls it without a check.
 */
package com.belrefen.common.ui.wheel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belrefen.common.R;
import com.belrefen.common.util.AppUtils;

public class SingleWheelFrameLayout extends FrameLayout implements View.OnClickListener {
    private WheelView wheelView;
    private Context context;
    private String[] items;
    private int currentIndex;
    private OnWheelSelectListener onWheelSelectListener;
    private Button submitButton;
    private Button cancelButton;

    public SingleWheelFrameLayout(Context context, String[] items, int currentIndex) {
        super(context);
        this.context = context;
        this.items = items;
        this.currentIndex = currentIndex;
        // Order matters: the layout must be inflated into this frame before initViews looks up the
        // views, and setupWheel needs the wheelView that initViews assigns.
        inflate(context, R.layout.single_wheel_layout, this);
        initViews();
        setupWheel();
    }

    public void initViews() {
        wheelView = (WheelView) findViewById(R.id.wheelview);
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setupWheel() {
        wheelView.setAdapter(new ArrayWheelAdapter<>(items, items.length));
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(currentIndex);
        // Shows 3 rows when there are fewer than 4 items, and 5 otherwise. For example, 2 items
        // give 3 rows and 10 items give 5.
        wheelView.setVisibleItems(items.length < 4 ? 3 : 5);
        wheelView.textSize = AppUtils.dpToPx(context, 20.0F);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            int wv;
            // The wheel's current position is used as an index into items, so the listener gets
            // both the chosen string and its index.
            wv = wheelView.getCurrentItem();
            onWheelSelectListener.onSubmit(items[wv], wv);
        }

        if (v.getId() == R.id.cancel) {
            onWheelSelectListener.onCancel();
        }

    }

    public void setOnDataChangedListener(OnWheelSelectListener onDataChangedListener) {
        this.onWheelSelectListener = onDataChangedListener;
    }

    public interface OnWheelSelectListener {
        void onSubmit(String data, int index);

        void onCancel();
    }
}
