/*
 * Shows a download catalog as a flat ListView over a tree of DownloadItem nodes. rawDataList holds
 * every node in depth-first order, each with a hierarchy level. collectItems copies into dataList
 * only the nodes whose ancestors all have showChild set, then hands dataList to the
 * DownloadCatalogAdapter. An item click either expands a node and rebuilds the list, toggles
 * selection when the adapter hides download controls, or passes a download button to the adapter.
 * update rebuilds the list on code 17 and forwards code 20 to the listener given to setListener.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrefen.course.R;
import com.belrefen.course.catalog.DownloadCatalogAdapter;
import com.belrefen.db.fragment.MyDownFragment;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.db.storage.SdCard;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/***
 * 数据分成了四层数
 * 
 */
public class CourseCatalogListView extends ListView implements
		AdapterView.OnItemClickListener, UIEventListener {

	private DownloadCatalogAdapter courseCatalogAdapter;// 课程目录 学
	private DownloadItem item;// 课程目录 点击类
	/**
	 * 整个数据集合
	 */
	private List<DownloadItem> rawDataList;
	/***
	 * 章.节.点显的数据 展示数据集合 显示数据
	 */
	private List<DownloadItem> dataList;
	/***
	 * 是否选择 外点击
	 */
	private boolean selectMode;
	/**
	 * 外点击接口回调
	 */
	private UIEventListener listener;
	/**下载管理对象**/
	private DownloadManager downloadManager;
	private String location;

	public CourseCatalogListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The lists are created before the adapter, which receives this view as its
		// UIEventListener.
		rawDataList = new ArrayList<DownloadItem>();
		dataList = new ArrayList<DownloadItem>();
		downloadManager = DownloadManager.getInstance(context);
		courseCatalogAdapter = new DownloadCatalogAdapter(context, this);
		setAdapter(courseCatalogAdapter);
		setOnItemClickListener(this);// 适配器
	}

	/**
	 * 递归查找每个节点，将属于同一层次的节点放到返回的List中
	 * 
	 * @param level
	 *            当前层次（根目录为0）
	 * @param start
	 *            开始查找的位置，因为目标节点必定在父节点之后，所以这里设定一个标记，表明之前没有必要做查找。
	 * @return 不是层次为0的节点时，返回最后一次查找到的父节点的索引，否则返回长度，表明查找结束。
	 */
	private final int collectItems(int level, int start) {
		// At level 0 the visible list starts over; deeper calls append to it. Example: hierarchies
		// 0,1,1,0 with the first node showing children. Level 0 adds index 0. The level-1 call
		// adds 1 and 2, meets the level-0 node at 3, breaks and returns 3. The outer loop resumes
		// at 3, adds it and marks index 0 as a group end. Nodes deeper than the level being
		// collected are skipped, which hides the children of collapsed nodes.
		if (level == 0) {
			dataList.clear();
		}
		int size = rawDataList.size();
		int i;
		for (i = start; i < size; i++) {
			// 每次递归重置容器里的课程目录一些状态
			DownloadItem item = (DownloadItem) rawDataList.get(i);
			// Flags are reset on every visited node so that marks from an earlier rebuild do not
			// linger.
			item.isGroupEnd = false;
			item.isLastItem = false;
			if (level == item.hierarchy) {
				dataList.add(item);
				// Each new top-level node closes the group of the previous one.
				if (level == 0 && dataList.size() > 1) {
					dataList.get(dataList.size() - 2).isGroupEnd = true;
				}
				// 找到子节点，下一级
				if (item.showChild) {
					// 查找最后一个子节点，直到下个同级父节点
					int j = collectItems(level + 1, i + 1);
					if (j > i) {
						// 查找结束之后，当前节点改变了
						i = j - 1;// for循环i自动加1
					}
				}
			} else if (level > item.hierarchy) {
				// 同级查找完毕
				break;
			}
		}
		if (level == 0) {
			// 打上最后一点的标记
			if (dataList.size() > 0) {
				// Only the final visible node gets isLastItem.
				dataList.get(dataList.size() - 1).isLastItem = true;
			}
			/** from 为 mine 时移除第一层节点 **/
			if (selectMode) {
				// Top-level nodes are removed only after the group-end and last-item marks are
				// set. k-- keeps the loop from skipping the node that shifts into the removed
				// slot. The same removal runs whether or not selectMode is set.
				if (MyDownFragment.from.equals("mine")) {
					for (int k = 0; k < dataList.size(); k++) {
						if (dataList.get(k).hierarchy==0) {
							dataList.remove(k--);
						}
					}
				}
			} else {
				if (MyDownFragment.from.equals("mine")) {
					for (int k = 0; k < dataList.size(); k++) {
						if (dataList.get(k).hierarchy==0) {
							dataList.remove(k--);
						}
					}
				}
			}
			courseCatalogAdapter.replaceAll(dataList);// 适配器跟新了
		}
		return i;
	}

	@Override
	public void update(short action, Object... obj) {
		switch (action) {
		// Code 17 rebuilds the visible list from rawDataList; code 20 is passed on to the
		// listener; other codes are ignored.
		case 17:// 选择
			collectItems(0, 0);
			break;
		case 20:
			listener.update((short) 20);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked node is kept in item so that getItem can return it later.
		item = (DownloadItem) parent.getAdapter().getItem(position);
		if (item.type == 1) {// 课时
			if (selectMode) {// 外点击
				// Only nodes with show type 3 react; any other show type returns without changes.
				if (item.getShowType() != 3) {
					return;
				}
				// When the adapter hides download controls, a click toggles selection and reports
				// 18; otherwise select mode reports 17.
				if (courseCatalogAdapter.isHideDownload()) {
					item.changeSelect();
					if (listener != null)
						listener.update((short) 18);
				} else {
					if (listener != null)
						listener.update((short) 17);
				}
			} else {
				if (item.getShowType() != 3) {
					return;
				}
				if (courseCatalogAdapter.isHideDownload()) {
					item.changeSelect();
					if (listener != null)
						listener.update((short) 18);
				} else {
					Button button = (Button) view.findViewById(R.id.btn_download);
					// For class hours the download record is looked up by id first, then by file
					// name. The button carries it as its tag into the adapter's onClick.
					DownloadInfo downloadInfo = downloadManager.getDownloadInfoMap().get(String.valueOf(item.id));
					if(downloadInfo==null){
						downloadInfo = downloadManager.getDownloadInfoMap().get(String.valueOf(item.fileName));
					}
					button.setTag(downloadInfo);
					courseCatalogAdapter.onClick(button);
				}
			}

		} else {
			if (item.hasChild) {// 主数据集合
				// A node with children toggles them and rebuilds the list before the expand flag
				// and show-type checks below.
				item.turnOnOffChild();// 关闭状态
				collectItems(0, 0);// 集合data重新放入数据
			}
			// A node with show type 2 that is already expanded collapses; every other case
			// expands.
			if (item.getShowType() == 2 && item.isExpand()) {// 状态是2且 展开状态
				item.setExpand(false);
			} else {
				item.setExpand(true);
			}
			if (selectMode) {// 外点击
				if (item.getShowType() != 3) {
					return;
				}
				if (courseCatalogAdapter.isHideDownload()) {
					item.changeSelect();// 切换选择
					if (listener != null)
						listener.update((short) 18);
				} else {
					if (listener != null)
						listener.update((short) 17);
				}
			} else {
				if (item.getShowType() != 3) {
					return;
				}
				if (courseCatalogAdapter.isHideDownload()) {
					item.changeSelect();
					if (listener != null)
						listener.update((short) 18);
				} else {
					// 获取当前可用容量
					if(getCurrentAvailableSize() < 1000 * 1000){
						listener.update((short) 19);
						return;
					}
					Button button = (Button) view.findViewById(R.id.btn_download);
					// For these nodes the lookup order is file name first, then id.
					DownloadInfo downloadInfo = downloadManager.getDownloadInfoMap().get(item.fileName);
					if(downloadInfo==null){
						downloadInfo = downloadManager.getDownloadInfoMap().get(String.valueOf(item.id));
					}
					button.setTag(downloadInfo);
					courseCatalogAdapter.onClick(button);
					return;
				}
			}
		}
		// Reached after selection toggles and 17 reports. Branches that return, including every
		// node whose show type is not 3, skip this refresh.
		courseCatalogAdapter.notifyDataSetChanged();
	}

	/**
	 * 全选课时
	 */
	public void setClassHourChoose(boolean requestChoose) {
		DownloadItem item;
		for (int i = 0; i < dataList.size(); i++) {
			item = dataList.get(i);
			// Only nodes at hierarchy 3 that are currently in dataList change; hidden nodes keep
			// their selection.
			if (item.hierarchy == 3) {
				item.isSelecte = requestChoose;
			}
		}
		courseCatalogAdapter.notifyDataSetChanged();
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 获取当前手机可用空间
	 * @return
	 */
	private long getCurrentAvailableSize(){
		// Uses the path given to setLocation.
		return SdCard.getAvailableSize(location);
	}

	public List<DownloadItem> getRawDataList() {
		// Returns the field itself, so changes made through it feed the next collectItems.
		return rawDataList;
	}

	public List<DownloadItem> getDataList() {
		return dataList;
	}

	public DownloadItem getItem() {
		return item;
	}

	public void setListener(UIEventListener l) {
		listener = l;
	}

	public DownloadCatalogAdapter getCourseCatalogAdapter() {
		return courseCatalogAdapter;
	}
}
