/*
 * Drives the invite share that a web page triggers through the JS bridge, then checks the stored
 * WeChat profile. A fresh activity with MobSDK initialised starts with no stored avatar ("nil").
 * The share call then runs until the success toast appears. By that point a WeChat nickname has
 * been stored.
 */
package com.belrefen.account.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belrefen.db.UserPreferences;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.bridge.JsInterface;
import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The invite share of the web bridge: WeChat authorisation first, then the share, through the ShareSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WechatShareHelperTest {
    @Test
    public void inviteFromTheWebPageAuthorisesThenShares() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MobSDK.init(a);
        // Precondition: nothing from WeChat is stored yet, so the nickname read at the end comes
        // from this run.
        assertEquals("nil", UserPreferences.getWechatAvatar(a));
        new JsInterface(null, a, null).jjEventShare("http://127.0.0.1/invite", 1);
        // The share finishes asynchronously, so the test polls for the success toast instead of
        // asserting right after the call.
        LocalApi.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微信用户", UserPreferences.getWechatNickname(a));
    }
}
