/*
 * Settings live in plain fields until onCreateView reads them. The message, the button texts and
 * the style are applied to whichever of the three views the layout has, and missing views are
 * skipped. Both buttons share onClick, which closes the dialog first and then reports to the
 * listener, if one is set.
 */
package com.belrefen.common.framework;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Confirm/cancel dialog. The layout (fm_confirm_dialog unless one is given) holds the message in
 * tv_content and the buttons btn_confirm and btn_cancel. Confirm reports the timestamp and the
 * payload given to the constructor (no payload: a null array); cancel reports onCancel. Setters
 * chain, then show(FragmentManager).
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the button the user pressed.
     */
    public interface ConfirmListener {

        void onConfirm(long timestamp, Object... payload);

        default void onCancel() {
        }
    }

    private String message;
    private int layoutId = R.layout.fm_confirm_dialog;
    /**
     * Reported as the single element of the confirm arguments; an array given here still arrives
     * as one element and is not spread.
     */
    private Object payload;
    private String confirmText;
    private String cancelText;
    private ConfirmListener listener;
    /**
     * Never set by the dialog itself: it is 0 unless setTimestamp is called, and it is passed back
     * unchanged on confirm.
     */
    private long timestamp;
    private int style;

    public ConfirmDialog() {
    }

    public ConfirmDialog(String message) {
        this.message = message;
    }

    public ConfirmDialog(String message, int layoutId) {
        this.message = message;
        this.layoutId = layoutId;
    }

    public ConfirmDialog(String message, int layoutId, Object payload) {
        this(message, layoutId);
        this.payload = payload;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public ConfirmDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * false keeps the dialog open on back and outside taps, so a button must be pressed.
     */
    public ConfirmDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        return this;
    }

    /**
     * Style 1 shows the confirm button only.
     */
    public ConfirmDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * Uses one fixed tag, so the fragment manager finds any shown instance under "ConfirmDialog".
     */
    public void show(FragmentManager manager) {
        show(manager, "ConfirmDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the content is set, so this call comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(layoutId, container, false);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        // A null message leaves whatever text the layout itself holds.
        if (content != null && message != null) {
            content.setText(message);
        }
        TextView confirm = (TextView) view.findViewById(R.id.btn_confirm);
        if (confirm != null) {
            if (confirmText != null) {
                confirm.setText(confirmText);
            }
            confirm.setOnClickListener(this);
        }
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            if (cancelText != null) {
                cancel.setText(cancelText);
            }
            cancel.setOnClickListener(this);
            // Any style other than 1, including the default 0, shows the cancel button.
            cancel.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        // Without a listener, the buttons only close the dialog.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            listener.onConfirm(timestamp, payload == null ? null : new Object[]{payload});
        } else {
            listener.onCancel();
        }
    }
}
