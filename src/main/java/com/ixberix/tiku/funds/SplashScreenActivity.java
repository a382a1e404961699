/*
 * Runs the launch screen. Nothing else starts until the privacy policy is accepted, and declining
 * closes the app. After acceptance it starts push registration polling, schedules a check two
 * seconds out, fetches the splash ad in an AdTask and asks for storage permission. Leaving needs
 * two things: the timer side calling proceed (no ad, countdown done or skip tapped) and
 * permissionGranted. Whichever of the two arrives last opens the main page for a logged-in user
 * and the video page otherwise. The ad is cached in the "ad" preferences and an image file, so the
 * two-second check can show the previous ad while a new one downloads.
 */
package com.ixberix.tiku.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.permission.PermissionHelper;
import com.belrefen.common.permission.PermissionListener;
import com.belrefen.common.permission.PermissionRequester;
import com.belrefen.common.permission.Permissions;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.common.util.UmengStats;
import com.belrefen.config.ProtocolUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.HttpDownloader;
import com.belrefen.util.ui.view.RoundRectButton;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>进入app，开屏页面</b></p>
 */
public class SplashScreenActivity extends BaseFragmentActivity
        implements View.OnClickListener, PermissionListener, Runnable {

    /**
     * run switches to child 1, which holds the ad image, only when a downloaded ad file is ready.
     */
    private ViewFlipper flipper;
    private ImageView splashImage;
    private RoundRectButton skipButton;

    /**
     * Set by proceed, so it records that the timer side is done even when permission is still
     * missing; the permission paths check it to finish the hand-off later.
     */
    private boolean timeUp;
    /**
     * Set once storage permission is settled; proceed does nothing until this is true.
     */
    private boolean permissionGranted = false;
    private AdTask adTask;

    /**
     * Seconds left on the ad; countdownTask lowers it from 5 to 0, one step per second.
     */
    private int countdown = 5;
    private Handler countdownHandler;
    private String skipText;
    /**
     * Set by finish, so a countdown tick that arrives after finishing does not call proceed a
     * second time.
     */
    private boolean finished;

    // umeng push
    private Handler pushHandler = new Handler();
    /**
     * Polls the push agent: it re-posts itself every 3000 ms until the registration id is
     * non-empty, and then stops.
     */
    private Runnable pushTask = new Runnable() {
        @Override
        public void run() {
            PushAgent.getInstance(SplashScreenActivity.this).setDebugMode(true);
            String resultString = PushAgent.getInstance(SplashScreenActivity.this).getRegistrationId();
            if (TextUtils.isEmpty(resultString)) {
                pushHandler.postDelayed(pushTask, 3000);
            }
        }
    };

    /**
     * Each tick lowers countdown before testing it. Starting at 5, the ticks after 1 to 4 seconds
     * show 4 to 1, and the tick at 5 seconds reaches 0 and calls proceed without re-posting. If
     * permission is still missing then, the countdown simply stops, and the later permission
     * result finishes the hand-off.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdown--;
            if (countdown == 0 && !finished) {
                proceed();
            } else {
                skipButton.setText(countdown + "  " + skipText);
                countdownHandler.postDelayed(countdownTask, 1000);
            }
        }
    };

    @Override
    public void onConfirm() {

    }

    /**
     * Cancelling the permission dialog asks again. The first request already set
     * has_request_storage_permission, so this call marks permission granted and may leave the
     * screen.
     */
    @Override
    public void onCancel() {
        requestStoragePermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        checkPrivacyPolicy();
    }


    /**
     * The stored agreement flag picks the path. With it, launch stats, optional push polling and
     * setup run at once. Without it, the same steps wait for onAgree, which first stores the flag
     * and initialises the SDKs, so later launches skip the dialog.
     */
    private void checkPrivacyPolicy() {
        boolean isAgree = LoginPrefs.getDefaultBoolean(this, "PRIVACY_POLICY_AGREE", false);
        if (isAgree) {
            // 友盟统计
            UmengStats.reportSimpleEvent(this,"Launch");

            // umeng push
            boolean is_true = LoginPrefs.getDefaultBoolean(this, "open_push", true);
            // open_push defaults to true, so push polling runs unless that preference was set to
            // false.
            if (is_true) {
                pushHandler.post(pushTask);
            }
            initActivity();
            initViews();
        } else {//没有
            new com.belrefen.common.ui.dialog.PrivacyPolicyDialog(this)
                    .setListener(new com.belrefen.common.ui.dialog.PrivacyPolicyDialog.OnActionListener() {
                        @Override
                        public void onAgree(View v) {
                            LoginPrefs.setDefaultBoolean(SplashScreenActivity.this, "PRIVACY_POLICY_AGREE", true);
                            //初始化第三方
                            JjcyApplication.getInstance().initSdks();
                            // 友盟统计
                            UmengStats.reportSimpleEvent(SplashScreenActivity.this,"Launch");

                            // umeng push
                            boolean is_true = LoginPrefs.getDefaultBoolean(SplashScreenActivity.this, "open_push", true);
                            if (is_true) {
                                pushHandler.post(pushTask);
                            }
                            initActivity();
                            initViews();
                        }

                        @Override
                        public void onUsageProtocolClick(View v) {
                            // 点击 使用协议
                            ChromeWebViewActivity.open(ProtocolUrls.usageProtocolUrl, SplashScreenActivity.this);
                        }

                        @Override
                        public void onPrivacyPolicyClick(View v) {
                            // 点击 隐私政策
                            ChromeWebViewActivity.open(ProtocolUrls.privacyPolicyUrl, SplashScreenActivity.this);
                        }

                        // Declining finishes the splash and exits the app, so no setup after the
                        // dialog runs.
                        @Override
                        public void onDisagree(View v) {
                            finish();
                            JjcyApplication.getInstance().exitApp();
                        }
                    }).show();
        }
    }

    /**
     * Order matters here. Views and listeners must exist before run fires two seconds later, and
     * the ad request starts at once so its result may be ready by then. skipText is set before its
     * first reader, run, can use it.
     */
    private void initViews() {
        flipper = (ViewFlipper) findViewById(R.id.splash_flipper);
        splashImage = findViewById(R.id.splash_image);
        splashImage.setOnClickListener(this);

        skipButton = findViewById(R.id.splash_time);
        skipButton.setOnClickListener(this);
        // ARGB 0x40000000 is black at alpha 64 of 255, a translucent backdrop behind the countdown
        // text.
        skipButton.setBgColor(0x40000000);
        skipButton.setCorner(12);

        // Ad delay, then check if permission granted
        new Handler().postDelayed(this, 2000);
        // Download ad concurrently.
        adTask = new AdTask(null);
        adTask.start();

        skipText = getString(R.string.splash_ener);

        requestStoragePermission();
        prepareAppIcon();
    }

    @SuppressLint("CheckResult")
    private void requestStoragePermission() {
        // The flag records that a request was made, not what the answer was. From the second call
        // on, permission is treated as granted without asking again, and the screen leaves at once
        // if the timer side has already finished.
        boolean has_request = LoginPrefs.getDefaultBoolean(this, "has_request_storage_permission", false);
        if (has_request) {
            permissionGranted = true;
            if (timeUp) {
                proceed();
            }
        } else {
            // The flag is written before the system request, so a cancelled dialog, or a return
            // through onActivityResult, takes the first branch.
            LoginPrefs.setDefaultBoolean(this, "has_request_storage_permission", true);

            PermissionRequester.with(this).request(Permissions.STORAGE)
                    .subscribe(b -> {
                        handlePermissionResult(b);
                    });
        }

    }

    /**
     * A grant completes the permission side. A denial shows a dialog with this activity as its
     * listener, and that dialog's onCancel leads back to requestStoragePermission.
     */
    private void handlePermissionResult(Boolean granted) {
        if (granted) {
            permissionGranted = true;
            if (timeUp) {
                proceed();
            }
        } else {
            PermissionHelper.showPermissionDialog(SplashScreenActivity.this, "需要获取您的存储权限（用于文件下载，图片下载和视频播放下载）才能使用app，请前往设置开启权限。" , this);
        }
    }


    /**
     * Writes the launcher icon as a PNG at quality 100 to img/app_icon.png, only when that file is
     * missing. Write errors are swallowed, so the file may still be absent afterwards.
     */
    private void prepareAppIcon() {

        File dir = AppDirUtil.getDir(this, "img");
        File fileImg = new File(dir, "app_icon.png");
        if (!fileImg.exists()) {
            File appIcon1 = new File(AppDirUtil.getDir(this, "img"),
                    "app_icon.png");
            Drawable dra = getResources().getDrawable(R.drawable.ic_launcher);
            Bitmap bm = ((BitmapDrawable) dra).getBitmap();
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(appIcon1.getAbsolutePath());

                bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();

            } catch (Exception ignored) {
            }
        }
        // On a background thread, if the icon file exists, updateIconTime is refreshed once more
        // than four days have passed. 1000*60*60*24*4 = 345,600,000 ms, which still fits in an
        // int. With no stored time the default 0 makes the difference exceed that, so the first
        // run records the time.
        new Thread(new Runnable() {
            public void run() {

                File appIcon1 = new File(AppDirUtil.getDir(
                        SplashScreenActivity.this, "img"),
                        "app_icon.png");
                if (appIcon1.exists()) {

                    SharedPreferences sp = getSharedPreferences(
                            "user", Context.MODE_PRIVATE);
                    long time = sp.getLong("updateIconTime", 0);
                    if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24 * 4) {
                        sp.edit()
                                .putLong("updateIconTime",
                                        System.currentTimeMillis()).commit();
                    }
                }
            }
        }).start();
    }

    @Override
    public void run() {
        // Runs once, 2 seconds after initViews. It sees either the cached ad that AdTask loaded in
        // getParams or the newer one from parseResult. With no ready image file it leaves the splash
        // at once; otherwise it shows the ad and starts the countdown.
        if (adTask.ad == null || !adTask.ad.fileReady) {
            // There is no ad available currently.
            proceed();
            return;
        }
        // Show ad image.
        com.bumptech.glide.Glide.with(this).load(adTask.ad.picUrl)
                .placeholder(R.drawable.splash_screen)
                .error(R.drawable.splash_screen)
                .centerCrop()
                .dontAnimate()
                .into(splashImage);
        // Shows the ad page and starts the countdown; the first tick comes one second later.
        flipper.setDisplayedChild(1);
        skipButton.setText(countdown + "  " + skipText);
        countdownHandler = new Handler();
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Back is consumed, so the splash cannot be left with it; it is left only through proceed, the
     * ad link or the privacy dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * timeUp is set before the test, so the test reduces to permissionGranted. If that is still
     * false, timeUp stays true, and the permission path calls proceed again once it resolves.
     */
    private void proceed() {
        timeUp = true;
        if (permissionGranted && timeUp) {
            startActivity(chooseTargetIntent());
            finish();
        }
    }

    /**
     * Logged-in users go to MainActivity, everyone else to VideoViewActivity.
     */
    private Intent chooseTargetIntent() {
        return User.me().isLogin() ? new Intent(this, MainActivity.class)
                : new Intent(this, VideoViewActivity.class);
    }

    /**
     * Removes a pending countdown tick so it cannot run after the activity is released.
     */
    @Override
    protected void onRelease() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
            countdownHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 256 re-enters requestStoragePermission. The flag is set by then, so that
        // call takes the already-requested branch.
        if (requestCode == 256) {
            requestStoragePermission();
        }
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_image:
                // Ad taps are ignored until permission is settled.
                if (!permissionGranted)
                    return;
                // Only an ad flagged isUrl with a non-blank link opens it. The target page and the
                // web page start as one stack, so leaving the web page returns to the main or
                // video page rather than to the splash.
                if (adTask.ad != null && !TextUtils.isEmpty(adTask.ad.url)
                        && adTask.ad.isUrl) {
                    String url = adTask.ad.url.trim();
                    if (!TextUtils.isEmpty(url)) {
                        // 友盟打开开屏广告
                        UmengStats.reportSimpleEvent(this,"openSpreadAd");

                        // 神策统计
                        Intent webIntent = new Intent(this, WebViewActivity.class);
                        webIntent.putExtra("url",url);
                        //添加开屏广告打开的统计
                        webIntent.putExtra("shenCeAdvType","openscreen" );
                        webIntent.putExtra("shenCeAdaFrom", "welcome");
                        startActivities(new Intent[]{chooseTargetIntent(), webIntent});
                        finish();
                    }
                }
                break;
            case R.id.splash_time:
                proceed();
                break;
            default:
                break;
        }
    }

    /**
     * A null ad clears the whole ad cache. Otherwise the link, picture url, local path and isUrl
     * flag are written with commit, which blocks until saved.
     */
    void saveAd(AdInfo ad) {
        SharedPreferences sp = getSharedPreferences("ad", Context.MODE_PRIVATE);
        if (ad == null) {
            sp.edit().clear().commit();
        } else {
            sp.edit().putString("url", ad.url).putString("pic", ad.picUrl)
                    .putString("path", ad.path)
                    .putBoolean("isUrl", ad.isUrl).commit();
        }
    }

    /**
     * Rebuilds the cached ad only when a url key exists, and drops it when its image file is gone,
     * so any ad returned has fileReady true.
     */
    AdInfo loadCachedAd() {
        AdInfo ad = null;
        SharedPreferences sp = getSharedPreferences("ad", Context.MODE_PRIVATE);
        if (sp.contains("url")) {
            ad = new AdInfo();
            ad.url = sp.getString("url", "");
            ad.picUrl = sp.getString("pic", "");
            ad.path = sp.getString("path", "");
            ad.isUrl = sp.getBoolean("isUrl", false);
            ad.fileReady = new File(ad.path).exists();
            if (!ad.fileReady) {
                ad = null;
            }
        }
        return ad;
    }

    /**
     * Maps the response's data object; isurl counts as true only when it equals 1. path and
     * fileReady stay unset until parseResult downloads the image.
     */
    AdInfo parseAd(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AdInfo ad = new AdInfo();
        ad.url = jsonObject.optString("url");
        ad.picUrl = jsonObject.optString("pic_url");
        ad.isUrl = jsonObject.optInt("isurl") == 1;
        return ad;
    }

    class AdInfo {
        String url;
        String picUrl;
        String path;
        boolean isUrl;
        boolean fileReady;

        @Override
        public String toString() {
            return "";
        }

        /**
         * Two ads count as equal when url and picUrl match. parseResult relies on this to keep the
         * cached file instead of downloading the image again.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof AdInfo)) {
                return false;
            }
            AdInfo ad = (AdInfo) obj;
            if (url == null) {
                return ad.url == null;
            }
            if (picUrl == null) {
                return ad.picUrl == null;
            }
            return url.equals(ad.url) && picUrl.equals(ad.picUrl);
        }
    }

    /**
     * Fetches the current splash ad with request tag 256 and no listener. getParams, then
     * parseResult, drive the cache update.
     */
    class AdTask extends BaseTask {

        public AdInfo ad;

        public AdTask(BackListener back) {
            super(back, (short) 256);
            url = ApiUrls.otherUrl ;
        }

        @Override
        protected Map<String, String> getParams() {
            // Loads the cached ad as the baseline that parseResult compares against, and as the
            // fallback run() can show before the response arrives.
            ad = loadCachedAd();
            Map<String, String> params = new ArrayMap<>();
            params.put("project_id", User.me().getProjectId());
            ApiUrls.fillFundParams(params, "OpenImg");
            return params;
        }

        @Override
        protected void parseResult(String s) throws JSONException {
            JSONObject jsonObject = new JSONObject(s);
            int status = jsonObject.optInt("status");
            AdInfo ad = null;
            // Only status 100 with a data object yields an ad. Any other answer clears both
            // this.ad and the stored cache, so run falls through to proceed.
            if (status == 100) {
                JSONObject jobj = jsonObject.optJSONObject("data");
                ad = parseAd(jobj);
            }
            if (ad == null) {
                this.ad = null;
                saveAd(null);
                return;
            }
            // A changed ad gets a fresh file. The new ad is saved and published even when the
            // download fails; fileReady then stays false, and run will not show it. An unchanged
            // ad keeps the cached instance with its path.
            if (!ad.equals(this.ad)) {
                File adFile = createAdFile();
                HttpDownloader http = new HttpDownloader();
                if (http.download(ad.picUrl, adFile, null)) {
                    ad.fileReady = true;
                    ad.path = adFile.getAbsolutePath();
                }
                saveAd(ad);
                this.ad = ad;
            }
        }

        /**
         * Names each file by the md5 of a random UUID, so a new ad never overwrites an earlier
         * file.
         */
        private File createAdFile() {
            File path = AppDirUtil.getDir(SplashScreenActivity.this, "ads");
            String name = UUID.randomUUID().toString();
            return new File(path, AppUtils.md5(name));
        }
    }
}
