/*
 * Runs a file job on its own thread that either sums the size of the given files or deletes them
 * recursively, chosen by the code passed in. run processes the files and then posts message 1 to a
 * handler on the main looper, which calls the callback with the code and then onFinished. The
 * cancelled flag is shared by the worker, cancel and the handler: setting it stops the loops early
 * and keeps the callback from firing. The handler also sets it, so the result is delivered only
 * once. totalSize and success are public and are meant to be read once the callback has run.
 */
package com.belrefen.setting.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrefen.common.util.AppDirUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 文件处理异步线程
 *
 */
public class FileDeleteTask extends Thread {
    /**
     * 待处理文件列表
     */
    private File[] files;
    /**
     * 文件处理模式
     */
    private int mode;
    /**
     * 获取结果识别
     */
    private short callbackCode;
    /**
     * 结束标记
     */
    protected volatile boolean cancelled = false;
    /**
     * 计数值
     */
    public long totalSize = 0l;
    /**
     * 执行结果
     */
    public boolean success = true;

    /**
     * 文件处理完成回调接口
     *
     */
    public interface DeleteCallback {
        /**
         * 处理结果回调
         */
        public void onResult(short code);
    }

    private DeleteCallback listener;
    /**
     * 跨线程UI更新 handler
     */
    private Handler handler;

    /**
     * @param files        文件列表
     * @param callbackCode 回调识别码，同时作为处理模式
     * @param listener     回调接口
     */
    public FileDeleteTask(File[] files, short callbackCode,
                          DeleteCallback listener) {
        this.listener = listener;
        this.callbackCode = callbackCode;
        // Bound to the main looper so the callback runs on the UI thread whichever thread finishes
        // the work; the handler holds the listener only through a weak reference.
        handler = new CallbackHandler(Looper.getMainLooper(), this.listener);
        this.files = files;
        // The callback code doubles as the mode, so a caller passing 4096 gets a size count and
        // any other code gets deletion.
        this.mode = callbackCode;
    }

    private class CallbackHandler extends Handler {

        private WeakReference<DeleteCallback> listener;

        public CallbackHandler(Looper looper, DeleteCallback listener) {
            super(looper);
            this.listener = new WeakReference<FileDeleteTask.DeleteCallback>(
                    listener);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checks and sets cancelled on the main thread, so a result arriving after cancel() is
            // dropped and a repeated message does nothing.
            if (1 == msg.what && !cancelled) {
                cancelled = true;
                if (null != listener && null != listener.get()) {
                    listener.get().onResult(callbackCode);
                    // Clearing the reference after the single call keeps the handler from holding
                    // the listener any longer.
                    listener.clear();
                    listener = null;
                }
                onFinished();
            }
        }
    }

    /**
     * Deletes a file or a directory tree depth first. It returns false only for a null or missing
     * path, for . or .., or when a single file fails to delete; for a directory it returns true
     * even if some children remain. Files, and non-empty directories, whose absolute path contains
     * learnStatistics are left in place and reported as success.
     */
    private final boolean deleteRecursive(File dir) {
        if (null == dir || !dir.exists()) {
            return false;
        }
        if (dir.isFile()) {
            if (dir.getAbsolutePath().contains("learnStatistics")) {
                return true;
            }
            return dir.delete();
        }

        if (".".equals(dir.getName()) || "..".equals(dir.getName())) {
            return false;
        }
        File file[] = dir.listFiles();
        // An empty directory, or one whose listing fails and gives null, is removed directly and
        // counts as success.
        if (null == file || file.length == 0) {
            dir.delete();
            return true;
        }
        if (dir.getAbsolutePath().contains("learnStatistics")) {
            return true;
        }
        for (File f : file) {
            if (cancelled) {
                break;
            }
            // Child results are ignored; the directory delete that follows fails quietly if a
            // child is still there.
            deleteRecursive(f);
        }
        dir.delete();
        return true;
    }

    /**
     * Stops the worker between files, drops the listener and calls onFinished at once; the later
     * handler message then sees cancelled and does nothing.
     */
    public void cancel() {
        cancelled = true;
        clearListener();
        onFinished();
    }

    public final void clearListener() {
        listener = null;
    }

    /**
     * 完成时回调 包括取消/结束
     */
    public void onFinished() {

    }

    /**
     * 处理文件
     */
    protected void processFiles() {
        if (null == files || files.length < 1) {
            return;
        }
        for (File file : files) {
            if (cancelled) {
                break;
            }
            // 4096 表示统计文件大小，其余模式删除文件
            if (mode == 4096) {
                totalSize += AppDirUtil.getFileSize(file);
            } else {
                // &= keeps success false once any top-level deletion fails, e.g. results true,
                // false, true give false.
                success &= deleteRecursive(file);
            }
        }
    }

    @Override
    public final void run() {
        processFiles();
        // Sent even when cancelled or when there were no files, so the handler decides whether to
        // report.
        handler.sendEmptyMessage(1);
    }
}
