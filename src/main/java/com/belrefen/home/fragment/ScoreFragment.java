/*
 * Screen that asks the user to rate the app. The rate button reports a stats event, starts a
 * CommentCheck request with task id 528 and opens the app's store page; when that request returns,
 * result code 0 sets the user's hadCommectApp flag to 1, and the screen finishes either way. The
 * back button just finishes, and onClose passes the request to AppUtils.cancelAll.
 */
package com.belrefen.home.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.home.request.CommentCheck;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

public class ScoreFragment extends BaseFragment implements View.OnClickListener, BackListener {

    private CommentCheck scoreTask;

    @Override
    protected int getBody() {
        return R.layout.fragment_to_score_new;
    }

    @Override
    @TargetApi(16)
    public void onInit() {
        super.onInit();
        root.findViewById(R.id.to_score_back_btn).setOnClickListener(this);
        root.findViewById(R.id.btn_to_score).setOnClickListener(this);
    }

    @Override
    public void onClose() {
        super.onClose();
        AppUtils.cancelAll(new Object[]{scoreTask});
    }

    private void rateApp() {
        // Points at the market details page for this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The request starts before the store opens, so it keeps running even when no store
            // app exists and the toast is shown.
            scoreTask = new CommentCheck(2, this, (short) 528);
            scoreTask.start();
            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            toast(R.string.please_to_install_app_market);
        }
    }

    @Override
    public void onTaskBack(short reqId) {
        // reqId carries both the task id and the result code, split apart by BaseHttpTask.
        short code = BaseHttpTask.getResultCode(reqId);
        short task = BaseHttpTask.getTaskId(reqId);
        switch (task) {
            case 528: {// 评论结果
                if (code == 0) {
                    User.me().hadCommectApp = 1;
                }

                finish();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_score:
                UmengStats.reportSimpleEvent(mActivity, "comment_app");
                rateApp();
                break;
            case R.id.to_score_back_btn:
                finish();
                break;
        }
    }
}
