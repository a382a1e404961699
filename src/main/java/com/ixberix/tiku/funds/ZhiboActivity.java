/*
 * Hosts live-course screens in a fragment activity. The "KEY" extra picks the fragment in
 * createFragment, and the fragments call back through update and onEvent. State is shared through
 * ZhiboDataManager's currentZhibo and roomUrl. Buying is split across calls: update key 6 builds
 * an Order from the current live, shows a loading dialog and starts payment. onEvent id 171 later
 * reopens the pay page for that stored order.
 */
package com.ixberix.tiku.funds;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.glive.fragment.GliveFragment;
import com.belrefen.glive.fragment.SatisfactionSurveyFragment;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.pay.model.Order;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.VipZhibo;
import com.belrefen.util.play.PlayInfoHolder;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.ui.CourseDetailFragment;
import com.belrefen.zhibo.ui.MyLiveFragment;
import com.belrefen.zhibo.ui.ZhiboListFragment;
import com.belrefen.zhibo.model.Zhibo;

public final class ZhiboActivity extends AbsFragmentActivity implements UIEventListener,
		CategoryListener {

	public static final void start(Context context, short key) {
		Intent it = new Intent();
		it.putExtra("KEY", key);
		it.setClass(context, ZhiboActivity.class);
		context.startActivity(it);
	}
	public static final void startWithType(Context context, short key, int type) {
		Intent it = new Intent();
		it.putExtra("KEY", key);
		it.putExtra("type", type);
		it.setClass(context, ZhiboActivity.class);
		context.startActivity(it);
	}
	@Override
	protected final Fragment createFragment(short key) {
		Fragment fm = null;
		switch (key) {
			case 1:
				fm = new ZhiboListFragment();
				break;
			case 3:
				cacheVipZhibo();
				fm = new CourseDetailFragment();
				break;
			case 5:
				fm = new MyLiveFragment();
				break;
			case 6:
				fm = new GliveFragment();
				break;
			case 256:
				fm = new SatisfactionSurveyFragment();
				break;
			default:
				break;
		}
		return fm;
	}

	/** 将题库中的VIP直播缓存为当前直播 */
	private void cacheVipZhibo() {
		// When TikuSession has no VIP live, currentZhibo keeps whatever it held before. The copy
		// does not set subjectId, so the buy path later skips parsing it.
		VipZhibo vipZhibo = TikuSession.getAlternate().vipZhibo;
		if (vipZhibo != null) {
			Zhibo zhibo = new Zhibo();
			zhibo.roomState = vipZhibo.status;
			zhibo.startTime = vipZhibo.startTime;
			zhibo.endTime = vipZhibo.endTime;
			zhibo.tName = vipZhibo.teacherName;
			zhibo.title = vipZhibo.title;
			zhibo.id = vipZhibo.id;
			zhibo.imgUrl = vipZhibo.urlImg;
			zhibo.project = vipZhibo.project;
			zhibo.subject = vipZhibo.subject;
			zhibo.summary = vipZhibo.summary;
			zhibo.videoID = vipZhibo.videoID;
			zhibo.isZhanshi = vipZhibo.isZhanshi;
			zhibo.countInlive = vipZhibo.countInlive;
			zhibo.isNeedPay = vipZhibo.needPay;
			zhibo.price = vipZhibo.price;
			zhibo.isBuy = vipZhibo.hasBuy;
			zhibo.isSeries = vipZhibo.isSeries;
			ZhiboDataManager.getInstance().currentZhibo = zhibo;
		}
	}

	@Override
	public void onEvent(View vClick, int id) {
		switch (id) {
			case 171:
				// Reopens payment only if update key 6 has already built an order in this
				// activity.
				if (order != null) {
					OrderPayManager.openPayPage(order, this, false);
				}
				break;
			case 170:
				CustDialogActivity.dismiss();
				break;
		}
	}

	/**
	 * Holds the order built by update key 6. It is null until then and is replaced by each new
	 * purchase.
	 */
	private Order order;

	@Override
	public final void update(short key, Object... dats) {
		switch (key) {
			case 1:
				Zhibo info = ZhiboDataManager.getInstance().currentZhibo;
				// Only rooms whose roomGenessId is 1000 or less open here. A user who is not
				// logged in goes to the login page instead.
				if (info != null && info.roomGenessId <= 1000) {
					if (!User.me().isLogin()) {
						AccountActivity.startPage(this, (short) 1);
						return;
					}
					String url = ZhiboDataManager.getInstance().roomUrl;
					// roomUrl is cleared after it is read, so the same URL is not reused by a
					// later entry.
					ZhiboDataManager.getInstance().roomUrl = null;
					WebViewActivity.startTyped(url, this);
				}
				break;
			case 2:
				Zhibo data = ZhiboDataManager.getInstance().currentZhibo;
				if (data != null) {
					PlayInfoHolder.getInstance().setZhibo(data);
					PlaylistManager.getInstance().type = 1;
					FullScreenMediaActivity.start((short) 0, this);
				}
				break;
			case 3:
				// Relaunches this activity, with ZhiboDataManager.entry as the fragment key.
				start(this, ZhiboDataManager.entry);
				break;
			case 4:
				User.me().logout(this);
				AccountActivity.startPage(this, (short) 1);
				break;
			case 5:
				CustomDialogActivity.start(this, (short) 20);
				break;
			case 9:// 小能在线客服
				com.xiaoneng.chat.ChatHelper.startChat(this, "Android_直播间");
				break;
			case 6:  //直播购买
				Zhibo info1 = ZhiboDataManager.getInstance().currentZhibo;
				if (info1 != null) {
					order = new Order();
					order.type = 1;
					order.title = info1.title;
					order.infoId = (int) info1.id;
					// The live id is narrowed to int for the order.
					order.payPrice = info1.price;
					order.userName = User.me().getNickname();
					order.userPhone = User.me().getPhone();
					// subjectId is parsed when present. A lesson cached from the VIP live has none,
					// so order.subjectId keeps its default.
					if (info1.subjectId != null && info1.subjectId.length() > 0) {
						// A subjectId that is present but not numeric makes Integer.parseInt throw
						// NumberFormatException here, before the loading dialog is shown.
						order.subjectId = Integer.parseInt(info1.subjectId);
					}
					CustDialogActivity.showLoading(this, 0);
					OrderPayManager.getInstance().startPay(order, this);
				}
				break;


		}

	}
}
