/*
 * Shows a full-screen hint with the chapter title from TikuSession.textT in a rounded, translucent
 * pill that has a dropdown indicator. Tapping the title or the outer layout closes it, and closing
 * clears textT.
 */
package com.belrefen.tiku.exam;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;

/**
 * 章节练习切换章节时的提示框
 */
public class HandoverChapterHintFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getBody() {
        return R.layout.tk_fm_hint_handover_chapter;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onClose() {
        super.onClose();
        // textT is cleared so a later hint does not show a stale title.
        TikuSession.getInstance().textT = null;
    }

    @Override
    public void onInit() {
        super.onInit();
        RelativeLayout set_title = (RelativeLayout) root.findViewById(R.id.titleLayouts);
        TextView titleText = (TextView) root.findViewById(R.id.titleTexts);

        // From KitKat on, the content is padded down by the status bar height so it sits below the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View toolbar = root.findViewById(R.id.tk_fm_hint_handover_chapter_ll);
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        GradientDrawable gd = new GradientDrawable();//创建drawable
        // The ARGB value gives a translucent white fill.
        gd.setColor(0x44ffffff);
        gd.setCornerRadius(24 * DensityUtil.density);

        // Horizontal padding scales with density, but the vertical 6 and 8 are raw pixels.
        titleText.setPadding((int) (10 * DensityUtil.density), 6, (int) (10 * DensityUtil.density), 8);
        titleText.setOnClickListener(this);
        titleText.setTextSize(14);
        titleText.setBackgroundDrawable(gd);
        if (null != titleText) {
            Drawable imgRight = ContextCompat.getDrawable(mActivity, R.drawable.tk_ic_pick_indicator);
            // setCompoundDrawables draws nothing without bounds, so the icon gets its minimum size
            // here.
            imgRight.setBounds(0, 0, imgRight.getMinimumWidth(),
                    imgRight.getMinimumHeight());
            titleText.setCompoundDrawablePadding(12);
            titleText.setCompoundDrawables(null, null, imgRight, null);
        }

        // Without a session title, the layout's own text is kept.
        if (TikuSession.getInstance().textT != null) {
            titleText.setText(TikuSession.getInstance().textT);
        }
        View view = root.findViewById(R.id.tk_fm_hint_handover_chapter_ll);
        view.setOnClickListener(this);
    }
}
