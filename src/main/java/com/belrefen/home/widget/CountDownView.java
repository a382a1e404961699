/*
 * Shows the whole days left until an end time as three digit fields inflated into this view. All
 * three fields show zeros at creation and again once the end time has passed.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.funds.R;

/**
 * <PRE>
 * 类名称：		CountDownView
 * 类描述：		倒计时view
 * </PRE>
 */
public class CountDownView extends LinearLayout {

    private TextView firstText, secondText, thirdText;

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_count_down, this);
        firstText = (TextView) findViewById(R.id.cd_first_text);
        secondText = (TextView) findViewById(R.id.cd_second_text);
        thirdText = (TextView) findViewById(R.id.cd_third_text);

        firstText.setText("0");
        secondText.setText("0");
        thirdText.setText("0");
    }

    /**
     * endTimeSecond is in epoch seconds and is scaled to milliseconds to compare with the clock;
     * zero, negative or past values show all zeros.
     */
    public void setCountDown(long endTimeSecond) {
        long diff = 0;
        if (endTimeSecond > 0) {
            diff = endTimeSecond * 1000 - System.currentTimeMillis();
            if (diff <= 0) {
                diff = 0;
            }
        }


        if (diff > 0) {
            // Days are rounded up, so 36 hours left gives 2 and one minute left gives 1. The count
            // is split into digits: 123 days shows first "1", second "2", third "3". From 1000
            // days on, the first field holds more than one digit.
            int day = (int) Math.ceil(diff * 1.0D / (24 * 3600 * 1000));
            int hour = day % 10;
            int minute = day / 10 % 10;
            int second = day / 100;

            firstText.setText(second + "");
            secondText.setText(minute + "");
            thirdText.setText(hour + "");
        } else {
            firstText.setText("0");
            secondText.setText("0");
            thirdText.setText("0");
        }
    }
}
