/*
 * Shows one section of a downloaded course as a tappable title over its lesson rows. onSetData
 * builds one KeLoadingItemLastChildView per child item and applies the item's stored expand state.
 * A tap on the title flips that state on the DownloadItem itself and applies it again, so the
 * choice survives the row being bound again.
 */
package com.belrefen.db.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.course.R;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * Second-level group row (a section) of a downloaded course's page: its title opens and closes
 * its lessons, one KeLoadingItemLastChildView per entry of the item's sub list.
 */
public class KeLoadingSecondItemView extends AbsLinearLayout implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivIndicator;
    private LinearLayout childGroup;
    private View vwLine;

    /**
     * The item bound last. It stays null until onSetData gets a DownloadItem, which is why onClick
     * checks it.
     */
    private DownloadItem curItem;

    public KeLoadingSecondItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        tvTitle = (TextView) findViewById(R.id.ke_tv_name);
        ivIndicator = (ImageView) findViewById(R.id.ke_iv_indicator);
        childGroup = (LinearLayout) findViewById(R.id.ke_ll_child);
        vwLine = findViewById(R.id.ke_vw_line);
        // Only the title strip toggles the section; taps on the lesson rows go to those rows.
        findViewById(R.id.ke_ll_title).setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object o) {
        // Any other data leaves the previous item and its rows on screen.
        if (!(o instanceof DownloadItem)) {
            return;
        }
        curItem = (DownloadItem) o;
        tvTitle.setText(curItem.getmTitle());
        showExpand();
        // The rows of the item bound before are dropped first, so binding again never doubles
        // them.
        childGroup.removeAllViews();
        for (DownloadItem child : curItem.getDownloadItemList()) {
            if (child == null) {
                return;
            }
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ke_item_loading_last_child, null);
            KeLoadingItemLastChildView row = (KeLoadingItemLastChildView) view;
            // The row is inflated by hand, so its init runs here before it gets its listener and
            // its data.
            row.onInit();
            row.setUIEventListener(mUIEventListener);
            row.onSetData(child);
            childGroup.addView(view);
        }
    }

    private void showExpand() {
        boolean open = curItem.isExpand();
        childGroup.setVisibility(open ? VISIBLE : GONE);
        ivIndicator.setRotation(open ? 90 : 0);
        // The divider shows under an open section or under any section but the last, so a closed
        // last section has none.
        vwLine.setVisibility(open || !curItem.isLastItem ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ke_ll_title && curItem != null) {
            // Only the visibility changes; the lesson rows were built in onSetData and are kept.
            curItem.setExpand(!curItem.isExpand());
            showExpand();
        }
    }

    @Override
    protected void onClose() {
    }
}
