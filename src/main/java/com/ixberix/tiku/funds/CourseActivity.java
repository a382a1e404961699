/*
 * Hosts the course screens as fragments chosen by a short code, and handles the events those
 * screens raise through update. start and startWithIntent put the code under "KEY" and launch this
 * class, and createFragment maps the code to a fragment. update dispatches each event id: sharing
 * a subscription, reopening this activity on another page, logging out to the login page, opening
 * chat, or playing lessons. playBatch builds MediaItems through the two toMediaItem overloads. It
 * stores them and the start index on the shared PlaylistManager before launching
 * KeFullScreenMediaActivity, which receives only a code.
 */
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
import com.belrefen.common.api.ApiUrls;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.KeFullScreenMediaActivity;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.lidroid.xutils.http.HttpHandler;
import com.belrefen.db.fragment.MyDownFragmentNew;
import com.belrefen.db.fragment.MyDownYetDetailsFragment;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.xiaoneng.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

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
		// The caller may put extras on the intent beforehand, as update does with "subscribe_id".
		// The code and the class are then set on that same intent.
		in.putExtra("KEY", first);
		in.setClass(act, CourseActivity.class);
		act.startActivity(in);
	}

	/**
	 * Codes 17 and 275 both give a CourseListFragment. Any code not listed returns null.
	 */
	@Override
	protected final Fragment createFragment(short code) {
		switch (code) {
			case 17 :
			case 275 :
				return new CourseListFragment();
			case 19 :
				return new MyDownFragmentNew();
			case 20 :
				return new SubscribeListFragment();
			case 276 :
				return new SubscribeColumnDetailsFragment();
			case 4081 :
				return new MyDownYetDetailsFragment();
		}
		return null;
	}

	/**
	 * Event 102 expects data[0] to be a SubscribeBean or null. Event 252 expects data[0] to be a
	 * List and data[1] to be the tapped item, and does nothing if either is null.
	 */
	@Override
	public void update(short eventId, Object... data) {

		switch (eventId) {
			case 102:
				shareSubscribe((SubscribeBean) data[0]);
				break;
			case 4081:
				CourseActivity.start(this, (short) 4081);
				break;
			case 253:
				// Logs out first, then opens AccountActivity code 1, which builds a LoginFragment.
				User.me().logout(this);
				AccountActivity.startPage(this, (short) 1);
				break;
			case 4083:
				// Reopens this activity on code 276 with the bean's id as "subscribe_id". Payloads
				// that are not a SubscribeBean are ignored.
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
				if (data[0] != null && data[1] != null) {
					playBatch((List) data[0], data[1]);
				}
				break;
		}
	}

	/**
	 * Plays the tapped lesson in the course player, with the lessons around it as the playlist:
	 * target is a ClassHour of the catalogue (list holds its Series; locked lessons are left out)
	 * or a downloaded lesson's DownloadItem (list holds its group's rows). A lesson whose download
	 * has finished plays from its file.
	 */
	private void playBatch(List list, Object target) {
		List<MediaItem> items = new ArrayList<MediaItem>();
		// index stays 0 if the target is never met among the kept items, so playback then starts
		// at the first item.
		int index = 0;
		for (Object entry : list) {
			if (target instanceof ClassHour && entry instanceof Series
					&& ((Series) entry).getSectionList() != null) {
				for (Section section : ((Series) entry).getSectionList()) {
					if (section.getChList() == null) {
						continue;
					}
					boolean first = true;
					for (ClassHour hour : section.getChList()) {
						// Skipped lessons also don't count toward index, because index is taken
						// from items.size() when the target is reached. For example, with A
						// locked, then B, then the target C, C gets index 1.
						if (hour.locked || hour.getMission() != 1) {
							continue;
						}
						// This compares identity, not equals, so the target must be the same
						// object that the list holds.
						if (hour == target) {
							index = items.size();
						}
						MediaItem item = toMediaItem(hour.getId(), hour.getName(), hour.getSourceId(),
								hour.getVid(), hour.getEncyptType(), hour.getEncypt());
						item.courseId = hour.getCourseId();
						item.seriesId = hour.getSeriesId();
						item.sectionId = hour.getSectionId();
						item.tkSpecific = hour.isTkSpecific;
						String projectId = hour.getProjectId();
						// A projectId such as "123" becomes 123. A null, empty or non-digit value
						// gives 0, so parseLong is never reached for those.
						item.projectId = !AppUtils.isNullOrEmpty(projectId) && AppUtils.isDigits(projectId)
								? Long.parseLong(projectId) : 0;
						item.subjectId = hour.getSubjectId();
						// The first lesson of a chapter carries the chapter's name as the list's header.
						item.live = first;
						item.coverUrl = section.getName();
						first = false;
						items.add(item);
					}
				}
			} else if (target instanceof DownloadItem && entry instanceof DownloadItem
					&& ((DownloadItem) entry).isFinish && !((DownloadItem) entry).hasChild) {
				if (entry == target) {
					index = items.size();
				}
				items.add(toMediaItem((DownloadItem) entry));
			}
		}
		// A downloaded lesson tapped on its own (its group's rows not given) plays alone.
		if (items.isEmpty() && target instanceof DownloadItem) {
			items.add(toMediaItem((DownloadItem) target));
		}
		if (items.isEmpty()) {
			return;
		}
		// The playlist and index must be set before the launch, because the player gets only the
		// code 0 and reads what to play from PlaylistManager.
		PlaylistManager.getInstance().playlist = items;
		PlaylistManager.getInstance().setCurrentIndex(index);
		KeFullScreenMediaActivity.launch((short) 0, this);
	}

	/** A lesson (type 0): from its finished download's file, else from the network. */
	private MediaItem toMediaItem(long id, String name, String sourceId, String vid, int encyptType, String key) {
		MediaItem item = new MediaItem();
		item.setType(0);
		item.setTitle(name);
		item.cipherHead = name;
		item.setVideoId(id);
		item.vid = vid;
		item.setPlayUrl(sourceId);
		item.setIndex(encyptType);
		// sign joins sourceId and vid through SourcePrefix. Together with the lesson id, it is the
		// key used to look up a download record.
		item.sign = SourcePrefix.addOppositeSourcePrefix(sourceId, vid);
		GDownloadInfo record = GreenDaoUtils.queryDownloadByVid(this, item.sign, id);
		// Only a record in the SUCCESS state counts. Its saved file path and its stored key
		// replace the network url and the key passed in.
		if (record != null && record.getState() != null
				&& record.getState() == HttpHandler.State.SUCCESS.value()) {
			item.path = record.getFileSavePath();
			item.cipherTail = record.getKey();
			item.setDownloaded(true);
		} else {
			// Without a sourceId the url is built from vid, and otherwise from sourceId.
			item.path = AppUtils.isNullOrEmpty(sourceId) ? ApiUrls.ccFileUrl(vid) : ApiUrls.videoUrl(sourceId);
			item.cipherTail = key;
		}
		return item;
	}

	/**
	 * Rebuilds a lesson from a download row. sourceId and the encryption type come from the row's
	 * record when one exists, and are null and 0 otherwise. vid is the fileName with its source
	 * prefix stripped. The key passed on is null, so an unfinished download is left with no key.
	 */
	private MediaItem toMediaItem(DownloadItem row) {
		GDownloadInfo record = GreenDaoUtils.queryDownloadByVid(this, row.fileName, row.id);
		String sourceId = record == null ? null : record.getSourceId();
		int encyptType = record == null || record.getEnType() == null ? 0 : record.getEnType();
		MediaItem item = toMediaItem(row.id, row.getmTitle(), sourceId,
				SourcePrefix.stripSourcePrefix(row.fileName), encyptType, null);
		item.courseId = row.courseId;
		item.seriesId = row.seriesId;
		item.sectionId = row.sectionId;
		item.subjectId = row.getSubjectId();
		return item;
	}

	/**
	 * Returns without sharing when the bean or its share url is missing. The share event is
	 * reported only after the share UI has been shown.
	 */
	private void shareSubscribe(SubscribeBean subscribe) {
		if (subscribe == null) {
			return;
		}
		String url = subscribe.getShareUrl();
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
		UmengStats.reportSimpleEvent(this, "report_share");
	}
}
