/*
 * Shows the summary of the course held in CourseCache and lets a logged-in user buy it. onInit
 * binds the views, renders the cached CourseInfo at once, and then starts a CourseInfoRequest.
 * Result 5 from that request replaces the course, renders it again and passes it to the host as
 * event 67. The buy button builds an Order and hands it to OrderPayManager; the pay flow answers
 * through onEvent, where 170 re-enables the button and 171 opens the pay page with that same
 * order. AppStateManager slot 0 is set in onInit and checked in onResume to decide whether to
 * request the course again.
 */
package com.belrefen.course.subscribe;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.ui.TagGroup;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.course.R;
import com.belrefen.course.api.CourseInfoRequest;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.media.PlaylistManager;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.pay.model.Order;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.ixberix.tiku.funds.AccountActivity;

public class CourseSummaryFragment extends BaseFragment implements
        View.OnClickListener, ConfirmDialog.ConfirmListener, BackListener,CategoryListener {

    private CourseInfo courseInfo;
    private CourseInfoRequest courseRequest;
    private TextView courseNameView;
    // 课程简介
    private TextView introductionView;
    // 课程适合人群
    private TextView crowdView;
    // 课程的特别服务
    private TagGroup serviceTags;
    // 课程的详细介绍
    private WebView detailWebView;
    private TextView buyButton;
    /**
     * Built by the buy click and reused by onEvent 171, so it has to be set before that event
     * arrives.
     */
    private Order order;

    /**
     * Shows and loads the detail page only for a non-empty url; a null or empty url hides the
     * WebView and returns false.
     */
    private final boolean loadDetailUrl(String url) {
        if (url != null && url.length() > 0) {
            detailWebView.setVisibility(View.VISIBLE);
            detailWebView.loadUrl(url);
            return true;
        } else {
            detailWebView.setVisibility(View.GONE);
        }
        return false;
    }

    private void showCourse() {
        courseNameView.setText(courseInfo.getCourseName());
        introductionView.setText(courseInfo.keDesc);
        // getString needs the fragment attached, so the crowd line is skipped when showCourse runs
        // while detached.
        if(isAdded()){
            crowdView.setText(String.format(getString(R.string.ke_crowd),courseInfo.keCrowd));
        }
        String[] specialService = courseInfo.keSpecialService;
        if (specialService != null) {
            serviceTags.setTags(specialService);
        }
        // The button is only disabled and relabeled here; an unpurchased course leaves it as it
        // is.
        if(courseInfo.isPurchased()){
            buyButton.setEnabled(!courseInfo.isPurchased());
            buyButton.setText(R.string.ke_yet_buy);
        }
        loadDetailUrl(courseInfo.getContent());
    }

    private void requestCourse() {
        showProgressDialog();
        // The id goes out as its decimal string, e.g. id 42 becomes "42".
        courseRequest = new CourseInfoRequest(this, mActivity, courseInfo.getId()
                + "");
        courseRequest.execute();
    }

    @Override
    protected int getBody() {
        return R.layout.ke_fm_summary;
    }

    @Override
    public void onInit() {
        super.onInit();
        UmengStats.reportSimpleEvent(mActivity, "IntoCourseDetail");
        courseInfo = CourseCache.getInstance().getCourseInfo();
        if (courseInfo == null) {
            finish();
            return;
        }
        courseNameView = (TextView) root.findViewById(R.id.ke_ctitle);
        introductionView = (TextView) root
                .findViewById(R.id.ke_introduction);
        crowdView =(TextView)root.findViewById(R.id.ke_tv_crowd);
        serviceTags = (TagGroup) root
                .findViewById(R.id.ke_special_service_group);
        detailWebView = (WebView) root.findViewById(R.id.ke_wv_details);
        buyButton = (TextView) root
                .findViewById(R.id.ke_tv_buycoursetext);
        buyButton.setOnClickListener(this);
        root.findViewById(R.id.ke_tv_konw_price).setOnClickListener(this);
        showCourse();
        requestCourse();
        // Sets slot 0, which onResume checks with checkInterval(0) before requesting again.
        AppStateManager.getInstance().setTimestamp(0,
                true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixberix.tiku.funds.R.id.ke_tv_buycoursetext:
                // Guests get a login prompt; confirming it opens AccountActivity page 1 through
                // onConfirm.
                if (!User.me().isLogin()) {
                    new ConfirmDialog(getString(R.string.ac_no_login)).
                    setListener(this).setConfirmText(getString(R.string.ac_login)).
                    show(getChildFragmentManager());
                    return;
                }
                UmengStats.reportSimpleEvent(mActivity,"keBuy");
                // Each check below ends the click without buying: no course or empty content,
                // already purchased, or a phone number that fails isPhoneNumber, which also shows
                // a toast.
                if (courseInfo == null
                        || AppUtils.isNullOrEmpty(courseInfo
                        .getContent())) {
                    break;
                }
                if (courseInfo.isPurchased() ) {
                    break;
                }
                if (!AppUtils
                        .isPhoneNumber(User.me().getPhone())) {
                    toast(R.string.order_bind_phone);
                    break;
                }
                // The button stays disabled until onEvent 170 re-enables it.
                buyButton.setEnabled(false);
                showProgressDialog();
                order = new Order();
                order.courseId = (int) courseInfo.getId();
                order.appPrice = courseInfo.getAppPrice() + "";
                order.title = courseInfo.getCourseName();
                // getSubjectId must be numeric text, since parseInt throws NumberFormatException
                // otherwise.
                order.subjectId = Integer.parseInt(courseInfo.getSubjectId());
                order.userName = User.me().getNickname();
                order.userPhone = User.me().getPhone();
                OrderPayManager.getInstance().startPay(order, this);

                break;
            case com.ixberix.tiku.funds.R.id.ke_tv_konw_price:
                // Ignored until a course with an id of at least 1 is present; the stats event and
                // the 4084 update are sent only when a host listener is set.
                if(courseInfo==null||courseInfo.getId()<1){
                    return;
                }
                if(mUIListener!=null){
                    AppUmengStats.reportEventWithType(mActivity, "XiaoNeng",
                            "course_price_xiaoneng");
                    mUIListener.update((short) 4084);
                }
                break;
        }
    }

    @Override
    public void onTaskBack(short result) {
        if (result == 5) {
            hideProgressDialog();
            if (courseRequest == null) {
                return;
            }
            // Only a type 1 response replaces courseInfo; any other type just ends the progress
            // dialog.
            if(courseRequest.type == 1){
                //detail
                courseInfo = courseRequest.courseInfo;
                showCourse();
                if(mUIListener!=null){
                    mUIListener.update((short) 67, courseInfo);
                }
            }
            
        }

    }

    @Override
    public void onEvent(View v, int action) {
        switch (action) {
            case 170:
                // 取消支付请求
                buyButton.setEnabled(true);
                hideProgressDialog();
                break;
            case 171:
                // 创建订单
                OrderPayManager.openPayPage(order, mActivity, false);
                break;
        }
    }

    @Override
    public boolean canBack() {
        // Resets the playlist state to 0, cancels the pending request and clears both the shared
        // and the local course, so a late onTaskBack finds no request and returns.
        PlaylistManager.getInstance().setState(0);
        if(courseRequest!=null){
            courseRequest.cancel();
            courseRequest = null;
        }
        CourseCache.getInstance().setCourseInfo(null);
        courseInfo = null;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when checkInterval(0) reports true for the slot set in onInit.
        if (AppStateManager.getInstance().checkInterval(0)) {
            requestCourse();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(long value, Object... args) {
        AccountActivity.startPage(mActivity, (short) 1);
    }
}
