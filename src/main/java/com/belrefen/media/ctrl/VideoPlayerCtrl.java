/*
 * Base for a video screen: subclasses supply view ids and a Player, bindViews wires the views, and
 * every controller shares one lazily created MediaPlayer2. Player callbacks arrive in onPlayEvent.
 * run, posted on controlView, serves as a repeating tick that applies a delayed tap, performs
 * deferred player init, updates the seek bar and auto-hides the bars. Touch gestures from
 * SwipeTouchListener toggle the bars or playback, change the volume, or build up a seek offset
 * that is applied when the drag ends. bindViews must run before the other methods, since
 * controlView and playerInfo are used without null checks.
 */
package com.belrefen.media.ctrl;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belrefen.media.adapter.MediaPlayer2;
import com.belrefen.media.adapter.PlayEventListener;
import com.belrefen.media.adapter.Player;
import com.belrefen.util.ui.gesture.SwipeTouchListener;

public abstract class VideoPlayerCtrl implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PlayEventListener, Runnable {

	protected boolean showTopBar;

	private SurfaceHolder surfaceHolder;
	private static MediaPlayer2 sMediaPlayer;
	protected SurfaceView surfaceView;

	/** 覆盖在SurfaceView上面用于手势识别的控件 */
	protected View controlView;
	protected ImageView playButton;
	protected View bottomBar, topBar;
	private SeekBar seekBar;

	private TranslateAnimation[] barAnimations;

	protected int position;

	private boolean pendingShowBars;
	private boolean initPending;
	private boolean surfaceRetry;
	private int lastWidth, lastHeight;
	protected boolean seekLocked;
	protected boolean seeking;
	protected Player playerInfo;

	public final void resumeMedia() {
		System.err.println("ctrl resumeMedia :: " + getPlayer().state);
		// State 2 of the shared player triggers a fresh init through run; otherwise playback is
		// toggled. The recorded event is cleared either way.
		if (getPlayer().state == 2) {
			scheduleInit();
		} else {
			togglePlayState();
		}
		getPlayer().clearEvent();
	}

	private int lastSecondary;
	private long lastTickTime, hideElapsed;
	private int seekOffset;
	private SwipeTouchListener gestureHelper;
	protected AudioManager audioManager;
	protected int maxVolume;
	protected boolean adjusting;

	/** 按视频宽高比缩小Surface的显示尺寸 */
	private final void fixDisplaySize() {
		// Skips until controlView is measured and reruns only when its size changes. Example: a
		// 1080x1920 view with 1280x720 video gives ar 1.19 > br 0.375, so height = 720*1080/1280 =
		// 607 in integer arithmetic. A side is shrunk only when the fitted value is more than 2 px
		// smaller, which gives 1080x607.
		int w = controlView.getWidth(), h = controlView.getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		if (lastWidth == w && lastHeight == h) {
			return;
		}
		lastWidth = w;
		lastHeight = h;

		Point p = playerInfo.getVideoSize();

		int vw = p.x, vh = p.y;
		System.err.println("fixDisplay 1 :: " + vw + " # " + vh);
		if (vw == 0 || vh == 0) {
			return;
		}
		System.err.println("fixDisplay 2 :: " + w + " # " + h);
		float ar = ((float) vw) / w;
		float br = ((float) vh) / h;
		System.err.println("fixDisplay 3 :: " + ar + " # " + br);
		// 根据最接近的一边计算
		int wa = 0, ha = 0;
		if (ar > br) {
			ha = Math.round(vh * w / vw);
			wa = w;
		} else {
			wa = Math.round(vw * h / vh);
			ha = h;
		}
		System.err.println("fixDisplay 4 :: " + wa + " # " + ha);
		if (wa + 2 < w) {
			w = wa;
		}
		if (ha + 2 < h) {
			h = ha;
		}
		System.err.println("fixDisplay 5 :: " + w + " # " + h);
		surfaceHolder.setFixedSize(w, h);
	}

	private void seekBy(int direction) {
		if (seekLocked) {
			return;
		}
		seeking = true;
		adjusting = true;
		// A fresh seek starts at ±5000 ms before the ±1000 step, so the first swipe gives -6000 or
		// 6000. Later steps add 1000 each, and an opposite step shrinks the offset. Only the seek
		// bar moves here; the player seeks on gesture 2, and adjusting keeps run from overwriting
		// the bar.
		if (seekOffset == 0) {
			if (direction < 0) {
				seekOffset = -5000;
			} else if (direction > 0) {
				seekOffset = 5000;
			}
		}
		seekOffset = seekOffset + (direction < 0 ? -1000 : 1000);
		updateProgress(getSeekTarget());
	}

