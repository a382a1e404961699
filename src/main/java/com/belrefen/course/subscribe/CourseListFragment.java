/*
 * Shows the chapters of the course held in CourseCache as an expandable list and lets the user
 * start, pause or resume downloads of its class hours. onInit reads the cached course and builds
 * the list and pull-to-refresh through initList. It then fires a CourseDetailRequest, whose
 * completion arrives in onTaskBack as result 23 and fills the adapter from the first series. Row
 * actions come back from the adapter through update: event 251 toggles or starts a download via
 * the shared DownloadManager and CourseDownloadCtrl, and event 252 forwards a class hour to the
 * host listener. Locked hours open a ConfirmDialog whose confirm sends event 254, and canBack
 * cancels the pending request and clears the cached course.
 */
package com.belrefen.course.subscribe;

import android.view.View;
import android.widget.ExpandableListView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.course.R;
import com.belrefen.course.api.CourseDetailRequest;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.catalog.SectionExpandableAdapter;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.course.model.MyCourse;
import com.belrefen.course.model.Series;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.download.DownloadDelegate;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class CourseListFragment extends BaseFragment2 implements
        ConfirmDialog.ConfirmListener, SwipeRefreshLayout.OnRefreshActionListener, DownloadDelegate,BackListener,UIEventListener {
    protected ExpandableListView expandableList;
    protected SectionExpandableAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    private EmptyViewCtrl listHelper;
    private MyCourse myCourse;
    private CourseInfo courseInfo;
    /**
     * Every series from the last completed request; only the first one's sections are shown, but
     * the whole list is forwarded with event 252.
     */
    private List<Series> seriesList;
    private DownloadManager downloadManager;
    
    
    
    /**
     * The latest request; starting a new one cancels the previous one, so the fields read in
     * onTaskBack belong to this loader.
     */
    private CourseDetailRequest courseLoader;
    private CourseDownloadCtrl downloadCtrl;

    /**
     * One callback shared by every download this screen starts or resumes, so any finished file
     * redraws the list with its new state.
     */
    private DownloadCallback downloadCallback;
    public class DownloadCallback extends RequestCallBack<File> {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }
    @Override
    public void download() {
        
    }
    /**
     * Uses refreshLayout from initList and courseInfo from onInit, so it can only run after onInit
     * has set both.
     */
    private void requestCourseList() {
        if(courseLoader!=null){
            courseLoader.cancel();
        }
        refreshLayout.autoRefresh(mActivity);

        courseLoader = new CourseDetailRequest(this,
                courseInfo.getId(),
                courseInfo.getIsSaas(), mActivity);
        courseLoader.setProjectSubject(User.me().getProjectId(), User.me()
                .getSubjectId());
        courseLoader.start();
    }

    @Override
    protected int getBody() {
        return R.layout.gen_empty_expand_listview;
    }

    @Override
    public void onInit() {
        super.onInit();
        courseInfo = CourseCache.getInstance().getCourseInfo();
        // A missing course or an id below 1 closes the screen before any view or request is set
        // up.
        if(courseInfo==null||courseInfo.getId()<1){
            finish();
            return;
        }
        setTitle(User.me().getSubjectName());
        initList();

        // When offline the list is still built but no request goes out; a later pull to refresh
        // calls requestCourseList again.
        if (!AppUtils.isNetworkConnected(mActivity)) {
            new ToastUtils(mActivity).showResource(R.string.gen_network_error);
            return;
        }
        requestCourseList();
    }

    
    @Override
    public boolean canBack() {
        // Clears the shared course and cancels the pending request; returning true lets onClick
        // finish the screen.
        CourseCache.getInstance().setCourseInfo(null);
        if(courseLoader!=null){
            courseLoader.cancel();
            courseLoader = null;
        }
        return true;
    }
    protected void initList() {
        addBackImage();
        setTitle("课程");
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        expandableList = listHelper.getExpandableList();
        expandableList.setDividerHeight(0);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(1);
        refreshLayout.setOnRefreshListener(this);
        // The controller, manager and callback created here are used by update for every download
        // action.
        downloadCtrl = new CourseDownloadCtrl(getActivity(), this);
        downloadManager = DownloadManager.getInstance(mActivity);
        downloadCallback = new DownloadCallback();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(long value, Object... args) {
        // Reached from the locked-hour dialog shown in update; the result goes out as a UI event.
        sendUIEvent((short) 254);

    }

    @Override
    public void onRefresh(SwipeRefreshLayout v, int dir) {
        // The direction argument is ignored, so any refresh gesture reloads the whole list.
        requestCourseList();
    }

    @Override
    public void onTaskBack(short result) {
        // Only result 23 is handled; the spinner stops before the loader check, so it stops even
        // if canBack has already dropped the loader.
        if (result == 23) {
            refreshLayout.setRefreshing(false);
            if (courseLoader == null) {
                return;
            }
            myCourse = courseLoader.typedCourse;
            seriesList = courseLoader.getSeriesList();
            // With no series the adapter is neither created nor replaced, so the list keeps what
            // it showed before.
            if(seriesList!=null&&seriesList.size()>0){
                adapter = new SectionExpandableAdapter(mActivity, seriesList.get(0).getSectionList());
                adapter.setUiListener(this);
                expandableList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so they reflect the current download state.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            // canBack clears state first and always returns true, so the back button always
            // finishes.
            if(canBack()){
                finish();
            }
            return;
        }
    }
    
    @Override
    public void update(short event, Object... sender) {
        switch (event) {
            // Plain redraw request from the adapter.
            case 250:
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                return;
            case 251:
                // Downloads need a logged-in user; otherwise event 253 is sent and nothing else
                // happens.
                if(!User.me().isLogin()){
                    sendUIEvent((short) 253);
                    return;
                }
                // A GDownloadInfo as second argument means the hour already has a download record,
                // so the tap toggles that download, found by the record's vid, instead of starting
                // a new one.
                if (sender[0] instanceof ClassHour && sender[1] instanceof GDownloadInfo) {
                    DownloadInfo onChangeDown = downloadManager.getDownloadInfoMap().get(((GDownloadInfo) sender[1]).getVid());
                    switch (onChangeDown.getState()) {
                    // Queued or running downloads are stopped; a DbException from stopDownload
                    // skips the redraw.
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        try {
                            downloadManager.stopDownload(onChangeDown);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (DbException e) {
                        }
                        break;
                    // Cancelled or failed downloads are resumed with the shared callback.
                    case CANCELLED:
                    case FAILURE:
                        downloadCtrl.resume(downloadCallback, downloadManager, onChangeDown);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case SUCCESS:
                        toast(R.string.ke_download_finish);
                        break;
                    default:
                        break;
                    }
                }else{
                    if(!(sender[0] instanceof ClassHour)){
                        return;
                    }
                    ClassHour hour = (ClassHour) sender[0];
                    // A locked hour shows the open-authority dialog instead of downloading, and
                    // its confirm reaches onConfirm.
                    if(hour.locked){
                        ConfirmDialog dialog=new ConfirmDialog(getString(R.string.course_do_not_open_authority_str),R.layout.fm_confirm_dialog_course);
                        dialog.setConfirmText(getString(R.string.txt_open_authority));
                        dialog.setStyle(1);
                        dialog.setListener(this).
                        show(getChildFragmentManager());
                        return;
                    }

                    // A new download fetches both DAOs each time and passes them with the hour to
                    // downloadVideo, then sends startSaveCourseReq with the hour's course id and
                    // the course's isSaas flag.
                    UserDownloadDao dwDao = GreenDaoUtils.getUserDownloadDao(mActivity);
                    GDownloadInfoDao infoDao = GreenDaoUtils.getDownloadDao(mActivity);
                    downloadCtrl.downloadVideo(downloadManager, dwDao, infoDao,null, hour, 0, downloadCallback);
                    downloadCtrl.startSaveCourseReq(hour.getCourseId(),courseInfo.getIsSaas());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                break;
            case 252:
                if(!User.me().isLogin()){
                    sendUIEvent((short) 253);
                    return;
                }
                if(!(sender[0] instanceof ClassHour)){
                    return;
                }
                // Nothing is forwarded until a request has filled seriesList.
                if(seriesList==null||seriesList.size()<1){
                    return;
                }
                ClassHour hour = (ClassHour) sender[0];
                if(hour.locked){
                    ConfirmDialog dialog=new ConfirmDialog(getString(R.string.course_do_not_open_authority_str),R.layout.fm_confirm_dialog_course);
                    dialog.setConfirmText(getString(R.string.txt_open_authority));
                    dialog.setStyle(1);
                    dialog.setListener(this).
                    show(getChildFragmentManager());
                    return;
                }
                // The host receives the full series list and the chosen hour under event 252.
                if (mUIListener != null) {
                    mUIListener.update((short) 252,seriesList,hour);
                }
                break;
        default:
            break;
        }
    }
}
