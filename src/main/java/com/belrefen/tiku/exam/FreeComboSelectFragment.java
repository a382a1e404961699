/*
 * Lets the user pick categories from the session list in a panel whose top edge starts at half the
 * screen height and follows a drag handle. Confirming joins the icids of the selected categories
 * with commas, stores them in TikuSession.titleL and closes the panel. Tapping the overlay clears
 * every selection and closes it. If the session has no categories, the fragment finishes at once.
 */
package com.belrefen.tiku.exam;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.CategoryIcidAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.widget.DragView;
import com.belrefen.util.ui.view.RoundRectButton;

import java.util.List;

/**
 * 免费组合练习的辅导科目选择
 *
 */
public class FreeComboSelectFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private RoundRectButton sureButton;
    private View content;
    private DragView dragView;
    private LinearLayout overlay;
    /**
     * This is the baseline the drag offsets from; onDragEnd overwrites it, so the next drag
     * continues from where the last one stopped.
     */
    private int contentTopMargin;

    private List<Category> categories;

    /**
     * With add true, the margin is baseline plus offset: a baseline of 960 and a drag of 25 gives
     * 985. With add false, the value is used as is.
     */
    private void setContentTopMargin(int topMargin, boolean add) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        layoutParams.topMargin = add ? topMargin + contentTopMargin : topMargin;
        content.setLayoutParams(layoutParams);
    }

    @Override
    protected int getBody() {
        return R.layout.tk_fm_free_combo_select_icid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The overlay tap deselects everything and then falls through to finish.
        if (id == R.id.tk_fc_layout) {
            for (Category category : categories) {
                category.setSelected(false);
            }
        } else if (id == R.id.tk_fc_sure_btn) {
            // Selecting icids 3 and 7 builds "3,7,", and the substring drops the trailing comma to
            // give "3,7".
            StringBuffer titles = new StringBuffer();
            for (Category category : categories) {
                if (category.isSelected()) {
                    titles.append(category.getIcid());
                    titles.append(',');
                }
            }
            String s = titles.toString();
            // With nothing selected, titleL keeps its previous value.
            if (!TextUtils.isEmpty(s)) {
                TikuSession.getInstance().titleL = s.substring(0, s.length() - 1);
            }
        } else {
            // Other views return here so only the two handled views close the panel.
            return;
        }
        finish();
    }

    @Override
    public void onInit() {
        listView = (ListView) root.findViewById(R.id.tk_fc_select_listview);

        overlay = (LinearLayout) root.findViewById(R.id.tk_fc_layout);
        overlay.setOnClickListener(this);
        content = root.findViewById(R.id.tk_fc_content);
        dragView = (DragView) root.findViewById(R.id.tk_fc_drag);
        dragView.setAnchorView(overlay);
        dragView.setOnDragListener(new ContentDragListener());

        sureButton = (RoundRectButton) root.findViewById(R.id.tk_fc_sure_btn);
        sureButton.setCorner(4);
        sureButton.setBgColor(getResources().getColor(R.color.app_main_color_press));
        sureButton.setOnClickListener(this);

        // A 1920px-tall screen gives a starting margin of 960.
        contentTopMargin = (AppUtils.getScreenSize(mActivity).y) / 2;
        setContentTopMargin(contentTopMargin, false);

        categories = TikuSession.getInstance().categories;
        if (categories == null || categories.size() == 0) {
            finish();
            return;
        }
        listView.setAdapter(new CategoryIcidAdapter(categories));
    }

    class ContentDragListener implements DragView.DragListener {

        /**
         * This is the 5px bucket of the last distance that caused a relayout.
         */
        private int lastSection = 0;

        @Override
        public void onDragStart(DragView dragView) {

        }

        @Override
        public void onDrag(DragView dragView, int distance) {
            // only relayout when the drag crosses a 5px step
            int currSect = distance / 5;
            // Distances 12 to 14 all give 2, so only 15 triggers the next relayout. Integer
            // division truncates toward zero, so -4 to 4 all map to 0.
            if (lastSection != currSect) {
                lastSection = currSect;
                setContentTopMargin(distance, true);
            }
        }

        @Override
        public void onDragEnd(DragView dragView) {
            // The margin reached is stored as the new baseline for the next drag.
            contentTopMargin = ((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin;
        }
    }

}
