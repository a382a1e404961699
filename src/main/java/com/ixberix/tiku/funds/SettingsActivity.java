/*
 * Opens the settings screens. launch puts the page code as a short extra on an explicit intent,
 * and createFragment turns that code into a new fragment, or null for any code it does not know.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.setting.fragment.FeedbackFragment;
import com.belrefen.setting.fragment.SettingFragment;

/**
 * Hosts the settings pages: 1 the settings, 2 the feedback conversation. The code travels as a
 * short under "KEY".
 */
public class SettingsActivity extends AbsFragmentActivity {

    public static final void launch(Activity act, short code) {
        Intent in = new Intent(act, SettingsActivity.class);
        in.putExtra("KEY", code);
        act.startActivity(in);
    }

    @Override
    protected Fragment createFragment(short code) {
        // Stays null for every code other than 1 and 2.
        Fragment fm = null;
        switch (code) {
            case 1:
                fm = new SettingFragment();
                break;
            case 2:
                fm = new FeedbackFragment();
                break;
        }
        return fm;
    }
}
