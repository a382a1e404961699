/*
 * Default dialog whose body view gets a rounded gradient background after the base class has set
 * up its views.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.dialog.DefaultDialogView;

public class HintWordsDialogView extends DefaultDialogView {

    public HintWordsDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void initViews(Intent data) {
        super.initViews(data);

        View v = findViewById(R.id.gp_body);
        // The cast to GradientDrawable is what allows the corner radius to be set. The radius 10
        // is multiplied by DensityUtil.density to scale it to the screen.
        GradientDrawable drawable=(GradientDrawable)getResources().getDrawable(com.belrefen.media.R.drawable.gen_maincolor_gradient);
        drawable.setCornerRadius(DensityUtil.density * 10);
        v.setBackgroundDrawable(drawable);
    }
}
