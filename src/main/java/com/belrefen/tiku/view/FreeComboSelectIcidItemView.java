/*
 * Selectable category row: the whole row is clickable, and each click flips the Category's
 * selected flag and mirrors it on the check image. The state lives in the Category object, so it
 * outlasts row reuse and onSetData restores it.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class FreeComboSelectIcidItemView extends AbsLinearLayout implements View.OnClickListener{
	private TextView titleText;
	private TextView countText;
	private ImageView selectImg;
	
	private Category category;
	public FreeComboSelectIcidItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		titleText = (TextView) findViewById(R.id.tk_item_text);
		countText = (TextView) findViewById(R.id.tk_item_count);
		selectImg = (ImageView) findViewById(R.id.tk_item_img);
		setOnClickListener(this);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		category=(Category)data;
		titleText.setText(category.getTitle());
		// Concatenating with "" turns the int into text; setText with a bare int would treat it as
		// a resource id.
		countText.setText(""+category.getNum());
		selectImg.setSelected(category.isSelected());
	}

	@Override
	public void onClick(View v) {
		// Needs onSetData to have run first, since category is null until then.
		boolean is=!category.isSelected();
		category.setSelected(is);
		selectImg.setSelected(is);
	}

}
