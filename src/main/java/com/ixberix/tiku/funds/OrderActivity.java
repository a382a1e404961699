/*
 * Opens the order screens, picks which fragment each page code shows, and reacts to an expired
 * session by logging the user out. Both launch paths go through launchWithIntent, which puts the
 * code and the target class on the intent, so callers can add their own extras first, such as the
 * pay page's URL. createFragment builds a new fragment on each call and returns null for any code
 * it does not know.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.order.fragment.MyOrderFragment;
import com.belrefen.order.fragment.OrderDetailFragment;
import com.belrefen.order.fragment.OrderPayWebFragment;

/**
 * Hosts the order screens, picked by the short "KEY": 3 my orders, 5 the pay page (extra "url"),
 * 7 the detail of OrderPayManager's order.
 */
public class OrderActivity extends AbsFragmentActivity {

    /**
     * Starts from a blank intent; a caller whose page needs extras calls launchWithIntent with its
     * own intent instead.
     */
    public static final void launch(Activity act, short code) {
        launchWithIntent(act, new Intent(), code);
    }

    /**
     * The code goes into the caller's intent, so its extras travel with it.
     */
    public static final void launchWithIntent(Context context, Intent intent, short code) {
        intent.putExtra("KEY", code);
        intent.setClass(context, OrderActivity.class);
        // Android does not start an activity from a non-Activity context, such as the application,
        // unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(short code) {
        switch (code) {
            case 3:
                return new MyOrderFragment();
            case 5:
                return new OrderPayWebFragment();
            case 7:
                return new OrderDetailFragment();
        }
        return null;
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            // Only event 100 is handled here; every other event falls through and is ignored.
            case 100:
                // The session expired: log out and open the login page instead of this one.
                User.me().logout(this);
                AccountActivity.startPage(this, (short) 1);
                // The activity finishes after the login page starts, so the order screen does not
                // stay behind it in the back stack.
                finish();
                break;
        }
    }
}
