/*
 * Shows one counter row inflated into itself: an icon, a label, a count and a unit. setType
 * switches the row between answered-question styling and sign-in-day styling, and setText fills in
 * the count.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.funds.R;

/**
 * <PRE>
 * 类名称：		WingView
 * 类描述：		侧滑中显示的答题数/签到天数item
 * </PRE>
 */
public class WingView extends LinearLayout {
    /** 类型图片 */
    private ImageView typeImage;
    /** 类型文本 */
    private TextView typeText;
    /** 计数文本 */
    private TextView countText;
    /** 单位文本 */
    private TextView unitText;

    public WingView(Context context) {
        super(context);
        init(context);
    }

    public WingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_wing, this);
        typeImage = (ImageView) findViewById(R.id.wing_type_img);
        typeText = (TextView) findViewById(R.id.wing_type_text);
        countText = (TextView) findViewById(R.id.count_text);
        unitText = (TextView) findViewById(R.id.unit_text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled does not reach child views, so the count text is passed the enabled
        // state here for any state-dependent look.
        super.setEnabled(enabled);
        countText.setEnabled(enabled);
    }

    public void setText(CharSequence count) {
        countText.setText(count);
    }

    // 1：答题数，2：签到天数
    public void setType(short type) {
        // Any type other than 1 or 2 throws IllegalArgumentException before the count is reset.
        if (type == 1) {
            typeImage.setImageResource(R.drawable.sum_pen);
            typeText.setText(R.string.home_answer);
            // Resource 0 removes any background left from an earlier type 2 call, so the view can
            // switch either way.
            countText.setBackgroundResource(0);
            countText.setTextColor(getResources().getColor(
                    com.belrefen.tiku.R.color.gen_default));
            countText.setGravity(Gravity.LEFT);
            unitText.setText(R.string.home_answer_unit);
        } else if (type == 2) {
            typeImage.setImageResource(R.drawable.sum_doques);
            typeText.setText(R.string.home_signin);
            // Type 2 puts a drawable behind white, centred count text.
            countText.setBackgroundResource(R.drawable.sel_signin);
            countText.setTextColor(0xFFFFFFFF);
            countText.setGravity(Gravity.CENTER_HORIZONTAL);
            unitText.setText(R.string.home_signin_unit);
        } else {
            throw new IllegalArgumentException("wrong type");
        }

        // Every valid setType resets the count to "0", so setText must be called after setType.
        setText("0");
    }
}
