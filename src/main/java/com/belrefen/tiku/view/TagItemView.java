/*
 * Binds a question tag's definition text into a single TextView.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class TagItemView extends AbsLinearLayout {

    private TextView definitionText;

    public TagItemView(final Context context) {
        super(context);
    }

    public TagItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TagItemView(
            final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        definitionText = (TextView) findViewById(R.id.tk_tag_content);

    }

    @Override
    protected void onSetData(final Object data) {
        Question.Tag tag = (Question.Tag) data;
        // An empty or null definition sets "" explicitly, so a reused view does not keep the
        // previous tag's text.
        if (!AppUtils.isNullOrEmpty(tag.getDefinition())) {
            definitionText.setText(tag.getDefinition());
        } else {
            definitionText.setText("");
        }
    }

}
