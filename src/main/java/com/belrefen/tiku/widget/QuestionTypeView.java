/*
 * Inflates tk_view_question_type into itself in the constructor and binds the name, count and
 * divider views. setType then copies a QuestionType's name, count and color into those views.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.QuestionType;

/**
 * 各种题型
 * 
 */
public class QuestionTypeView extends LinearLayout {

	protected Context context;
	private TextView nameText;
	private TextView numText;
	private View divider;

	public QuestionTypeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.tk_view_question_type, this);
		nameText = (TextView) findViewById(R.id.tk_qt_name_text);
		numText = (TextView) findViewById(R.id.tk_qt_num_text);
		divider = findViewById(R.id.tk_qt_divide_view);
	}

	/**
	 * @param type
	 *            设置题型
	 */
	public void setType(QuestionType type) {
		nameText.setText(type.getName());
		// The count is joined with an empty string so setText receives text.
		numText.setText(type.getNum() + "");
		divider.setBackgroundColor(type.getColor());
	}
}
