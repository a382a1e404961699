/*
 * Binds a flat list of DownloadItem rows into one catalog list with four row kinds: kind 0 is
 * hidden, 1 is a series header, 2 is a chapter and 3 is a class hour. For class-hour rows, getView
 * looks up the live DownloadInfo in the DownloadManager map and lets ViewHolder.updateState turn
 * its state into status text and a button icon. A tap on a download button is checked against the
 * database and, if no record exists yet, starts a download through CourseDownloadCtrl.
 * lastFinishedItem is shared by every holder, so a finished download raises uiListener.update(20)
 * once per newly finished item.
 */
package com.belrefen.course.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

import java.text.DecimalFormat;
import java.util.Map;

public class DownloadCatalogAdapter extends BaseItemAdapter<DownloadItem>
		implements View.OnClickListener {

	/**
	 * Indexed by each series row's getSeriesIndex(), so both arrays must be assigned and long
	 * enough before any kind 1 row is bound, or getView throws.
	 */
	public int[] textColors, bgColors;

	private UIEventListener uiListener;
	/**
	 * Last class hour seen in the SUCCESS state by any holder; it lets the update event fire once
	 * per finished item instead of on every rebind.
	 */
	private DownloadItem lastFinishedItem;
	/**
	 * When true, unfinished class-hour rows have their download button hidden after their state is
	 * drawn.
	 */
	private boolean hideDownload;
	private boolean needRefresh;
	private CourseDownloadCtrl downloadCtrl;
	private DownloadManager downloadManager;
	private Context context;

	/**
	 * The same context inflates rows, resolves strings and colours, and creates both the download
	 * controller and the DownloadManager instance.
	 */
	public DownloadCatalogAdapter(Context context, UIEventListener uiListener) {
		this.uiListener = uiListener;
		downloadCtrl = new CourseDownloadCtrl(context);
		downloadManager = DownloadManager.getInstance(context);
		this.context = context;
	}

	public boolean isHideDownload() {
		return hideDownload;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View v;

		final DownloadItem item = getItem(position);

		// A holder is built only for a freshly inflated row; a recycled view keeps the holder from
		// its tag and may still show another row kind, so every branch below resets visibility,
		// colours and padding.
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(R.layout.ke_item_one_catalog,
					parent, false);
			mHolder = new ViewHolder();
			mHolder.rootView = (RelativeLayout) v.findViewById(R.id.gp_root_ch);
			mHolder.titleText = (TextView) v.findViewById(R.id.tv_title);
			mHolder.downloadButton = (Button) v.findViewById(R.id.btn_download);
			mHolder.downloadButton.setOnClickListener(this);
			mHolder.expandIcon = (ImageView) v
					.findViewById(R.id.iv_expandState);
			mHolder.statusText = (TextView) v.findViewById(R.id.tv_downstate);
			v.setTag(mHolder);
		} else {
			v = convertView;
			mHolder = (ViewHolder) v.getTag();
		}
		mHolder.context = context;
		// Tags the button with this row's item so onClick and the SUCCESS branch of updateState
		// can read back which class hour it belongs to.
		if (mHolder.downloadButton != null)
			mHolder.downloadButton.setTag(item);
		// 展开
		if (item.isExpand()) {
			mHolder.expandIcon.setImageResource(R.drawable.ke_ic_expand);
		} else {
			mHolder.expandIcon.setImageResource(R.drawable.ke_ic_collapse);
		}

		// 类型 0 的条目不显示
		if (item.getShowType() == 0) {
			mHolder.rootView.setVisibility(View.GONE);
			item.getImgUrl();
			notifyDataSetChanged();
		} else {
			// At density 2.0 this gives 10px of top and bottom padding; any other density gets
			// zero, which also clears an indent left by a chapter row.
			if (DensityUtil.density == 2.0f) {
				mHolder.rootView.setPadding(0,
						(int) (5.0f * DensityUtil.density), 0,
						(int) (5.0f * DensityUtil.density));
			} else {
				mHolder.rootView.setPadding(0, 0, 0, 0);
			}
			mHolder.rootView.setVisibility(View.VISIBLE);

			item.getImgUrl();

			// 1：系列，2：章节，3：课时
			switch (item.getShowType()) {
			case 1:

				mHolder.rootView.setVisibility(View.VISIBLE);
				mHolder.titleText.setVisibility(View.VISIBLE);
				mHolder.downloadButton.setVisibility(View.GONE);

				mHolder.expandIcon.setVisibility(View.GONE);
				// 当系列的颜色设置
				mHolder.titleText.setTextColor(this.textColors[item
						.getSeriesIndex()]);
				mHolder.rootView.setBackgroundColor(this.bgColors[item
						.getSeriesIndex()]);
				break;

			case 2:
				// Chapters at hierarchy 3 are indented by 10 density units, e.g. 20px at density
				// 2.0, replacing the padding set above.
				if (item.hierarchy == 3) {
					mHolder.rootView.setPadding(
							(int) (10.0f * DensityUtil.density), 0, 0, 0);
				}
				mHolder.rootView.setBackgroundColor(context.getResources()
						.getColor(R.color.ke_bg_chapter));
				mHolder.downloadButton.setVisibility(View.GONE);
				mHolder.expandIcon.setVisibility(View.VISIBLE);
				mHolder.titleText.setTextColor(context.getResources().getColor(
						R.color.gen_txt_tint_content));

				break;
			case 3:
				mHolder.rootView.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
				if (mHolder.titleText != null) {// 设置课时的颜色
					mHolder.titleText.setTextColor(context.getResources()
							.getColor(R.color.gen_txt_title));
					mHolder.expandIcon.setVisibility(View.GONE);
					mHolder.downloadButton.setVisibility(View.VISIBLE);
				}
				break;

			}

			if (mHolder.titleText != null) {
				mHolder.titleText.setText(item.getmTitle());
			}

			// 当为课时，初始化下载信息
			if (item.getShowType() == 3) {

				// Replaces a null title on the item itself with the no_class_list string.
				ensureTitle(mHolder, item);

				DownloadInfo downloadInfo;
				// 如果这个课程课下载 需要通过两个主键来使用
				Map<String, DownloadInfo> downloadInfoMap = downloadManager.getDownloadInfoMap();
				// Looks up by fileName first, then by the id as a string; an item with id 42 and
				// no fileName entry is found under "42". If both miss, downloadInfo stays null and
				// updateState draws nothing.
				downloadInfo = downloadInfoMap.get(item.fileName);
				// 没有课程code存在的情况下，通过 id 进行查寻
				if (downloadInfo == null)
					downloadInfo = downloadInfoMap
							.get(String.valueOf(item.id));

				mHolder.downloadButton.setVisibility(View.VISIBLE);
				// Finished items are only made unclickable; their status text and icon are not
				// redrawn here.
				if (item.isFinish) {

					mHolder.downloadButton.setClickable(false);

				} else {

					mHolder.downloadInfo = downloadInfo;
					mHolder.downloadButton.setClickable(true);
					// Runs before the hideDownload check, so that check overrides the
					// show(downloadButton) done inside updateState.
					mHolder.updateState();
					if (hideDownload) {
						mHolder.downloadButton.setVisibility(View.GONE);
					} else {
						mHolder.downloadButton.setVisibility(View.VISIBLE);
					}

				}

			}

		}
		return v;
	}


	private void ensureTitle(ViewHolder holder, DownloadItem item) {
		if (item.getmTitle() == null) {
			item.setmTitle(context.getString(R.string.no_class_list));
		}
	}

	/**
	 * isShown also checks ancestors, so a view hidden only through a parent is still set to
	 * VISIBLE, which leaves it as it was.
	 */
	private void show(View v) {
		if (!v.isShown()) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private void hide(View v) {
		v.setVisibility(View.GONE);
	}

	/**
	 * An inner class so updateState can use show, hide, lastFinishedItem, uiListener and
	 * notifyDataSetChanged of the enclosing adapter.
	 */
	public class ViewHolder {
		View rootView;

		Button downloadButton;
		ImageView expandIcon;
		public TextView statusText;
		TextView titleText;
		Context context;
		public DownloadInfo downloadInfo;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		/**
		 * Each status string is formatted with "0" as its argument, and the button icon shows the
		 * next action: pause while waiting, started or loading, and the download icon after a
		 * cancel.
		 */
		public void updateState() {
			if (downloadInfo != null) {

				long totalSize = downloadInfo.getFileLength();
				long currentSize = downloadInfo.getProgress();
				com.lidroid.xutils.http.HttpHandler.State state = downloadInfo.getState();
				String result = "";
				int downloadIconId = -1;

				show(downloadButton);
				show(titleText);

				switch (state) {
				case WAITING:

					result = context.getString(R.string.download_wating, "0");// 等待中
					downloadIconId = R.drawable.ke_ic_download_waiting;
					break;
				case STARTED:

					result = context.getString(R.string.download_start, "0");// 开始
					downloadIconId = R.drawable.ke_ic_download_pause;
					break;
				case LOADING:

					result = context.getString(R.string.download_doing, "0");// 正在下载
					downloadIconId = R.drawable.ke_ic_download_pause;

					break;
				case CANCELLED:

					result = context.getString(R.string.download_pause, "0");// 暂停
					downloadIconId = R.drawable.ke_ic_download_downloading;
					break;
				case SUCCESS:

					// Depends on getView having tagged the button with this row's DownloadItem
					// before calling updateState.
					DownloadItem di = (DownloadItem) downloadButton.getTag();
					downloadIconId = R.drawable.ke_ic_download_start;
					result = di.getmTitle();
					hide(downloadButton);
					hide(titleText);
					// The first success records the item and fires once; the id check below then
					// matches and stays quiet. A later success with a different id fires again and
					// replaces the record.
					if (lastFinishedItem == null) {
						lastFinishedItem = di;
						uiListener.update((short) 20);
					}
					// 下载完成一个课件时，更新列表
					if (lastFinishedItem.id != di.id) {
						uiListener.update((short) 20);
						lastFinishedItem = di;
					}
					break;
				case FAILURE:
					result = context.getString(R.string.download_fail, "0");// 异常
					downloadIconId = R.drawable.ke_ic_download_wrong;
					break;
				default:
					break;
				}

				// -1 means the default branch was taken, so the old background is kept while the
				// status text is cleared to "".
				if (downloadIconId != -1) {
					downloadButton.setBackgroundResource(downloadIconId);
				}
				statusText.setText(result);
				if (needRefresh)
					DownloadCatalogAdapter.this.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The adapter registers itself only on download buttons, so this id check guards against
		// other callers.
		if (v.getId() != R.id.btn_download) {
			return;
		}

		// A row tap in CourseCatalogListView tags the button with the row's download instead, or
		// null when there is none.
		if (!(v.getTag() instanceof DownloadItem))
			return;
		DownloadItem item = (DownloadItem) v.getTag();
		// 下载完成后，点击再次下载，不做处理。
		if (GreenDaoUtils.queryDownloadByVid(context, item.fileName, item.id) != null)
			return;

		// Only the four ids are copied into a fresh ClassHour, which is passed with the adapter's
		// uiListener and a null third argument.
		ClassHour info = new ClassHour();
		info.setId(item.id);
		info.setCourseId(item.courseId);
		info.setSeriesId(item.seriesId);
		info.setSectionId(item.sectionId);
		downloadCtrl.startDownload(uiListener, info, null);
	}

}
