/*
 * Variant of the knowledge row that, after the base binding, puts the point's rate and title on
 * two lines; rate 80 gives "80%" above the title.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 知识点掌握程度视图.
 * 
 */
public class KnowledgePercentItemView extends KnowledgeItemView {

	public KnowledgePercentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSetData(Object data) {
		super.onSetData(data);
		// Runs after super.onSetData, so this text replaces the plain title.
		if (point != null) {
			titleText.setText(point.getRate() + "%\n" + point.getTitle());
		}

	}
}
