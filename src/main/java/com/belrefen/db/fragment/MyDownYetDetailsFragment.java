/*
 * Shows the downloaded lessons of one course, which is the first entry of CourseCache's
 * downloadItemList, and lets the user select and delete them. The edit toggle switches the bottom
 * bar between a storage-capacity bar and the select-all and delete buttons. The adapter reports
 * each tick through update event 255, and itemMap collects the ticked lessons. Deleting calls
 * courseCtrl.deleteClassHour for each selected lesson and prunes it from the cached tree with
 * updateData. The page closes once the course has no children left. Edit state lives in the static
 * MyDownFragmentNew.isEdit flag, which this page resets on entry and changes on every toggle.
 */
package com.belrefen.db.fragment;

import android.os.StatFs;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.db.adapter.KeLoadingAdapter;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.db.storage.SdCard;
import com.belrefen.db.storage.StorageInfo;
import com.belrefen.util.TaskTimeGate;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.XUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 页面名称：我的下载——>已下载详情
 */
public class MyDownYetDetailsFragment extends BaseFragment2 implements UIEventListener {
    /**
     * Top-right text that toggles edit mode; its label alternates between text_editing and cancel.
     */
    private TextView editTv;
    private TextView totalCapacityTv;
    /**
     * 底部总容量进度布局
     */
    private RelativeLayout gpBottomCapacity;
    /**
     * 已经选择过后的底部布局
     */
    private LinearLayout gpBottomDelete;
    /**
     * 全选按钮，全选和取消全选
     */
    private Button btnChooseAll;
    /**
     * 批量删除按钮
     */
    private Button btnCancelDownload;
    private KeLoadingAdapter adapter;
    /**
     * Cached list whose element 0 is the course; the adapter rows and updateData both work on that
     * element's child list.
     */
    private List<DownloadItem> downloadItemList;
    /**
     * Weighted segments of the capacity bar: view1 takes the free gigabytes as its weight and
     * view2 the used ones, so their widths show the free-to-used ratio.
     */
    private View view1;
    private View view2;
    /**
     * sd的路径
     */
    private String sdCardUrl = null;
    /**
     * 手机的路径
     */
    private String phoneUrl = null;
    /**
     * Selected lessons keyed by fileName, so two lessons with the same fileName count once; its
     * size drives the delete-button count and the select-all label.
     */
    private Map<String, DownloadItem> itemMap = new HashMap<String, DownloadItem>();

    @Override
    protected int getBody() {
        return R.layout.ke_fm_yet_down_details;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Filled by MyDownYetFragment with a one-element list just before this page opens; with no
        // entry there is no course to show, so the page closes at once.
        downloadItemList = CourseCache.getInstance().downloadItemList;
        if (downloadItemList == null || downloadItemList.size() < 1) {
            // The same gate call is made when the last lesson is deleted.
            TaskTimeGate.getInstance().setTimestamp(1, false);
            finish();
            return;
        }
        addBackImage();
        editTv = (TextView) addRightText(R.string.text_editing);
        editTv.setOnClickListener(this);
        totalCapacityTv = (TextView) root.findViewById(R.id.tv_total_capacity);
        view1 = root.findViewById(R.id.view1);
        view2 = root.findViewById(R.id.view2);
        gpBottomDelete = (LinearLayout) root
                .findViewById(R.id.ll_bottom_delete);
        gpBottomCapacity = (RelativeLayout) root
                .findViewById(R.id.rl_bottom_capacity);
        btnChooseAll = (Button) root.findViewById(R.id.btn_choose_all);
        btnChooseAll.setOnClickListener(this);
        btnCancelDownload = (Button) root.findViewById(R.id.btn_deleted);
        btnCancelDownload.setOnClickListener(this);
        // Only element 0 is used: it gives the title, and its children give the adapter rows.
        DownloadItem courseDataLevel1_ = downloadItemList.get(0);
        setTitle(courseDataLevel1_.getmTitle());
        RecyclerView lv = (RecyclerView) root
                .findViewById(R.id.gen_empty_data_container);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv.setLayoutManager(mLayoutManager);
        // The flag is static and shared, so it is reset here to make the page always open out of
        // edit mode.
        MyDownFragmentNew.isEdit = false;
        adapter = new KeLoadingAdapter(courseDataLevel1_.getDownloadItemList());
        adapter.setUIListener(this);
        lv.setAdapter(adapter);
        // phoneUrl is set only when one or two storages are listed; otherwise it stays null and
        // the capacity text shows a residue of 0.
        List<StorageInfo> list = SdCard.listAvaliableStorage(getActivity());
        if (list.size() == 1 || list.size() == 2)
            phoneUrl = list.get(0).path;
        updateAvailableSize();
    }

