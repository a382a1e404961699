/*
 * A ListView showing a tree of download rows, either finished or in progress. initData flattens
 * each course's live items, or its gradations, series, sections and class hours, into rawData in
 * depth-first order. updateExpandList then walks that flat list and copies only rows under
 * expanded parents into showData, which is pushed into whichever of the two adapters initData
 * created. A click toggles a group and rebuilds the list, toggles a row's selection in
 * multi-select mode, or hands the row's DownloadInfo to the adapter's button handler. Results go
 * to the outer listener as the short signals 17, 18, 19 and 20. initData must run first, because
 * it creates the lists, the adapter and the download manager.
 */
package com.belrefen.db.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrefen.config.SourcePrefix;
import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.Gradation;
import com.belrefen.course.model.MyCourse;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.db.adapter.MyDownAdapter;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.fragment.MyDownFragment;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.db.storage.SdCard;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表
 * 
 */
public class DownLoadListView extends ListView implements UIEventListener,
		AdapterView.OnItemClickListener {

	/**
	 * Signal value that makes update rebuild the visible list.
	 */
	public static final short UI_EXPAND = 0x11;
	/**
	 * 2 when the view shows finished items, 1 when it shows items still downloading.
	 */
	public int dtype;

	/**
	 * Every row in depth-first order, whether or not it is expanded.
	 */
	private List<DownloadItem> rawData;
	/**
	 * The visible subset. This same list object is passed to the adapter.
	 */
	private List<DownloadItem> showData;
	/**
	 * Path checked for free space before a download starts.
	 */
	private String locationUrl;
	/**
	 * Despite the name, true means this view lists finished items, as initData's type parameter
	 * states.
	 */
	private boolean downloading;

	private DownloadManager downloadManager;

	private UIEventListener listener;
	private MyDownAdapter downloadingAdapter;
	private MyDownAdapter downloadedAdapter;

	/**
	 * Last clicked row, returned by getItem.
	 */
	private DownloadItem currentItem;

	public DownLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public final void setLocation(String local) {
		this.locationUrl = local;
	}

	private long getCurrentAvailableSize() {
		return SdCard.getAvailableSize(locationUrl);
	}

	/**
	 * 根据课程/直播数据构建下载列表
	 * 
	 * @param courseList
	 * @param ctrl
	 * @param type
	 *            true为已下载，false为缓存中
	 */
	public void initData(List<MyCourse> courseList, CourseDownloadCtrl ctrl,
			boolean type) {
		// This is the only place these fields are created, so clicks or updates before initData
		// would hit null.
		downloadManager = DownloadManager.getInstance(getContext());
		rawData = new ArrayList<DownloadItem>();
		showData = new ArrayList<DownloadItem>();

		this.downloading = type;

		// Only one of the two adapters is ever created per view; the other stays null.
		if (downloading) {
			dtype = 2;
			downloadedAdapter = new MyDownAdapter(getContext(), ctrl, this);
			// showData is still empty here and is filled by the updateExpandList call at the end.
			downloadedAdapter.addAllItem(showData);
			setAdapter(downloadedAdapter);
		} else {
			dtype = 1;
			downloadingAdapter = new MyDownAdapter(getContext(), ctrl, this);
			downloadingAdapter.addAllItem(showData);
			setAdapter(downloadingAdapter);
		}

		int length = courseList.size();
		for (int i = 0; i < length; i++) {
			MyCourse myCourse = courseList.get(i);

			// Top-level course row. Its child count is set after the branches below.
			DownloadItem courseItem = new DownloadItem(myCourse.getName(), 0, 0);
			courseItem.setImgUrl(myCourse.getPicUrl());
			courseItem.isFinish = downloading;
			courseItem.hasChild = true;
			rawData.add(courseItem);

			int groupSize = 0;
			// A course takes one of three shapes: live items listed directly, gradations wrapping
			// series, or series directly.
			if (myCourse.isZhibo()) {
				// 直播
				List<Zhibo> zbListTemp = myCourse.zbList;
				groupSize = zbListTemp.size();
				for (int j = 0; j < zbListTemp.size(); j++) {
					Zhibo classHour = zbListTemp.get(j);
					DownloadItem hourItem = new DownloadItem(classHour.title,
							1, 3);
					hourItem.courseId = classHour.id;
					hourItem.isFinish = downloading;
					hourItem.recoderId = classHour.recoderId;
					hourItem.parentTitle = myCourse.getName();
					hourItem.setProjectSubjectId(myCourse.getProjectId(),
							myCourse.getSubjectId(), myCourse.isTask() ? 1 : 0);
					// copy runs after the fields above are set; the fields below it are set
					// afterwards.
					hourItem.copy(classHour);
					// fileName is later one of the two keys used to look up the DownloadInfo in
					// onItemClick.
					hourItem.fileName = SourcePrefix
							.addOppositeSourcePrefix(
									classHour.getSourceId(), classHour.vid);
					rawData.add(hourItem);
				}
			} else if (myCourse.getGradationList() != null
					&& myCourse.getGradationList().size() > 0) {
				List<Gradation> gradationList = myCourse.getGradationList();
				for (int j = 0; j < gradationList.size(); j++) {
					Gradation downloadGradation = gradationList.get(j);
					DownloadItem DownloadGradationItem = new DownloadItem(
							downloadGradation.getTitle(), 1, 1);
					rawData.add(DownloadGradationItem);
					DownloadGradationItem.hasChild = true;
					DownloadGradationItem.isFinish = downloading;
					// A gradation row sits between the course and its series, so the level
					// arguments are 2 here, where the plain course path passes 1.
					groupSize = initSeries(DownloadGradationItem,
							downloadGradation.getDownloadSeries(), myCourse, 2, 2, 2);
				}
			} else {
				groupSize = initSeries(courseItem, myCourse.getSeriesList(),
						myCourse, 1, 2, 1);
			}
			// The count is of leaf rows (live items or class hours), not of direct children.
			courseItem.setChildCount(groupSize);
		}
		// Starting at level 0, index 0 builds the first visible list and hands it to the adapter.
		updateExpandList(0, 0);
	}

	/**
	 * 添加系列、章节和课时条目
	 * 
	 * @return 课时总数
	 */
	private int initSeries(DownloadItem seriesItems, List<Series> seriesList,
			MyCourse myCourse, int seriesType, int sectionType, int seriesLevel) {
		// series
		int groupSize = 0;
		// For this kind of course, each class hour also gets an epPartId and showFaq set below.
		boolean isEpKe = myCourse.isDownloadEpKe();
		// An empty series list adds nothing and returns 0, and the parent's hasChild is left
		// unchanged.
		if (seriesList.size() != 0) {
			seriesItems.hasChild = true;
			for (int j = 0; j < seriesList.size(); j++) {
				Series series = seriesList.get(j);
				DownloadItem seriesItem = new DownloadItem(series.getName(),
						seriesLevel, seriesType);
				rawData.add(seriesItem);
				seriesItem.isFinish = downloading;
				seriesItem.setSeriesIndex(j);

				int secCount = 0;
				List<Section> sectionList = series.downloadSections;
				if (sectionList != null && sectionList.size() != 0) {
					seriesItem.hasChild = true;
					for (int k = 0; k < sectionList.size(); k++) {
						Section section = sectionList.get(k);
						DownloadItem sectionItem = new DownloadItem(section
								.getName(), seriesLevel + 1, sectionType);
						rawData.add(sectionItem);
						sectionItem.isFinish = downloading;

						// classHour
						List<ClassHour> classHourList = section.downloadChList;
						// A section with no class hours is still listed, but it is not marked
						// hasChild, so clicking it expands nothing.
						if (classHourList == null
								|| classHourList.size() == 0)
							continue;

						// groupSize totals hours over all series; secCount totals them for the
						// current series only.
						groupSize += classHourList.size();
						secCount += classHourList.size();

						sectionItem.hasChild = true;
						for (int l = 0; l < classHourList.size(); l++) {
							ClassHour classHour = classHourList.get(l);
							DownloadItem hourItem = new DownloadItem(
									classHour.getName(), seriesLevel + 2, 3);
							if(isEpKe){
								classHour.showFaq = true;
								hourItem.epPartId = classHour.getEpPartid();
							}
							hourItem.copy(classHour);
							hourItem.isEp = isEpKe;
							hourItem.courseId = myCourse.getId();
							hourItem.seriesId = series.getId();
							hourItem.fileName = SourcePrefix
									.addOppositeSourcePrefix(
											classHour.getSourceId(),
											classHour.getVid());
							hourItem.parentTitle = myCourse.getName();
							hourItem.isFinish = downloading;
							hourItem.sectionId = section.getId();
							hourItem.setProjectSubjectId(
									myCourse.getProjectId(),
									myCourse.getSubjectId(), myCourse.isTask()?1:0);
							rawData.add(hourItem);
						}
					}
				}
				// A series' child count is its number of class hours, not its number of sections.
				seriesItem.setChildCount(secCount);
			}
		}
		return groupSize;
	}

	/**
	 * 更新数据
	 * 
	 * @return 返回最后一个index，正确认为是大于参数index
	 */
	private final int updateExpandList(int level, int index) {
		// Recursive: each call collects the rows at level, starting at index, stops at the first
		// shallower row, and returns where it stopped.
		int length;
		DownloadItem itemTemp;
		// Only the outermost call clears, so nested calls append to the same list.
		if (level == 0)
			showData.clear();
		for (length = rawData.size(); index < length; ++index) {
			itemTemp = rawData.get(index);
			// Flags are reset on every pass, so rows that were hidden earlier do not keep stale
			// end markers.
			itemTemp.isGroupEnd = false;
			itemTemp.isLastItem = false;
			// Rows deeper than level are skipped here. They are reached only through their
			// expanded parent's recursive call.
			if (level == itemTemp.hierarchy) {
				showData.add(itemTemp);
				// 处理是否最后一项
				if (level == 0 && showData.size() > 1) {
					// When a second top-level row arrives, the previous top-level row is marked as
					// the end of its group.
					showData.get(showData.size() - 2).isGroupEnd = true;
				}
				if (itemTemp.showChild) {
					// Example: rows A(0, expanded), B(1), C(2), D(0) with B collapsed. The nested
					// call adds B, skips C, breaks at D and returns 3. index becomes 2, the loop's
					// ++index moves it to 3, and D is added next.
					int r = updateExpandList(level + 1, index + 1);
					if (r > index)
						index = r - 1;
				}
			} else if (level > itemTemp.hierarchy) {
				// A shallower row closes this level; the caller resumes from here.
				break;
			}
		}
		if (level == 0) {
			if (showData.size() > 0) {
				// Set before any top-level rows are removed below.
				showData.get(showData.size() - 1).isLastItem = true;
			}

			if (downloading) {
				// 已下载
				if (MyDownFragment.from.equals("mine")) {
					for (int i = 0; i < showData.size(); i++) {
						if (showData.get(i).hierarchy == 0) {
							showData.remove(i--);
						}
					}
				}
				this.downloadedAdapter.replaceAll(showData);
			} else {
				if (MyDownFragment.from.equals("mine")) {
					for (int i = 0; i < showData.size(); i++) {
						if (showData.get(i).hierarchy == 0) {
							showData.remove(i--);
						}
					}
				}
				this.downloadingAdapter.replaceAll(showData);
			}
		}
		// Index of the first row not consumed, or rawData.size() at the end.
		return index;
	}

	/**
	 * Returns the live visible list, not a copy.
	 */
	public List<DownloadItem> getDataList() {
		return showData;
	}

	public List<DownloadItem> getRawDataList() {
		return rawData;
	}

	/**
	 * Signal 20 is forwarded unchanged; any other value apart from UI_EXPAND is ignored.
	 */
	@Override
	public void update(short signal, Object... obj) {
		switch (signal) {
		case UI_EXPAND:
			updateExpandList(0, 0);
			break;
		default:
			// 删除完成，转发给外部监听
			if(signal == 20){
				listener.update((short) 20);
			}
			break;
		}
	}

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DownloadInfo downInfo;
		// The adapter's items come from showData, so position matches the visible rows.
		DownloadItem downItem = (DownloadItem) parent.getAdapter().getItem(
				position);
		currentItem = downItem;

		// Rows with type 1 act on their own download or selection and never expand.
		if (downItem.type == 1) {//点击一节课
			// 课时
			if (!downloading) {
				// 下载中点击开始
				if (downItem.getShowType() == 3) {
					// 多选
					if (downloadingAdapter.isShowCbox()) {
						// In multi-select mode, a click only flips selection; signal 18 tells the
						// listener to refresh counts.
						downItem.changeSelect();
						if (listener != null) {
							listener.update((short) 18);
						}
					} else {
						Button btn = (Button) view
								.findViewById(R.id.btn_download);
						// Looks up the DownloadInfo first by id as a string, then by fileName. The
						// else branch below checks the same two keys in the opposite order.
						downInfo = (DownloadInfo) downloadManager.getDownloadInfoMap().get(
								downItem.id + "");
						if (downInfo == null) {
							downInfo = (DownloadInfo) downloadManager.getDownloadInfoMap().get(
									String.valueOf(downItem.fileName));
						}
						btn.setTag(downInfo);
						// The info rides on the button's tag so the adapter's own click handler
						// can start or pause that download.
						downloadingAdapter.onClick(btn);
					}
					downloadingAdapter.notifyDataSetChanged();
				} 
			} else {
				if (downItem.getShowType() == 3) {
					// 多选
					if (downloadedAdapter.isShowCbox()) {
						downItem.changeSelect();
						if (listener != null) {
							listener.update((short) 18);
						}
					} else {
						// Signal 17 reports a plain click on a finished row; currentItem holds
						// which row it was.
						if (listener != null) {
							listener.update((short) 17);
						}
					}
					downloadedAdapter.notifyDataSetChanged();
				} 
			}
		} else {//点击大节
			// Rows without children are not toggled, so the visible list is rebuilt only when
			// something can open or close.
			if (downItem.hasChild) {
				downItem.turnOnOffChild();
				updateExpandList(0, 0);
			}

			// The expand flag is cleared only when show type is 2 and the row is already expanded;
			// any other row is set to expanded.
			if (downItem.getShowType() != 2
					|| !downItem.isExpand()) {
				downItem.setExpand(true);
			} else {
				downItem.setExpand(false);
			}
			if (!downloading) {
				//正在下载
				// 下载中点击开始或者暂定
				if (downItem.getShowType() == 3) {
					// 多选
					if (downloadingAdapter.isShowCbox()) {
						downItem.changeSelect();
						if (listener != null) {
							listener.update((short) 18);
						}
					} else {
						long size = getCurrentAvailableSize();
						// Below 1,000,000 free bytes, signal 19 is sent and the download is not
						// started.
						if (size < 1000000) {
							// 如果可用SD卡快要小于1M了，则显示设置
							listener.update((short) 19);
							return;
						}
						Button btn = (Button) view
								.findViewById(R.id.btn_download);
						// fileName is tried first here, then the id string.
						downInfo = (DownloadInfo) downloadManager.getDownloadInfoMap().get(
								downItem.fileName);
						if (downInfo == null) {
							downInfo = (DownloadInfo) downloadManager.getDownloadInfoMap().get(
									downItem.id + "");
						}
						btn.setTag(downInfo);
						downloadingAdapter.onClick(btn);
						// Returns right after handing off, so notifyDataSetChanged below runs only
						// in multi-select mode.
						return;
					}
					downloadingAdapter.notifyDataSetChanged();
				} 
			} else {
				//已下载
				if (downItem.getShowType() == 3) {
					// 多选
					if (downloadedAdapter.isShowCbox()) {
						// The finished list handles clicks exactly as in the type 1 branch: flip
						// selection in multi-select mode, otherwise send signal 17.
						downItem.changeSelect();
						if (listener != null) {
							listener.update((short) 18);
						}
					} else {
						if (listener != null) {
							listener.update((short) 17);
						}
					}
					downloadedAdapter.notifyDataSetChanged();
				} 

			}
		}
	}

	public void setListener(UIEventListener listener) {
		this.listener = listener;
	}

	/**
	 * 给下载提供更新UI
	 */
	public void setClassHourChoose(boolean choose) {
		// Only level-3 rows are touched; false clears their selection.
		for (int i = 0; i < this.showData.size(); i++) {
			DownloadItem downloadInfo = showData.get(i);
			if (downloadInfo.hierarchy == 3) {
				downloadInfo.isSelecte = choose;
			}
		}
		// Only the adapter created by initData exists, so the refresh goes to the one matching the
		// current mode.
		if (downloading) {
			// 已下载
			
			this.downloadedAdapter.notifyDataSetChanged();
		} else {
			
			this.downloadingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Null until the first click.
	 */
	public DownloadItem getItem() {
		return this.currentItem;
	}

	public MyDownAdapter getDownloadingAdapter() {
		return downloadingAdapter;
	}

	public MyDownAdapter getDownloadedAdapter() {
		return downloadedAdapter;
	}
}
