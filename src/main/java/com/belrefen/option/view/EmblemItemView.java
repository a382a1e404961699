/*
 * Shows one medal as a name label plus an icon loaded through Glide; the gain flag decides whether
 * the earned or the unearned image is shown.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.option.model.EmblemInfo;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 勋章 item
 *
 */

public class EmblemItemView extends AbsLinearLayout {

    private ImageView iconView;
    private TextView nameText;


    public EmblemItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        iconView = (ImageView) findViewById(R.id.op_iv_emblem_icon);
        // The name label's ID comes from a different R class than the icon's, and both IDs must
        // exist in the inflated layout.
        nameText = (TextView) findViewById(com.ixberix.tiku.funds.R.id.op_tv_emblem_name);
    }

    @Override
    protected void onSetData(Object data) {
        if (data != null && data instanceof EmblemInfo) {
            EmblemInfo bean = (EmblemInfo) data;
            // A gain flag equal to TYPE_YET_GAIN (1) selects imgUrl; 0 or any other value selects
            // darkImgUrl.
            String imgUrl = bean.getYetGain() == EmblemInfo.TYPE_YET_GAIN ? bean.getImgUrl() : bean.getDarkImgUrl();
            nameText.setText(bean.getName());
            // The default medal drawable shows until Glide finishes loading the chosen URL.
            Glide.with(mContext).load(imgUrl).placeholder(com.ixberix.tiku.funds.R.drawable.op_ic_emblem_default).into(iconView);
        }
    }
}
