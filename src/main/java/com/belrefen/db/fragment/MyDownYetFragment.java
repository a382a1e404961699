/*
 * Lists the downloaded courses as a three-column grid, and shows an empty message when there are
 * none. The data arrives through setYetDownData, which can be called before onInit and then only
 * stores the list for onInit to use. Tapping a course (event 4081) puts that course alone into
 * CourseCache and sends 4081 upward, for MyDownYetDetailsFragment to read as its element 0.
 */
package com.belrefen.db.fragment;

import android.widget.GridView;

import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面名称：我的下载——>已下载
 */
public class MyDownYetFragment extends BaseFragment implements UIEventListener {
    private EmptyViewCtrl emptyCtrl;
    private GridView gridView;
    private GenericListAdapter adapter;
    private List<DownloadItem> downloadItemList;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getBody() {
        return R.layout.gen_empty_gridview;
    }

    @Override
    public void onInit() {
        super.onInit();
        emptyCtrl = new EmptyViewCtrl();
        emptyCtrl.init(root);
        emptyCtrl.getButton().setEnabled(false);
        emptyCtrl.setEmptyText(R.string.text_empty_course_no_loaded);
        gridView = emptyCtrl.getGridView();
        // 12 density-independent pixels, used for the padding and for both grid spacings.
        int padding = (int) (DensityUtil.density * 12);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
        // downloadItemList may still be null here if setYetDownData has not run; the empty view is
        // then shown.
        adapter = new GenericListAdapter<DownloadItem>(downloadItemList,
                R.layout.ke_item_yet_down);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        if (null == downloadItemList || downloadItemList.size() < 1) {
            emptyCtrl.showEmpty(true);
        }
    }

    /**
     * Before onInit the adapter is null, so the list is only stored; afterwards the grid content
     * and the empty view are updated in place.
     */
    public void setYetDownData(List<DownloadItem> downloadItemList) {
        this.downloadItemList = downloadItemList;
        if (adapter != null) {
            if (null == downloadItemList || downloadItemList.size() < 1) {
                adapter.clear();
                emptyCtrl.showEmpty(true);
            } else {
                emptyCtrl.showEmpty(false);
                adapter.replaceAll(downloadItemList);
            }
        }
    }

    @Override
    public void update(short event, Object... value) {
        switch (event) {
            case 4081:// 打开已下载课程详情
                if (value != null && value.length > 0) {
                    Object obj = value[0];
                    if (obj instanceof DownloadItem) {
                        DownloadItem item_ = (DownloadItem) obj;
                        List<DownloadItem> ltItems = new ArrayList<DownloadItem>();
                        ltItems.add(item_);
                        CourseCache.getInstance().downloadItemList = ltItems;
                        // The cache is written before the event is sent, so the details page can
                        // read it in its onInit.
                        sendUIEvent((short) 4081);
                    }
                }
                break;
        }
    }
}
