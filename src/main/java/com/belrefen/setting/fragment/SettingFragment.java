/*
 * Builds the settings screen. onInit wires the click targets, restores the push switch from the
 * "open_push" preference, shows the version name, and starts tasks that fetch the hotline number
 * and measure cache size. Results return on two paths: FileDeleteTask reports through onResult
 * with 4096 for the size scan and 8192 for clearing, while the other tasks report through
 * onTaskBack with id 2 for the hotline and 3838 for the update check. Logout and dialing both go
 * through a ConfirmDialog first, and the radio handler stores a "url_status" value.
 */
package com.belrefen.setting.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.LogFlags;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.common.ui.SlideSwitcher;
import com.belrefen.db.UserPreferences;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.setting.task.FileDeleteTask;
import com.belrefen.setting.task.LivePushSetTask;
import com.belrefen.setting.task.PhoneFetchTask;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.SettingsActivity;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 功能：设置页面
 */
public class SettingFragment extends BaseFragment2 implements RadioGroup.OnCheckedChangeListener,
        SlideSwitcher.SlideListener, FileDeleteTask.DeleteCallback, BackListener {

    private TextView versionText;
    private TextView cacheSizeText;
    private TextView hotlineText;
    private TextView msgCountText;
    private Button logoutButton;
    private SlideSwitcher pushSwitch;
    private LivePushSetTask pushTask;
    private PhoneFetchTask hotlineTask;
    private FileDeleteTask cacheSizeTask;
    private FileDeleteTask clearCacheTask;
    private View updateTag;
    /**
     * Every view in this list gets this fragment as click listener in onInit; the logout button is
     * registered separately.
     */
    private int[] clickIds = { R.id.st_sysem_message, R.id.st_clear_cache,
            R.id.st_feedback, R.id.st_hotline, R.id.st_update,R.id.ll_privacy };
    private int[] urlIds = { R.id.rb_url_test, R.id.rb_url_yun,
            R.id.rb_url_formal };

    /**
     * Set from the hotline task's result in onTaskBack; callHotline uses it for both the dialog
     * text and the dial URI.
     */
    private String hotline;
    /**
     * Logout happens only after confirmation. The confirm handler logs the user out, sets the
     * logout flag, clears AppStateManager timestamps 3 and 4, asks HomePageManager for the home
     * page and closes the screen.
     */
    private void confirmLogout() {
        new ConfirmDialog().setMessage(getString(R.string.ac_logout_tips))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(long id,Object... obj) {
                        User.me().logout(mActivity);
                        User.me().isLogout = true;
                        AppStateManager.getInstance().setTimestamp(3,false);
                        AppStateManager.getInstance().setTimestamp(4,false);
                        HomePageManager.getInstance().getHomePage(mActivity);
                        finish();
                    }
                }).show(getChildFragmentManager());
    }

    /**
     * 弹出确认框
     */
    @SuppressLint("StringFormatInvalid")
    private void callHotline() {
        new ConfirmDialog().setMessage(getString(R.string.ac_hotline_tips, hotline))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(long id, Object... obj) {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call itself.
                        Uri uri = Uri.parse("tel: " + hotline);
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(it);
                    }
                }).show(getChildFragmentManager());
    }

    /**
     * 推送开关
     */
    @Override
    public void onSlide(SlideSwitcher ss, boolean open) {
        // Each toggle sends a LivePushSetTask with id 1, carrying "2" when turned on and "1" when
        // turned off. It also saves the switch state under "open_push" so that onInit can restore
        // it.
        if (open) {
            pushTask = new LivePushSetTask(this, (short) 1, "2");
            pushTask.start();
            LoginPrefs.setDefaultBoolean(mActivity, "open_push", true);
        } else {
            pushTask = new LivePushSetTask(this, (short) 1, "1");
            pushTask.start();
            LoginPrefs.setDefaultBoolean(mActivity, "open_push", false);
        }
        PushAgent.getInstance(mActivity);
    }

    @Override
    public void onResult(short back) {
        // The back code tells the two FileDeleteTask instances apart: 4096 is the size scan from
        // onInit, and 8192 is the clear started from the click handler.
        switch (back) {
        case 4096:
            cacheSizeText.setText(AppDirUtil.formatSize(cacheSizeTask.totalSize));
            break;
        case 8192:
            // After clearing, the label is set to zero directly instead of measuring again.
            cacheSizeText.setText("0K");
            toast(R.string.st_clear_cache_end);
            break;
        }
    }

    @Override
    protected int getBody() {
        return R.layout.st_fm_index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to stored values: test is 0, yun is 1 and formal is 2. Any other id stores
        // nothing.
        switch (checkedId) {
            case R.id.rb_url_formal:
                UserPreferences.setSharedIntData(mActivity, "url_status", 2);
                break;
            case R.id.rb_url_test:
                UserPreferences.setSharedIntData(mActivity, "url_status", 0);
                break;
            case R.id.rb_url_yun:
                UserPreferences.setSharedIntData(mActivity, "url_status", 1);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                finish();
                break;
            case R.id.st_sysem_message:
                // The message centre needs a login, so guests are sent to the account page
                // instead, as with feedback below.
                if (User.me().isLogin()) {
                    IndexActivity.start(mActivity, (short) 4);
                } else {
                    AccountActivity.startPage(mActivity, (short) 1);
                }
                break;
            case R.id.st_clear_cache:
                // Clearing covers the temp and cache directories and reports back to onResult with
                // code 8192.
                File[] dirs = new File[] {
                        AppDirUtil.getTempDir(mActivity, ""),
                        AppDirUtil.getCacheDir(mActivity, "") };
                clearCacheTask = new FileDeleteTask(dirs, (short) 8192, this);
                clearCacheTask.start();
                break;
            case R.id.st_feedback:
                if (!User.me().isLogin()) {
                    AccountActivity.startPage(mActivity, (short) 1);
                    return;
                }
                SettingsActivity.launch(mActivity, (short) 2);
                break;
            case R.id.st_hotline:
                callHotline();
                break;
            case R.id.logout:
                confirmLogout();
                break;
            case R.id.ll_privacy:
				ARouter.getInstance().build("/account/privacy_policy").navigation();
				break;
            case R.id.st_update:
                // When AppStateManager already has an update pending, onActivityDestroyed is
                // called on it at once. Otherwise a check task runs with id 3838 behind a progress
                // dialog, which onTaskBack closes.
                if (AppStateManager.getInstance().pending) {
                    AppStateManager.getInstance().onActivityDestroyed(mActivity);
                } else {
                    showProgressDialog();
                    AppStateManager.getInstance().setContext(mActivity);
                    AppStateManager.getInstance().startTask(this,
                            (short) 3838);
                }
                break;
        }
    }

    @Override
    public void onClose() {
        // Only the size scan is cancelled when the fragment closes.
        cacheSizeTask.cancel();
    }

    @Override
    public void onInit() {
        addBackImage();
        setTitle(getString(R.string.st_title));
        logoutButton = (Button) root.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        if (!User.me().isLogin()) {
            logoutButton.setVisibility(View.GONE);
        }
        pushSwitch = (SlideSwitcher) root.findViewById(R.id.switch_btn);
        pushSwitch.setSlideListener(this);
        // Push defaults to on when no preference has been saved yet.
        boolean b = LoginPrefs.getDefaultBoolean(mActivity, "open_push", true);
        HomePageManager.getInstance().getHomePage(mActivity);
        pushSwitch.setOpen(b);
        for (int id : clickIds) {
            root.findViewById(id).setOnClickListener(this);
        }

        hotlineText = (TextView) root.findViewById(R.id.hotline_text);
        msgCountText = (TextView) root.findViewById(R.id.msg_count_text);
        cacheSizeText = (TextView) root.findViewById(R.id.cache_size_text);
        versionText = (TextView) root.findViewById(R.id.tv_version_code);
        String title = AppUtils.getVersionName(mActivity);
        // Debug builds append " (Test Version)" so that test builds can be told apart on screen.
        if (LogFlags.DEBUG) {
            title += " (Test Version)";
        }
        versionText.setText(title);

        hotlineTask = new PhoneFetchTask(this, (short) 2);
        hotlineTask.start();
        // The label is filled from whatever the task holds right away, and filled again when the
        // task reports back with id 2.
        hotlineText.setText(hotlineTask.getPhone());
        File[] dirs = new File[] { AppDirUtil.getStorageDir(mActivity, ""),
                AppDirUtil.getCacheDir(mActivity, ""),
                AppDirUtil.getDir(mActivity, "") };
        cacheSizeTask = new FileDeleteTask(dirs, (short) 4096, this);
        cacheSizeTask.start();
        // onResume shows or hides this marker depending on whether AppStateManager has an update
        // pending.
        updateTag = root.findViewById(R.id.vw_tag_update_apk);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppStateManager.getInstance().pending) {
            updateTag.setVisibility(View.VISIBLE);
        } else {
            updateTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskBack(short id) {
        // The raw callback id is passed through BaseHttpTask.getTaskId before matching, so 3838
        // and 2 are compared against the converted value.
        short bid = BaseHttpTask.getTaskId(id);
        switch (bid) {
            case 3838:
                hideProgressDialog();
                // A newer version needs both a non-zero level and the pending-refresh flag;
                // otherwise the new_version_currnet message is shown.
                if (AppStateManager.getInstance().level != 0 && AppStateManager.getInstance().hasPendingRefresh) {
                    AppStateManager.getInstance().onActivityDestroyed(mActivity);
                } else {
                    toast(R.string.new_version_currnet);
                }
                break;
            case 2:
                // Only this callback sets hotline, which callHotline later reads.
                hotline = hotlineTask.getPhone();
                hotlineText.setText(hotlineTask.getPhone());
                break;
        }
    }
}
