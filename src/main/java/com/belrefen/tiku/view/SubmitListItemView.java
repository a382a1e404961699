/*
 * Shows one group of questions under a type heading, laid out as a grid of SubmitGridItemView
 * cells through a SubmitGridAdapter. bindQuestions supplies the list and type, and tapping a cell
 * records that question's index in TikuSession and reports it to the UI listener. onSetData binds
 * nothing; bindQuestions is the entry point for data.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class SubmitListItemView extends AbsLinearLayout
        implements AdapterView.OnItemClickListener {
    private List<Question> questions;
    private boolean showAnswer, undoAsWrong;

    private TextView typeText;
    private ScrollLessGridView gridView;

    public SubmitListItemView(final Context context) {
        super(context);
    }

    public SubmitListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitListItemView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClose() {
    }

    @Override
    protected void onInit() {
        typeText = (TextView) findViewById(R.id.tk_question_type_text);
        gridView = (ScrollLessGridView) findViewById(R.id.tk_item_grid);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onSetData(Object data) {
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, View view, int pos, long id) {
        Question item = questions.get(pos);
        // The shared session's current index is set before the listener is told, so a listener
        // that reads the session sees the tapped question.
        TikuSession.getInstance().currentIndex = item.getIndexInList();
        if (mUIEventListener != null) {
            mUIEventListener.update(
                    (short) 129, item.getIndexInList());
        }
    }

    public void bindQuestions(List<Question> questions, int type) {
        // Runs onInit itself when the base class's flag is unset, so typeText and gridView exist
        // before they are used.
        if (!isInited) {
            onInit();
            isInited = true;
        }
        this.questions = questions;
        typeText.setText(QuestionHtmlCache.getQuestionTypeName(type));
        SubmitGridAdapter adapter = new SubmitGridAdapter(this.questions);
        // The flags are copied into a fresh adapter on each bind, so setShowAnswer and
        // setUndoAsWrong must be called before bindQuestions to take effect.
        adapter.setShowAnswer(showAnswer);
        adapter.setUndoAsWrong(undoAsWrong);
        gridView.setAdapter(adapter);
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public void setUndoAsWrong(boolean undoAsWrong) {
        this.undoAsWrong = undoAsWrong;
    }
}
