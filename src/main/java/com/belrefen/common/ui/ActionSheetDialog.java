/*
 * Builds a bottom action sheet entirely in code. ActionSheetBuilder collects the items, a
 * cancel-text resource id, the cancelable flag and a callback. show() puts the items and the
 * cancel text into the arguments bundle but assigns the callback straight to the fragment's field.
 * onCreateDialog reads the arguments back and lays out a white rounded group of rows separated by
 * hairlines, then a separate rounded cancel row, inside a transparent window pinned to the bottom.
 * Each way of closing the sheet leads to onDismiss, which reports through the callback whether the
 * sheet was canceled.
 */
package com.belrefen.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Sheet of choices sliding up from the bottom, with a separate cancel button under them. Built
 * and shown with {@link ActionSheetBuilder}; a choice is reported, then the sheet closes.
 */
public class ActionSheetDialog extends DialogFragment {

    /**
     * Argument keys shared by ActionSheetBuilder.show, which writes them, and onCreateDialog,
     * which reads them.
     */
    private static final String KEY_ITEMS = "items";
    private static final String KEY_CANCEL_TEXT = "cancel_text";

    /**
     * Assigned by the builder before showing and never saved in the bundle; it may be null, so
     * each use checks it first.
     */
    private ActionSheetCallback callback;
    /**
     * Set by the cancel row or by a system cancel before the dialog closes; an item click leaves
     * it false, so onDismiss then reports false.
     */
    private boolean canceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet restored after the process died has lost its callback, so it is not shown again.
        if (savedInstanceState != null && callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        // Null when setItems was never called; the loop condition then adds no rows, and only the
        // cancel row is shown.
        String[] items = args.getStringArray(KEY_ITEMS);
        float density = context.getResources().getDisplayMetrics().density;
        // 10 dp truncated to pixels, for example 30 px at density 3. It is used as the side and
        // bottom padding and as the gap above the cancel row.
        int margin = (int) (10 * density);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(margin, 0, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(rounded(density));
        for (int i = 0; items != null && i < items.length; i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xffe5e5e5);
                // The hairline is half a dp but at least 1 px: at density 1.5 that is 0.75,
                // truncated to 0 and raised to 1; at density 3 it is 1.
                group.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density)));
            }
            // A final copy of the loop index, so the click listener reports this row's own
            // position.
            final int which = i;
            TextView item = row(context, items[i], 0xff333333, density);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(ActionSheetDialog.this, which);
                    }
                    // Dismisses after the callback has run, so onItemClick always comes before
                    // onDismiss. The state-loss variant does not throw if the click arrives after
                    // the activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            group.addView(item);
        }
        sheet.addView(group);

        // KEY_CANCEL_TEXT holds a string resource id, which is R.string.gen_cancel unless the
        // builder changed it, so it is resolved here.
        TextView cancel = row(context, context.getString(args.getInt(KEY_CANCEL_TEXT)), 0xff999999, density);
        cancel.setBackground(rounded(density));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing so that onDismiss, which runs during the dismissal, sees
                // true.
                canceled = true;
                dismissAllowingStateLoss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = margin;
        sheet.addView(cancel, lp);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the rounded white shapes visible. The
            // bottom gravity and full-width layout place the sheet along the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static TextView row(Context context, String text, int color, float density) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        // Each row is at least 50 dp tall; longer text can make it taller.
        row.setMinHeight((int) (50 * density));
        return row;
    }

    private static GradientDrawable rounded(float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Corner radius of 8 dp, used both for the item group and for the cancel row.
        drawable.setCornerRadius(8 * density);
        return drawable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back press or an outside tap when the sheet is cancelable. The flag is set
        // before super, which leads on to onDismiss.
        canceled = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for each way of closing: an item click, the cancel row, or a system cancel.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss(this, canceled);
        }
    }

    /**
     * For a chosen item, onItemClick arrives first and onDismiss follows with canceled false.
     */
    public interface ActionSheetCallback {
        void onItemClick(ActionSheetDialog dialog, int which);

        void onDismiss(ActionSheetDialog dialog, boolean canceled);
    }

    /**
     * Collects the sheet's choices and shows it in the given FragmentManager.
     */
    public static class ActionSheetBuilder {

        private final FragmentManager fragmentManager;
        /**
         * Passed to setCancelable in show(). False stops back presses and outside taps from
         * closing the sheet; the cancel row still closes it.
         */
        private boolean cancelable = true;
        private int cancelText = R.string.gen_cancel;
        private String[] items;
        private ActionSheetCallback callback;

        public ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public ActionSheetBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionSheetBuilder setCancelText(int resId) {
            this.cancelText = resId;
            return this;
        }

        public ActionSheetBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public ActionSheetBuilder setCallback(ActionSheetCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The fragment is added under the tag "ActionSheetDialog". The returned dialog is the same
         * instance the callback later receives.
         */
        public ActionSheetDialog show() {
            ActionSheetDialog dialog = new ActionSheetDialog();
            Bundle args = new Bundle();
            args.putStringArray(KEY_ITEMS, items);
            args.putInt(KEY_CANCEL_TEXT, cancelText);
            dialog.setArguments(args);
            dialog.callback = callback;
            dialog.setCancelable(cancelable);
            dialog.show(fragmentManager, "ActionSheetDialog");
            return dialog;
        }
    }
}
