/*
 * Horizontal strip that turns a list of QuestionType items into equal-width QuestionTypeView
 * children and reports taps on them. setTypes gives each item a color by its type code, falling
 * back to the key-0 black. It writes that color into the item and binds the item to a new view.
 * Each child's TypeClickListener compares the tapped type with the shared selectedType and
 * notifies OnItemChangeListener only when they differ.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.model.QuestionType;

import java.util.List;

public class QuestionTypeContainer extends LinearLayout {

	protected Context context;

	/**
	 * setSelectedType changes this value without notifying the listener or touching any view.
	 */
	private int selectedType = 0;
	// 各种题型颜色组合
	private SparseIntArray typeColors;

	private OnItemChangeListener listener;

	public QuestionTypeContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		typeColors = new SparseIntArray();
		typeColors.put(1, 0xff48b7ec);
		typeColors.put(2, 0xffd6b781);
		typeColors.put(3, 0xffec7265);
		typeColors.put(5, 0xff587f6c);
		typeColors.put(7, 0xffb6b2e7);
		//所有默认颜色
		typeColors.put(0, 0xff000000);

		setOrientation(HORIZONTAL);
		setBackgroundColor(0xfff6f6f6);
		setPadding(0, AppUtils.dpToPx(this.context, 12), 0, 0);
	}

	/**
	 * @param listener
	 *            设置子项变更监听器
	 */
	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * @param selectedType
	 *            设置当前选中项的类型
	 */
	public void setSelectedType(int selectedType) {
		this.selectedType = selectedType;
	}

	/**
	 * 根据题型列表生成对应的题型视图
	 * 
	 * @param types
	 *            题型列表
	 */
	public void setTypes(List<QuestionType> types) {
		removeAllViews();
		if (types == null || types.size() <= 0) {
			return;
		}

		QuestionType item;
		int count = types.size();
		for (int i = 0; i < count; i++) {
			item = types.get(i);
			// A type code with no entry gets the key-0 color; for example, type 4 gets black.
			int color = typeColors.get(item.getType(), typeColors.get(0));
			QuestionTypeView view = new QuestionTypeView(context);
			// The color is stored on the item before setType, because the view reads it for its
			// divider.
			item.setColor(color);
			view.setType(item);
			view.setOnClickListener(new TypeClickListener(item));
			// A zero width with weight 1 splits the row evenly; four types each get a quarter,
			// less the 2 dp gaps.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1f;
			if (i > 0) {
				lp.leftMargin = AppUtils.dpToPx(context, 2);
			}
			addView(view, lp);
		}
	}

	/**
	 * 题型子项点击监听器
	 */
	private class TypeClickListener implements OnClickListener {
		private QuestionType type;

		public TypeClickListener(QuestionType type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// A tap on the type that is already selected does nothing; otherwise selectedType is
			// updated before the callback runs.
			if (selectedType == type.getType()) {
				return;
			}
			selectedType = type.getType();
			if (listener != null) {
				listener.onItemChanged(QuestionTypeContainer.this, type);
			}
		}
	}

	/**
	 * 题型子项点击事件监听器
	 */
	public interface OnItemChangeListener {
		/**
		 * @param container
		 *            事件所有者
		 * @param type
		 *            点击的子项题型
		 */
		public void onItemChanged(QuestionTypeContainer container, QuestionType type);
	}
}
