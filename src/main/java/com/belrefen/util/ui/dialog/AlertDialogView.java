/*
 * Shows a one-button alert whose message and timeout the base setData reads before it calls
 * initViews here; tapping done closes the hosting activity and reports -1024.
 */
package com.belrefen.util.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;

/**
 * 提示对话框
 *
 */
public final class AlertDialogView extends DefaultDialogView {

    /**
     * 确定按钮
     */
    private TextView m_BtnOk;
    /**
     * 提示语
     */
    private TextView m_Tips;

    public AlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Value 2 is passed as the type argument of every onResult call this dialog makes.
        type = 2;
    }

    @Override
    public final boolean isDismissable() {
        // Overrides the base timeout check, so a tap on gp_root closes this dialog at once.
        return true;
    }

    @Override
    protected final void initViews(Intent intent) {
        m_BtnOk = (TextView) findViewById(R.id.btn_done);
        m_BtnOk.setOnClickListener(this);
        // Each extra is optional; when it is absent, the layout's own text stays.
        String btn = intent.getStringExtra("BTN_DONE");
        if (null != btn) {
            m_BtnOk.setText(btn);
        }
        String tips = intent.getStringExtra("HILITE");
        if (null != tips) {
            m_Tips = (TextView) findViewById(R.id.tv_hiline);
            m_Tips.setText(tips);
        }
    }

    @Override
    public final void clearViews() {
        m_BtnOk = null;
    }


}
