/*
 * Shows one subscription column: a header with its title, summary, subscriber count and cover, a
 * list of its parts, and a tab with its comments. onInit wires the views and starts the details
 * request, and onTaskBack routes each HTTP result by its task id: details fill the header and
 * parts list, comments build a second adapter, and a subscribe result flips the subscribe state.
 * Rows in the parts list call back through update to start, pause or resume a download, or to
 * start playback. The column field is null until the details response arrives, and the subscribe
 * button does nothing until then.
 */
package com.belrefen.course.subscribe;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.KeFullScreenMediaActivity;
import com.belrefen.course.R;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.course.api.CommentTask;
import com.belrefen.course.api.DetailsTask;
import com.belrefen.course.api.SubscribeTask;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.course.model.SubscribeCommentBean;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.download.DownloadDelegate;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click, tab-change, download and row-event listener for itself, so every user action and
 * every task result ends up in one of its own methods.
 */
public class SubscribeColumnDetailsFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DownloadDelegate, BackListener,UIEventListener {
    private TextView titleView, contentView, peopleNumView, subscribeBtn;
    private ImageView topImage;
    /**
     * Backed by column.getPartInfoList() once details load; it also serves as the source of the
     * playlist built in startPlayback.
     */
    private GenericListAdapter<SubscribeBean> detailsAdapter;
    /**
     * Created only when the comment request returns a non-empty list, so it stays null after an
     * empty or failed response.
     */
    private GenericListAdapter<SubscribeCommentBean> commentAdapter;
    private DetailsTask detailsTask;
    private CommentTask commentTask;
    private SubscribeTask subscribeTask;
    private ListView listView;
    private LinearLayout emptyLayout;
    private View headerView;
    private int subscribeId;
    /**
     * Sent to SubscribeTask: 0 asks to cancel the subscription and 1 asks to subscribe, chosen
     * from the column's current state.
     */
    private int targetSubState;
    /**
     * Set by a successful details response and changed in place by a successful subscribe
     * response.
     */
    private SubscribeBean column;
    private DownloadCallback downloadCallback;
    private DownloadManager downloadManager;
    private CourseDownloadCtrl downloadCtrl;
    /**
     * The three task codes are given to the tasks and matched again in onTaskBack after
     * BaseHttpTask.getTaskId unpacks them, so they must stay distinct.
     */
    private final short detailsTaskCode = 0x101;
    private final short commentTaskCode = 0x67;
    private final short subscribeTaskCode = 0x68;
    @Override
    protected int getBody() {
        return R.layout.sb_fm_subscribe_column_details;
    }


