/*
 * Shows one subscribed course as a row with its name, teacher and end time, plus a download-status
 * icon, and reports taps to the UI event listener. onInit binds the child views and takes the
 * shared DownloadManager. onSetData fills the views from a SubscribeBean and looks up the local
 * download record. A later status click passes that record along, so it always reflects the last
 * bound data.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.util.DateUtil;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.R;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

/**
 * 订学的课程相关信息的view
 */
public class SubscribeDateilsItemView extends AbsLinearLayout implements View.OnClickListener{

    private TextView titleView;
    private TextView timeView;
    private ImageView statusView;
    private DownloadManager downloader;
    private SubscribeBean bean;
    /**
     * Result of the last lookup in onSetData; null when logged out or when no record matched, and
     * passed as is with the status click.
     */
    private GDownloadInfo downloadInfo;
    private RelativeLayout itemLayout;

    public SubscribeDateilsItemView(Context context) {
        super(context, null);
    }

    public SubscribeDateilsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscribeDateilsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        titleView = (TextView) findViewById(R.id.subscribe_dateils_item_title);
        timeView = (TextView) findViewById(R.id.subscribe_dateils_item_time);
        statusView = (ImageView) findViewById(R.id.subscribe_dateils_item_status);
        statusView.setOnClickListener(this);
        itemLayout = (RelativeLayout) findViewById(R.id.subscribe_dateils_item_rl);
        itemLayout.setOnClickListener(this);
        downloader = DownloadManager.getInstance(mContext);
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while no listener is set. The status icon sends event 251 with the bean
        // and the current record, which may be null. The rest of the row sends event 252 with the
        // bean only.
        if (mUIEventListener == null){return;}
        int viewId = view.getId();
        if (viewId == R.id.subscribe_dateils_item_status) {
            mUIEventListener.update((short) 251, bean, downloadInfo);
        } else if (viewId == R.id.subscribe_dateils_item_rl) {
            mUIEventListener.update((short) 252, bean);
        }

    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onSetData(Object data) {
        // Null or any other data type leaves the previous content and record in place.
        if (data == null || !(data instanceof SubscribeBean)){return;}
        bean = (SubscribeBean)data;
        titleView.setText(bean.getName());
        timeView.setText(bean.getTeacherName() + " | " + DateUtil.formatDate(bean.getEndDate(),"yyyy.MM.dd HH:mm:ss"));
        if (User.me().isLogin()){
            // The record is looked up by the bean's vid with the opposite source prefix applied.
            // When no vid matches, queryDownloadByVid falls back to the bean's part id.
            String vid = SourcePrefix.addOppositeSourcePrefix(bean.getSourceId(),bean.getCCVid());
            downloadInfo = GreenDaoUtils.queryDownloadByVid(mContext, vid,bean.getPartId());
            if (downloadInfo == null){
                statusView.setImageResource(R.drawable.ke_start_downloa);
                return;
            }
            // Live state comes from the download manager's map, keyed by the vid stored in the
            // record. Cancelled or failed downloads show the start icon again, queued or running
            // ones the pause icon, and finished ones the done icon.
            DownloadInfo info =  downloader.getDownloadInfoMap().get(downloadInfo.getVid());
            switch(info.getState()){
                case CANCELLED:
                case FAILURE:
                    statusView.setImageResource(R.drawable.ke_start_downloa);
                    break;
                case LOADING:
                case STARTED:
                case WAITING:
                    statusView.setImageResource(R.drawable.ke_ic_download_pause);
                    break;
                case SUCCESS:
                    statusView.setImageResource(R.drawable.ke_download_finish);
                    break;
            }
        }else{
            // Clearing the record here keeps one from an earlier logged-in bind from reaching the
            // status click.
            downloadInfo = null;
            statusView.setImageResource(R.drawable.ke_start_downloa);
        }
    }
}
