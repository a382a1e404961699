/*
 * Shows a WeChat account QR code and name fetched by a WeixinCode request with type 518; its
 * button copies the name to the clipboard and opens WeChat. onInit starts the request under a
 * progress dialog, and onTaskBack loads the image URL with Glide and formats the name into the
 * caption. On result code 8192 the user is logged out and the request is sent again, and onClose
 * cancels whichever request is current.
 */
package com.belrefen.account.fragment;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.home.request.WeixinCode;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

public class WeixinCodeFragment extends BaseFragment2 implements BackListener {

    private ImageView codeImage;
    private TextView codeNameText;

    private String weixinName;
    private WeixinCode weixinCodeTask;

    /**
     * Needs the WeChat package installed. When it is, the text goes to the clipboard and WeChat's
     * launcher activity starts in a new task; otherwise a hint toast is shown.
     */
    private void copyAndLaunchWeixin(String text) {
        if (AppUtils.isPackageInstalled(mActivity, "com.tencent.mm")) {
            ClipboardManager cmb = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);

            Intent it = new Intent();
            ComponentName cn = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setComponent(cn);
            startActivityForResult(it, 0);
        } else {
            toast(R.string.gen_hint_install_weixin);
        }
    }

    @Override
    protected int getBody() {
        return R.layout.fragment_weixin_code;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
            return;
        } else if (id == R.id.weixin_code_btn) {
            // Falls back to the name string resource when the request has not returned a title yet
            // or returned an empty one.
            if (AppUtils.isNullOrEmpty(weixinName)) {
                weixinName = getString(R.string.gen_gdwx_weixin_name);
            }
            copyAndLaunchWeixin(weixinName);
            return;
        }

    }

    @Override
    public void onClose() {
        super.onClose();
        AppUtils.cancelTask(weixinCodeTask);
    }

    @Override
    public void onInit() {
        super.onInit();

        setTitle(R.string.home_weixin_code_title);
        addBackImage();
        codeImage = (ImageView) root.findViewById(R.id.weixin_code_img);

        root.findViewById(R.id.weixin_code_btn).setOnClickListener(this);

        codeNameText = (TextView) root.findViewById(R.id.home_tv_weixin_code_name);

        showProgressDialog();
        weixinCodeTask = new WeixinCode(this, (short) 518);
        weixinCodeTask.start();
    }

    @Override
    public void onTaskBack(short taskID) {
        // Splits the packed taskID into task type and result code.
        short taskType = BaseHttpTask.getTaskId(taskID);
        short code = BaseHttpTask.getResultCode(taskID);
        if (taskType == 518) {
            hideProgressDialog();
            if (weixinCodeTask == null) {
                return;
            }
            // Code 0 is success, 4096 shows the server message, 8192 logs out and retries, and any
            // other code shows a network error.
            switch (code) {
                case 0:
                    Glide.with(getActivity()).load(weixinCodeTask.codeUrl)
                            .into(codeImage);
                    weixinName = weixinCodeTask.title;
                    if (null != codeNameText) {
                        String showText = String.format(getString(R.string.home_weixin_code_text), "" + weixinName);
                        codeNameText.setText(showText);
                    }
                    break;
                case 4096:
                    toast(weixinCodeTask.message);
                    break;
                case 8192:
                    toast(com.belrefen.media.R.string.gen_logout);
                    User.me().logout(mActivity);
                    // The retry replaces weixinCodeTask, so onClose cancels the newer request; no
                    // progress dialog is shown for it.
                    weixinCodeTask = new WeixinCode(this, (short) 518);
                    weixinCodeTask.start();
                    break;
                default:
                    toast(com.belrefen.media.R.string.gen_network_error);
                    break;
            }

        }
    }

}
