/*
 * Shows dialogs as their own activity. The byte "TYPE" extra picks the layout, and showLoading and
 * showConfirm build the matching intents. A callback staged with setPendingData is handed, with
 * its time stamp, to the next dialog that is created, and then cleared. The call must therefore
 * come just before the launch, or the callback reaches a different dialog. The static instance
 * tracks the dialog on screen: a new dialog finishes the old one, dismiss closes it, and type 6
 * closes itself through run.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrefen.common.ui.ActivityTransition;
import com.belrefen.util.ui.dialog.DefaultDialogView;
import com.belrefen.util.ui.dialog.DialogCallback;

public final class CustDialogActivity extends Activity
        implements
        Runnable {
    /**
     * Replaced in every successful onCreate. It is cleared by dismiss, by this dialog's own
     * onPause, or when a newer dialog starts.
     */
    private static CustDialogActivity instance;
    private DefaultDialogView dialogView;
    /**
     * Staged by setPendingData and reset by the next onCreate once it has been passed to the view.
     */
    private static DialogCallback pendingData;
    private static long showTime;
    private byte dialogType;

    /**
     * Returns the time stored alongside the callback. The next dialog receives both through
     * setListener.
     */
    public static final long setPendingData(DialogCallback data) {
        CustDialogActivity.pendingData = data;
        showTime = System.currentTimeMillis();
        return showTime;
    }

    public static final void showLoading(Activity act, int id) {
        if (act == null)
            return;

        // An id of 0 means no text was given, so the default loading string is used.
        if (id == 0) {
            id = R.string.gen_txt_loading;
        }

        String txt = act.getString(id);

        Intent in = new Intent();
        // Type 3 selects the dialog_waiting layout in onCreate.
        in.putExtra("TYPE", (byte) 3);
        in.putExtra("TXT", txt);
        in.setClass(act, CustDialogActivity.class);
        act.startActivity(in);
        ActivityTransition.apply(act);
    }

    /**
     * 显示确认或者取消窗口
     *
     * @param act      activity
     * @param hint     : string resource id
     * @param confirmH : string resource id
     */
    public static final void showConfirm(Activity act, int hint, int confirmH) {
        Intent in = new Intent();
        // Type 1 selects dialog_confirm. A resource id of 0 leaves that extra out of the intent.
        in.putExtra("TYPE", (byte) 1);
        if (hint != 0) {
            in.putExtra("TXT",
                    act.getString(hint));
        }
        if (confirmH != 0) {
            in.putExtra("BTN_YES",
                    act.getString(confirmH));
        }

        in.setClass(act, CustDialogActivity.class);
        act.startActivity(in);
        ActivityTransition.apply(act);
    }

    public static final void dismiss() {
        if (instance != null) {
            instance.finish();
            // Closes with no exit animation. The field is cleared, so a second call does nothing.
            instance.overridePendingTransition(0, 0);
            instance = null;
        }
    }

    public final void hideView() {
        if (dialogView != null) {
            dialogView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while the view reports itself as not dismissable.
        if (dialogView != null && !dialogView.isDismissable()) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one dialog exists at a time: the previous one is hidden and finished before this
        // one builds its view.
        if (instance != null) {
            instance.hideView();
            instance.finish();
            instance = null;
        }

        Intent in = getIntent();
        dialogType = in.getByteExtra("TYPE", (byte) 0);

        int id;
        switch (dialogType) {
            case 2:
                id = R.layout.dialog_alert;
                break;
            case 1:
                id = R.layout.dialog_confirm;
                break;
            case 4:
                id = R.layout.dialog_loading;
                break;
            case 3:
                id = R.layout.dialog_waiting;
                break;
            case 6:
                id = R.layout.gen_dialog_hint_word;
                break;
            // Unknown types, including 0 when TYPE is missing, finish without setting a layout.
            default:
                finish();
                return;
        }
        setContentView(id);

        dialogView = (DefaultDialogView) findViewById(R.id.gp_root);
        dialogView.setData(in);
        dialogView.setListener(pendingData, showTime);
        if (dialogType == 5) {
            dialogView.postDelayed(this, 3000);
        } else if (dialogType == 6) {
            // Type 6 closes itself after 2 seconds through run().
            dialogView.postDelayed(this, 2000);
        }
        // 静态变量恢复初始值
        showTime = 0;
        // Reset after the hand-over, so a later dialog launched without setPendingData gets no
        // callback.
        pendingData = null;

        instance = this;
        dialogView.notifyListener(-1025);
    }

    @Override
    protected final void onDestroy() {
        if (dialogView != null) {
            dialogView.release();
            dialogView = null;
        }
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        dialogView.finishActivity();
        // Clears instance only when the tracked dialog is this one, matched by the view's
        // timestamp.
        if (instance != null && dialogView.timestamp == instance.dialogView.timestamp)
            instance = null;
        super.onPause();
    }

    @Override
    public final void run() {
        // A delayed run from a dialog that has already been replaced does nothing.
        if (instance == this) {
            dismiss();
        }
    }
}
