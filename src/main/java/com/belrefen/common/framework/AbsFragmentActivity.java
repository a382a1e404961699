/*
 * onCreate reads the page code, then either keeps a fragment the manager already restored into
 * android.R.id.content or asks the subclass for a new one. Back goes through the current fragment
 * first when it is a BaseFragment. update is an empty UIEventListener hook for subclasses to
 * override.
 */
package com.belrefen.common.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * Hosts one fragment filling the screen. The page code comes as a short extra "KEY" (pageCode) and
 * createFragment turns it into the fragment; with no fragment the activity closes. The activity is
 * the fragment's UIEventListener, and back asks the fragment's canBack() first.
 */
public abstract class AbsFragmentActivity extends BaseFragmentActivity implements UIEventListener {

    /**
     * 0 when the intent has no KEY extra, and that 0 is passed to createFragment as it is.
     */
    protected short pageCode;

    protected abstract Fragment createFragment(short code);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageCode = getIntent().getShortExtra("KEY", (short) 0);
        // A recreated activity gets its fragment back from the fragment manager.
        if (getContentFragment() != null) {
            return;
        }
        Fragment fragment = createFragment(pageCode);
        // A code the subclass returns no fragment for ends the activity at once, e.g. a null
        // result for code 0.
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void update(short event, Object... args) {
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getContentFragment();
        // A BaseFragment answering false to canBack keeps the activity open; other fragments and
        // an empty container fall through to the default back handling.
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).canBack()) {
            return;
        }
        super.onBackPressed();
    }

    private Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
