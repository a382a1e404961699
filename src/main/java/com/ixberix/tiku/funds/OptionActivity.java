/*
 * Maps a short page code to a new fragment for the AbsFragmentActivity base, and gives callers one
 * static way to open this activity with that code. launch builds an explicit intent that carries
 * the code, and createFragment turns the code back into a fresh fragment on each call.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.option.signin.CouponFragment;
import com.belrefen.option.signin.GiftFragment;
import com.belrefen.option.signin.InviteRecordFragment;
import com.belrefen.option.signin.SignInDetailFragment;

/**
 * Hosts one "option" page of the user: 581 the daily sign-in, 582 my coupons, 583 the gifts to
 * convert and the course gifts received, 584 the students registered through the user's invite.
 * The code travels as a short under "KEY".
 */
public class OptionActivity extends AbsFragmentActivity {

    /**
     * act must be an Activity, so the intent needs no new-task flag to be started from it.
     */
    public static final void launch(Activity act, short code) {
        Intent in = new Intent(act, OptionActivity.class);
        in.putExtra("KEY", code);
        act.startActivity(in);
    }

    @Override
    protected Fragment createFragment(short code) {
        // Any code other than the four cases below leaves fm null, and that null is what the
        // method returns.
        Fragment fm = null;
        switch (code) {
            case 581:
                fm = new SignInDetailFragment();
                break;
            case 582:
                fm = new CouponFragment();
                break;
            case 583:
                fm = new GiftFragment();
                break;
            case 584:
                fm = new InviteRecordFragment();
                break;
        }
        return fm;
    }
}
