/*
 * Row in the left drawer list that shows one Subject's name. The row is highlighted when that
 * subject's id, compared as text, equals the current user's subject id.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

/**
 * @description: 左侧抽屉
 */
public class SliderLeftItemView extends AbsLinearLayout {

    public SliderLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView nameView;

    @Override
    protected void onInit() {
        nameView = (TextView) findViewById(R.id.home_tv_subject_name);
    }

    @Override
    protected void onSetData(Object o) {
        if (o != null && o instanceof Subject) {
            Subject subject = (Subject) o;
            nameView.setText(subject.getName());
            // The int id is turned into a string before comparing. For example, id 12 matches
            // "12".
            if ((subject.getId() + "").equals(User.me().getSubjectId())) {
                setBackgroundColor(0x33FFFFFF);
            } else {
                // Rows that do not match are reset to transparent, so a reused row loses any
                // earlier highlight.
                setBackgroundResource(com.belrefen.media.R.color.transparent);
            }
        }
    }


    @Override
    protected void onClose() {
    }
}
