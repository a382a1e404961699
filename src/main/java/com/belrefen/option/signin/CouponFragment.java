/*
 * Lists the user's coupons under three filters chosen by a radio group: unused, used and outdated.
 * One CouponListLoader request, started on init and on each pull-to-refresh, returns all three
 * lists at once. onTaskBack stores them and shows the list that matches currentFilter, so
 * switching filters later reuses the stored lists without a new request. A login-required result
 * logs the user out and opens the account screen; any other failure shows the loader's message and
 * the empty view.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.UmengStats;
import com.belrefen.option.model.CouponBean;
import com.belrefen.option.loader.CouponListLoader;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;
import com.xiaoneng.chat.ChatHelper;

import java.util.List;

public class CouponFragment extends BaseFragment2 implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		SwipeRefreshLayout.OnRefreshActionListener, BackListener {

	/**
	 * This id is given to the loader, and onTaskBack ignores callbacks whose decoded id differs.
	 */
	private final short taskId = 105;
	private CouponListLoader couponTask;
	private GenericListAdapter couponAdapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * These hold the last lists received; each is null until the first successful load, and
	 * showCoupons treats null as empty.
	 */
	List<CouponBean> unusedCoupons, usedCoupons, outdatedCoupons;
	private EmptyViewCtrl emptyViewCtrl;
	private RadioGroup filterGroup;
	/**
	 * 1 means unused, 2 means used and 3 means outdated; the value decides which list a finished
	 * load shows.
	 */
	private int currentFilter;

	@Override
	protected int getBody() {
		return R.layout.option_fm_mycoupon;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onInit() {
		super.onInit();
		addBackImage();
		setTitle(R.string.od_my_coupon);
		filterGroup = (RadioGroup) root.findViewById(R.id.option_mycoupon_view_group);
		filterGroup.setOnCheckedChangeListener(this);
		emptyViewCtrl = new EmptyViewCtrl();
		emptyViewCtrl.init(root);
		emptyViewCtrl.setEmptyText(R.string.od_empty_coupon);
		refreshLayout = emptyViewCtrl.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);
		ListView lstv = emptyViewCtrl.getListView();
		couponAdapter = new GenericListAdapter(null, R.layout.listview_item_coupon);
		lstv.setDivider(null);
		lstv.setAdapter(couponAdapter);
		lstv.setVerticalScrollBarEnabled(false);
		lstv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The unused filter is selected before the first load, so that result fills the unused
		// view.
		currentFilter = 1;
		loadCoupons();
	}

	private final void loadCoupons() {
		// Shows the refresh spinner, empties the list and starts a new loader. The new loader
		// replaces couponTask, so onTaskBack always reads the newest request.
		refreshLayout.autoRefresh(mActivity);
		couponAdapter.clear();
		couponTask = new CouponListLoader(this, taskId);
		couponTask.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topright:
			ChatHelper.startChat(getActivity());
			UmengStats.reportSimpleEvent(mActivity, "Zixun");
			break;
		case R.id.gen_btn_topleft:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		List<CouponBean> coupons;
		switch (checkedId) {
		case R.id.option_mycoupon_unuse:
			currentFilter = 1;
			coupons = unusedCoupons;
			break;
		case R.id.option_mycoupon_use:
			currentFilter = 2;
			coupons = usedCoupons;
			break;
		case R.id.option_mycoupon_outdate:
			currentFilter = 3;
			coupons = outdatedCoupons;
			break;
		default:
			// An unknown id leaves both the filter and the shown list unchanged.
			return;
		}
		showCoupons(coupons);
	}

	@Override
	public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
		loadCoupons();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskBack(short taskCode) {
		// taskCode packs a task id and a result code, and BaseHttpTask splits them apart.
		short type = BaseHttpTask.getTaskId(taskCode);
		short code = BaseHttpTask.getResultCode(taskCode);
		if (type == taskId) {
			// The spinner stops for every result before the code is examined.
			refreshLayout.setRefreshing(false);
			if (null == couponTask) {
				return;
			}
			switch (code) {
			case 8192:
				// login required
				User.me().logout(mActivity);
				AccountActivity.startPage(mActivity, (short) 1);
				break;
			case 0:
				List<CouponBean> coupons;
				// One reply holds all three lists, so each filter keeps its own.
				unusedCoupons = couponTask.getValidCoupons();
				usedCoupons = couponTask.getUsedCoupons();
				outdatedCoupons = couponTask.getInvalidCoupons();
				// The list for the current filter is read from the loader again and shown; any
				// filter other than 1 or 2 falls through to the outdated list.
				if (1 == currentFilter) {
					coupons = unusedCoupons = couponTask.getValidCoupons();
				} else if (2 == currentFilter) {
					coupons = usedCoupons = couponTask.getUsedCoupons();
				} else {
					coupons = outdatedCoupons = couponTask.getInvalidCoupons();
				}
				showCoupons(coupons);
				break;
			default:
				// The stored lists keep their old values, but the view shows as empty.
				toast(couponTask.message);
				emptyViewCtrl.showEmpty(true);
				break;
			}
		}

	}

	@SuppressWarnings("unchecked")
	private final void showCoupons(List<CouponBean> coupon) {
		boolean isEmpty = true;
		// A null list and an empty list both clear the adapter and show the empty view.
		if (null != coupon && coupon.size() > 0) {
			isEmpty = false;
			couponAdapter.replaceAll(coupon);
		} else {
			couponAdapter.replaceAll(null);
		}
		emptyViewCtrl.showEmpty(isEmpty);

	}

}
