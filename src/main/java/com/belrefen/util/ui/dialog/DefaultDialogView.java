/*
 * Base full-screen dialog content for an activity: setData reads the message and timeout from an
 * Intent and then passes it to the initViews hook, and setListener attaches the callback and an
 * optional code. Button taps finish the activity and report a result code together with type and
 * timestamp; release clears subclass views and reports -1020.
 */
package com.belrefen.util.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;

/**
 * 默认的弹出层View
 *
 */
public class DefaultDialogView extends RelativeLayout implements View.OnClickListener {
    /**
     * 事件的任务标示
     */
    protected int type;

    /**
     * 任务事件内容
     */
    protected TextView contentView;
    /**
     * 时间戳
     */
    public long timestamp;

    /**
     * Set at construction; isDismissable measures elapsed time from here.
     */
    private long startTime;
    private long timeout;

    private DialogCallback listener;

    public DefaultDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.gen_view_mask);
        setBackgroundColor(color);
        // timestamp starts as the construction time and is replaced only by a non-zero code in
        // setListener.
        startTime = System.currentTimeMillis();
        timestamp = startTime;
        type = 3;
    }

    protected void clearViews() {

    }

    public final void notifyListener(int result) {
        if (listener != null) {
            listener.onResult(result, type, timestamp);
        }
    }

    public boolean isDismissable() {
        // With a 10000 ms timeout, a tap at 9 s returns false and one at 11 s returns true; before
        // setData, timeout is 0, so almost any delay passes.
        return (System.currentTimeMillis() - startTime) > timeout;
    }

    /**
     * 关闭activity
     */
    public final void finishActivity() {
        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        if (!activity.isFinishing()) {
            activity.finish();
            // Zero animations make the activity close without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        clearViews();
        contentView = null;
        // 通知取消
        notifyListener(-1020);

        // Cleared only after the -1020 notification, so the callback still receives it.
        listener = null;
    }

    protected void initViews(Intent intent) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        int nid = v.getId();
        if (nid == R.id.btn_confirm) {
            // Confirm notifies before finishing; cancel and done finish first and then notify.
            notifyListener(-1021);
            finishActivity();
            return;
        } else if (nid == R.id.btn_cancel) {
            finishActivity();
            notifyListener(-1023);
        } else if (nid == R.id.btn_done) {
            finishActivity();
            notifyListener(-1024);
        } else if (nid == R.id.gp_root) {
            // A root tap closes the dialog only once isDismissable allows it, and it sends no
            // result code.
            if (isDismissable()) {
                finishActivity();
            }
        }
    }

    /**
     * 设置参数
     *
     * @param intent
     */
    public final void setData(Intent intent) {
        setOnClickListener(this);
        // gp_body matches no branch in onClick, so taps on the body are consumed without closing
        // the dialog.
        findViewById(R.id.gp_body).setOnClickListener(this);
        String txt = intent.getStringExtra("TXT");
        if (null != txt) {
            contentView = (TextView) findViewById(R.id.tv_content);
            // Literal backslash-n pairs in the extra become real line breaks, so "a\\nb" shows on
            // two lines.
            txt = txt.replace("\\n", "\n");
            contentView.setText(txt);
        }
        long time = intent.getLongExtra("TIME", 0L);
        // 防止意外出现无限期等待
        if (time == 0) {
            // A missing or zero TIME extra gives 10000 ms.
            time = 10000L;
        }
        this.timeout = time;

        // Runs last so subclasses bind their views after the content and timeout are set.
        initViews(intent);
    }

    public final void setListener(DialogCallback l, long code) {
        listener = l;
        // A code of 0 keeps the construction timestamp.
        if (code != 0) {
            timestamp = code;
        }
    }

}
