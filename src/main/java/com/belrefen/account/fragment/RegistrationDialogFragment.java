/*
 * Shows the sign-in result popup from the home page data. If there is no data, it closes at once.
 * Otherwise it spins the large image through one full turn over 1000 ms and fills in the message
 * and coin text. It then closes itself 1400 ms later through run.
 */
package com.belrefen.account.fragment;

import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.model.HomePageBean;
import com.ixberix.tiku.funds.R;

/**
 * 签到弹框页面
 */
public class RegistrationDialogFragment extends BaseFragment implements Runnable {


    @Override
    protected int getBody() {
        return R.layout.fragment_registration_dialog;
    }

    @Override
    public void onInit() {
        super.onInit();
        HomePageBean homePage = HomePageManager.getInstance().getHomePage(getActivity());
        if (homePage == null) {
            finish();
            return;
        }
        // Posts this Runnable on the root view, so run, and with it finish, fires after 1400 ms.
        root.postDelayed(this, 1400);
        ImageView marginImg = (ImageView) root.findViewById(R.id.registration_img_big);
        ObjectAnimator objectAnimator = new ObjectAnimator();
        ObjectAnimator.ofFloat(marginImg, "rotation", 0f, 360f).setDuration(1000).start();
        TextView successTv = (TextView) root.findViewById(R.id.registration_tv_success);
        TextView getCoinTv = (TextView) root.findViewById(R.id.registration_tv_getcoint);

        String msg = homePage.getMsg();
        String coinGet = homePage.getCoinGet();
        successTv.setText(msg);
        // The op_sign_obtain_coin string is used as a format string filled with the coin amount.
        getCoinTv.setText(String.format(getString(R.string.op_sign_obtain_coin), coinGet));
    }

    @Override
    public void run() {
        finish();
    }
}
