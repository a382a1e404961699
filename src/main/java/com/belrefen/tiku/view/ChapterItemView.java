/*
 * Row for a chapter list with nested children. onSetData picks the indent, connector lines, text
 * size and rounded background from whether the chapter is a child, its position in the group and
 * groupCount. The public level and isLastChild must be set before onSetData. Tapping the count
 * text sends event 130 with the chapter to the listener, and updateSelectState reworks the last
 * row's background when its group opens or closes.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ChapterItemView extends AbsLinearLayout implements View.OnClickListener {
	/**
	 * A level of 1 or less hides the lower connector on child rows.
	 */
	public int level;
	public boolean isLastChild;

	private TextView numText;
	private LinearLayout spaceLayout;
	private TextView titleText;
	private View topView;
	private View lineView;

	private View buttonView;
	private Chapter chapter;

	public ChapterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 点击以后改变item背景颜色
	 * 
	 * @param visibility
	 * @param selectedPosition
	 */
	public void updateSelectState(boolean visibility, int selectedPosition) {
		// Acts only on the row at the last group index, and reads chapter, so onSetData must have
		// run first. With visibility true the last row takes the middle background and shows its
		// divider; otherwise it goes back to the last background (or the single one when
		// groupCount is 1) and hides the divider.
		if (selectedPosition == chapter.groupCount - 1) {
			if (visibility) {
				setBackgroundResource(R.drawable.sel_pick_item_middle_bg);
				lineView.setVisibility(View.VISIBLE);
			} else {
				int resId = chapter.groupCount == 1 ? R.drawable.sel_pick_item_one_bg
						: R.drawable.sel_pick_item_last_bg;
				setBackgroundResource(resId);
				lineView.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onInit() {
		spaceLayout = (LinearLayout) findViewById(R.id.tk_space);
		titleText = (TextView) findViewById(R.id.tk_chapter_title);
		numText = (TextView) findViewById(R.id.tk_topic_num_text);
		numText.setOnClickListener(this);
		topView = findViewById(R.id.rb_top);
		buttonView = findViewById(R.id.rb_button);
		lineView = findViewById(R.id.item_chapter_line);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		chapter = (Chapter) data;
		titleText.setText(chapter.getTitle());
		// For example, rate 3 and num 10 give "3/10"; rate 0 gives just "10".
		String rate = (chapter.getRate() > 0 ? chapter.getRate() + "/" : "")
				+ chapter.getNum();
		numText.setText(rate);

		int resId;
		// Child rows get a smaller title and the indent, hide the top connector at position 0 and
		// the bottom one for the last child.
		if (chapter.isSon()) {
			titleText.setTextSize(15);
			if (level <= 1) {
				buttonView.setVisibility(View.INVISIBLE);
			}
			spaceLayout.setVisibility(View.VISIBLE);
			if (mPosition == 0) {
				topView.setVisibility(View.INVISIBLE);
			}
			if (isLastChild) {
				buttonView.setVisibility(View.INVISIBLE);
			}
			resId = isLastChild ? R.drawable.sel_pick_item_last_bg
					: R.drawable.sel_pick_item_middle_bg;
		} else {
			spaceLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.VISIBLE);
			if (chapter.groupCount == 1) {
				resId = R.drawable.sel_pick_item_one_bg;
			} else if (chapter.groupCount > 1
					&& mPosition == chapter.groupCount - 1) {
				setBackgroundResource(R.drawable.sel_pick_item_last_bg);
				lineView.setVisibility(View.GONE);
				return;
			} else if (mPosition == 0) {
				resId = R.drawable.sel_pick_item_first_bg;
			} else
				resId = R.drawable.sel_pick_item_middle_bg;
		}
		setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		// 通知监听者当前item被点击
		if (mUIEventListener != null) {
			mUIEventListener.update((short) 130,
					chapter);
		}
	}
}
