/*
 * Restyles the child RadioButtons once, in onFinishInflate, after inflation has added the layout's
 * children; buttons added later in code keep their default look. Each RadioButton gets a
 * StateListDrawable: when checked, it is filled with the main color; otherwise it is white with a
 * main-color outline. A ColorStateList inverts the text color to match. Corner radii depend on the
 * child's index and on the group's orientation.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.R;

/**
 * RadioGroup drawn as a segmented control: its RadioButtons lose the radio mark and become
 * joined segments, the checked one filled with the main color, the others outlined.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int color = ContextCompat.getColor(getContext(), R.color.app_main_color);
        float radius = 4 * getResources().getDisplayMetrics().density;
        // A 1 dp outline truncated to pixels, and never thinner than 1 px.
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        // A ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty catch-all; the same order applies to the addState calls below.
        ColorStateList textColors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.WHITE, color});
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            // Only the outer corners of the first and last segments are rounded.
            float left = i == 0 ? radius : 0;
            float right = i == count - 1 ? radius : 0;
            // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Horizontally, the first segment rounds its left corners and the
            // last its right corners. Vertically, the first rounds its top corners and the last
            // its bottom corners. With a single child, all four corners are rounded.
            float[] radii = getOrientation() == HORIZONTAL
                    ? new float[]{left, left, right, right, right, right, left, left}
                    : new float[]{left, left, left, left, right, right, right, right};
            StateListDrawable background = new StateListDrawable();
            // Each segment draws its own outline, so adjacent segments share a border color
            // whether or not they are checked.
            background.addState(new int[]{android.R.attr.state_checked}, segment(radii, color, color, stroke));
            background.addState(new int[]{}, segment(radii, Color.WHITE, color, stroke));
            RadioButton button = (RadioButton) child;
            // Removes the radio circle, so only the background and the centered text remain.
            button.setButtonDrawable(null);
            button.setBackground(background);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(textColors);
        }
    }

    private static GradientDrawable segment(float[] radii, int fill, int strokeColor, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fill);
        drawable.setStroke(stroke, strokeColor);
        return drawable;
    }
}
