/*
 * Fragment base class with a final onResume. It passes mActivity to
 * AppStateManager.onActivityDestroyed when a refresh is pending, and otherwise calls the
 * onResumeReady hook. Both happen only after setClickEnabled(true), and only while mActivity is
 * set.
 */
package com.belrefen.util.ui;

import android.view.View;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.util.AppStateManager;

public abstract class ClickPage extends BaseFragment implements View.OnClickListener {

    private boolean clickEnabled;

    public final void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void onDataReady() {

    }

    @Override
    public final void onResume() {
        super.onResume();

        if (null == mActivity) {
            return;
        }

        // With clickEnabled false, which is the default, a resume does nothing beyond the base
        // class.
        if (clickEnabled) {
            if (AppStateManager.getInstance().hasPendingRefresh) {
                AppStateManager.getInstance().onActivityDestroyed(mActivity);
            } else {
                onResumeReady();
            }
        }
    }

    /**
     * 页面可交互时回调，方便各个继承者实现各自逻辑
     */
    public void onResumeReady() {
    }

    @Override
    public void onClick(View v) {

    }

    public void onRefresh(){

    }
}
