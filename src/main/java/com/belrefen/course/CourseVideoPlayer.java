/*
 * Plays course videos on top of VideoPlayerCtrl. It takes the current item from the shared
 * PlaylistManager, restores that item's saved position, and either hands a plain path to the
 * player or, for indexed items, first gets a two-part key. The key comes from the Base64 value
 * cached in cipherTail, or from a SewiseKeyRequest or SubscribeKeyRequest whose result arrives in
 * onTaskBack. Player callbacks update the time labels, spinner and cover, save progress to the
 * VideoProgress table and advance the playlist. update() turns control-panel action codes into
 * downloads, restarts, seeking flags and volume states, and events go out to the CategoryListener
 * as numeric codes.
 */
package com.belrefen.course;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.config.SourcePrefix;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.course.api.SewiseKeyRequest;
import com.belrefen.course.api.SubscribeKeyRequest;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.download.DownloadDelegate;
import com.belrefen.db.greendao.VideoProgressDao;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.greendao.GDownloadInfoDao;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.db.greendao.VideoProgress;
import com.belrefen.media.MediaItem;
import com.belrefen.media.MediaPlayerView;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.ctrl.ExoPlayerManager;
import com.belrefen.media.ctrl.MediaPlayerManager;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.pay.util.Base64Util;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.google.android.exoplayer.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * System UI changes set fullscreen, DownloadDelegate's download() queues a save, BackListener
 * delivers key-request results to onTaskBack, and UIEventListener delivers panel actions to
 * update().
 */
