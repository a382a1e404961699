/*
 * Replaces BaseFragment's plain inflation with a vertical LinearLayout: a white title bar on top
 * and the getBody() layout below, taking the rest of the height. The title helpers add their views
 * into titleBar, so they work only after onCreateView. root becomes the whole column, so lookups
 * from root reach both the bar and the body.
 */
package com.belrefen.common.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * A BaseFragment with a title bar above the body. The back button (gen_btn_topleft) reports to
 * onClick, the subclass's click handler; the right text button gets id gen_btn_topright.
 */
public abstract class BaseFragment2 extends BaseFragment implements View.OnClickListener {

    protected RelativeLayout titleBar;
    protected TextView mTitleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new RelativeLayout(inflater.getContext());
        titleBar.setBackgroundColor(0xffffffff);
        int height = getResources().getDimensionPixelSize(R.dimen.gen_height_titlebar);
        // Under a translucent status bar the bar grows by its height and keeps its buttons below it.
        if ((getActivity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            // Example: a 144 px bar under a 72 px status bar becomes 216 px high, with 72 px of
            // top padding holding its buttons below the status bar.
            int statusBar = getStatusBarHeight();
            height += statusBar;
            titleBar.setPadding(0, statusBar, 0, 0);
        }
        layout.addView(titleBar, ViewGroup.LayoutParams.MATCH_PARENT, height);

        View body = inflater.inflate(getBody(), layout, false);
        // Height 0 with weight 1 lets the body fill whatever height the title bar leaves.
        layout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root = layout;
        return root;
    }

    @Override
    public void onClick(View v) {
    }

    protected void addBackImage() {
        // The listener is this fragment, so the back tap lands in onClick, which
        // AbsListPageFragment overrides to finish the screen.
        TitleBarHelper.addLeftButton(mActivity, titleBar, R.drawable.back).setOnClickListener(this);
    }

    protected void setTitle(int resId) {
        setTitle(getString(resId));
    }

    protected void setTitle(String title) {
        // The title view is created on the first call and reused after that, so repeated calls
        // never stack titles.
        if (mTitleText == null) {
            mTitleText = TitleBarHelper.addTitleText(mActivity, titleBar, title);
        } else {
            mTitleText.setText(title);
        }
    }

    protected View addRightText(int resId) {
        return addRightText(getString(resId));
    }

    protected View addRightText(String text) {
        return TitleBarHelper.addRightText(mActivity, titleBar, text);
    }
}
