/*
 * Shows one downloadable file in the download list, with its title, a status icon and text, a
 * progress bar and the size done against the total size. onInit must run before onSetData, because
 * it looks up the child views and gets the DownloadManager. onSetData finds the file's
 * DownloadInfo in the manager's map by fileName, and initDownStatus then refreshes the display.
 * initDownStatus reposts itself on the status icon every 100 ms until the download succeeds. Taps
 * on the icon pause or resume the download, and taps on the checkbox or the row toggle selection
 * in edit mode, reporting through the UI event listener.
 */
package com.belrefen.db.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.belrefen.course.R;
import com.belrefen.db.adapter.DownloadRequestCallBack;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.fragment.MyDownFragmentNew;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

import java.text.DecimalFormat;
import java.util.Map;

public class KeLoadingItemLastChildView extends AbsLinearLayout implements View.OnClickListener, Runnable {

    private TextView tvTitle, tvSize, tvStatus;
    private ImageView ivStatus;
    private CheckBox cb;
    private ProgressBar pBar;
    private View statusGroup, vwCircle;

    private DownloadManager downloadManager;
    /**
     * Download state of the shown file, looked up by the item's fileName; while it is null the
     * status icon ignores taps and polling stops.
     */
    private DownloadInfo curDownInfo;
    private DecimalFormat decimalFormat;
    private DownloadRequestCallBack dBack;
    private DownloadItem curItem;

    public KeLoadingItemLastChildView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onInit() {
        tvTitle = (TextView) findViewById(R.id.ke_tv_title);
        cb = (CheckBox) findViewById(R.id.ke_cb_check);
        cb.setOnClickListener(this);
        findViewById(R.id.ke_ll_child_choose).setOnClickListener(this);
        pBar = (ProgressBar) findViewById(R.id.ke_progress_down);
        tvSize = (TextView) findViewById(R.id.ke_tv_downsize);
        tvStatus = (TextView) findViewById(R.id.ke_tv_download_status);
        ivStatus = (ImageView) findViewById(R.id.ke_iv_status);
        ivStatus.setOnClickListener(this);
        statusGroup = findViewById(R.id.ke_state_gp);
        vwCircle = findViewById(R.id.ke_circle);

        // The circle shown for finished items is built in code as an oval filled with
        // app_main_color, and it replaces whatever background the layout gave the view.
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(getResources().getColor(R.color.app_main_color));
        vwCircle.setBackgroundDrawable(circleDrawable);

        downloadManager = DownloadManager.getInstance(mContext);
        // Formats megabyte values with two decimals, so 1572864 bytes becomes 1.50.
        decimalFormat = new DecimalFormat("0.00");
    }

    @Override
    protected void onSetData(Object o) {
        if (null != o && o instanceof DownloadItem) {
            this.curItem = (DownloadItem) o;
            tvTitle.setText(curItem.getmTitle());
            // If the map is null, curDownInfo keeps its value from an earlier bind and no refresh
            // is started here.
            Map<String, DownloadInfo> downloadMap = downloadManager.getDownloadInfoMap();
            if (downloadMap != null) {
                this.curDownInfo = downloadMap.get(String.valueOf(curItem.fileName));
                initDownStatus();
            }
            // Edit mode is a static flag on the fragment, read on each bind; while editing, the
            // checkbox takes the place of the status icon.
            if (MyDownFragmentNew.isEdit) {
                cb.setVisibility(VISIBLE);
                ivStatus.setVisibility(View.INVISIBLE);
            } else {
                cb.setVisibility(GONE);
                ivStatus.setVisibility(VISIBLE);
            }
            // A finished item hides the status group and progress bar and shows the circle
            // instead.
            if (curItem.isFinish) {
                statusGroup.setVisibility(GONE);
                pBar.setVisibility(GONE);
                vwCircle.setVisibility(View.VISIBLE);
            } else {
                statusGroup.setVisibility(VISIBLE);
                pBar.setVisibility(VISIBLE);
                vwCircle.setVisibility(GONE);
            }
            // The checkbox mirrors the selection stored on the item, so a rebind keeps it.
            cb.setChecked(curItem.isSelecte);
        }
    }