public final class CourseVideoPlayer extends VideoPlayerCtrl implements View.OnSystemUiVisibilityChangeListener,
		DownloadDelegate, BackListener, UIEventListener {

	private AlphaAnimation hideAnimation;
	private AlphaAnimation showAnimation;

	private ToastUtils toaster;

	/**
	 * Milliseconds between the two latest progress ticks during local playback; playVideo resets
	 * it to 0.
	 */
	private long elapsedTime;
	/**
	 * Wall-clock time of the previous tick; 0 means no tick has been recorded yet.
	 */
	private long lastTickTime2;
	private CategoryListener listener;
	public boolean fullscreen;
	private PlaylistManager playlistManager;
	/**
	 * Selects the full-page layout (back button, ControlPanel) or the embedded one (banner, play
	 * overlay, mask); views of the other mode stay null, hence the many null checks.
	 */
	private boolean hasBackButton;
	private ControlPanel controlPanel;
	private DownloadManager downloader;
	private MediaItem currentVideo;
	private boolean localPlayback;

	/**
	 * Playback position in ms at the last five-minute report.
	 */
	private int lastReportedTime = 0;
	private ImageView bannerView;
	private View playView;
	private TextView currTimeText;
	private TextView totalTimeText;
	private View maskView;
	/**
	 * Volume state given to playerInfo.setVolume; actions 902, 903 and 904 set it to 0, 3 and 2.
	 */
	private int playState;
	/**
	 * Armed when a video starts so seekBy handles the near-end case just once per video.
	 */
	private boolean autoPlayPending;
	/**
	 * Set by onPlayStopped and consumed by the next onStateChanged, which then finishes the switch
	 * to the next item or to the end state.
	 */
	private boolean pendingResume;
	/**
	 * 是否正在播放下个视频
	 */
	private boolean playingNext;

	/**
	 * Consecutive progress ticks whose position equalled lastPosition.
	 */
	private int stallCount;
	private int lastPosition;

	private CourseDownloadCtrl downloadCtrl;
	/**
	 * At most one of these two requests is handled per callback; onTaskBack checks this one first
	 * and clears whichever it consumed.
	 */
	private SubscribeKeyRequest downloadUrlTask;
	private SewiseKeyRequest parseTask;
	private View loadingView;
	private Context context;
	/**
	 * When true, tapping the play overlay resumes paused media instead of starting the playlist
	 * item.
	 */
	private boolean loadingOnStart;

	public CourseVideoPlayer(View parent, boolean hasBackButton,
			boolean resumeOnPrepared) {
		this.hasBackButton = hasBackButton;
		bindViews(parent);

		context = parent.getContext();

		toaster = new ToastUtils(context);

		showTopBar = true;

		downloader = DownloadManager.getInstance(context);
		downloadCtrl = new CourseDownloadCtrl(context, this);
		controlView.setOnSystemUiVisibilityChangeListener(this);

		loadingView = parent.findViewById(R.id.gp_loading);

		playlistManager = PlaylistManager.getInstance();
		// Full-page mode: fade animations, the panel, and either a delayed start with the spinner
		// shown or an armed autoPlayPending.
		if (hasBackButton) {
			// 返回按钮
			parent.findViewById(R.id.img_title_back).setOnClickListener(this);
			showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setDuration(200);
			hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setDuration(200);

			if (resumeOnPrepared) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				showAfterDelay(parent);
			} else {
				autoPlayPending = true;
			}
			// 控制面板
			controlPanel = new ControlPanel();
			controlPanel.bind(parent);
			controlPanel.setUiListener(this);

			// Loads the current playlist item into the panel right away so its title shows before
			// playback.
			currentVideo = getSeekTarget();
			prepareView(currentVideo);
		} else {
			bannerView = (ImageView) parent.findViewById(com.belrefen.media.R.id.iv_banner);
			playView = parent.findViewById(com.belrefen.media.R.id.iv_play);
			playView.setOnClickListener(this);
			playButton = (ImageView) parent.findViewById(com.belrefen.media.R.id.btn_play);
			playButton.setOnClickListener(this);
			maskView = parent.findViewById(com.belrefen.media.R.id.gen_view_mask);
		}
		// Both modes need these labels; playVideo and the progress callbacks write them without
		// null checks.
		currTimeText = (TextView) parent.findViewById(com.belrefen.media.R.id.tv_curr_time);
		totalTimeText = (TextView) parent.findViewById(com.belrefen.media.R.id.tv_total_time);
		playState = 0;
	}

	private final void handleState(MediaItem v, int type) {

	}

	/**
	 * 播放视频
	 * 
	 * @param current
	 *            当前视频
	 */
	private void playVideo(MediaItem current, boolean pass, boolean enableShadow) {
		// The spinner appears only when the caller asks for it; the labels are reset to a zero
		// time.
		if (null != loadingView && enableShadow) {
			loadingView.setVisibility(View.VISIBLE);
		}
		setCoverVisible(false);
		String str = formatTime(0);
		currTimeText.setText(str);

		totalTimeText.setText(str);

		autoPlayPending = true;

		// Sets the player's startPosition before any path is loaded, so the saved position applies
		// to this load.
		restoreProgress(currentVideo);

		int type = current.getType();

		if (currentVideo.getType() != 1
				&& currentVideo.getType() != 3) {
			handleState(current, 1);
		}

		// reset elapsed
		elapsedTime = 0;
		prepareView(currentVideo);

		localPlayback = false;
		// Types 0 and 2 turn on tick timing in onProgressUpdate.
		if (type == 0
				|| type == 2) {
			localPlayback = true;
		}

		// An indexed item needs a key; with a path and a cached key, the Base64 value is decoded
		// and split into the two parts that playWithUrls sets.
		if (current.hasIndex()) {
			String cipherTail = null;
			if (!AppUtils.isNullOrEmpty(current.cipherTail)) {
				cipherTail = current.cipherTail;
			}

			if (!AppUtils.isNullOrEmpty(current.path)
					&& null != cipherTail) {
				byte[] pto_key = Base64Util.decode(cipherTail);
				String kek = new String(pto_key);
				String pts[] = SewiseKeyRequest.splitSewiseKey(kek);
				playWithUrls(current.path, pts[0], pts[1]);
				// With pass false (the next-item case from onPlayStopped), scheduleInit is left to
				// onStateChanged.
				if (!pass) {
					return;
				}
				scheduleInit();
			} else {
				// No cached key, so a key request is started; onTaskBack plays the item when it
				// returns.
				startDownload(false, (short) 1);
			}

		} else {

			if (AppUtils.isNullOrEmpty(current.path)) {
				return;
			}

			// Unindexed items load directly with flag 0, no key needed.
			VideoPlayerCtrl.getPlayer().setVideoPath(current.path, (byte) 0);
			if (!pass) {
				return;
			}
			scheduleInit();
		}

	}

	/**
	 * 设置解密参数后开始播放
	 */
	private void playWithUrls(String playUrl, String ptoKey, String cbcIV) {
		// The key parts are stored on the shared player before the URL is loaded, so they are in
		// place when loading starts.
		VideoPlayerCtrl.getPlayer().seeking = cbcIV;
		VideoPlayerCtrl.getPlayer().position = ptoKey;
		startPlayback(playUrl, true);
	}

	/**
	 * Converts ready into the byte flag 1 or 0 that setVideoPath takes.
	 */
	private final void startPlayback(String url, boolean ready) {
		VideoPlayerCtrl.getPlayer().setVideoPath(
				url, ready ? (byte) 1 : (byte) 0);
	}

	/**
	 * Builds a model from the current item by type: 1 or 3 gives a Zhibo, 7 a SubscribeBean, 0 or
	 * 2 a ClassHour, and other types none.
	 */
	private void startDownload(boolean finalSave, short actionCode) {
		MediaItem current = playlistManager.playlist.get(playlistManager
				.getCurrentIndex());
		if (null == current) {
			return;
		}

		ClassHour classHour = null;
		Zhibo zhibo = null;
		SubscribeBean sBean = null;

		switch (current.getType()) {
			case 1:
			case 3:
				zhibo = new Zhibo();
				zhibo.id = current.courseId;
				zhibo.setSourceId(current.getPlayUrl());
				zhibo.setEncyptType(current.getIndex());
				zhibo.vid = current.vid;
				zhibo.seriesId = Integer.parseInt(String.valueOf(current.liveSeriesId));
				zhibo.title = current.getTitle();
				break;
			case 7:
				sBean = new SubscribeBean();
				sBean.setPartId(current.partId);
				sBean.setName(current.getTitle());
				sBean.setProjectId((int) current.projectId);
				sBean.setSourceId(current.getPlayUrl());
				break;
			case 0:
			case 2:
				classHour = new ClassHour();
				classHour.setCourseId(current.courseId);
				classHour.setSourceId(current.getPlayUrl());
				classHour.setSectionId(current.sectionId);
				classHour.setSeriesId(current.seriesId);
				classHour.setId(current.getVideoId());
				classHour.setVid(current.vid);
				classHour.setEncyptType(current.getIndex());
				classHour.setName(current.getTitle());
				classHour.isTkSpecific = current.tkSpecific;
				classHour.setProjectSubjectId("" + current.projectId, current.subjectId, 0);
				break;
			default:
				break;
		}
		// download video
		if (finalSave) {
			UserDownloadDao uDao = GreenDaoUtils.getUserDownloadDao(context);
			GDownloadInfoDao dDao = GreenDaoUtils.getDownloadDao(context);
			// The download type is 7 for subscriptions, 2 for live items, and 0 otherwise.
			int videoType;
			if (sBean != null) {
				videoType = 7;
			} else if (zhibo != null) {
				videoType = 2;
			} else {
				videoType = 0;
			}
			if (sBean != null) {
				downloadCtrl.downloadVideo(downloader, uDao,
						dDao, sBean, videoType, null);
			} else {
				downloadCtrl.downloadVideo(downloader, uDao,
						dDao, zhibo, classHour, videoType, null);
			}
			// Subscriptions skip the follow-up save request; class hours send it with the cached
			// course's isSaas flag, otherwise the Zhibo is sent.
			if (sBean == null) {
				if (classHour != null) {
					boolean isSaas = CourseCache.getInstance().getCourseInfo().getIsSaas();
					downloadCtrl.startSaveCourseReq(classHour.getCourseId(), isSaas);
				} else {
					downloadCtrl.startSaveZbReq(zhibo);
				}
			}
		} else {
			// A key is requested only when the index passes both SourcePrefix checks and no key is
			// cached; actionCode travels with the request back to onTaskBack.
			if (SourcePrefix.isNonNegative(current.getIndex())
					&& SourcePrefix.isPositive(current.getIndex())) {
				if (TextUtils.isEmpty(current.cipherTail)) {
					if (sBean != null) {
						downloadUrlTask = new SubscribeKeyRequest(this, actionCode, sBean);
						downloadUrlTask.start();
					} else {
						parseTask = new SewiseKeyRequest(this, actionCode,
								context, classHour, zhibo);
						parseTask.start();
					}
				}
			}
		}
	}

	/**
	 * 准备视频
	 * 
	 * @param cur
	 *            当前选项卡数据data
	 */
	private void prepareView(MediaItem cur) {
		// Does nothing in embedded mode. A null item leaves the panel unchanged, and the
		// ready-done text is removed from the title, so a title ending in it shows without it.
		if (null == controlPanel) {
			return;
		}
		String suffix = context.getString(R.string.video_ready_done);
		String title = context.getString(R.string.no_video_title);
		if (cur != null) {
			if (!AppUtils.isNullOrEmpty(cur.getTitle())) {
				title = cur.getTitle().replace(suffix, "");
			}
			controlPanel.setTitle(title);
			controlPanel.setItem(cur);
		}
	}

	/**
	 * 临近视频结尾时处理当前视频
	 * 
	 * @param intDuration
	 *            当前播放位置
	 */
	private void seekBy(int intDuration) {

		// Only when the duration is known and the check is armed: for a 600000 ms video at 590000
		// ms, 10000 < 11000, so the check disarms and the current item is read again.
		int duration = playerInfo.getDuration();
		if (duration > 0 && autoPlayPending) {
			int plusTime = 11 * 1000;
			if (duration - intDuration < plusTime) {
				autoPlayPending = false;

				currentVideo = getSeekTarget();
				if (null == currentVideo) {
					return;
				}

				if (currentVideo.getType() != 1
						&& currentVideo.getType() != 3) {
					handleState(currentVideo, 2);
				}
			}
		}
	}

	private void restoreProgress(MediaItem v) {
		VideoProgress progress = null;
		// Looks up by video id when it is non-zero, else by vid; no row or a negative value gives
		// position 0.
		if (v.getVideoId() != 0) {
			progress = GreenDaoUtils.getVideoProgressDao(context).queryBuilder()
					.where(VideoProgressDao.Properties.Id.eq(v.getVideoId())).unique();
		} else if (!AppUtils.isNullOrEmpty(v.vid)) {
			progress = GreenDaoUtils.getVideoProgressDao(context).queryBuilder()
					.where(VideoProgressDao.Properties.Vid.eq(v.vid)).unique();
		}
		int pg = 0;
		if (progress != null) {
			pg = progress.getProgress();
			pg = pg < 0 ? 0 : pg;
		}
		VideoPlayerCtrl.getPlayer().startPosition = pg;
	}

	private void showAfterDelay(View parent) {
		// Runs playCurrent 768 ms later on the view's message queue, without requesting the
		// spinner.
		parent.postDelayed(new Runnable() {

			@Override
			public void run() {
				playCurrent(false);
			}
		}, 768);
	}

	@Override
	protected int getViewId(int resId) {
		// Maps the inherited slot numbers to layout ids; unknown slots give 0.
		int id = 0;
		switch (resId) {
			case 3:
				id = com.belrefen.media.R.id.sv_video;
				break;
			case 1:
				id = com.belrefen.media.R.id.gp_playerctrl;
				break;
			case 4:
				id = com.belrefen.media.R.id.btn_play;
				break;
			case 5:
				id = com.belrefen.media.R.id.sbar_video;
				break;
			case 6:
				id = com.belrefen.media.R.id.gp_infobar;
				break;
			case 2:
				id = com.belrefen.media.R.id.gp_ctrlbar;
				break;
			default:
				break;
		}
		return id;
	}

	/**
	 * 获取播放列表中的当前视频
	 */
	private MediaItem getSeekTarget() {
		// Returns null for a missing list, an index at or past the end, or a null entry.
		List<MediaItem> videoList = PlaylistManager.getInstance().playlist;
		int index = PlaylistManager.getInstance().getCurrentIndex();
		if (videoList == null) {
			return null;
		}
		if (videoList.size() <= index) {
			return null;
		}
		MediaItem video = videoList.get(index);
		if (null == video) {
			return null;
		}
		return video;
	}

	private void applyState() {
		// Called from onPlayStart so a state chosen before playback began takes effect.
		playerInfo.setVolume(playState);
	}

	/**
	 * 下载当前的
	 */
	private void downloadCurrent() {
		// Refuses when a download record already exists for the item's sign and id, or when the
		// item is disabled; otherwise queues it with action code 2.
		if (null != GreenDaoUtils.queryDownloadByVid(context, currentVideo.sign, currentVideo.getVideoId())) {
			toaster.showResource(R.string.video_is_done);
			return;
		}

		if (!currentVideo.isEnabled()) {
			String str = context.getString(R.string.video_listen_dont_down);
			toaster.showText(str);
			return;
		}

		toaster.showText(context.getString(R.string.video_add_ready));
		startDownload(true, (short) 2);
	}

	@Override
	protected void onPlayStopped() {
		// Saving with finished true stores 0, so a completed video restarts from the beginning
		// next time.
		pendingResume = true;

		saveProgress(true);

		// Advances the shared index. Past the end, playingNext stays false and onStateChanged
		// steps the index back and shows the cover.
		playlistManager.setCurrentIndex(playlistManager.getCurrentIndex() + 1);
		currentVideo = getSeekTarget();
		if (null == currentVideo) {
			// 播放完成
			playingNext = false;
			return;
		}
		playingNext = true;
		// pass false defers scheduleInit to onStateChanged, which handles the switch.
		playVideo(currentVideo, false, true);

		if (playingNext) {
			if (playView != null) {
				playView.setVisibility(View.GONE);
			}
		} else {
			if (playView != null) {
				playView.setVisibility(View.VISIBLE);
			}
		}

		if (controlPanel != null) {
			// Marks the new item hidden and refreshes the panel list.
			currentVideo.setHidden(true);
			controlPanel.refresh();
		}
	}

	private boolean isDownloaded() {
		boolean isDownload = false;
		// Looks up the download record by sign first, then by the video id as a string.
		Map<String, DownloadInfo> downloaded = downloader
				.getDownloadInfoMap();

		DownloadInfo info = downloaded.get(currentVideo.sign);
		if (null == info) {
			info = downloaded.get(String.valueOf(currentVideo.getVideoId()));
		}
		if (null != info) {
			File file = new File(info.getFileSavePath());
			if (!file.exists()) {

				return false;
			}

			long fileLen = 0L;
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// The available byte count stands in for the file length; on an exception it stays
				// 0.
				fileLen = in.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Complete only if the size reaches the recorded length, e.g. 1000 of 1000 bytes gives
			// true and 900 gives false.
			if (fileLen >= info.getFileLength()) {
				isDownload = true;
			}
		}
		return isDownload;
	}

	@Override
	protected final void onExtraClick(View v) {
		int clickId = v.getId();
		// The play overlay resumes, or starts the current item after 768 ms in full-page mode or
		// at once in embedded mode, then sends event 17.
		if (clickId == R.id.iv_play) {
			if (playView != null) {
				playView.setVisibility(View.GONE);
			}
			UmengStats.reportSimpleEvent(context, "tkPickChapter");

			if (loadingOnStart) {
				if (null != loadingView) {
					loadingView.setVisibility(View.VISIBLE);
				}

				resumeMedia();
			} else {
				if (null != loadingView) {
					loadingView.setVisibility(View.VISIBLE);
				}

				if (hasBackButton) {
					showAfterDelay(v);
				} else {
					playCurrent(true);
				}
			}
			if (listener != null) {
				listener.onEvent(null, 17);
			}
		} else if (clickId == R.id.img_title_back) {
			// Back saves the current position before reporting event 13.
			saveProgress(false);
			listener.onEvent(v, 13);
		}
	}

	public final void setListener(CategoryListener listener) {
		this.listener = listener;
	}

	/**
	 * 播放当前视频
	 */
	public final void playCurrent(boolean enableShadow) {

		// Refreshes currentVideo from the playlist. Remote paths and fully downloaded files play
		// with pass true, and any other local file reports event 907 instead.
		currentVideo = getSeekTarget();
		if (null == currentVideo) {
			return;
		}

		if (AppUtils.isNullOrEmpty(currentVideo.path)) {
			return;
		}

		if (currentVideo.path.startsWith("http")
				|| isDownloaded()) {
			playVideo(currentVideo, true, enableShadow);
		} else {
			if (listener != null) {
				listener.onEvent(null, 907);
			}
		}
	}

	/**
	 * 该视频是否为本地视频
	 */
	public final boolean isLocalVideo(MediaItem item) {
		// Any path not starting with "http" counts as local; https paths count as remote. The path
		// must be non-null.
		if (item == null) {
			return false;
		}
		return !item.path.startsWith("http");
	}

	@Override
	protected final int getPlayIconRes(View v) {
		// Returns the stop icon while playing and the play icon otherwise, reporting 905 or 906;
		// other views get 0.
		if (null == playerInfo) {
			return 0;
		}

		if (v.getId() == R.id.btn_play) {
			if (playerInfo.isPlaying()) {
				if (listener != null) {
					listener.onEvent(v, 905);
				}
				return com.belrefen.media.R.drawable.media_ic_stop;
			} else {
				if (listener != null) {
					listener.onEvent(v, 906);
				}
				return com.belrefen.media.R.drawable.media_ic_play;
			}
		}
		return 0;
	}

	@Override
	protected void onStateChanged() {
		// Runs at most once per onPlayStopped.
		if (pendingResume) {
			pendingResume = false;
			if (playingNext) {
				if (listener != null) {
					listener.onEvent(null, 16);
				}
				playingNext = false;
				if (currentVideo != null) {
					// Local indexed items and any unindexed item start their timer here; for
					// remote indexed items, onTaskBack calls scheduleInit when their key request
					// completes.
					if (isLocalVideo(currentVideo)
							&& currentVideo.hasIndex()) {
						scheduleInit();
					} else if (!currentVideo.hasIndex()) {
						scheduleInit();
					}
				}
			} else {
				// The index was moved past the end, so it steps back, clamped at 0: with 3 items,
				// 2 became 3 and returns to 2. Then the cover shows and event 14 is sent.
				int index = playlistManager.getCurrentIndex();
				playlistManager.setCurrentIndex(index - 1);
				if (playlistManager.getCurrentIndex() < 0) {
					playlistManager.setCurrentIndex(0);
				}
				if (null != loadingView) {
					loadingView.setVisibility(View.GONE);
				}
				setCoverVisible(true);
				if (listener != null) {
					listener.onEvent(null, 14);
				}
			}
		}
	}

	@Override
	protected final void onSeekProgress(int progress) {
		// Uses the player's position, not the progress argument; the stored value is also what
		// stall detection compares against.
		lastPosition = playerInfo.getCurrentPosition();
		currTimeText.setText(formatTime(lastPosition));
	}

	public void saveProgress(boolean finished) {
		if (null == currentVideo) {
			return;
		}
		int progress = 0;
		// finished stores 0. Items with video id 0 are not written; insertOrReplace keeps one row
		// per id.
		if (!finished) {
			progress = playerInfo.getCurrentPosition();
		}

		if (currentVideo.getVideoId() != 0L) {
			VideoProgress videoProgress = new VideoProgress(
					Long.valueOf(currentVideo.getVideoId()), currentVideo.vid,
					Integer.valueOf(progress));
			GreenDaoUtils.getVideoProgressDao(context).insertOrReplace(videoProgress);
		}
	}

	@Override
	protected void onProgressUpdate() {
		int position = playerInfo.getCurrentPosition();
		currTimeText.setText(formatTime(position));

		seekBy(position);

		// lastPosition is written only by onSeekProgress. A different position resets the count
		// and hides the spinner, and a fourth equal tick in a row shows it.
		if (lastPosition != position) {
			stallCount = 0;
			if (null != loadingView) {
				loadingView.setVisibility(View.GONE);
			}
		} else {
			stallCount++;
			if (stallCount > 3) {
				if (null != loadingView) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		}
		// notify listener every 5 mins
		if (position - lastReportedTime >= 5 * 60 * 1000) {
			lastReportedTime = position;
			listener.onEvent(null, 15);
		}
		// track time between ticks
		if (localPlayback) {
			long currentTime;
			// The first tick only records the time; later ticks store the gap since the previous
			// one.
			if (lastTickTime2 != 0) {
				currentTime = System.currentTimeMillis();
				elapsedTime = currentTime - lastTickTime2;
			} else {
				currentTime = System.currentTimeMillis();
			}
			lastTickTime2 = currentTime;
		}

		setCoverVisible(false);
	}

	@Override
	protected final void onBarsToggled(boolean visible) {
		// Sends 11 when bars show and 12 when they hide; either way the panel is hidden, and only
		// if a listener is set.
		if (listener != null) {
			listener.onEvent(null, visible ? 11 : 12);
			if (null != controlPanel) {
				controlPanel.setVisible(false);
				controlPanel.hide();
			}
		}
	}

	@Override
	protected void onPlayStart() {
		// Hides the spinner and overlay once playback starts, then applies the chosen volume
		// state.
		totalTimeText.setText(formatTime(playerInfo.getDuration()));
		if (null != loadingView) {
			loadingView.setVisibility(View.GONE);
		}

		if (playView != null) {
			playView.setVisibility(View.GONE);
		}
		applyState();
	}

	public final void setCoverVisible(boolean b) {
		// Only in embedded mode. Hiding also hides the mask and shows the controls; showing does
		// not bring the mask back.
		if (bannerView != null) {
			if (b) {
				bannerView.setVisibility(View.VISIBLE);
				if (playView != null) {
					playView.setVisibility(View.VISIBLE);
				}
			} else {
				bannerView.setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
				if (playView != null) {
					playView.setVisibility(View.GONE);
				}
				controlView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void download() {
		// Queues the current item directly, without the duplicate and enabled checks in
		// downloadCurrent.
		startDownload(true, (short) 2);
	}

	@Override
	protected com.belrefen.media.adapter.Player createPlayerInfo() {
		// SDK 16 and later use the ExoPlayer-based manager, older devices the MediaPlayer one.
		if (Util.SDK_INT >= 16) {
			return ExoPlayerManager.getInstance();
		}
		return MediaPlayerManager.getInstance();
	}

	public final void deleteLocalVideo() {
		// Clearing the path makes the item count as not playable locally. When a record exists, it
		// is deleted and the host Activity closes, so context must be an Activity.
		currentVideo.setEnabled(true);
		MediaItem ctrl = currentVideo;
		ctrl.path = "";
		GDownloadInfo dDownload = GreenDaoUtils.queryDownloadByVid(context, ctrl.sign, currentVideo.getVideoId());
		if (dDownload != null) {
			downloadCtrl.deleteClassHour(dDownload.getId(),
					downloader, context, currentVideo.sign);
			if (controlPanel != null) {controlPanel.refresh();}
			Activity act = (Activity) context;
			act.finish();
		}
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Fullscreen if either flag is set; the bars show only when neither is.
		fullscreen = (visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != 0;
		showBars(!fullscreen);
	}

	@Override
	public void onTaskBack(short actionCode) {
		// Only results with task id 1 are handled.
		if (BaseHttpTask.getTaskId(actionCode) == 1) {
			if (null != downloadUrlTask) {
				if (BaseHttpTask.getResultCode(actionCode) == 0) {
					String kek = downloadUrlTask.decryptedKey;
					if (!TextUtils.isEmpty(kek)) {
						// The key is cached Base64-encoded in cipherTail, so a later playVideo
						// reuses it without another request.
						currentVideo.cipherTail = Base64Util.encode(kek.getBytes());
						String pts[] = SubscribeKeyRequest.splitKey(kek);
						String url = ApiUrls.videoUrl(downloadUrlTask.sourceId);
						playWithUrls(url, pts[0], pts[1]);
						scheduleInit();
					}

				} else {
					// On failure the user sees a toast and event 14 returns the UI to its idle
					// state.
					toaster.showResource(R.string.video_play_fail);
					if (listener != null) {
						listener.onEvent(null, 14);
					}
				}
				downloadUrlTask = null;
			} else if (null != parseTask && parseTask.isStatusOk()) {
				String key = parseTask.decryptedKey;
				if (!TextUtils.isEmpty(key)) {
					// play now
					ClassHour classHour = parseTask.classHour;
					String url = null;
					if (classHour != null) {
						url = classHour.getSourceId();
					}

					Zhibo zhibo = parseTask.zhibo;
					if (zhibo != null) {
						// A Zhibo source id overrides the ClassHour one when both exist.
						url = zhibo.getSourceId();
					}
					currentVideo.cipherTail = parseTask.encodeKey(key);
					String pts[] = SewiseKeyRequest.splitSewiseKey(key);
					// A downloaded lesson plays from its file, the others from the network.
					playWithUrls(isLocalVideo(currentVideo) ? currentVideo.path : ApiUrls.videoUrl(url), pts[0], pts[1]);
					scheduleInit();
				}
				parseTask = null;
			} else {
				toaster.showResource(R.string.video_play_fail);
				if (listener != null) {
					listener.onEvent(null, 14);
				}
			}
		}

	}

	@Override
	public void update(short action, Object... args) {

		// 7 queues a download with errors only logged, and 899 saves the position, stops and
		// replays the current item with the spinner.
		switch (action) {
			case 7:
				try {
					downloadCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 899:
				seeking = false;
				saveProgress(false);
				stopPlayback();
				playCurrent(true);
				return;
			case 900:
				// 900 and 901 only toggle seeking; 902 to 904 set playState and apply it at once;
				// other codes are ignored.
				seeking = true;
				return;
			case 901:
				seeking = false;
				return;
			case 902:
				playState = 0;
				break;
			case 903:
				playState = 3;
				break;
			case 904:
				playState = 2;
				break;
			default:
				return;
		}
		playerInfo.setVolume(playState);

	}
}