    /**
     * 更新内部存储空间
     */
    private void updateAvailableSize() {
        long size = SdCard.getAvailableSize(phoneUrl);
        setTextViewValue(phoneUrl, totalCapacityTv, size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                finish();
                break;
            case R.id.gen_btn_topright:
                // Leaving edit mode clears the selection both in itemMap and in every lesson's
                // isSelecte flag before the capacity bar comes back.
                if (MyDownFragmentNew.isEdit) {
                    MyDownFragmentNew.isEdit = false;
                    itemMap.clear();
                    setClassHourChoose(false);
                    editTv.setText(R.string.text_editing);
                    gpBottomCapacity.setVisibility(View.VISIBLE);
                    gpBottomDelete.setVisibility(View.GONE);
                } else {
                    MyDownFragmentNew.isEdit = true;
                    editTv.setText(R.string.cancel);
                    gpBottomCapacity.setVisibility(View.GONE);
                    gpBottomDelete.setVisibility(View.VISIBLE);
                }
                // With nothing selected, the select-all label is reset so the next tap selects
                // rather than deselects.
                if (!(btnChooseAll.getText() + "")
                        .equals(getString(R.string.cho_all))
                        && itemMap.size() == 0) {
                    btnChooseAll.setText(R.string.cho_all);
                }
                setClassHourButtonCounts();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_deleted:// 删除
                // Each selected lesson is deleted through courseCtrl by id and fileName, then
                // removed from the cached tree so the adapter's rows shrink.
                if (itemMap.size() > 0) {
                    for (Map.Entry<String, DownloadItem> entry : itemMap.entrySet()) {
                        DownloadItem item_ = entry.getValue();
                        MyDownFragmentNew.courseCtrl.deleteClassHour(item_.id,
                                XUtils.getDbManager(getActivity()), getActivity(),
                                item_.fileName);
                        // From the page's rows (the course's children), so the course itself stays.
                        updateData(null, downloadItemList.get(0).getDownloadItemList(), item_);
                    }
                    // After deletion the page drops back out of edit mode, the same way as a
                    // cancel.
                    itemMap.clear();
                    setClassHourButtonCounts();
                    MyDownFragmentNew.isEdit = false;
                    setClassHourChoose(false);
                    editTv.setText(R.string.text_editing);
                    gpBottomCapacity.setVisibility(View.VISIBLE);
                    gpBottomDelete.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    toast(R.string.delete_success);
                    // When the course still has at least one child the page stays open; an empty
                    // or null child list means everything was deleted.
                    DownloadItem item = downloadItemList.get(0);
                    if (null == item) {
                        break;
                    }
                    List<DownloadItem> child = item
                            .getDownloadItemList();
                    if (null != child && child.size() >= 1) {
                        break;
                    }
                    // 已全部删除，关闭页面
                    TaskTimeGate
                            .getInstance()
                            .setTimestamp(1, false);
                    finish();
                } else {
                    toast(R.string.delete_class);
                }
                break;
            case R.id.btn_choose_all:// 全选
                boolean isCho;
                // The button's own label serves as the state: cho_all means nothing is fully
                // selected yet, so this tap selects all lessons.
                if ((btnChooseAll.getText() + "")
                        .equals(getString(R.string.cho_all))) {
                    btnChooseAll.setText(R.string.invert_selection);
                    isCho = true;
                } else {
                    btnChooseAll.setText(R.string.cho_all);
                    isCho = false;
                }
                setClassHourChoose(isCho);
                setClassHourButtonCounts();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 底部选择了几个Item,自动计算
     */
    private void setClassHourButtonCounts() {
        setBtn(itemMap.size());
    }

    /**
     * Compares the selection size with the count of showType 3 entries under downloadItemList.
     */
    private void setClassHourChoAllBtn() {
        int downListCount = getDownListCount();
        // Example: a course with one section holding two showType 3 lessons gives a count of 2;
        // with two entries in itemMap the button reads invert_selection, and with one it reads
        // cho_all.
        byte isCheckAll = downListCount == itemMap.size() ? (byte) 1 : 2;
        setChooseAllText(1 == isCheckAll);
    }

    /**
     * 设置全选和反选
     *
     * @param index 是否已全选
     */
    private void setChooseAllText(boolean index) {
        if (index) {
            btnChooseAll.setText(R.string.invert_selection);
        } else {
            btnChooseAll.setText(R.string.cho_all);
        }
    }

    /**
     * 在删除按钮上显示已选数量
     */
    private void setBtn(int count) {
        if (count == 0) {
            btnCancelDownload.setText(R.string.delete);
        } else {
            String newDowwn = getString(R.string.delete) + "(" + count + ")";
            btnCancelDownload.setText(newDowwn);
        }
    }

    /**
     * 点击某个Item批量加删的选中标记
     */
    private void addDelectedClass(DownloadItem item) {
        // The item's isSelecte flag decides the outcome: when set, the item is added under its
        // fileName, otherwise it is removed, so the map mirrors the flags.
        if (!item.isSelecte) {
            item.isSelecte = false;
            itemMap.remove(item.fileName);
        } else {
            item.isSelecte = true;
            itemMap.put(item.fileName, item);
        }
        setClassHourButtonCounts();
        setClassHourChoAllBtn();
    }

    /**
     * Counts the showType 3 entries (the lessons) of downloadItemList and of its child lists, as
     * select all (recursiveDownloadList) picks them.
     */
    private int getDownListCount() {
        return getDownListCount(downloadItemList);
    }

    /**
     * Entries of showType 3 are counted as lessons, and any other entry is descended into through
     * its own child list. A null list counts 0.
     */
    private int getDownListCount(List<DownloadItem> downloadItemList) {
        if (null == downloadItemList)
            return 0;
        List<DownloadItem> tempItemList = new ArrayList<DownloadItem>();
        int nested = 0;

        for (int i = 0; i < downloadItemList.size(); i++) {
            DownloadItem item = downloadItemList.get(i);
            if (item.getShowType() == 3) {
                tempItemList.add(item);
            } else {
                nested += getDownListCount(item.getDownloadItemList());
            }
        }
        return tempItemList.size() + nested;
    }

    /**
     * 全选容错处理，递归调用
     */
    private void recursiveDownloadList(List<DownloadItem> downList,
                                       boolean isCho) {
        if (downList == null) {
            return;
        }
        // Walks the same shape as getDownListCount, skipping null entries, so select all marks
        // exactly the entries that count counts.
        for (DownloadItem item : downList) {
            if (item != null) {
                if (item.getShowType() == 3) {
                    if (isCho) {
                        itemMap.put(item.fileName, item);
                    } else {
                        itemMap.remove(item.fileName);
                    }
                    item.isSelecte = isCho;
                } else {
                    recursiveDownloadList(item.getDownloadItemList(), isCho);
                }
            }
        }
    }

    private void setClassHourChoose(boolean isCho) {
        recursiveDownloadList(downloadItemList, isCho);
    }

    /**
     * 设置TextView值
     */
    private void setTextViewValue(String path, TextView tv, long size) {
        // Sizes come from StatFs on the path, in blocks times block size, shown in gigabytes
        // (1024³ bytes) with two decimals.
        if (path != null) {
            try {
                StatFs sf = new StatFs(path);
                long count = sf.getBlockSize();
                long countTotal = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                DecimalFormat df = new DecimalFormat("0.00");
                // Example: 2,621,440 blocks of 4096 bytes give "10.00"; 1,310,720 free blocks give
                // "5.00", so view1 and view2 both get weight 5.00.
                String countTotalSize = df.format(countTotal * (float) count / 1024f
                        / 1024 / 1024);
                String availSize = df.format(availCount * (float) count / 1024f / 1024
                        / 1024);
                LinearLayout.LayoutParams lp_content = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weights are parsed back from the formatted strings, so they carry the same
                // two-decimal rounding as the text.
                lp_content.weight = df.parse(availSize).floatValue();
                view1.setLayoutParams(lp_content);
                LinearLayout.LayoutParams lp_content1 = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp_content1.weight = df.parse(countTotalSize).floatValue()
                        - df.parse(availSize).floatValue();
                view2.setLayoutParams(lp_content1);
                tv.setText(countTotalSize + " G "
                        + String.format(getString(R.string.residue), availSize)
                        + "G");
                tv.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
                // getString needs the fragment to be attached, so a detached fragment leaves the
                // text unchanged.
                if (!this.isAdded()) {
                    return;
                }
                tv.setText(String.format(getString(R.string.residue), "0"));
            }
        } else {
            tv.setText(String.format(getString(R.string.residue), "0"));
        }

    }

    @Override
    public void update(short event, Object... value) {
        switch (event) {
            // Sent by the adapter with the tapped DownloadItem as its first value.
            case 255:// 选中状态变化
                if (value != null && value.length > 0) {
                    addDelectedClass((DownloadItem) value[0]);
                }
                break;
            case 252:// 转发给上层
                if (value != null && value.length > 1) {
                    // Passes the first two values on unchanged to mUIListener.
                    mUIListener.update((short) 252, value[0], value[1]);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Removes every hierarchy 2 leaf whose fileName matches. "it" is the parent list's iterator,
     * positioned on the item that owns ltlist, so a child list emptied here also removes its
     * owner, level by level (a section, then its series). The top call passes null, so top-level
     * entries are never removed this way.
     */
    private void updateData(Iterator<DownloadItem> it, List<DownloadItem> ltlist, DownloadItem sourceItem) {
        if (ltlist == null || ltlist.size() <= 0)
            return;
        Iterator<DownloadItem> itlist = ltlist.iterator();
        while (itlist.hasNext()) {
            DownloadItem tempItem = itlist.next();
            if (tempItem != null) {
                // Entries at hierarchy 2 are matched on fileName. The loop keeps going after a
                // match, so every entry with that fileName in this list is removed.
                if (tempItem.hierarchy == 2) {
                    if (tempItem.fileName.equals(sourceItem.fileName)) {
                        itlist.remove();
                        if (it != null && ltlist.size() == 0)
                            it.remove();
                    }
                } else {
                    // Example: course children [S] with S holding [L1]; deleting L1 recurses with
                    // the iterator on S, empties S's list and removes S. The top call's iterator
                    // is null, so the course keeps its now-empty child list.
                    updateData(itlist, tempItem.getDownloadItemList(), sourceItem);
                    if (it != null && ltlist.size() == 0)
                        it.remove();
                }
            }
        }
    }

}
