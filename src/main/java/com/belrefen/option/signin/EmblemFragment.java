/*
 * Shows the emblem held in SelectionHolder. Its background colour is chosen by its index, its
 * image is loaded with Glide over a default placeholder, and it shows its name and a description
 * built from the days required and the name. If no emblem is selected, the fragment finishes
 * during init before any view is filled. Only the close icon is handled by the click listener.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.option.adapter.SelectionHolder;
import com.belrefen.option.model.EmblemInfo;
import com.ixberix.tiku.funds.R;

public class EmblemFragment extends BaseFragment implements View.OnClickListener{

	@Override
	public boolean canBack() {
		return false;
	}
	
	@Override
	protected int getBody() {
		return R.layout.op_fm_emblem_introduce;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.op_iv_colose:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onInit() {
		super.onInit();
		EmblemInfo info = SelectionHolder.getInstance().selectedEmblem;
		if(info == null){
			finish();
			return;
		}
		ImageView bg = (ImageView) root.findViewById(R.id.op_iv_emblem_bg);
		// Indexes 0 to 4 each pick a background, and any other index keeps the one from the
		// layout.
		switch (info.getIndex()) {
		case 0:
			bg.setBackgroundResource(R.drawable.emblem_bg_red);
			break;
		case 1:
			bg.setBackgroundResource(R.drawable.emblem_bg_gree);
			break;
		case 2:
			bg.setBackgroundResource(R.drawable.emblem_bg_blue);
			break;
		case 3:
			bg.setBackgroundResource(R.drawable.emblem_bg_purple);
			break;
		case 4:
			bg.setBackgroundResource(R.drawable.user_sign_gdbit_bg);
			break;

		default:
			break;
		}
		
		ImageView emblem = (ImageView) root.findViewById(com.belrefen.tiku.R.id.op_iv_emblem_icon);
		// The placeholder is shown until the image at getImgUrl() has loaded.
		Glide.with(mActivity).load(info.getImgUrl()).placeholder(R.drawable.op_ic_emblem_default).into(emblem);
		
		TextView name = (TextView) root.findViewById(R.id.op_tv_emblem_name);
		name.setText(info.getName());
		
		TextView content = (TextView) root.findViewById(R.id.op_tv_emblem_content);
		
		// The op_emblem_content format gets the needed days as its first argument and the emblem
		// name as its second, so the string's placeholders must follow that order.
		content.setText(String.format(getString(R.string.op_emblem_content), info.getNeedDays(),info.getName()));
		
		// The close icon's listener is attached only after the views are filled, so an early
		// finish leaves it unset.
		root.findViewById(R.id.op_iv_colose).setOnClickListener(this);
	}
}
