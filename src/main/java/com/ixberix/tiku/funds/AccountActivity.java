/*
 * Hosts the account pages in one activity, one page per short code. The static helpers build or
 * launch an intent that carries the page code under "KEY", and optionally a source page under
 * "from_which_page". createFragment turns a code into a new fragment. When a LoginFragment or
 * AgreementFragment page is built, this instance is stored in a static field so that finishCurrent
 * can later close it from anywhere.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.account.fragment.AgreementFragment;
import com.belrefen.account.fragment.CityFragment;
import com.belrefen.account.fragment.ExamTimeFragment;
import com.belrefen.account.fragment.ForgetPasswordFragment;
import com.belrefen.account.fragment.LearnsStatisticsChartFragment;
import com.belrefen.account.fragment.LoginFragment;
import com.belrefen.account.fragment.MobileBindChangeFragment;
import com.belrefen.account.fragment.MobileBindFragment;
import com.belrefen.account.fragment.NicknameFragment;
import com.belrefen.account.fragment.PersonalInfoFragment;
import com.belrefen.account.fragment.RegisterFragment;
import com.belrefen.account.fragment.SetPassFragment;
import com.belrefen.account.fragment.WeixinCodeFragment;
import com.belrefen.common.framework.AbsFragmentActivity;

public class AccountActivity extends AbsFragmentActivity {


    // Activity that finishCurrent() closes
    private static Activity currentActivity;

    /**
     * Carries only the page code. No source page extra is added, unlike createIntentWithSource.
     */
    public static final Intent createIntent(Activity act, short data) {
        Intent in = new Intent();
        in.putExtra("KEY", data);
        in.setClass(act, AccountActivity.class);
        return in;
    }

    /**
     * Adds the source page code as "from_which_page" alongside the page code. It takes a Context,
     * so a caller that is not an Activity can build it too.
     */
    public static final Intent createIntentWithSource(Context context, short data, short formPage) {
        Intent in = new Intent();
        in.putExtra("KEY", data);
        in.putExtra("from_which_page", formPage);
        in.setClass(context, AccountActivity.class);
        return in;
    }

    /**
     * Acts at most once per stored activity. The field is cleared after finish, so a second call
     * does nothing until createFragment stores an activity again.
     */
    public static final void finishCurrent() {
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }
    }

    public static final void startPage(Activity act, short first) {
        act.startActivity(createIntent(act, first));
    }

    public static final void startPageWithSource(Context context, short first, short formPage) {
        context.startActivity(createIntentWithSource(context, first, formPage));
    }

    public static boolean isOpen = false;

    /**
     * Codes 19 and 21 both give a MobileBindFragment. Only codes 1 and 20 record this activity for
     * finishCurrent.
     */
    @Override
    protected Fragment createFragment(short code) {
        Fragment fm = null;
        // Codes without a case, such as 4 to 11, leave fm null, and null is returned.
        switch (code) {
            case 1:
                fm = new LoginFragment();
                currentActivity = this;
                break;
            case 2:
                fm = new RegisterFragment();
                break;
            case 3:
                fm = new ForgetPasswordFragment();
                break;
            case 12:
                fm = new SetPassFragment();
                break;
            case 13:
                fm = new CityFragment();
                break;
            case 14:
                fm = new ExamTimeFragment();
                break;
            case 15:
                fm = new NicknameFragment();
                break;
            case 16:
                fm = new PersonalInfoFragment();
                break;
            case 17:
                fm = new MobileBindChangeFragment();
                break;
            case 18:
                fm = new WeixinCodeFragment();
                break;
            case 19:
                fm = new MobileBindFragment();
                break;
            case 20:
                fm = new AgreementFragment();
                currentActivity = this;
                break;
            case 21:
                fm = new MobileBindFragment();
                break;
            case 22:
                fm = new LearnsStatisticsChartFragment();
                break;
        }
        return fm;
    }
}
