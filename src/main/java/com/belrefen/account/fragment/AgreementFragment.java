/*
 * Shows the user agreement screen. On init it adds a back image and title, reads agreement.txt
 * through AppDirUtil and puts the text into the agreement TextView. The top-left button closes the
 * fragment.
 */
package com.belrefen.account.fragment;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppDirUtil;
import com.ixberix.tiku.funds.R;

/**
 * 用户协议
 */
public final class AgreementFragment extends BaseFragment2 {


    @Override
    public void onClose() {

    }

    @Override
    protected int getBody() {
        return R.layout.acct_fm_agreement;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onInit() {
        addBackImage();
        setTitle(R.string.ac_agreement);
        String content = AppDirUtil.readTextFile(getActivity(), "agreement.txt");
        // A null read leaves the TextView showing whatever text the layout gives it.
        if (null != content) {
            ((TextView) root.findViewById(R.id.tv_user_agreeinfo)).setText(content);
        }
    }

}