	private final int getSeekTarget() {
		int destination = playerInfo.getCurrentPosition() + seekOffset;
		// Clamps to 0 at the start; at or past the end the target becomes duration - 1000, so
		// duration 60000 with target 64000 gives 59000.
		if (destination < 0) {
			destination = 0;
		} else if (destination >= playerInfo.getDuration()) {
			destination = playerInfo.getDuration() - 1000;
		}
		return destination;
	}

	private void adjustVolume(int direction) {
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A negative direction raises the volume by one step and a positive one lowers it; flags 0
		// shows no system volume UI.
		current += direction < 0 ? 1 : -1;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
	}

	/** 按编号取控件id: 1控制层 2底栏 3SurfaceView 4播放按钮 5进度条 6顶栏, 返回0表示没有该控件 */
	protected abstract int getViewId(int token);

	protected abstract Player createPlayerInfo();

	public static final MediaPlayer2 getPlayer() {
		// One player instance is shared by every controller and is initialised once, on first use.
		if (sMediaPlayer == null) {
			sMediaPlayer = new MediaPlayer2();
			sMediaPlayer.init();
		}
		return sMediaPlayer;
	}

	protected abstract int getPlayIconRes(View v);

	protected void onPlayStopped() {
	}

	protected void onExtraClick(View v) {
	}

	@Override
	public final void onPlayEvent(short event) {
		System.err.println("onPlayEvent :: " + event);
		switch (event) {
		case 1:
			updateProgress(playerInfo.getCurrentPosition());
			keepScreenOn(true);
			onPlayStart();
			onProgressUpdate();
			if (playButton != null) {
				playButton.setImageResource(getPlayIconRes(playButton));
			}

			lastTickTime = System.currentTimeMillis();
			// Removing pending callbacks before posting keeps a single tick chain, which restarts
			// 383 ms after event 1.
			controlView.removeCallbacks(this);
			controlView.postDelayed(this, 383);
			break;
		case 2:
			position = 0;
			onPlayStopped();
			break;
		case 3:
			onSeekProgress(0);
			break;
		case 4:
		case 6:
			keepScreenOn(false);
			getPlayer().recordEvent(event);
			// Only a positive position is saved to the shared player, so a zeroed position does
			// not overwrite it.
			if (position > 0) {
				getPlayer().savedPosition = position;
			}
			System.err.println("pause event :: " + position);
			if (playButton != null) {
				playButton.setImageResource(getPlayIconRes(playButton));
			}
			if (6 == event) {
				onStateChanged();
			}
			break;
		case 5:
			keepScreenOn(false);
			getPlayer().clearEvent();
			if (position > 0) {
				getPlayer().savedPosition = position;
			}
			onStateChanged();
			break;
		}
	}

	protected void onStateChanged() {
	}

	protected void onSeekProgress(int progress) {
	}

	protected void onProgressUpdate() {
	}

