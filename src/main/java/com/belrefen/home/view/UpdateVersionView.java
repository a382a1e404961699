/*
 * Update prompt that fills its headline, title and content text and then shows either one confirm
 * button or a pair of cancel and done buttons. bindContent has to run first because it looks up
 * every child view the other methods use. setSingleBtn or setDoubleButtons then chooses the button
 * layout. Taps are forwarded to the listener given to setOnListener as -3 for confirm, -2 for
 * cancel and -1 for done.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.util.ui.gesture.UIEventListener;

public class UpdateVersionView extends RelativeLayout implements View.OnClickListener {

    private TextView contentView;
    /**
     * Set through setOnListener. While it is null, button taps are ignored.
     */
    private UIEventListener actionListener;
    // 布局切换控制
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView doneButton;
    private LinearLayout updateLayout;

    private TextView titleView;
    private TextView updateTitleView;

    public UpdateVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the content view so the caller can adjust it further. It is still null before
     * bindContent runs.
     */
    public TextView setContentGravity(int gravit) {
        contentView.setGravity(gravit);
        return contentView;
    }

    /**
     * 针对2个按钮. cancel -2,done -1
     * 点击 -2,-1
     */
    public void setDoubleButtons(int left, int right) {
        // Shows the two-button row and hides the single button. left and right are passed to
        // setText(int) as string resource ids.
        updateLayout.setVisibility(VISIBLE);
        confirmButton.setVisibility(GONE);
        doneButton.setText(right);
        cancelButton.setText(left);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * @param updateTitle 顶部更新提示文字
     */
    public void bindContent(String updateTitle, String title, String content) {
        // Every child lookup happens here instead of in a constructor, so the button setters
        // depend on this call coming first.
        contentView = (TextView) findViewById(R.id.tv_content);

        updateTitleView = (TextView) findViewById(com.ixberix.tiku.funds.R.id.tv_update_title);

        titleView = (TextView) findViewById(com.belrefen.media.R.id.tv_title);

        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        doneButton = (TextView) findViewById(R.id.btn_done);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        updateLayout = (LinearLayout) findViewById(com.ixberix.tiku.funds.R.id.ll_update);

        // Null or empty arguments leave the layout's existing text unchanged.
        if (!TextUtils.isEmpty(updateTitle))
            updateTitleView.setText(updateTitle);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (!TextUtils.isEmpty(content))
            contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.actionListener.update((short) -2);
                break;
            case R.id.btn_done:
                this.actionListener.update((short) -1);
                break;
            case R.id.btn_confirm:
                this.actionListener.update((short) -3);
                break;
            default:
                break;
        }
    }

    public void setOnListener(UIEventListener listener) {
        this.actionListener = listener;
    }

    /**
     * 针对1个按钮,点击事件 -3
     */
    public void setSingleBtn(int single) {
        // Hides the two-button row and registers clicks only on the confirm button.
        updateLayout.setVisibility(GONE);
        confirmButton.setVisibility(VISIBLE);
        confirmButton.setText(single);
        confirmButton.setOnClickListener(this);
    }
}
