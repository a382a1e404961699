/*
 * Shares an invitation web page to WeChat chat or Moments through ShareSDK. startShare checks the
 * stored WeChat avatar; when it is the "nil" marker, authorization goes through ShareHandler,
 * whose onComplete2 callback stores the returned avatar and nickname and then shares, while
 * onCancel2 and onError2 only show toasts. shareToWechat builds the link, title and text, and the
 * PlatformActionListener callbacks report the share result as log lines and toasts.
 */
package com.belrefen.account.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrefen.account.model.ShareAppTxtBean;
import com.belrefen.common.util.Logger;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.share.ShareHandler;
import com.belrefen.share.ShareListener;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.data.JsonUtil;
import com.ixberix.tiku.funds.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shares the invitation page to WeChat via ShareSDK,
 * authorizing with WeChat first when no WeChat profile is stored.
 */
public class WechatShareHelper implements PlatformActionListener, ShareListener {

    private Context context;
    private String shareUrl;
    /**
     * 1 selects WeChat friends; any other value selects Moments.
     */
    private int shareType;
    /**
     * Null until loadShareText runs at the start of shareToWechat.
     */
    private String shareTitle;
    private String shareSubTitle;

    public WechatShareHelper(Context context, String shareUrl, int shareType) {
        this.context = context;
        this.shareUrl = shareUrl;
        this.shareType = shareType;
    }

    private void loadShareText() {
        String shareTxtJson = JsonUtil.readAssetText(context, "shareAppTxt.json");
        ShareAppTxtBean shareAppTxtBean = JsonUtil.fromJson(shareTxtJson, ShareAppTxtBean.class);
        List<ShareAppTxtBean.ShareAppInfoBean> shareAppInfoBeanList = shareAppTxtBean.getShareAppInfo();
        Random random = new Random();
        // Picks an index from 0 to 3, so the asset's shareAppInfo list needs at least four
        // entries; title and subtitle come from the same entry.
        int i = random.nextInt(4);
        shareTitle = shareAppInfoBeanList.get(i).getTitle();
        shareSubTitle = shareAppInfoBeanList.get(i).getSubTitle();
    }

    private void shareToWechat() {
        loadShareText();
        StringBuilder sb = new StringBuilder(shareUrl);
        // Adds the invite code, nickname and avatar as query parameters, giving
        // shareUrl?invite_code=X&wechat_nickname=Y&wechat_avatar=Z.
        sb.append("?").append("invite_code=").
                append(UserPreferences.getInvitationCode(context)).append("&").
                append("wechat_nickname=").
                append(UserPreferences.getWechatNickname(context)).append("&").
                append("wechat_avatar=").append(UserPreferences.getWechatAvatar(context));
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl("https://images.example/web/tiku/src/resource/images/home/download_jjcy.jpg?2018");
        // The stored nickname fills the first %s and the randomly chosen title the second.
        sp.setTitle(String.format("您的好友%s邀请你一起学习得大礼！%s",
                UserPreferences.getWechatNickname(context), shareTitle));
        sp.setUrl(sb.toString());
        sp.setText(shareSubTitle);
        Platform wechat = ShareSDK.getPlatform(shareType == 1 ? Wechat.NAME : WechatMoments.NAME);
        wechat.share(sp);
        wechat.setPlatformActionListener(this);
    }

    @Override
    public void onCancel2() {
        new ToastUtils(context).showResource(R.string.auth_cancel);
    }

    @Override
    public void onComplete2(Platform platform, Object o) {
        // Only a WeChat result with a non-null map continues; avatar and nickname are saved first
        // because shareToWechat reads them back from preferences.
        if (Wechat.NAME.equals(platform.getName()) && o != null) {
            Map res = (Map) o;
            UserPreferences.saveWechatAvatar(context, (String) res.get("headimgurl"));
            UserPreferences.saveWechatNickname(context, (String) res.get("nickname"));
            shareToWechat();
        }
    }

    @Override
    public void onError2() {
        new ToastUtils(context).showResource(R.string.auth_error);
    }

    /**
     * The share result arrives later through onComplete, onCancel or onError below.
     */
    public void startShare() {
        // No WeChat profile stored yet: authorize with WeChat before sharing
        if (UserPreferences.getWechatAvatar(context).equals("nil")) {
            Platform platform = ShareSDK.getPlatform(Wechat.NAME);
            new ShareHandler(this, platform);
        } else {
            shareToWechat();
        }
    }

    /**
     * These three callbacks log the platform and action code, then show a toast; cancelling shows
     * the same share_error message as a failure.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Logger.info(platform.toString() + "--onCancel--" + action + "-----");
        new ToastUtils(context).showResource(R.string.share_error);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Logger.info(platform.toString() + "--onComplete--" + action + "-----" + res.toString());
        new ToastUtils(context).showResource(R.string.share_success);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Logger.info(platform.toString() + "--onError--" + action + "-----" + throwable.toString());
        new ToastUtils(context).showResource(R.string.share_error);
    }
}