    @Override
    public void onClick(View paramView) {
        // The status icon works as a pause and resume toggle for this file's download.
        if (paramView.getId() == R.id.ke_iv_status) {
            if (null == curDownInfo) {
                return;
            }
            HttpHandler.State loadStatus = curDownInfo.getState();
            switch (loadStatus) {
                case STARTED:
                case LOADING:
                case WAITING:
                    // Active downloads are stopped and the display is refreshed at once; if
                    // stopping throws DbException, the state is left as it is.
                    try {
                        downloadManager.stopDownload(curDownInfo);
                        initDownStatus();
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        // stopping failed, the status stays as it is
                    }
                    break;
                case FAILURE:
                case CANCELLED: {
                    // Failed or cancelled downloads are resumed through the fragment's static
                    // controller, and the tap is ignored while that controller is null; SUCCESS
                    // has no case and does nothing.
                    CourseDownloadCtrl tMyDownloadCtrl = MyDownFragmentNew.courseCtrl;
                    if (null != tMyDownloadCtrl) {
                        tMyDownloadCtrl.resume(dBack, downloadManager, curDownInfo);
                        initDownStatus();
                    }
                }
                break;
            }
            return;
        }

        // A CheckBox toggles itself before its click listener runs, so its new state is copied
        // into the item and reported with code 255 and the item.
        if (paramView.getId() == R.id.ke_cb_check) {
            boolean checked = cb.isChecked();
            if (curItem == null) {
                return;
            }
            curItem.isSelecte = checked;
            if (mUIEventListener == null) {
                return;
            }
            this.mUIEventListener.update((short) 255, new Object[]{curItem});
            return;
        }

        // Outside edit mode, only a finished item reacts: it sends code 252 with its sub-list and
        // itself. In edit mode the row toggles the checkbox by hand and then reports like a direct
        // checkbox tap.
        if (paramView.getId() == R.id.ke_ll_child_choose) {
            if (!MyDownFragmentNew.isEdit) {
                if (curItem != null && curItem.isFinish) {
                    this.mUIEventListener.update((short) 252, curItem.getDownloadItemList(), curItem);
                }
                return;
            }
            if (curItem == null) {
                return;
            }
            cb.setChecked(!cb.isChecked());
            curItem.isSelecte = cb.isChecked();
            if (mUIEventListener == null) {
                return;
            }
            this.mUIEventListener.update((short) 255, new Object[]{curItem});

        }
    }

    @Override
    protected void onClose() {

    }

    /**
     * Sets the icon, status text, progress and sizes from curDownInfo, then reposts this view as a
     * Runnable after 100 ms, so polling goes on until the state is SUCCESS or the info is null.
     * Both of those cases remove pending callbacks.
     */
    private void initDownStatus() {
        if (null == curDownInfo) {
            ivStatus.removeCallbacks(this);
            return;
        }
        // keep polling the state until the download has succeeded
        boolean flag = true;
        switch (curDownInfo.getState()) {
            case FAILURE:
                ivStatus.setImageResource(R.drawable.ke_start_downloa);
                tvStatus.setText(R.string.video_download_fail);
                break;
            case CANCELLED:
                ivStatus.setImageResource(R.drawable.ke_start_downloa);
                tvStatus.setText(R.string.video_download_stop);
                break;
            case STARTED:
                ivStatus.setImageResource(R.drawable.ke_ic_download_pause);
                tvStatus.setText(R.string.video_download_waiting);
                break;
            case LOADING:
                ivStatus.setImageResource(R.drawable.ke_ic_download_pause);
                tvStatus.setText(R.string.video_download_doing);
                break;
            case WAITING:
                ivStatus.setImageResource(R.drawable.ke_ic_download_pause);
                tvStatus.setText(R.string.video_download_waiting);
                break;
            case SUCCESS:
                ivStatus.setImageResource(R.drawable.ke_download_finish);
                tvStatus.setText(R.string.video_download_success);
                ivStatus.removeCallbacks(this);
                // Code 4082 is sent only when the item is not yet marked finished, and polling
                // stops here.
                if (!curItem.isFinish && mUIEventListener != null) {
                    this.mUIEventListener.update((short) 4082);
                }
                flag = false;
                break;
        }

        long fileTotalSize = curDownInfo.getFileLength();
        long fileSize = curDownInfo.getProgress();
        int progress = 0;
        // A zero length leaves the progress at 0, which avoids dividing by zero. The product is a
        // long, so 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
        if (fileTotalSize > 0) {
            progress = (int) (fileSize * 100 / fileTotalSize);
        }
        pBar.setProgress(progress);
        // Byte counts are divided by 1024 twice, so 1572864 of 3145728 bytes reads 1.50M/3.00M.
        String totalMb = decimalFormat.format((float) fileTotalSize / 1024 / 1024);
        String doneMb = decimalFormat.format((float) fileSize / 1024 / 1024);
        tvSize.setText(doneMb + "M/" + totalMb + "M");

        if (flag) {
            ivStatus.postDelayed(this, 100);
        }
    }

    /**
     * Target of postDelayed, so each polling tick runs on the UI thread.
     */
    @Override
    public void run() {
        initDownStatus();
    }

}
