/*
 * The drawer-based home screen, with DrawerMenuFragment as its drawer content. Push starts once in
 * onCreate. Each resume asks HomePageManager for the home page and starts an IndexPage request
 * with code 512; onStop cancels it. onTaskBack handles the result: status 100 stores the page and
 * saves its JSON, 104 or 105 logs the user out and requests again, and any other status shows the
 * server message.
 */
package com.ixberix.tiku.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.AbsDrawerActivity;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.fragment.DrawerMenuFragment;
import com.belrefen.home.request.IndexPage;
import com.belrefen.util.loader.HomePageLoader;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.umeng.message.PushAgent;

public class HomeActivity extends AbsDrawerActivity implements BackListener, UIEventListener {

    private DrawerMenuFragment contentFragment;

    @Override
    protected Fragment createFragment() {
        // Kept so onTaskBack can refresh user info after a logout.
        contentFragment = DrawerMenuFragment.newInstance(drawer);
        return contentFragment;
    }

    @Override
    protected Fragment createFragment(int index) {
        // The index form gives null for every index.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPush();
    }

    //=============数据请求

    @Override
    protected void onResume() {
        super.onResume();
        HomePageManager.getInstance().getHomePage(this);
        startRequestTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a request that is still running when the screen leaves the foreground.
        AppUtils.cancelTask(requestTask);
    }

    private IndexPage requestTask;

    private void startRequestTask() {
        // A request still running is not replaced, so repeated resumes do not stack calls.
        if (null != requestTask && !requestTask.isFinished()) {
            // 正在请求数据，等待返回结果
            return;
        }
        // Code 512 is the id that onTaskBack checks for.
        requestTask = new IndexPage(AppUtils.getVersionName(this), this,
                (short) 512);
        requestTask.start();
    }

    private final void startPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    @Override
    public void onTaskBack(short taskId) {
        if (taskId == 512) {
            // A callback that arrives with no current task is ignored.
            if (null == requestTask) {
                return;
            }
            if (requestTask.status == 100) {
                HomePageManager.getInstance().setHomePage(requestTask.getHomePage());
                HomePageLoader.saveHomeJson(this, requestTask.data);
            } else if (requestTask.status == 104 || requestTask.status == 105) {
                // The logout runs before the drawer refresh, so the drawer shows the signed-out
                // state.
                User.me().logout(this);
                contentFragment.refreshUserInfo();
                // The expired task's message first; the guest request started next stays current.
                new ToastUtils(this).showText(requestTask.ret);
                startRequestTask();
                return;
            } else {
                new ToastUtils(this).showText(requestTask.ret);
            }
            // Cleared only on the non-retry paths, so the next resume starts a fresh request.
            requestTask = null;
        }
    }

    @Override
    public void update(short taskId, Object... args) {
    }
}
