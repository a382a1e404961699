/*
 * Binds one recommendation item by filling its title, formatting its start time with DateUtil, and
 * loading its picture through Glide with a default placeholder.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.DateUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class RecommendItemView extends AbsRelativeLayout {

    private TextView titleText, timeText;
    private ImageView imageView;

    public RecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        imageView = (ImageView) findViewById(R.id.tk_iv_recommend);
        titleText = (TextView) findViewById(R.id.tk_tv_rec_title);
        timeText = (TextView) findViewById(R.id.tk_tv_rec_time);
    }

    @Override
    protected void onClose() {
    }

    @Override
    protected void onSetData(Object data) {
        // Null or non-Recommend data returns early, so the view keeps whatever it was showing
        // before.
        if (data == null || !(data instanceof Recommend)) {
            return;
        }
        Recommend rec = (Recommend) data;
        titleText.setText(rec.getTitle());
        timeText.setText(DateUtil.formatDate(rec.getStartTime()));

        String url = rec.getPicUrl();
        // While the URL loads, or if it is null, the placeholder drawable is what appears.
        Glide.with(mContext).load(url).placeholder(R.drawable.tk_ic_recommend_default).into(imageView);
    }
}
