/*
 * statsStarted pairs each statistics start with exactly one stop. onResume starts them when the
 * agreement is stored, initActivity can start them mid-session right after agreement, and onPause
 * stops them only if they were started.
 */
package com.belrefen.common.framework;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.belrefen.common.util.LoginPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities. The window draws under a translucent status bar (from API 19), so
 * screens pad their top by getStatusBarHeight(). Usage statistics run only once the privacy
 * policy is agreed; onRelease is the subclasses' hook for clean-up when the activity is destroyed.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private boolean statsStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 19 the flag is never set, so BaseFragment2 adds no status-bar padding on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Starts this screen's usage statistics right after the privacy policy has been agreed; later
     * resumes start them by themselves.
     */
    protected void initActivity() {
        // Prevents a second start when a subclass calls this during the same resume that onResume
        // already handled.
        if (!statsStarted) {
            MobclickAgent.onResume(this);
            statsStarted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginPrefs.getDefaultBoolean(this, "PRIVACY_POLICY_AGREE", false)) {
            initActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (statsStarted) {
            MobclickAgent.onPause(this);
            statsStarted = false;
        }
    }

    @Override
    protected void onDestroy() {
        // onRelease runs before super.onDestroy, so subclasses clean up while the activity is
        // still intact.
        onRelease();
        super.onDestroy();
    }

    protected void onRelease() {
    }

    public int getStatusBarHeight() {
        // The same lookup as BaseFragment.getStatusBarHeight: 0 when the platform defines no such
        // dimension.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
