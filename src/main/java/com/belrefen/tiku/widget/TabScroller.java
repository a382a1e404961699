/*
 * A horizontally scrolling strip of text tabs built from a string array. setTabs clears one inner
 * horizontal LinearLayout and adds a TextView for each title. Each tab's click listener updates
 * the shared currentItem, sets the selected state on every tab, scrolls so the tapped tab is
 * centred, and then notifies the listener. Colours and text size are read when each tab is
 * created, so their setters must run before setTabs to have any effect.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;

public class TabScroller extends HorizontalScrollView {

	protected Context context;
	
	private int paddingVertical;
	private int paddingHorizontal;
	
	private int marginVertical;
	private int marginHorizontal;
	
	private int textSize = 16;

	private LinearLayout container;
	
	
	private int tabBackground;
	
	private int currentItem;
	private int colorSelected;
	private int colorDefault;

	private OnTabChangeListener tabChangeListener;

	private Boolean useLargeStyle = false;

	public TabScroller(Context context) {
		this(context, null);
	}

	public TabScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabScroller(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Returns the scrollX that centres tab pos in the visible width, plus factor times half the
	 * widths of this tab and the next one, when the next one is found. With factor 0, as in
	 * onClick, a tab at left 300 and width 100 in a scroller 400 wide gives 300 + 50 - 200 = 150.
	 */
	private int computeScrollX(int pos, float factor) {
		View child = container.getChildAt(pos);
		View nextChild = null;
		if (pos + 1 < getChildCount()) {
			nextChild = container.getChildAt(pos + 1);
		}
		
		int leftPadding = 0;
		if (nextChild != null){
			leftPadding = nextChild.getWidth();
		}
		int rightPadding = 0;
		if (child != null){
			rightPadding = child.getWidth();
		}
		return child.getLeft() + (int) ((leftPadding + rightPadding) * factor * 0.5f) + child.getWidth() / 2 - getWidth()/2;
	}

	private void init(Context context) {
		this.context = context;

		container = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams conParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(container, conParam);
		// With fill-viewport on, a row of tabs narrower than the scroller is stretched to its
		// width, so scrolling only happens when the tabs overflow.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setScrollX(0);

	}

	private void addTab(String label, int pos) {
		TextView tab = new TextView(context);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		// The colour order pairs with the states below. ColorStateList takes the first state set
		// that matches, so pressed or selected tabs get colorSelected and every other state falls
		// through to the empty set and colorDefault.
		int[] mColors = new int[] {
				colorSelected,
				colorSelected,
				colorDefault
		};

		int[][] states = new int[][]{
				new int[] {android.R.attr.state_pressed},
				new int[] {android.R.attr.state_selected},
				new int[] {},
		};
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Large style ignores the configured padding, margins, colours and tabBackground and uses
		// fixed dp values scaled by DensityUtil.density; for example, 33 dp becomes 99 px at
		// density 3.
		if( useLargeStyle ){
			tab.setBackgroundResource(R.drawable.sel_mocklist_tabscroller_tab_bg);
			tab.setPadding(0, 0, 0, (int)(8.0f*DensityUtil.density));
			tab.setTextColor(getResources().getColor(R.color.white));
			param.leftMargin = param.rightMargin = (int)(33.0f*DensityUtil.density);
			param.topMargin = param.bottomMargin = (int)(17.0f*DensityUtil.density);
		}else{
			tab.setTextColor(new ColorStateList(states, mColors));
			tab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
			param.leftMargin = param.rightMargin = marginHorizontal;
			param.topMargin = param.bottomMargin = marginVertical;
			// A negative tabBackground leaves the TextView's own background in place.
			if( 0 <= tabBackground ){
				tab.setBackgroundResource(tabBackground);
			}
		}
		// Tab 0 starts highlighted and becomes the current item.
		if (pos == 0) {
			tab.setSelected(true);
			currentItem = 0;
		}
		tab.setText(label);
		tab.setOnClickListener(new TabClickListener(pos));
		container.addView(tab, param);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setColorDefault(int colorDefault) {
		this.colorDefault = colorDefault;
	}

	public void setColorSelected(int colorSelected) {
		this.colorSelected = colorSelected;
	}

	/**
	 * Neither scrolls nor notifies the listener. It records position and marks only that tab
	 * selected, so a position out of range leaves every tab unselected.
	 */
	public void setCurrentItem(int position) {
		currentItem = position;
		int total = container.getChildCount();
		for (int i = 0; i < total; i++) {
			container.getChildAt(i).setSelected(currentItem == i);
		}
	}
	
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	/**
	 * Null or empty titles leave the strip empty and currentItem unchanged.
	 */
	public void setTabs(String[] titles) {
		container.removeAllViews();
		if (titles == null || titles.length <= 0) {
			return;
		}
		for (int i = 0; i < titles.length; i++) {
			addTab(titles[i], i);
		}
	}
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	public interface OnTabChangeListener {
		public void onTabChanged(TabScroller view, int position);
	}

	class TabClickListener implements View.OnClickListener {
		private int position;

		public TabClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View view) {
			// Marking the tapped view selected first keeps the current tab highlighted even when
			// the early return below skips setCurrentItem.
			view.setSelected(true);
			if (currentItem == position) {
				return;
			}
			setCurrentItem(this.position);
			int scrollPos = computeScrollX(position, 0);
			scrollTo(scrollPos, 0);
			// The listener fires only on a real change, after selection and scrolling have been
			// applied.
			if (null != tabChangeListener) {
				tabChangeListener.onTabChanged(TabScroller.this, position);
			}
		}

	}
}
