/*
 * Static helpers that hand off to WeChat. One copies text to the clipboard and opens WeChat's
 * launcher screen, or shows an install hint when the package is absent. The other sends a request
 * to open a release mini program, with optional path parameters.
 */
package com.belrefen.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.ToastUtils;
import com.ixberix.tiku.funds.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
    public static final void copyAndOpenWeChat(Activity context, String matchTxt){
        if( AppUtils.isPackageInstalled( context,"com.tencent.mm")) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(matchTxt);
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivityForResult(intent,0);
        }else {
            ToastUtils toastUtils = new ToastUtils(context);
            toastUtils.showResource( R.string.gen_hint_install_weixin );
        }
    }

    public static final void launchMiniProgram(Context ctx, String userName, String path, String fromAction) {
        final IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID");
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // A null or empty userName falls back to the built-in mini program id.
        req.userName = AppUtils.isNullOrEmpty(userName) ? "YOUR_MINI_PROGRAM_ID":userName;          //拉起的小程序的username
        if( !AppUtils.isNullOrEmpty( path) ) {// 带参数入口
            StringBuilder sb = new StringBuilder( path );
            // Parameters are added only when the current user has a non-empty student flag;
            // otherwise the path is sent unchanged.
            if( !AppUtils.isNullOrEmpty( User.me().getStudentFlag())) {
                // Picks a separator so the parameters attach correctly: "pages/a" gets "?",
                // "pages/a?x=1" gets "&", and paths already ending in "?" or "&" get none. For
                // example, "pages/a" with action "home" becomes
                // "pages/a?source=87&student_flag=...&channel=...&fromAppAction=home".
                if (!path.endsWith("?")) {//路径是否已带参数
                    if (path.contains("?")) {
                        if (!path.endsWith("&")) {
                            sb.append("&");
                        }
                    } else {
                        sb.append("?");
                    }
                }
                sb.append("source=").append("87").append("&")
                        .append("student_flag=").append(User.me().getStudentFlag()).append("&")
                        .append("channel=").append( DensityUtil.channel ).append("&")
                        .append("fromAppAction=").append(fromAction);
            }
            req.path = sb.toString();
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//拉起小程序的类型
        api.sendReq(req);
    }
}
