/*
 * Runs an app-update dialog on a ViewFlipper whose child index equals the state field: 0 the first
 * prompt, 1 download progress, 2 the error page, 3 the install prompt. update with -3 or -1 moves
 * forward: from 0 or 2 it shows progress and runs startDownload on a new thread, from 3 it opens
 * the installer, and any other type cancels a running download or closes the dialog. The download
 * thread writes FileDownloader chunks into a file in the app's apk directory and talks to the
 * views only through handler messages: 11 for error, 13 for progress, 14 for done.
 * AppStateManager.getInstance().level chooses the buttons: 2 gives a single action button, any
 * other value gives cancel plus action.
 */
package com.belrefen.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.FileProviderUtil;
import com.belrefen.home.view.UpdateVersionView;
import com.belrefen.util.http.DownloadListener2;
import com.belrefen.util.http.FileDownloader;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runnable is run only on downloadThread, so startDownload and the downloader callbacks run off
 * the thread that owns the handler.
 */
public class UpdateVersionFragment extends BaseFragment implements View.OnClickListener,
        DownloadListener2, UIEventListener, Runnable {

    /**
     * 显示更新对话框
     */
    public static final void showUpdateDialog(Activity activity) {
        // A null activity is ignored, so no dialog is started.
        if (activity == null) return;
        CustomDialogActivity.start(activity, (short) 18);
    }

    /**
     * 更新时的状态：0 初始，1 下载中，2 下载出错，3 待安装
     */
    private int state = 0;

    private ViewFlipper flipper;

    private String apkPath;

    /**
     * Appended to the apk directory path to give apkPath.
     */
    private final String apkFileName = "/kuaiJi.apk";

    private FileDownloader downloader;

    /**
     * Set from the response's content length; 0 is treated as a failed download.
     */
    public long totalBytes;

    /**
     * After each write this holds the end position of the last chunk written, offset + len.
     */
    private long downloadedBytes;

    private ProgressBar progressBar;

    private TextView progressText;

    private Thread downloadThread;

    /**
     * Opened in startDownload once the length is known and closed in onDownloadFinished.
     */
    private FileOutputStream apkOutput = null;


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallPermissionSettings(Context mAppCompatActivity) {
        // The package: URI opens the unknown-sources setting for this app only; the call needs API
        // 26, as the annotation requires.
        Uri packageURI = Uri.parse("package:" + mAppCompatActivity.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // NEW_TASK lets the intent be started from any Context, not just an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppCompatActivity.startActivity(intent);
    }

    /**
     * 下载安装包
     */
    private final void startDownload() {
        // Runs on downloadThread, so failures here are sent to the UI only as handler messages.
        final File apk = AppDirUtil.getDir(mActivity, "apk");
        final StringBuffer buf = new StringBuffer();

        buf.append(apk.getPath());

        File dir = new File(buf.toString());

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The apk file name is appended to the same buffer, so apkPath is the directory path plus
        // that name.
        apkPath = buf.append(apkFileName).toString();

        File file = new File(apkPath);
        //如果目标文件已经存在则删除，并开始创建新文件
        if (file.exists()) {
            // An old file is deleted and recreated empty so a new download never appends to a
            // previous one.
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                handleDownloadFailure();
                return;
            }
        }

        downloader = new FileDownloader(AppStateManager.getInstance().content);
        downloader.connect();
        // The content length is known only after connect, so the order of these two calls matters.
        totalBytes = downloader.getContentLength();

        if (totalBytes == 0) {
            // 下载失败
            handleDownloadFailure();
        } else {
            try {
                apkOutput = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return;
            }
            // The range is inclusive, so a 1000-byte file asks for bytes 0 to 999, the whole file;
            // download then feeds onDataReceived and ends with onDownloadFinished.
            downloader.setRange(0, totalBytes - 1);
            downloader.download(this);
        }
    }

    private void handleDownloadFailure() {
        if (downloader != null) {
            downloader.cancel();
        }
        // Message 11 moves the error page change onto the handler's thread, since this can be
        // called from the download thread.
        handler.sendEmptyMessage(11);
    }

    private void showInstallPrompt() {
        state = 3;
        // The state number doubles as the flipper child index, so the layout's child order must
        // match the state numbers.
        flipper.setDisplayedChild(state);

        UpdateVersionView view = (UpdateVersionView) flipper.getCurrentView();
        view.bindContent(getString(R.string.UMUpdateInstallTitle), null,
                getString(R.string.UMUpdateInstallContent));

        // With level 2 only the install button is offered, with no cancel.
        if (AppStateManager.getInstance().level == 2) {
            view.setSingleBtn(R.string.UMUpdateInstall);
        } else {
            view.setDoubleButtons(R.string.UMInstallCancel, R.string.UMUpdateInstall);
        }

        view.setContentGravity(1);
        view.setOnListener(this);
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A FileProviderUtil URI is used here instead of a file path; the read grant below lets
        // the installer open it.
        Uri uri = FileProviderUtil.getUriForFile(mActivity, new File(apkPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配android 7.0开始的安装权限问题
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= 26) {
                PackageManager packageManager = mActivity.getPackageManager();
                // On API 26+ without install permission the user is sent to settings and nothing
                // is started; state stays 3, so tapping install again retries.
                boolean b = packageManager.canRequestPackageInstalls();
                if (!b) {
                    openInstallPermissionSettings(mActivity);
                    return;
                }
            }
        } else {
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public boolean canBack() {
        // Returning false keeps the back key from closing the dialog.
        return false;
    }

    @Override
    protected int getBody() {
        return R.layout.update_fm_update_version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_update:
                // Goes through update with -3, the same path as -1.
                update((short) -3);
                break;
            case R.id.btn_progress_cancle:
                if (downloader != null) {
                    downloader.cancel();
                }
                finish();
                break;
            case R.id.iv_clear:
                // -2 hits update's default branch: cancel while downloading, otherwise finish.
                update((short) -2);
                break;
        }
    }

    @Override
    public void onClose() {
        // Stops a running download when the dialog closes.
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void onInit() {
        flipper = (ViewFlipper) root.findViewById(R.id.viewFlipper_update);
        // Only the first page's buttons are wired here; the other pages set their listeners when
        // they are shown.
        flipper.setDisplayedChild(0);
        RelativeLayout layout = (RelativeLayout) flipper.getCurrentView();
        layout.findViewById(R.id.tv_to_update).setOnClickListener(this);
        layout.findViewById(R.id.iv_clear).setOnClickListener(this);
    }

    @Override
    public void run() {
        startDownload();
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, which is
     * where every view change below runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    showDownloadError();
                    break;
                case 12:
                    showDownloadProgress();
                    break;
                case 13:
                    // Skips drawing before the length is known, avoiding a division by zero, and
                    // before the progress page has set progressBar.
                    if (totalBytes > 0 && progressBar != null) {
                        // Multiplying before dividing keeps integer precision; 512000 of 2048000
                        // bytes gives 25.
                        progressBar.setProgress((int) (downloadedBytes * 100 / totalBytes));
                        StringBuffer sb = new StringBuffer();
                        sb.append(AppDirUtil.formatSize(downloadedBytes)).append("/")
                                .append(AppDirUtil.formatSize(totalBytes));
                        progressText.setText(sb.toString());
                    }
                    break;
                case 14:
                    showInstallPrompt();
                    break;
            }
        }
    };

    /**
     * 显示下载进度
     */
    protected void showDownloadProgress() {
        state = 1;
        flipper.setDisplayedChild(state);

        View progress = flipper.getCurrentView();
        progressBar = (ProgressBar) progress.findViewById(R.id.progressBar_download);
        progressText = (TextView) progress.findViewById(R.id.tv_progress);

        View cancle = progress.findViewById(R.id.btn_progress_cancle);
        // 只有非强制才能取消
        if (AppStateManager.getInstance().level == 1) {
            cancle.setVisibility(View.VISIBLE);
            cancle.setOnClickListener(this);
        }
    }

    @Override
    public void onDownloadFinished(short result) {
        // -3 is the normal end of a download; any other result goes straight to the error page.
        if (result == -3) {
            // 下载结束，关闭文件流
            try {
                if (apkOutput != null) {
                    apkOutput.flush();
                    apkOutput.close();
                }
            } catch (IOException e) {
            }
            // The download counts as done only when the bytes written equal the content length;
            // 999 of 1000 bytes gives the error page.
            if (downloadedBytes == totalBytes && totalBytes != 0) {
                handler.sendEmptyMessage(14);
            } else {
                handler.sendEmptyMessage(11);
            }
        } else {
            handler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onDataReceived(byte[] data, int len, long offset) {
        // Sent before downloadedBytes is updated, so the shown progress runs one chunk behind.
        handler.sendEmptyMessage(13);
        try {
            if (apkOutput != null) {
                apkOutput.write(data, 0, len);
            } else {
                handler.sendEmptyMessage(11);
                return;
            }
        } catch (IOException e) {
            handleDownloadFailure();
            return;
        }
        // offset is where this chunk starts, so offset + len is the number of bytes written so
        // far.
        downloadedBytes = offset + len;
    }

    protected void showDownloadError() {
        state = 2;
        flipper.setDisplayedChild(state);

        UpdateVersionView view = (UpdateVersionView) flipper.getCurrentView();
        view.bindContent(getString(R.string.UMUpdateError), null,
                getString(R.string.UMErrorContent));
        view.setContentGravity(1);
        // The action button here starts the download again through update.
        if (AppStateManager.getInstance().level == 2) {
            view.setSingleBtn(R.string.UMUpdateAgain);
        } else {
            view.setDoubleButtons(R.string.UMToastCancel, R.string.UMUpdateAgain);
        }
        view.setOnListener(this);
    }

    @Override
    public void update(short type, Object... args) {
        switch (type) {
            case -3:
            case -1:
                // Retrying from state 2 reruns startDownload, which deletes the partial file
                // first.
                switch (state) {
                    case 0:
                    case 2:
                        showDownloadProgress();
                        // A new thread is created for each attempt; a Thread cannot be started
                        // twice.
                        downloadThread = new Thread(this);
                        downloadThread.start();
                        break;
                    case 3:
                        installApk();
                        break;
                }
                break;
            default:
                // While downloading, these types only cancel the downloader and leave the dialog
                // open.
                if (state == 1) {
                    if (downloader != null) {
                        downloader.cancel();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

}
