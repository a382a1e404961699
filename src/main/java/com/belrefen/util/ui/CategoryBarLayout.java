/*
 * Two-tab bottom bar whose tab views are found by id. The first layout pass binds each tab's label
 * and icon, sets its title and normal icon, makes this view the click listener and highlights tab
 * 0. A click then highlights the tapped tab, resets the other one and notifies the
 * CategoryListener.
 */
package com.belrefen.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.util.ui.gesture.CategoryListener;
import com.ixberix.tiku.funds.R;

/**
 * 类别分类工具类
 * 
 */
public final class CategoryBarLayout extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Parallel per-tab arrays, one entry per tab in the same order; their length must match the
	 * two slots of labels and icons.
	 */
	private static final int[] tabIds = { R.id.rl_op_home, R.id.rl_op_mine
	};
	private static final int[] tabTitles = { R.string.option_home, R.string.option_mine
	};
	private static final int[] normalIcons = {
			R.drawable.option_ic_bar_home_nm, R.drawable.option_ic_bar_mine_nm
	};
	private static final int[] highlightIcons = { R.drawable.option_ic_bar_home_hl ,R.drawable.option_ic_bar_mine_hl
	};

	private TextView[] labels = new TextView[2];
	private ImageView[] icons = new ImageView[2];

	public CategoryBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 选择那个tab
	 */
	public final void selectTab(int index) {
		for (int i = 0; i < tabIds.length; i++) {
			if (i == index) {
				labels[i].setTextColor(0xfffea293);
				icons[i].setImageResource(highlightIcons[i]);
			} else {
				icons[i].setImageResource(normalIcons[i]);
				labels[i].setTextColor(0xff686868);
			}
		}
	}

	@Override
	public final void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				labels[i].setTextColor(0xfffea293);
				icons[i].setImageResource(highlightIcons[i]);
				if (listener != null) {
					// The listener gets a 1-based position: the home tab reports 1, while
					// selectTab takes 0 for the same tab.
					listener.onEvent(this, i + 1);
				}
			} else {
				icons[i].setImageResource(normalIcons[i]);
				labels[i].setTextColor(0xff686868);
			}
		}
	}

	private boolean firstLayout = true;
	private CategoryListener listener;

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children declared in the layout exist only after inflation, not in the constructor.
		// firstLayout stops later layout passes from binding them again.
		if (firstLayout) {
			View v = null;
			for (int i = 0; i < tabIds.length; i++) {
				v = findViewById(tabIds[i]);
				labels[i] = (TextView) v.findViewById(R.id.tv_label);
				labels[i].setText(tabTitles[i]);
				labels[i].setTextColor(0xff686868);
				icons[i] = (ImageView) v.findViewById(R.id.iv_icon);
				icons[i].setImageResource(normalIcons[i]);
				v.setOnClickListener(this);
			}
			selectTab(0);
		}
		firstLayout = false;
	}

	public final void setEventListener(CategoryListener lis) {
		listener = lis;
	}
}
