/*
 * Shows the calendar activity held in SelectionHolder: its name, its start and end dates as
 * yyyy/MM/dd, a button that opens the activity's URL in a web view, and a close button. The
 * selection must be set before this fragment initialises, or the fragment finishes at once.
 * Closing clears the held activity, so a later open cannot show a stale one.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.option.adapter.SelectionHolder;
import com.belrefen.option.model.CalendarActivityInfo;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

public class CalendarActivityFragment extends BaseFragment implements View.OnClickListener{
	
	private CalendarActivityInfo activityInfo;
	@Override
	public boolean canBack() {
		return false;
	}
	
	@Override
	protected int getBody() {
		return R.layout.op_fm_calendar_activity_introduce;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.op_btn_into_activity_details:
			// The details button does nothing when there is no activity or its URL is null or
			// empty.
			if(activityInfo != null && !AppUtils.isNullOrEmpty(activityInfo.getActUrl())){
				WebViewActivity.startAdvert(activityInfo.getActUrl(), "interstitial",
						"calendarActivity", mActivity);
			}
			break;
		case R.id.op_iv_close:
			finish();
			break;
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		SelectionHolder.getInstance().selectedActivity = null;
	}
	
	@Override
	public void onInit() {
		super.onInit();
		activityInfo = SelectionHolder.getInstance().selectedActivity;
		// With nothing selected there is nothing to show, so the fragment finishes before any view
		// is filled.
		if(activityInfo == null){
			finish();
			return;
		}
		TextView tvName = (TextView) root.findViewById(R.id.op_tv_activity_name);
		tvName.setText(activityInfo.getActName());
		TextView tvTime = (TextView) root.findViewById(R.id.op_tv_acitivyt_time);
		// Both dates use the same pattern and are joined with a bare hyphen.
		tvTime.setText(DateUtil.formatDate(activityInfo.getStartTime(),"yyyy/MM/dd")
				+ "-" + DateUtil.formatDate(activityInfo.getEndTime(),"yyyy/MM/dd"));
		root.findViewById(R.id.op_btn_into_activity_details).setOnClickListener(this);
		root.findViewById(R.id.op_iv_close).setOnClickListener(this);
	}
}
