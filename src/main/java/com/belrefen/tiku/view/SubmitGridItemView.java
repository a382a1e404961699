/*
 * Binds one numbered cell of a submission grid to a Question. It sets the OptionButton's number
 * and a two-part status whose meaning depends on whether answers are being shown. The showAnswer
 * and undoAsWrong flags must be set before binding, because onSetData reads them on each call.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.OptionButton;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class SubmitGridItemView extends AbsRelativeLayout {
    private boolean showAnswer; // 显示正确答案\我的答案
    private boolean undoAsWrong = false; // 未作题显示为错

    private OptionButton optionButton;
    private ImageView tagImage;

    public SubmitGridItemView(Context context) {
        super(context);
    }

    public SubmitGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        optionButton = (OptionButton) findViewById(R.id.tk_item_option);
        tagImage = (ImageView) findViewById(R.id.iv_tag);
        optionButton.setReadOnly(true);
    }

    @Override
    protected void onClose() {
    }

    @Override
    protected void onSetData(Object data) {
        Question question = (Question) data;
        tagImage.setVisibility(question.isTopicTag() ? VISIBLE : GONE);
        // The displayed number is one-based, so index 0 shows "1".
        optionButton.setText("" + (question.getIndexInList() + 1));
        int status;
        if (showAnswer) {
            status = 16;
            optionButton.setStatus(status);
            // In answer mode, an undone question gets checked status 0 unless undoAsWrong is set;
            // otherwise it takes question.getIsTrue().
            status = !undoAsWrong && !question.isDone()
                    ? 0
                    : question.getIsTrue();
        } else {
            status = 8;
            optionButton.setStatus(status);
            // In non-answer mode, a done question gets 0 if it is a history question and 2
            // otherwise; an undone question gets 1.
            status = question.isDone()
                    ? (question.isHistory() ? 0 : 2)
                    : 1;
        }
        optionButton.setCheckedStatus(status);
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public void setUndoAsWrong(boolean undoAsWrong) {
        this.undoAsWrong = undoAsWrong;
    }
}
