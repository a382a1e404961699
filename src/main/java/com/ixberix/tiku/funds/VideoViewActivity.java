/*
 * Shows a looping splash video with WeChat and mobile login choices, and carries a WeChat sign-in
 * through to the main screen. A WeChat click hands the platform to ShareHandler, and its result
 * arrives in onComplete2. That method caches the profile on User.me() and passes it to a
 * WechatLoginManager, which reports back through onLoginSuccess or onLoginError. A successful
 * login starts a data sync and sets TikuSession.flagW, which WebViewActivity.onResume later
 * consumes. onResume sends an already logged-in user straight to MainActivity.
 */
package com.ixberix.tiku.funds;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrefen.account.task.SyncDataTask;
import com.belrefen.account.model.User;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.event.EventReporter;
import com.belrefen.share.LoginListener;
import com.belrefen.share.ShareHandler;
import com.belrefen.share.ShareListener;
import com.belrefen.share.WechatLoginManager;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ad.AdDisplayStore;

import java.io.File;
import java.util.Map;

public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener, ShareListener, LoginListener {

    private VideoViewActivity activity;

    private WechatLoginManager wechatHelper;

    @Override
    public void showLoading(boolean b) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_wechat_login:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                new ShareHandler(this, wechat);
                break;
            case R.id.tv_mobile_login:
                // The splash stays open under the account screen, so onResume forwards to
                // MainActivity if that flow logs the user in.
                Intent intent = AccountActivity.createIntentWithSource(this, (short) 1, (short) 100);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onComplete2(Platform platform, Object info) {
        // Only a WeChat result with a payload goes on. info is cast to the profile map, and its
        // headimgurl and nickname are cached on the in-memory user and in preferences before the
        // server login starts.
        if (Wechat.NAME.equals(platform.getName()) && info != null) {
            Map resultMap = (Map) info;
            User.me().weChatMap = resultMap;
            User.me().setImg((String) resultMap.get("headimgurl"));
            UserPreferences.saveWechatAvatar(this, (String) resultMap.get("headimgurl"));
            UserPreferences.saveWechatNickname(this, (String) resultMap.get("nickname"));

            // The manager is built once and reused, so a repeated callback restarts it with the
            // newest map instead of adding listeners.
            if (wechatHelper == null) {
                wechatHelper = new WechatLoginManager();
                wechatHelper.setListener(this);
            }
            wechatHelper.setParams(resultMap);
            wechatHelper.start();
        }
    }

    @Override
    public void onError2() {
        new ToastUtils(this).showResource(R.string.auth_error);
    }

    @Override
    public void onCancel2() {
        new ToastUtils(this).showResource(R.string.auth_cancel);
    }

    @Override
    public void onLoginSuccess(User user) {
        // The user is stored first because the sync below reads its student id and the final
        // branch checks isLogin.
        User.me().login(this, user);
        AdDisplayStore.saveDisplayState(VideoViewActivity.this, 0);

        // 同步数据
        SyncDataTask syncDataTask = new SyncDataTask(FileUtil.getStudentFiles(this, User.me().getStudentId()),
                (short) 4096, null);
        syncDataTask.context = this;
        syncDataTask.start();

        AppStateManager.getInstance().setTimestamp(0, false);
        AppStateManager.getInstance().setTimestamp(2, false);
        AppStateManager.getInstance().setTimestamp(3, false);
        // This flag lets the next WebViewActivity resume send the student flag to its pending page
        // callback.
        TikuSession.getInstance().flagW = true;

        // A logged-in user goes to MainActivity and the splash closes. Otherwise the account page
        // opens over it, and a first WeChat login is reported before that.
        if (User.me().isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            if (user.weChatFirstLogin) {
                EventReporter.reportWxOauthSuccess();
            }
            AccountActivity.startPage(this, (short) 21);
        }
    }

    @Override
    public void onLoginError(String error) {
        new ToastUtils(this).showText(error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_video);

        this.activity = this;
        findViewById(R.id.fl_wechat_login).setOnClickListener(this);
        findViewById(R.id.tv_mobile_login).setOnClickListener(this);


        // The bundled raw splash is the default, but a splash_mv.mp4 under the app's video storage
        // directory replaces it when present.
        VideoView videoView = (VideoView) this.findViewById(R.id.videoView);
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;
        File videoFileDir = AppDirUtil.getStorageDir(this, "/video");
        File videoFile = new File(videoFileDir, "/splash_mv.mp4");
        if (videoFile.exists()) {
            uriPath = videoFile.getAbsolutePath();
        }

        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.start();
        // Playback restarts on prepare with looping on, so the clip repeats until the screen is
        // left.
        videoView.setOnPreparedListener(mp -> startLooping(mp));

        videoView.setOnCompletionListener(mp -> VideoViewActivity.onVideoCompleted(mp));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (User.me().isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private static void onVideoCompleted(MediaPlayer mp) {
    }

    private static void startLooping(MediaPlayer mp) {
        mp.start();
        mp.setLooping(true);
    }
}