    @Override
    public void update(short event, Object... args) {
        // Every event needs a SubscribeBean as its first argument, and events that arrive before
        // onInit builds the adapter are dropped.
        if (args == null || args.length < 1) {
            return;
        }
        if (detailsAdapter  == null) {
            return;
        }
        if (!(args[0] instanceof  SubscribeBean)) {
            return;
        }
        SubscribeBean liveBean = (SubscribeBean) args[0];
        switch (event) {
            case 0xFB://下载
                // 0xFD is the event this fragment sends in every case where a login is needed:
                // here, on a subscribe click while logged out, and when the details request
                // reports an expired login.
                if (!User.me().isLogin()) {
                    sendUIEvent((short)0xFD);
                    return;
                }
                Object object = args[1];
                // A GDownloadInfo second argument marks a part that already has a download record.
                // Its live DownloadInfo is looked up in the manager by vid, and the action depends
                // on its state. Without one, a new download is started.
                if (null != object && object instanceof GDownloadInfo) {
                    GDownloadInfo info = (GDownloadInfo) object;
                    com.ixberix.xutils.DownloadInfo downloadTemp = (com.ixberix.xutils.DownloadInfo) downloadManager.getDownloadInfoMap().get(info.getVid());
                    switch (downloadTemp.getState()) {
                        // An active download is paused. A cancelled or failed one is resumed, and
                        // a finished one only shows a message. Each change redraws the list so the
                        // row shows the new state.
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                downloadManager.stopDownload(downloadTemp);
                                if (null != detailsAdapter) detailsAdapter.notifyDataSetChanged();
                            } catch(DbException e) {

                            }
                            break;
                        case CANCELLED:
                        case FAILURE:
                            downloadCtrl.resume(downloadCallback, downloadManager, downloadTemp);
                            if (null != detailsAdapter) {
                                detailsAdapter.notifyDataSetChanged();
                            }
                            break;
                        case SUCCESS:
                            toast(R.string.ke_download_finish);
                            break;
                    }
                } else {
                    UserDownloadDao userDownloadDao = GreenDaoUtils.getUserDownloadDao(mActivity);
                    GDownloadInfoDao download = GreenDaoUtils.getDownloadDao(mActivity);
                    // The 7 passed here is a type value, and startPlayback gives each MediaItem
                    // the same value as 0x07.
                    downloadCtrl.downloadVideo(downloadManager, userDownloadDao, download, liveBean, 7, downloadCallback);
                    if (null != detailsAdapter) detailsAdapter.notifyDataSetChanged();
                }
                break;
            case 0xFC://播放
                if (!User.me().isLogin()) {
                    sendUIEvent((short)0xFD);
                    return;
                }
                // Playback needs at least one source, either a CC vid or a source id.
                // startPlayback chooses between them per item.
                if (AppUtils.isNullOrEmpty(liveBean.getCCVid()) && AppUtils.isNullOrEmpty(liveBean.getSourceId())) {
                    toast(R.string.video_play_fail);
                    return;
                }
                this.startPlayback(detailsAdapter.getItems(), liveBean);
            default:
                break;
        }
    }

    /**
     * Passed to both downloadVideo and resume. A finished transfer redraws the list so the row
     * shows the completed state, and failures are ignored here.
     */
    public class DownloadCallback extends RequestCallBack<File> {
        @Override
        public void onSuccess(ResponseInfo<File> fileResponseInfo) {
            if (null != detailsAdapter) detailsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Defaults to 0 when the launching intent carries no "subscribe_id" extra, and that 0 is
        // then sent to every task.
        subscribeId = mActivity.getIntent().getIntExtra("subscribe_id", 0);
        TextView superTv = root.findViewById(R.id.titleText);
        superTv.setText(getResources().getString(R.string.subscribe_column_details));
        RelativeLayout titleRl = root.findViewById(R.id.titleLayout);
        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) titleRl.getLayoutParams();
        // On KitKat and later the title bar is pushed down by two thirds of the status bar height;
        // for example, with a 72 px status bar the top margin becomes 48 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LayoutParams.topMargin = getStatusBarHeight() * 2 / 3;
        }
        TitleBarHelper.addLeftButton(mActivity, titleRl, R.drawable.back).setOnClickListener(this);
        TitleBarHelper.addRightText(mActivity, titleRl, getResources().getString(R.string.op_rule_shares)).setOnClickListener(this);
        View topRl = root.findViewById(R.id.subscribe_column_details_top_rl);
        // Sizes the cover area through the helper from the given aspect ratio, so its height
        // follows the screen width.
        TitleBarHelper.setAspectRatio(mActivity, topRl, 1.7857143F);
         titleView = root.findViewById(R.id.subscribe_column_details_title);
         contentView = root.findViewById(R.id.subscribe_column_details_content);
         subscribeBtn = root.findViewById(R.id.subscribe_column_details_subscribe_btn);
         peopleNumView = root.findViewById(R.id.subscribe_column_details_people_num);
         topImage = root.findViewById(R.id.subscribe_column_details_top_img);
        RadioGroup radioGroup = root.findViewById(R.id.subscribe_column_details_radiogroup);
        listView = root.findViewById(R.id.subscribe_column_details_lv);
        emptyLayout = root.findViewById(R.id.gen_empty_layout);

        // Draws the subscribe button as an outlined white pill: a 2 px stroke and a corner radius
        // of 22 dp scaled by density, so 66 px at density 3.
        GradientDrawable shape2 =  new GradientDrawable();
        shape2.setStroke(2, getResources().getColor(R.color.white));
        shape2.setCornerRadius(22f* DensityUtil.density);
        subscribeBtn.setBackgroundDrawable(shape2);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(null);
        // A blank 10 dp spacer above the parts list. It is removed on the comments tab and added
        // back on the details tab.
        headerView = new View(mActivity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (10f * DensityUtil.density)));

        listView.addHeaderView(headerView);
        // Starts with no items. The adapter notifies this fragment of row actions, which arrive in
        // update.
        detailsAdapter = new GenericListAdapter<>(null, R.layout.sb_item_subscribe_dateils);
        detailsAdapter.setListener(this);
        listView.setAdapter(detailsAdapter);
        radioGroup.setOnCheckedChangeListener(this);
        subscribeBtn.setOnClickListener(this);
        downloadCtrl = new CourseDownloadCtrl(getActivity(), this);
        downloadManager = DownloadManager.getInstance(getActivity());
        downloadCallback  =new DownloadCallback();
        loadDetails();
    }

    /**
     * Cancels any earlier details request before starting a new one, so the detailsTask field that
     * onTaskBack reads always points at the latest request.
     */
    private void loadDetails() {
        showProgressDialog();
        if (detailsTask != null) {
            detailsTask.cancel();
        }
        detailsTask = new DetailsTask(this, subscribeId,detailsTaskCode);
        detailsTask.setActivity(getActivity());
        detailsTask.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            this.finish();

        } else if (id == R.id.gen_btn_topright) {
            if (null != mUIListener) {
                // Hands the current column to the UI listener with event 0x66. The column is null
                // if the details have not loaded yet.
                mUIListener.update((short) 0x66, column);
            }
        } else if (id == R.id.subscribe_column_details_subscribe_btn && column != null) {//订阅
            if (User.me().isLogin()) {
                // The target is the opposite of the current state. onTaskBack later reads the
                // column's old state again to update the count and the label.
                targetSubState = column.getHasSub() ? 0 : 1;
                subscribeTask = new SubscribeTask(this, subscribeId, targetSubState,subscribeTaskCode);
                subscribeTask.start();
            } else {
                sendUIEvent((short) 0xfd);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskBack(short code) {
        // the task type and the result code are packed into one value
        int err = BaseHttpTask.getResultCode(code);
        code = BaseHttpTask.getTaskId(code);
        // Any error hides the progress dialog and shows the task's message. An expired login also
        // logs out and asks for a login, and any other error shows the empty view.
        if (code == detailsTaskCode) {
            hideProgressDialog();
            if (err != 0) {
                // login has expired
                if (err == 8192) {
                    User.me().logout(mActivity);
                    if (detailsTask != null) toast(detailsTask.message);
                    sendUIEvent((short)0xfd);
                    return;
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (detailsTask != null) toast(detailsTask.message);
                return;
            }
            if (detailsTask == null) {
                return;
            }
            // The parts list keeps its old items when the response has none, and only the empty
            // view is shown over it.
            column = detailsTask.getResult();

            if (column == null) {
                return;
            }
            titleView.setText(column.getName());
            contentView.setText(column.getSummary());
            subscribeBtn.setText(getResources().getString(column.getHasSub() ? R.string.subscribe_cancel : R.string.subscribe));
            // The count is turned into a string before it is placed in the subscribe_people
            // format.
            peopleNumView.setText(String.format(getString(R.string.subscribe_people), column.getSubNum() + ""));
            Glide.with(mActivity).load(column.getDetailsThumb()).placeholder(R.drawable.subscribe_details_top_img).into(topImage);
            List<SubscribeBean> detailsInfoBeans = column.getPartInfoList();
            if (detailsInfoBeans != null && detailsInfoBeans.size() > 0) {
                detailsAdapter.replaceAll(detailsInfoBeans);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        } else if (code == commentTaskCode) {
            hideProgressDialog();
            if (err != 0) {
                if (err == 8192) {
                    User.me().logout(mActivity);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (commentTask != null) toast(commentTask.message);
                return;
            }
            if (commentTask == null) {
                return;
            }
            List<SubscribeCommentBean> subscribeCommentBeans =  commentTask.getResult();
            if (subscribeCommentBeans != null && subscribeCommentBeans.size() > 0) {
                // Setting this adapter replaces the parts adapter on the list. onCheckedChanged
                // swaps them back when the tab changes.
                commentAdapter = new GenericListAdapter<>(subscribeCommentBeans, R.layout.sb_item_subscribe_comment);
                listView.setAdapter(commentAdapter);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else if (code == subscribeTaskCode) {
            if (err != 0) {
                if (err == 8192) {
                    User.me().logout(mActivity);
                }
                if (subscribeTask != null) toast(subscribeTask.message);
                return;
            }
            // hasSub is the state before the request. For example, a subscribed column with 120
            // subscribers becomes 119, is marked unsubscribed, and its button changes to
            // "subscribe".
            boolean hasSub = column.getHasSub();
            toast(hasSub ? R.string.subscribe_cancel_success : R.string.subscribe_success);
            int subNum = column.getSubNum();
            if (hasSub) {
                subNum--;
            } else {
                subNum++;
            }
            peopleNumView.setText(String.format(getString(R.string.subscribe_people), subNum + ""));
            column.setSubNum(subNum);
            column.setHasSub(!hasSub ? 1 : 0);
            subscribeBtn.setText(getString(hasSub ? R.string.subscribe : R.string.subscribe_cancel));
            subscribeBtn.setTag(!hasSub);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // On older platforms a header can only be added while no adapter is set, so the adapter is
        // cleared before the spacer is added back.
        if (id == R.id.subscribe_column_details_det) {
            listView.setAdapter(null);
            listView.addHeaderView(headerView);
            listView.setBackgroundResource(R.color.app_main_bg);
            if (detailsAdapter != null) {
                emptyLayout.setVisibility(View.GONE);
                listView.setAdapter(detailsAdapter);
                return;
            }
        } else {
            listView.removeHeaderView(headerView);
            listView.setBackgroundResource(R.color.white);
            // commentTask is assigned only here and never cleared, so comments are fetched at most
            // once per fragment. Later visits reuse commentAdapter, or fall through to the empty
            // view when there were no comments.
            if (commentTask == null) {
                listView.setAdapter(null);
                showProgressDialog();
                commentTask = new CommentTask(this, subscribeId,commentTaskCode);
                commentTask.start();
                return;
            } else if (commentAdapter != null) {
                emptyLayout.setVisibility(View.GONE);
                listView.setAdapter(commentAdapter);
                return;
            } else {
                listView.setAdapter(null);
            }
        }
        // Reached when the details tab has no adapter, or when the comments tab has a finished
        // request but no adapter.
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void download() {
    }

    /**
     * Turns every non-null part into a MediaItem, puts the whole list into the shared
     * PlaylistManager, sets the index of the part whose partId matches the selected one, and opens
     * the full-screen player. The index falls back to 0 when no part matches.
     */
    private void startPlayback(List<SubscribeBean> chapterIdlst, SubscribeBean selected) {
        if (chapterIdlst == null || chapterIdlst.size() < 1) {
            return;
        }
        List<MediaItem> videoList = new ArrayList<>();
        int targetIndex = 0;
        SubscribeBean tmpInfo;
        for (int i = 0; i < chapterIdlst.size(); i++) {
            tmpInfo = chapterIdlst.get(i);
            if (null == tmpInfo) continue;
            MediaItem preItem = new MediaItem();
            preItem.coverUrl = tmpInfo.getCourseName();
            preItem.cipherHead = tmpInfo.getName();
            preItem.setType(0x07);
            preItem.setIndex(tmpInfo.getEncyptType());
            preItem.vid = tmpInfo.getCCVid();
            preItem.cipherTail = tmpInfo.getEncypt();
            preItem.setPlayUrl(tmpInfo.getSourceId());
            preItem.projectId = tmpInfo.getProjectId();
            preItem.partId = tmpInfo.getPartId();
            preItem.sign = SourcePrefix.addOppositeSourcePrefix(tmpInfo.getSourceId(), tmpInfo.getCCVid());
            // Only the first part in the list is marked live.
            if (i == 0) {
                preItem.live = true;
            } else {
                preItem.live = false;
            }
            if (selected.getPartId() == tmpInfo.getPartId()) targetIndex = i;

            // A non-empty source id is played from its video URL. Without one, the CC file URL for
            // the vid is used.
            preItem.path = TextUtils.isEmpty(tmpInfo.getSourceId()) ? ApiUrls.ccFileUrl(tmpInfo.getCCVid()) : ApiUrls.videoUrl(tmpInfo.getSourceId());
            videoList.add(preItem);
        }

        // The playlist has to be set before the index, and both before launch, because the player
        // activity reads them from the same singleton.
        PlaylistManager.getInstance().playlist = videoList;
        PlaylistManager.getInstance().setCurrentIndex(targetIndex);
        KeFullScreenMediaActivity.launch((short) 0, getActivity());
    }
}
