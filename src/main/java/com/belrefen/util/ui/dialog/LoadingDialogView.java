/*
 * Loading dialog on a white background: initViews, reached through setData, starts the
 * LoadingView, and clearViews, reached through release, stops it, so release must follow setData.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belrefen.util.ui.LoadingView;
import com.ixberix.tiku.funds.R;

public class LoadingDialogView extends DefaultDialogView {

    /**
     * 加载指示器
     */
    private LoadingView loadingView;

    public LoadingDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the mask color set by the base constructor.
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        loadingView.stop();
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        loadingView = (LoadingView) findViewById(R.id.dialog_loading);
        loadingView.start();
    }

    @Override
    public boolean isDismissable() {
        // Keeps the base rule, so a root tap closes it only after the timeout (10000 ms by
        // default).
        return super.isDismissable();
    }
}
