/*
 * Video player controller that binds a layout's views and plays the current MediaItem from the
 * PlaylistManager playlist through the shared player of VideoPlayerCtrl. getSeekTarget resolves
 * the item at the playlist's current index and stores its URL in currentUrl, which prepareItem and
 * playDecryptedUrl then read. Items with an index above zero need a token first: type 2 reads it
 * from the item, others fetch it with SewiseKeyTask and continue in onTaskBack. Base-class
 * callbacks drive the rest: progress ticks toggle a buffering hint, a stop advances the playlist,
 * and UI events go to the CategoryListener.
 */
package com.belrefen.media;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.Logger;
import com.belrefen.media.adapter.Player;
import com.belrefen.media.task.SewiseKeyTask;
import com.belrefen.media.ctrl.MediaPlayerManager;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

public final class MediaPlayerView extends VideoPlayerCtrl implements
		View.OnSystemUiVisibilityChangeListener, BackListener, UIEventListener
{
	private boolean				isCompact;
	private ImageView			screenButton;
	private TextView			nameText;
	private TextView			contentText;
	private ImageView			bannerView;
	private View				playButton2;
	private View				maskView;
	private TextView			currentTimeText;
	private TextView			totalTimeText;
	public TextView				loadingText;

	/**
	 * Set by onPlayStopped when the next item is unfinished; the next onStateChanged consumes it
	 * to schedule init instead of showing the cover controls.
	 */
	private boolean				isPrefetched;

	private MediaItem			currentItem;
	/**
	 * Counts consecutive progress ticks while buffering without the position changing; the loading
	 * text reappears once it exceeds 3.
	 */
	private int					bufferTicks;
	private boolean				isBuffering;
	public boolean				isSystemUiHidden;
	/**
	 * Written only by getSeekTarget and read by prepareItem, playDecryptedUrl and onTaskBack as
	 * the URL of the item being prepared.
	 */
	private String				currentUrl		= "";

	private CategoryListener	uiListener;

	private SewiseKeyTask		playTask;

	public MediaPlayerView(View layout, boolean compact, boolean keepScreenOn)
	{
		isCompact = compact;
		bindViews(layout);

		screenButton = ((ImageView) layout.findViewById(R.id.btn_screen));
		screenButton.setOnClickListener(this);
		controlView.setOnSystemUiVisibilityChangeListener(this);
		contentText = ((TextView) layout.findViewById(R.id.gen_tv_video_content));
		nameText = ((TextView) layout.findViewById(R.id.tv_video_name));
		loadingText = ((TextView) layout.findViewById(R.id.tv_loading));
		loadingText.setOnClickListener(this);
		layout.findViewById(R.id.img_title_back).setOnClickListener(this);
		// Compact layouts never look up the banner, big play button or mask, so those fields stay
		// null and setControlsVisible has no effect; with keepScreenOn the loading text shows and
		// loading starts after a delay.
		if (compact)
		{
			if (keepScreenOn)
			{
				if (loadingText != null)
				{
					loadingText.setVisibility(View.VISIBLE);
				}
				scheduleRefresh(layout);
				if (screenButton != null)
				{
					screenButton.setVisibility(View.INVISIBLE);
				}
			} else
			{
				if (loadingText != null)
				{
					loadingText.setVisibility(View.GONE);
				}
			}
		} else
		{
			playButton2 = layout.findViewById(R.id.iv_play);
			playButton2.setOnClickListener(this);
			bannerView = ((ImageView) layout.findViewById(R.id.iv_banner));
			maskView = layout.findViewById(R.id.gen_view_mask);
			maskView.setVisibility(View.GONE);
			DisplayMetrics metrics = layout.getResources().getDisplayMetrics();
			// Sets the player height to 16:9 of the screen width with integer division, e.g. 1080
			// px wide gives 1080 * 9 / 16 = 607 px.
			layout.getLayoutParams().height = metrics.widthPixels * 9 / 16;
			layout.requestLayout();
		}
		currentTimeText = ((TextView) layout.findViewById(R.id.tv_curr_time));
		totalTimeText = ((TextView) layout.findViewById(R.id.tv_total_time));
	}

	/**
	 * Resets the title, times and controls, then starts the item one of three ways. A type 2 item
	 * with an index above zero plays with its own token, and an empty token starts nothing. Any
	 * other indexed item fetches a key through SewiseKeyTask. An unindexed item plays currentUrl
	 * as a local video or CC file URL. scheduleInitNow only affects that last path, since the
	 * keyed paths schedule init in playDecryptedUrl. currentUrl must already hold this item's URL.
	 */
	private void prepareItem(MediaItem item, boolean scheduleInitNow, boolean showLoading)
	{
		if (loadingText != null && showLoading)
		{
			loadingText.setVisibility(View.VISIBLE);
		}
		if (nameText != null)
		{
			nameText.setText(item.getTitle());
		}
		setControlsVisible(false);
		String time = formatTime(0);
		currentTimeText.setText(time);
		totalTimeText.setText(time);
		if (item.getIndex() > 0)
		{
			if (item.getType() == 2)
			{
				String query = item.getToken();
				if (!TextUtils.isEmpty(query))
				{
					// token: "<position>|<32 characters>"
					int end = query.indexOf("|");
					// Precondition: the token contains '|' followed by at least 32 characters,
					// otherwise indexOf or substring throws; end + 33 takes exactly those 32
					// characters.
					playDecryptedUrl(currentUrl, query.substring(0, end), query.substring(end + 1, end + 33));
				}
			} else
			{
				// The task reports back through onTaskBack under the same 4073 key, and that is
				// where playback continues.
				playTask = new SewiseKeyTask(this, (short) 4073, item);
				playTask.start();
			};
		} 
		else
		{
			String path = (item.isDownloaded()) ? ApiUrls.videoUrl(currentUrl)
												: ApiUrls.ccFileUrl(currentUrl);
			// Passes byte 0 without touching the player's position and seeking fields, unlike
			// playDecryptedUrl, which sets both and passes 1.
			VideoPlayerCtrl.getPlayer().setVideoPath(path, (byte) 0);
			VideoPlayerCtrl.getPlayer().mediaPlayer = 1;
			if (scheduleInitNow)
			{
				scheduleInit();
			}
		}
	}

	@Override
	protected int getViewId(int index)
	{
		// Maps the base class's view slots 1 to 6 to this layout's ids; any other slot gets 0.
		switch (index)
		{
			case 1:
				return R.id.gp_playerctrl;
			case 2:
				return R.id.gp_ctrlbar;
			case 3:
				return R.id.sv_video;
			case 4:
				return R.id.btn_play;
			case 5:
				return R.id.sbar_video;
			case 6:
				return R.id.gp_infobar;
		}
		return 0;
	}

	private void playDecryptedUrl(String url, String position, String seeking)
	{
		String string = ApiUrls.videoUrl(url);
		getPlayer().position = position;
		getPlayer().seeking = seeking;
		VideoPlayerCtrl.getPlayer().setVideoPath(string, (byte) 1);
		VideoPlayerCtrl.getPlayer().mediaPlayer = 1;
		scheduleInit();
	}

	/**
	 * true shows the cover state (banner, big play button, description) and hides the playback
	 * controls, while false does the reverse; this does nothing when bannerView is null, as in
	 * compact layouts.
	 */
	private final void setControlsVisible(boolean visible)
	{
		if (bannerView != null)
		{
			if (visible)
			{
				bannerView.setVisibility(View.VISIBLE);
				maskView.setVisibility(View.GONE);
				if (playButton2 != null)
				{
					playButton2.setVisibility(View.VISIBLE);
				}
				if (loadingText != null)
				{
					loadingText.setVisibility(View.GONE);
				}
				if (contentText != null)
				{
					contentText.setVisibility(View.VISIBLE);
				}
				controlView.setVisibility(View.INVISIBLE);
			} 
			else
			{
				bannerView.setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
				if (playButton2 != null)
				{
					playButton2.setVisibility(View.GONE);
				}
				if (contentText != null)
				{
					contentText.setVisibility(View.GONE);
				}
				controlView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void scheduleRefresh(View target)
	{
		// Runs fixDisplaySize on the view's thread 768 ms later, so the compact auto-start begins
		// after the constructor has returned.
		target.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				fixDisplaySize();
			}
		}, 768L);
	}

	/**
	 * Only acts when the playlist has at least two items: it advances the index by one and
	 * prepares that item without scheduling init. An unfinished item is marked prefetched so the
	 * next state change schedules init, while a finished one shows the big play button and waits
	 * for a tap. Past the end, getSeekTarget returns null and nothing is prepared, but the index
	 * stays advanced.
	 */
	@Override
	protected void onPlayStopped()
	{
		currentItem = null;
		if (PlaylistManager.getInstance().playlist == null 
				|| PlaylistManager.getInstance().playlist.size()<2)
			return;
		int index = PlaylistManager.getInstance().getCurrentIndex();
		PlaylistManager.getInstance().setCurrentIndex(index+1);
		currentItem = this.getSeekTarget();
		if(null == currentItem)
			return;
		this.isPrefetched = !currentItem.isFinished();
		prepareItem(currentItem, false, true);
		if (isPrefetched)
		{
			if (playButton2 != null)
			{
				playButton2.setVisibility(View.GONE);
			}
			if (contentText != null)
			{
				contentText.setVisibility(View.GONE);
			}
		} else
		{
			if (playButton2 != null)
			{
				playButton2.setVisibility(View.VISIBLE);
			}
			if (contentText != null)
			{
				contentText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected final void onExtraClick(View view)
	{
		int id = view.getId();
		if (id == R.id.btn_screen)
		{
			if (uiListener != null)
				uiListener.onEvent(view, 1);
		} 
		else if (id == R.id.img_title_back)
		{
			if (uiListener != null)
			{
				uiListener.onEvent(view, 13);
			}
		} 
		else if (id == R.id.iv_play)
		{
			// Resolves the item lazily when none is cached; if none is playable, event 15 goes to
			// the listener and nothing starts.
			if (currentItem == null)
			{
				currentItem = getSeekTarget();
			}
			if (currentItem == null)
			{
				if (uiListener != null)
				{
					uiListener.onEvent(view, 15);
				}
				return;
			}
			// When getPlayer().start() reports true, playback resumes with the cover hidden;
			// otherwise the loading text shows and the item is prepared from scratch through
			// fixDisplaySize.
			if (getPlayer().start())
			{
				setControlsVisible(false);
				resumeMedia();
				return;
			}
			if (loadingText != null)
			{
				loadingText.setVisibility(View.VISIBLE);
			}
			fixDisplaySize();
		} 
	}

	public final void setUiListener(CategoryListener listener)
	{
		uiListener = listener;
	}

	/**
	 * Loads url into the banner through a request on the application context, with defRes as the
	 * placeholder, or gen_bg_default when defRes is not positive; layouts without a banner skip
	 * it.
	 */
	public void loadCover(String url, int defRes)
	{
		if((null != bannerView) && (bannerView.getContext() != null))
		{
			DrawableTypeRequest<String> request = null;
			if(defRes > 0)
				request = Glide.with(bannerView.getContext().getApplicationContext()).load(url);
			else
			{
				request = Glide.with(bannerView.getContext().getApplicationContext()).load(url);
				defRes = R.drawable.gen_bg_default;
			}				
			request.placeholder(defRes).into(bannerView);
		}
	}

	public void setFullScreen(boolean full)
	{
		// Full screen enables the top bar and hides the description, windowed mode disables the
		// bar and shows the description, and each mode sets its own screen-button icon.
		int resId = R.drawable.media_ic_small_screen;
		showTopBar = false;
		if (full)
		{
			showTopBar = true;
			resId = R.drawable.media_ic_full_screen;
			if (contentText != null)
				contentText.setVisibility(View.GONE);
		} 
		else
		{
			if (contentText != null)
				contentText.setVisibility(View.VISIBLE);
		}
		if (screenButton != null)
		{
			screenButton.setImageResource(resId);
		}
	}

	@Override
	protected final int getPlayIconRes(View view)
	{
		// Besides choosing the stop or play icon for btn_play, this keeps the big play button and
		// description in step with the playing state; any other view gets 0.
		if (view.getId() == R.id.btn_play)
		{
			if (playerInfo.isPlaying())
			{
				if (playButton2 != null)
				{
					playButton2.setVisibility(View.GONE);
				}
				if (contentText != null)
				{
					contentText.setVisibility(View.GONE);
				}
				return R.drawable.media_ic_stop;
			} 
			else
			{
				if (playButton2 != null)
				{
					playButton2.setVisibility(View.VISIBLE);
				}
				if (contentText != null)
				{
					contentText.setVisibility(View.VISIBLE);
				}
				return R.drawable.media_ic_play;
			}
		}
		return 0;
	}

	@Override
	protected void onStateChanged()
	{
		// The first state change after a prefetch only clears the flag and schedules init; any
		// other shows the cover controls and sends event 14 to the listener.
		if (isPrefetched)
		{
			isPrefetched = false;
			scheduleInit();
		} 
		else
		{
			setControlsVisible(true);
			if (uiListener != null)
			{
				uiListener.onEvent(maskView, 14);
			}
		}
	}

	@Override
	protected void onProgressUpdate()
	{
		int time = playerInfo.getCurrentPosition();
		currentTimeText.setText(formatTime(time));
		Logger.info("onMediaPlay---->" + surfaceView.isShown());

		if (playButton2 != null && playButton2.isShown())
		{
			playButton2.setVisibility(View.GONE);
		}
		if (contentText != null && contentText.isShown())
		{
			contentText.setVisibility(View.GONE);
		}

		// While buffering, a position that differs from the inherited position field means
		// playback moved, so the flag, counter and hint are cleared; otherwise each tick counts
		// up, and from the fourth tick (count above 3) the hint is shown.
		int position = playerInfo.getCurrentPosition();
		if (this.position != position && isBuffering)
		{
			isBuffering = false;
			bufferTicks = 0;
			if (loadingText != null)
			{
				loadingText.setVisibility(View.GONE);
			}
		} 
		else if (isBuffering)
		{
			++bufferTicks;
			if (bufferTicks > 3)
			{
				if (loadingText != null)
				{
					loadingText.setVisibility(View.VISIBLE);
				}

			}
		};
	}

	public void seekBy(int step)
	{
		if (contentText != null)
		{
			contentText.setText(step);
		}
	}

	@Override
	protected final void onBarsToggled(boolean visible)
	{
		// Forwards bar visibility to the listener as event 11 when shown and 12 when hidden.
		if (uiListener != null)
		{
			uiListener.onEvent(
					null,
					visible ? 11
							: 12);
		}
	}

	@Override
	protected void onPlayStart()
	{
		// The total time is filled in only here, once the player reports a duration; prepareItem
		// had set it to the formatted zero.
		int duration = playerInfo.getDuration();
		totalTimeText.setText(formatTime(duration));
		if (loadingText != null)
		{
			loadingText.setVisibility(View.GONE);
		}
		if (playButton2 != null)
		{
			playButton2.setVisibility(View.GONE);
		}
	}

	@Override
	protected Player createPlayerInfo()
	{
		return MediaPlayerManager.getInstance();
	}

	/**
	 * Re-resolves the current playlist item, which also refreshes currentUrl, and prepares it with
	 * init scheduled at once and no loading text; it does nothing when no playable item is found.
	 */
	public final void fixDisplaySize()
	{

		currentItem = getSeekTarget();
		if (currentItem == null)
		{
			return;
		}
		prepareItem(currentItem, true, false);
	}

	/**
	 * Returns null for a missing list, an index at or past the end, a null entry, or a null or
	 * blank URL. It chooses playUrl for downloaded items and remoteUrl otherwise, and stores that
	 * in currentUrl even when it then returns null for a blank URL.
	 */
	public MediaItem getSeekTarget()
	{
		List<MediaItem> items = PlaylistManager.getInstance().playlist;
		int index = PlaylistManager.getInstance().getCurrentIndex();
		if (items == null)
		{
			return null;
		}
		else if (items.size() <= index)
		{
			return null;
		}
		MediaItem item = items.get(index);
		if(null == item)
			return null;
		currentUrl = item.isDownloaded()?item.getPlayUrl():item.getRemoteUrl();
		if(null == currentUrl || currentUrl.trim().length() <= 0)
		{
			return null;
		}

		return item;
	}
	
	public void resetCurrentItem()
	{
		currentItem = getSeekTarget();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onSystemUiVisibilityChange(int vis)
	{
		// Either the hide-navigation or the fullscreen flag counts as hidden, and the bars are
		// shown only when neither is set.
		isSystemUiHidden = (vis & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0;
		showBars(!isSystemUiHidden);
	}

	@Override
	public void onTaskBack(short taskKey)
	{
		// Ignores results of any task but the 4073 key fetch, and any nonzero result code; on
		// success, playTask.result is parsed in the same form as a type 2 token and currentUrl is
		// played with it.
		short task = BaseHttpTask.getResultCode(taskKey);
		short taskType = BaseHttpTask.getTaskId(taskKey);
		if (taskType != 4073)
			return;
		if (task == 0)
		{
			if(null == playTask)
				return;
			
			String qry = playTask.result;
			if(null != qry)
			{
				int i = qry.indexOf("|");
				playDecryptedUrl(currentUrl, qry.substring(0, i), qry.substring(i + 1, i + 33));
			}
		} 
	}
	
	@Override
	public void update(short id, Object... args)
	{
		// Notification 899 re-prepares the current item and 900 sets the inherited seeking flag;
		// all other ids are ignored.
		switch (id){
		case 899:
			fixDisplaySize();
			break;
		case 900:
			seeking = true;
			break;
		default:
			break;
		};
	}
}
