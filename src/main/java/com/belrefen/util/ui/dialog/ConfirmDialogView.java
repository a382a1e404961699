/*
 * Two-button confirm dialog: after the base setData handles the message and timeout, initViews
 * fills the optional highlight text and the optional confirm and cancel labels from Intent extras.
 * Both buttons go through the base onClick, which reports -1021 for confirm and -1023 for cancel.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;

/**
 * 确认对话框
 *
 */
public final class ConfirmDialogView extends DefaultDialogView {

    /**
     * 小标题
     */
    private TextView m_Tips;
    /**
     * 确认
     */
    private TextView m_BtnOk;
    /**
     * 取消
     */
    private TextView m_BtnNo;

    public ConfirmDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Value 1 is passed as the type argument of every onResult call this dialog makes.
        type = 1;
    }

    @Override
    public final boolean isDismissable() {
        return true;
    }

    @Override
    protected final void initViews(Intent intent) {
        String tips = intent.getStringExtra("HILITE");
        if (null != tips) {
            m_Tips = (TextView) findViewById(R.id.tv_hiline);
            m_Tips.setText(tips);
            // The highlight view is made visible only when its text is supplied.
            m_Tips.setVisibility(View.VISIBLE);
        }
        m_BtnOk = (TextView) findViewById(R.id.btn_confirm);
        m_BtnOk.setOnClickListener(this);
        String btn = intent.getStringExtra("BTN_YES");
        if (null != btn) {
            m_BtnOk.setText(btn);
        }
        m_BtnNo = (TextView) findViewById(R.id.btn_cancel);
        m_BtnNo.setOnClickListener(this);
        btn = intent.getStringExtra("BTN_NO");
        if (null != btn) {
            m_BtnNo.setText(btn);
        }
    }

    @Override
    public final void clearViews() {
        m_Tips = null;
        m_BtnOk = null;
        // Called from the base release, so all three references are dropped before the -1020
        // notification.
        m_BtnNo = null;
    }


}
