/*
 * onCreate builds a vertical column by hand: a white bar of gen_height_titlebar holding the back
 * button and an empty title, then the getLayoutId() layout filling the rest. setContentView comes
 * before initView, so subclasses can look up their views and set titleView's text there.
 */
package com.belrefen.common.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * An activity whose layout (getLayoutId) sits under a toolbar with a back button
 * (iv_toolbar_back) and a title (titleView). initView runs once the views are in place. The back
 * button reports to the activity's onClick when it is a click listener, else it closes the screen.
 */
public abstract class BaseToolbarActivity extends FragmentActivity {

    protected TextView titleView;

    public abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout toolbar = new RelativeLayout(this);
        toolbar.setBackgroundColor(0xffffffff);
        // Unlike BaseFragment2, this bar never grows for a translucent status bar; the activity
        // sets no such flag itself.
        layout.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.gen_height_titlebar));
        View back = TitleBarHelper.addLeftButton(this, toolbar, R.drawable.back);
        // A fixed id lets a subclass's onClick tell the back button apart from its own views.
        back.setId(R.id.iv_toolbar_back);
        if (this instanceof View.OnClickListener) {
            back.setOnClickListener((View.OnClickListener) this);
        } else {
            back.setOnClickListener(v -> finish());
        }
        titleView = TitleBarHelper.addTitleText(this, toolbar, "");

        View body = getLayoutInflater().inflate(getLayoutId(), layout, false);
        layout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        initView();
    }
}