	protected final void bindViews(View v) {
		seekLocked = false;
		pendingShowBars = false;
		initPending = false;
		// The bars are looked up under controlView, and the play button and seek bar under the
		// bottom bar, so without a control layer or bottom bar those views stay null.
		int id = getViewId(3);
		if (id != 0) {
			surfaceView = (SurfaceView) v.findViewById(id);
			surfaceHolder = surfaceView.getHolder();
		}
		id = getViewId(1);
		if (id != 0) {
			controlView = v.findViewById(id);
			gestureHelper = new SwipeTouchListener(controlView);
			controlView.setOnTouchListener(this);
			int bid = getViewId(2);
			if (bid != 0) {
				bottomBar = controlView.findViewById(bid);
				id = getViewId(4);
				if (id != 0) {
					playButton = (ImageView) bottomBar.findViewById(id);
					playButton.setOnClickListener(this);
				}
				id = getViewId(5);
				if (id != 0) {
					seekBar = (SeekBar) bottomBar.findViewById(id);
					// The seek bar runs from 0 to 1000, so progress is in thousandths of the
					// duration.
					seekBar.setMax(1000);
					seekBar.setProgress(0);
					seekBar.setOnSeekBarChangeListener(this);
				}
			}
			id = getViewId(6);
			if (id != 0) {
				topBar = controlView.findViewById(id);
			}
		}
		playerInfo = createPlayerInfo();
		// audioManager and maxVolume are set only when createPlayerInfo returns a Player.
		if (playerInfo != null) {
			audioManager = (AudioManager) v.getContext().getSystemService(
					Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		seeking = false;
		lastTickTime = System.currentTimeMillis();
		hideElapsed = 0;
		seekOffset = 0;
	}

	protected void onBarsToggled(boolean visible) {
	}

	/***
	 * 将进度条上的值转换为播放器的时间位置
	 * 
	 * */
	protected final int progressToPosition(int progress) {
		int duration = playerInfo.getDuration();
		int cur = 0;
		if (duration > 0) {
			// Long arithmetic avoids int overflow: progress 500 with a duration of 7,200,000 ms
			// needs 3.6e9 in between, and the result is 3,600,000. Returns 0 while the duration is
			// not positive.
			cur = (int) (((long) progress) * duration / 1000L);
		}
		return cur;
	}

	protected void onPlayStart() {
	}

	protected final void updateProgress(int position) {
		if (seekBar == null) {
			return;
		}
		long progress = 0;
		if (position > 0 && playerInfo.getDuration() > 0) {
			// Inverse of progressToPosition: position 30000 of 120000 gives 250.
			progress = (((long) position) * 1000L / playerInfo.getDuration());
		}
		seekBar.setProgress((int) progress);
	}

	public final void showBars(boolean visible) {
		if (barAnimations == null) {
			// Slots 0 and 1 show and hide the bottom bar, and 2 and 3 do the same for the top bar;
			// each is built on first use with the bar height at that moment.
			barAnimations = new TranslateAnimation[4];
		}
		seeking = false;
		if (visible) {
			if (bottomBar != null
					&& bottomBar.getVisibility() != View.VISIBLE) {
				if (barAnimations[0] == null) {
					barAnimations[0] = new TranslateAnimation(0, 0,
							bottomBar.getHeight(), 0);
					barAnimations[0].setDuration(192);
				}
				bottomBar.startAnimation(barAnimations[0]);
				bottomBar.setVisibility(View.VISIBLE);
			}
			if (topBar != null && topBar.getVisibility() != View.VISIBLE
					&& showTopBar) {
				if (barAnimations[2] == null) {
					barAnimations[2] = new TranslateAnimation(0, 0, 0
							- topBar.getHeight(), 0);
					barAnimations[2].setDuration(192);
				}
				topBar.startAnimation(barAnimations[2]);
				topBar.setVisibility(View.VISIBLE);
			}
			hideElapsed = 0;
		} else {
			if (bottomBar != null
					&& bottomBar.getVisibility() == View.VISIBLE) {
				if (barAnimations[1] == null) {
					barAnimations[1] = new TranslateAnimation(0, 0, 0,
							bottomBar.getHeight());
					barAnimations[1].setDuration(384);
				}
				bottomBar.startAnimation(barAnimations[1]);
				bottomBar.setVisibility(View.GONE);
			}
			if (topBar != null && topBar.getVisibility() == View.VISIBLE) {
				if (barAnimations[3] == null) {
					barAnimations[3] = new TranslateAnimation(0, 0, 0, 0
							- topBar.getHeight());
					barAnimations[3].setDuration(384);
				}
				topBar.startAnimation(barAnimations[3]);
				topBar.setVisibility(View.GONE);
			}
		}
		onBarsToggled(visible);
	}

	protected final String formatTime(int t) {
		// Milliseconds to HH:MM:SS: 3,725,000 gives 01:02:05. Hours are not wrapped, so 100 hours
		// prints 100.
		t = t / 1000;
		int s = t % 60;
		t = t / 60;
		int m = t % 60;
		t = t / 60;
		int h = t;
		StringBuilder sb = new StringBuilder();
		if (h < 10) {
			sb.append('0');
		}
		sb.append(h).append(':');
		if (m < 10) {
			sb.append('0');
		}
		sb.append(m).append(':');
		if (s < 10) {
			sb.append('0');
		}
		sb.append(s);
		return sb.toString();
	}

	public final void keepScreenOn(boolean keep) {
		controlView.setKeepScreenOn(keep);
	}

	protected final void scheduleInit() {
		initPending = true;
		// run performs the init 63 ms later, once it sees the flag.
		controlView.postDelayed(this, 63);
	}

	public final void pausePlayback() {
		// The position is read before release, while the player still reports it.
		position = playerInfo.getCurrentPosition();
		playerInfo.release(true);
	}

	public final void stopPlayback() {
		position = 0;
		playerInfo.stop();
	}

	/** 暂停或继续播放 */
	public final void togglePlayState() {
		System.err.println("PlayerCtrl switchPlayState :: "
				+ playerInfo.isPlaying());
		if (playerInfo.isPlaying()) {
			playerInfo.pause();
		} else {
			// Removing pending callbacks and posting run right after start restarts the tick at
			// once.
			controlView.removeCallbacks(this);
			playerInfo.start();
			controlView.post(this);
		}
		hideElapsed = 0;
		if (playButton != null) {
			playButton.setImageResource(getPlayIconRes(playButton));
		}
	}

	@Override
	public final void onClick(View v) {
		System.err.println("AbsVideoPlayerCtrl onClick :: " + v.getId());
		if (playButton == v) {
			togglePlayState();
		} else {
			onExtraClick(v);
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		System.err.println("onStopTrackingTouch :: " + seekLocked + " # "
				+ (seekBar == this.seekBar));
		// Ignores other seek bars and any drag while seekLocked is set.
		if (seekBar != this.seekBar || seekLocked) {
			return;
		}
		int position = progressToPosition(seekBar.getProgress());
		playerInfo.seekTo(position);
		this.position = playerInfo.getCurrentPosition();
		onProgressUpdate();
		seeking = false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean handled = gestureHelper == null ? false : gestureHelper
				.onTouch(v, event);
		if (handled) {
			// 1:点击 2:拖动结束 11/12:调节音量 13/14:快退/快进
			switch (gestureHelper.gesture) {
			case 1:
				if (bottomBar != null) {
					// A first tap arms a 207 ms timer that toggles the bars in run; a second tap
					// inside that window cancels it and toggles playback instead.
					if (pendingShowBars) {
						pendingShowBars = false;
						togglePlayState();
					} else {
						pendingShowBars = true;
						controlView.removeCallbacks(this);
						controlView.postDelayed(this, 207);
					}
				}
				break;
			case 13:
				seekBy(-1);
				break;
			case 14:
				seekBy(1);
				break;
			case 12:
				adjustVolume(1);
				break;
			case 11:
				adjustVolume(-1);
				break;
			case 2:
				// Drag end applies the offset built up by seekBy and resets the seek state.
				if (!seekLocked && seekOffset != 0) {
					playerInfo.seekTo(getSeekTarget());
					adjusting = false;
					seeking = false;
					seekOffset = 0;
				}
				break;
			}
		}
		return handled;
	}

	@Override
	public final void run() {
		// Set by the first tap in onTouch; the bars toggle unless a second tap has already cleared
		// it.
		if (pendingShowBars) {
			pendingShowBars = false;
			showBars(bottomBar.getVisibility() != View.VISIBLE);
		}
		if (initPending) {
			initPending = false;
			System.err.println("to init player");
			if (surfaceView != null) {
				surfaceView.setVisibility(View.VISIBLE);
			}
			playerInfo.init(this, controlView.getContext());
			playerInfo.open(getPlayer());
			if (surfaceView != null) {
				// When switchDisplay returns false, the surface is marked for a retry on each
				// later tick.
				surfaceRetry = !playerInfo.switchDisplay(surfaceHolder);
			}
		}
		// The tick reposts itself only while playing with a positive duration; event 1 or
		// togglePlayState starts it again.
		if (playerInfo.isPlaying() && playerInfo.getDuration() > 0) {
			if (surfaceView != null) {
				// reset surfaceholder
				if (surfaceRetry) {
					surfaceRetry = !playerInfo.switchDisplay(surfaceHolder);
				}
				if (!surfaceRetry) {
					fixDisplaySize();
				}
			}
			position = playerInfo.getCurrentPosition();
			if (!adjusting) {
				updateProgress(playerInfo.getCurrentPosition());
			}
			onProgressUpdate();
			if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
				// Time between ticks adds up while the bottom bar is visible and resets to 0 while
				// seeking; at 3800 ms the bars hide.
				hideElapsed = seeking ? 0 : hideElapsed + (System.currentTimeMillis() - lastTickTime);
				if (hideElapsed >= 3800) {
					showBars(false);
				}
			}
			int s = playerInfo.getBufferedPercentage();
			if (s != lastSecondary) {
				lastSecondary = s;
				if (seekBar != null) {
					// Buffered percent times 10 matches the 0-1000 seek bar scale.
					seekBar.setSecondaryProgress(playerInfo.getBufferedPercentage() * 10);
				}
			}
			lastTickTime = System.currentTimeMillis();
			controlView.postDelayed(this, 255);
		}
	}
}
