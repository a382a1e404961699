/*
 * Creates title-bar views in code and attaches each to the given RelativeLayout with placement
 * rules, returning the view so the caller can add listeners or change it later. The left and right
 * buttons get fixed resource ids from R.id, and the title gets none. Each add method builds a new
 * view, so calling one twice puts a second view with the same id into the bar. Sizes written in dp
 * go through the private dp helper, which rounds to the nearest pixel.
 */
package com.belrefen.common.framework;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Adds the standard buttons to a title bar (a RelativeLayout): the back button on the left
 * (id gen_btn_topleft), a text button on the right (id gen_btn_topright) and a centred title.
 */
public final class TitleBarHelper {

    private TitleBarHelper() {
    }

    /**
     * A background color of 0 is fully transparent, so only the icon is drawn. MATCH_PARENT height
     * and 12 dp of side padding make the touch area span the bar's full height and reach past the
     * icon.
     */
    public static ImageButton addLeftButton(Context context, RelativeLayout bar, int iconRes) {
        ImageButton button = new ImageButton(context);
        button.setId(R.id.gen_btn_topleft);
        button.setImageResource(iconRes);
        button.setBackgroundColor(0);
        int pad = dp(context, 12);
        button.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(button, lp);
        return button;
    }

    public static TextView addRightText(Context context, RelativeLayout bar, int textRes) {
        // Resolves the string resource, then builds the view through the String overload, so both
        // overloads give the same view.
        return addRightText(context, bar, context.getString(textRes));
    }

    public static TextView addRightText(Context context, RelativeLayout bar, String text) {
        TextView view = new TextView(context);
        view.setId(R.id.gen_btn_topright);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.gen_txt_normal_content));
        // getDimensionPixelSize has already converted the resource to pixels, so the size is
        // applied as raw pixels and is not scaled a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.gen_txt_intiltebtn));
        int pad = dp(context, 12);
        view.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(view, lp);
        return view;
    }

    public static TextView addTitleText(Context context, RelativeLayout bar, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.gen_txt_title));
        // Sizes in sp follow the user's font-scale setting, unlike the right button's pixel size.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Keeps long titles clear of the side buttons.
        lp.leftMargin = lp.rightMargin = dp(context, 56);
        bar.addView(view, lp);
        return view;
    }

    /**
     * Sets the view's height to the screen width divided by ratio, e.g. 1.6 on a 720 px screen
     * gives 450 px.
     */
    public static void setAspectRatio(Context context, View view, float ratio) {
        // The height comes from the full screen width, not the width of the view or its parent.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The view must already have layout params, for example from being added to a parent;
        // otherwise lp is null here.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) (width / ratio);
        view.setLayoutParams(lp);
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 2.625 is
        // 31.5, which becomes 32 instead of 31.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
