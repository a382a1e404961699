/*
 * Shows one expandable group of the download list: a title, an indicator that is rotated 90
 * degrees while open, and a container with one child view per sub-item. Binding rebuilds the
 * children from the item's sub-list, picking each child's layout by its hierarchy and handing down
 * the same event listener. Tapping the title flips the expand flag kept on the item and updates
 * the visibility in place, so a later rebind restores the same state.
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

import java.util.List;

public class KeLoadingItemView extends AbsLinearLayout implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivIndicator;
    private LinearLayout childGroup;
    private View titleGroup;
    private View vwLine;

    private DownloadItem curItem;

    public KeLoadingItemView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onInit() {
        tvTitle = (TextView) findViewById(R.id.ke_tv_name);
        ivIndicator = (ImageView) findViewById(R.id.ke_iv_indicator);
        childGroup = (LinearLayout) findViewById(R.id.ke_ll_child);
        titleGroup = findViewById(R.id.ke_ll_title);
        vwLine = findViewById(R.id.ke_vw_line);
        titleGroup.setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object o) {
        if (null != o && o instanceof DownloadItem) {
            curItem = (DownloadItem) o;
            tvTitle.setText(curItem.getmTitle());
            vwLine.setVisibility(VISIBLE);
            // The separator line is hidden only for a collapsed top-level group or a collapsed
            // level-1 group that is the last item; onClick repeats these rules, and the two places
            // must stay in step.
            if (curItem.isExpand()) {
                childGroup.setVisibility(VISIBLE);
                ivIndicator.setRotation(90);
            } else {
                childGroup.setVisibility(GONE);
                ivIndicator.setRotation(0);
                if (curItem.hierarchy == 0 ||
                        (curItem.hierarchy == 1 && curItem.isLastItem)) {
                    vwLine.setVisibility(GONE);
                }
            }

            List<DownloadItem> subList = curItem.getDownloadItemList();
            // Old children are removed first so that rebinding the same view does not stack
            // duplicates; a null or empty sub-list leaves the container empty.
            childGroup.removeAllViews();
            if (subList == null || subList.size() <= 0) {
                return;
            }

            for (DownloadItem downloadItem : subList) {
                // A null entry ends the loop, so the entries after it get no view.
                if (downloadItem == null) {
                    return;
                }
                View view = null;
                // Hierarchy 1 gets the second-level layout and hierarchy 2 the last-child layout,
                // and any other value adds nothing. Each inflated view is initialized, given this
                // view's listener and bound before it is added.
                if (downloadItem.hierarchy == 1) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.ke_item_loading_second, null);
                    KeLoadingSecondItemView item = (KeLoadingSecondItemView) view;
                    item.onInit();
                    item.setUIEventListener(this.mUIEventListener);
                    item.onSetData(downloadItem);
                } else if (downloadItem.hierarchy == 2) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.ke_item_loading_last_child, null);
                    KeLoadingItemLastChildView item = (KeLoadingItemLastChildView) view;
                    item.onInit();
                    item.setUIEventListener(this.mUIEventListener);
                    item.onSetData(downloadItem);
                }
                if (view != null) {
                    childGroup.addView(view);
                }
            }
        }

    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.ke_ll_title) {
            // curItem is set only by onSetData, so the view must be bound before the title can be
            // tapped.
            curItem.setExpand(!curItem.isExpand());
            vwLine.setVisibility(VISIBLE);
            if (curItem.isExpand()) {
                childGroup.setVisibility(VISIBLE);
                ivIndicator.setRotation(90);
            } else {
                childGroup.setVisibility(GONE);
                ivIndicator.setRotation(0);
                if (curItem.hierarchy == 0 ||
                        (curItem.hierarchy == 1 && curItem.isLastItem)) {
                    vwLine.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onClose() {

    }
}
