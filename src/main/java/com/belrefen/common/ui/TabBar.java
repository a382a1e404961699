/*
 * Draws a horizontal row of equal-width text tabs with one shown as selected, and reports taps on
 * a different tab to an optional listener. showTabs or setTabs rebuilds the children from a title
 * array, and each child gets its own click handler bound to its position. Selection is shown
 * through state-list colors, so changing it only toggles each child's selected flag. The click
 * handler and setSelectionIndex share currentIndex to skip repeats.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabBar extends LinearLayout {

	protected Context context;

	/**
	 * Index of the tab drawn as selected; it is 0 before any tabs exist.
	 */
	private int currentIndex;
	private int normalBackgroundColor = 0xffededed;
	private int selectedBackgroundColor = 0xffffffff;
	private int normalTextColor = 0xff989898;
	private int selectedTextColor = 0xff9a9a9a;
	private OnTabCheckedChangeListener tabCheckedListener;

	public TabBar(Context context) {
		super(context);
		init(context);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setOrientation(HORIZONTAL);
	}

	private void addTab(String text, int index, int currentIndex) {
		ItemView item = new ItemView(this.context);
		item.setText(text);
		item.setOnClickListener(new TabClickListener(index));
		item.setSelected(currentIndex == index);
		// Zero width with weight 1 splits the bar's width evenly; for example, three tabs in a
		// 300px bar get 100px each.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		this.addView(item, params);
	}

	public void showTabs(String[] titles, int currentIndex) {
		if (titles == null || titles.length == 0) {
			return;
		}

		// An out-of-range start index falls back to the first tab instead of leaving none
		// selected; for example, 5 with three titles becomes 0.
		if (currentIndex < 0 || currentIndex >= titles.length) {
			currentIndex = 0;
		}
		this.removeAllViews();
		this.currentIndex = currentIndex;
		for (int i = 0; i < titles.length; i++) {
			this.addTab(titles[i], i, currentIndex);
		}
	}

	public int getCurrentDisplayIndex() {
		return this.currentIndex;
	}

	public void setHorizontalPadding(int paddingWidth) {

	}

	public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener listener) {
		this.tabCheckedListener = listener;
	}

	/**
	 * Changes only the look and never calls the listener. An index outside the child range is
	 * still stored, and every tab is then drawn unselected.
	 */
	public void setSelectionIndex(int index) {
		if (this.currentIndex == index) {
			return;
		}
		this.currentIndex = index;
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			((ItemView) this.getChildAt(i)).setSelected(i == index);
		}
	}

	public void setTabs(String[] titles) {
		this.showTabs(titles, 0);
	}

	class ItemView extends TextView {

		public ItemView(Context context) {
			super(context);
			this.setGravity(Gravity.CENTER);
			StateListDrawable background = new StateListDrawable();
			// The selected entry must come before the empty-state catch-all, because the first
			// matching state wins.
			background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(selectedBackgroundColor));
			background.addState(new int[0], new ColorDrawable(normalBackgroundColor));
			this.setBackgroundDrawable(background);
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };
			int[] colors = new int[] {
				selectedTextColor, normalTextColor,
			};
			this.setTextColor(new ColorStateList(states, colors));
		}
	}

	public interface OnTabCheckedChangeListener {
		public void onTabChecked(TabBar tabBar, int index);
	}

	class TabClickListener implements android.view.View.OnClickListener {
		private int index;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// Tapping the tab that is already selected does nothing, so the listener fires only on
			// a real change.
			if (currentIndex != index) {
				setSelectionIndex(this.index);
				if (tabCheckedListener != null) {
					tabCheckedListener.onTabChecked(TabBar.this, this.index);
				}
			}
		}

	}
}
