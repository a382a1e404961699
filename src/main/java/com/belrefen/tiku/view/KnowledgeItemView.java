/*
 * Row for one knowledge point with a small colored oval tag whose color cycles by position through
 * tagColors, plus an optional button that sends event 1 with the point. titleText, tagView and
 * point are protected and read by subclasses after this onSetData runs.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AbilityDetail;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class KnowledgeItemView extends AbsLinearLayout implements View.OnClickListener {

	/**
	 * Six colors with white at index 0; the tag takes the one at position modulo six.
	 */
	protected static final int[] tagColors = new int[] { 0xffffffff, 0xffffe98f,
			0xffffd949, 0xffffcb00, 0xfffeb900, 0xfffeb000 };
	protected TextView titleText;
	protected View tagView;
	private Button button;
	protected AbilityDetail.KnowledgePoint point;

	public KnowledgeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		tagView = findViewById(R.id.tk_item_tag);
		titleText = (TextView) findViewById(R.id.tk_knowledge_title_text);
		button = (Button) findViewById(R.id.tk_knowledge_btn);
		// The button is optional in the layout; with none, no click events are sent.
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void onClose() {

	}

	@Override
	protected void onSetData(Object data) {
		point = (AbilityDetail.KnowledgePoint) data;
		// A new drawable on each bind, so rows never share a tag background.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		// For example, mPosition 6 gives 6 % 6 = 0, so a white fill with a 3 px stroke of
		// tagColors[3]; mPosition 7 gives tagColors[1] with no stroke.
		if (mPosition % tagColors.length == 0) {
			drawable.setStroke(3, tagColors[3]);
		}
		drawable.setColor(tagColors[mPosition % tagColors.length]);
		drawable.setCornerRadius(4);
		tagView.setBackgroundDrawable(drawable);
		titleText.setText(point.getTitle());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tk_knowledge_btn) {
			if (mUIEventListener != null) {
				mUIEventListener.update((short) 1,
						point);
			}
		}
	}
}
