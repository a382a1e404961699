package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.course.subscribe.CourseListFragment;
import com.belrefen.course.subscribe.SubscribeColumnDetailsFragment;
import com.belrefen.course.subscribe.SubscribeListFragment;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.db.fragment.MyDownFragmentNew;
import com.belrefen.util.download.DownloadHelper;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.xiaoneng.chat.ChatHelper;

import java.util.List;

/**
 * Hosts course fragments selected by the "KEY" code and handles their events through update().
 */
public class CourseActivity extends AbsFragmentActivity
		implements
			UIEventListener {
	/**
	 * 启动课程页面
	 */
	public static final void start(Activity act, short first) {
		startWithIntent(act, first, new Intent());
	}

	/**
	 * 携带数据启动课程页面
	 */
	public static final void startWithIntent(Activity act, short first,
			Intent in) {
		// The code is written into the caller's intent, so extras already set there, such as
		// "subscribe_id", travel with it.
		in.putExtra("KEY", first);
		in.setClass(act, CourseActivity.class);
		act.startActivity(in);
	}

	@Override
	protected final Fragment createFragment(short code) {
		switch (code) {
			// Codes 17 and 275 both show the course list. Unknown codes return null.
			case 17 :
			case 275 :
				return new CourseListFragment();
			case 19 :
				return new MyDownFragmentNew();
			case 20 :
				return new SubscribeListFragment();
			case 276 :
				return new SubscribeColumnDetailsFragment();
		}
		return null;
	}

	@Override
	public void update(short eventId, Object... data) {

		switch (eventId) {
			case 102:
				// data[0] must be a SubscribeBean. A null bean returns quietly inside
				// shareSubscribe.
				shareSubscribe((SubscribeBean) data[0]);
				break;
			case 4081:
				CourseActivity.start(this, (short) 4081);
				break;
			case 253:
				// Logs out first, then opens the login page (AccountActivity code 1).
				User.me().logout(this);
				AccountActivity.startPage(this, (short) 1);
				break;
			case 4083:
				// A missing or wrongly typed payload does nothing. Otherwise the bean id reaches
				// page 276 as "subscribe_id".
				if (data != null && data.length > 0 && data[0] instanceof SubscribeBean) {
					SubscribeBean bean = (SubscribeBean) data[0];
					Intent in = new Intent();
					in.putExtra("subscribe_id", bean.getId());
					startWithIntent(this, (short) 276, in);
				}
				break;
			case 254:
				ChatHelper.startChat(CourseActivity.this,
						"Android_课程页锁住课程点击");
				AppUmengStats.reportEventWithType(this, "XiaoNeng", "Android_课程页锁住课程点击");
				break;
			case 252:
				// data[0] is the list and data[1] the ClassHour. data needs at least two entries,
				// or the indexing throws.
				if (data[0] != null && data[1] != null) {
					DownloadHelper.getInstance().downloadBatch((List) data[0], (ClassHour) data[1], this);
				}
				break;
		}
	}

	private void shareSubscribe(SubscribeBean subscribe) {
		if (subscribe == null) {
			return;
		}
		String url = subscribe.getShareUrl();
		// Without a share URL, no share sheet is shown.
		if (AppUtils.isNullOrEmpty(url)) {
			return;
		}

		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(subscribe.getName());
		// titleUrl标题网址
		oks.setTitleUrl(url);
		// text分享文本
		oks.setText(subscribe.getSummary());

		// imageUrl网络图片
		oks.setImageUrl(subscribe.getDetailsThumb());
		// url网驵路径
		oks.setUrl(url);
		// comment用户评论
		oks.setComment("");

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
		// Counted as soon as the share sheet opens, not when a share completes.
		UmengStats.reportSimpleEvent(this, "report_share");
	}
}
