/*
 * Simplest list row: binds one TextView in onInit and shows the Chapter's title in onSetData. The
 * data is cast to Chapter, so any other type throws ClassCastException.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ChapterDocItemView extends AbsLinearLayout {
	private TextView titleText;

	public ChapterDocItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onInit() {
		titleText = (TextView) findViewById(R.id.tk_doc_title);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		Chapter item = (Chapter) data;
		titleText.setText(item.getTitle());
	}

}
