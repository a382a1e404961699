/*
 * Shows the chapter list of one exam category and starts practice on a chosen chapter. onInit
 * requests categories, and onCategoriesLoaded makes the first one selectedCategory, writes it to
 * TikuSession and calls requestChapters. showChapters then renders the chapter result. Group or
 * child clicks go through selectChapter, which has a TaskLauncher load questions; onTaskFinish
 * copies them into TikuSession and raises UI event 103. Network callbacks arrive in onTaskBack,
 * which routes by the task id packed in cmd: 11 for categories, 1 for chapters, 2 for the record
 * clearing. TikuSession holds the state shared with other screens: category, chapter, titles,
 * questions and refresh flags.
 */
package com.belrefen.tiku.exam;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ChapterExpandableAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.request.CategoryRequest;
import com.belrefen.tiku.request.ChapterRequest;
import com.belrefen.tiku.request.EmptyOneByOneRequest;
import com.belrefen.tiku.request.QuestionListTask;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChapterPickFragment extends BaseFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ConfirmDialog.ConfirmListener,
		SwipeRefreshLayout.OnRefreshActionListener,
		TaskLauncher.TaskListener, BackListener,UIEventListener {

	private EmptyViewCtrl listLayout;
	private SwipeRefreshLayout refreshLayout;
	private ExpandableListView chapterList;
	private ChapterExpandableAdapter chapterAdapter;

	private List<Chapter> chapters;
	private ChapterRequest chapterTask;
	private EmptyOneByOneRequest pickTask;
	
	private List<Category> categories;
	private CategoryRequest categoryTask;
	// 模拟考试的模式choose normal classic
	private String mode;

	/**
	 * Category whose chapters are shown. It is set from the first loaded category, or replaced in
	 * onResume when TikuSession holds a different one.
	 */
	private Category selectedCategory;
	private TextView titleText;
	private RelativeLayout titleBar;
	/**
	 * Created on the first selectChapter call and reused for later picks.
	 */
	private TaskLauncher pickerHelper;
	private QuestionListTask saveTask;//获取模拟试题task
	@Override
	protected int getBody() {
		return R.layout.tk_fm_pick_chapter;
	}

	/**
	 * Renders the chapter request result, where retCode is the result part of the task callback.
	 * It stops the refresh spinner first, and does nothing more when chapterTask has already been
	 * cleared.
	 */
	private void showChapters(int retCode) {
		refreshLayout.setRefreshing(false);
		if (chapterTask == null) {
			return;
		}
		switch (retCode) {
		case 0:
			chapters = chapterTask.chapters;
			if (chapters == null || chapters.size() == 0) {
				// list为空或者不存在
				if (selectedCategory == null) {
					// There is no category either, so the adapter is dropped and the empty view is
					// shown with the title bar hidden.
					chapterAdapter = null;
					titleBar.setVisibility(View.GONE);
					chapterList.setAdapter(chapterAdapter);
					listLayout.showEmpty(true);
					return;
				} else {
					// The category has no chapters, so one chapter is built from the category's
					// id, title, count and rate. The whole category can still be picked through
					// onGroupClick.
					chapters = new ArrayList<Chapter>();
					Chapter cap = new Chapter();
					cap.setIcid(selectedCategory.getIcid());
					cap.setTitle(selectedCategory.getTitle());
					cap.setNum(selectedCategory.getNum());
					cap.setRate(selectedCategory.getRate());
					chapters.add(cap);
					listLayout.showEmpty(false);
					titleBar.setVisibility(View.VISIBLE);
					chapterAdapter = new ChapterExpandableAdapter(mActivity,
							chapters);
				}
			} else {
				listLayout.showEmpty(false);
				titleBar.setVisibility(View.VISIBLE);
				chapterAdapter = new ChapterExpandableAdapter(mActivity,
						chapters);
				// Only this branch registers the fragment as the adapter's listener.
				chapterAdapter.setListener(this);
			}
			chapterList.setAdapter(chapterAdapter);
			break;
		// Result 4096 shows the server message. Result 8192 shows the logout text and sends UI
		// event 100. Any other non-zero code shows the network error.
		case 4096:
			toast(chapterTask.message);
			break;
		case 8192:// 过期 需重新登录
			toast(R.string.gen_logout);
			sendUIEvent((short) 100);
			break;
		default:
			toast(R.string.gen_network_error);
			break;
		}
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Called when the dialog opened by tk_del_record_btn is confirmed. It starts task 2 for
	 * selectedCategory, using the mode last set by requestChapters, and the result comes back in
	 * onTaskBack case 2.
	 */
	@Override
	public void onConfirm(long orderId, Object... datas) {
        showProgressDialog();
		pickTask = new EmptyOneByOneRequest(this,
				(short) 2, selectedCategory.getIcid(), mode);
		pickTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout v, int direction) {
		if (v == refreshLayout) {
			requestChapters();
		}
	}

	@Override
	public void onTaskBack(short cmd) {
		// cmd packs a task id and a result code. The id picks the handler, and ids not listed here
		// are ignored.
		switch (BaseHttpTask.getTaskId(cmd)) {
		case 11:
			// 请求分类列表
			onCategoriesLoaded(BaseHttpTask.getResultCode(cmd));
			break;
		case 1:
            showChapters(BaseHttpTask.getResultCode(cmd));
			break;
		case 2:
			// 清除练习记录
            hideProgressDialog();
			// Status 100 means the clear succeeded, so chapters are requested again. Any other
			// status shows the server message.
			if (pickTask.status == 100) {
                requestChapters();
			} else {
				toast(pickTask.message);
			}
			break;
		}

	}

	@Override
	public void onTaskError(short code, int retCode, String msg) {
        // Only code 2 is handled here, with the same split as showChapters: 8192 logs out, 4096
        // shows the message, anything else shows the network error.
        if(code== 2){
            hideProgressDialog();
            if(retCode==8192){
                toast(R.string.gen_logout);
                sendUIEvent((short) 100);
            }else if (retCode==4096){
                toast(msg);
            }else {
                toast(R.string.gen_network_error);
            }
        }
	}

	@Override
	public void onTaskStart(short arg0) {
        if(arg0==2){
            showProgressDialog();
        }
	}

	@Override
	public void onTaskFinish(short code) {
		// Reads saveTask, the task kept by selectChapter. Its questions move into TikuSession and
		// saveTask is dropped before event 103 is scheduled.
		if (code == 2) {
            hideProgressDialog();
            TikuSession.getInstance().questions=saveTask.questions;
            saveTask=null;
            // The new Handler posts on the calling thread's looper, so event 103 is sent 300 ms
            // later instead of at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUIEvent((short) 103);
                }
            },300);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView v, View view,
			int groupPosition, int childPosition, long id) {
		// The group index maps straight into chapters. The size check keeps childPosition inside
		// the sons list, and returning false leaves the click to the list.
		Chapter parent = chapters.get(groupPosition);
		if (parent.getSons() != null && parent.getSons().size() > childPosition) {
			Chapter cap = parent.getSons().get(childPosition);
			if (cap != null) {
				selectChapter(cap);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_del_record_btn) {
			ConfirmDialog dialog = new ConfirmDialog(getString(R.string.tk_chapter_del_record), R.layout.fm_confirm_dialog_call);
			dialog.setConfirmText(getString(R.string.gen_ok));
			dialog.setListener(this).show(getChildFragmentManager());
		} else if (id == R.id.gen_btn_topright) {
			if (mUIListener != null) {
				mUIListener.update((short) 107);
			}
		}
	}

	@Override
	public void onClose() {
		TikuSession.getInstance().clearAll();
		AppUtils.cancelAll(pickTask, chapterTask);
	}

	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1,
			int groupPosition, long arg3) {
		// A group with sons returns false, so ExpandableListView expands or collapses it. A group
		// without sons is picked itself and the click is consumed.
		Chapter parent = chapters.get(groupPosition);
		List<Chapter> sons = parent.getSons();
		if (sons != null && sons.size() != 0) {
			return false;
		} else {
			selectChapter(parent);
			return true;
		}
	}

	@Override
	public void onInit() {
		UmengStats.reportSimpleEvent(mActivity, "tkPickChapter");
		// The category request starts before the views below are looked up. onCategoriesLoaded
		// later uses refreshLayout and titleText.
		categoryTask = new CategoryRequest(this,
				(short) 11);
		categoryTask.start();

		listLayout = new EmptyViewCtrl();
		listLayout.init(root.findViewById(R.id.tk_exam_layout));
		refreshLayout = listLayout.getRefreshLayout();
		refreshLayout.setDirection(1);
		refreshLayout.setOnRefreshListener(this);

		chapterList = listLayout.getExpandableList();
		chapterList.setOnGroupClickListener(this);
		chapterList.setOnChildClickListener(this);
		chapterList.setSelector(R.color.transparent);
		chapterList.setDivider(null);
		chapterList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		chapterList.setVerticalScrollBarEnabled(false);
		// An empty footer 10 dp high adds space below the last group. density converts dp to
		// pixels, for example 10 × 2.0 = 20 px.
		TextView footerView = new TextView(mActivity);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (10 * DensityUtil.density));
		footerView.setLayoutParams(params);

		titleText = (TextView) root.findViewById(R.id.pick_title);
		titleBar = (RelativeLayout) root.findViewById(R.id.pick_title_rl);
		root.findViewById(R.id.tk_del_record_btn).setOnClickListener(this);
		chapterList.addFooterView(footerView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// category
		if (TikuSession.getInstance().category != null) {
			// Another screen may have changed TikuSession.category. When its icid differs from the
			// shown one, it is adopted, chapters reload, and the method returns before questions
			// are cleared. When no category is selected yet, the session category is not adopted
			// here.
			if (selectedCategory != null) {
				if (selectedCategory.getIcid() != TikuSession.getInstance().category
						.getIcid()) {
					selectedCategory = TikuSession.getInstance().category;
					TikuSession.getInstance().textT = selectedCategory
							.getTitle();
					requestChapters();
					updateTitle();
					return;
				}
			}
		}

		// Otherwise any questions from a previous practice are dropped. Chapters reload only when
		// TikuSession.needRefresh is set.
		TikuSession.getInstance().questions = null;
		if (TikuSession.getInstance().needRefresh) {
			requestChapters();
			updateTitle();
		}
	}


	/**
	 * Cancels a running chapter request before starting a new one, so only the latest result
	 * reaches showChapters. It also sets mode: examType 11 gives "classic", any other value gives
	 * "normal". It does nothing while no activity is attached.
	 */
	private void requestChapters() {
		if (mActivity == null) {
			return;
		}
		refreshLayout.autoRefresh(mActivity);
		AppUtils.cancelAll(chapterTask);
		mode = "normal";
		if (TikuSession.getInstance().examType == 11) {
			mode = "classic";
		}
		if (selectedCategory != null) {
			chapterTask = new ChapterRequest(this,
					(short) 1, selectedCategory.getIcid());
			chapterTask.start();
		} else {
			// With no category there is nothing to load, so the spinner started above is stopped.
			refreshLayout.setRefreshing(false);
		}
	

	}

	/**
	 * Resets countVal and stores the chapter in TikuSession before launching. The returned task is
	 * kept in saveTask for onTaskFinish.
	 */
	private void selectChapter(Chapter capter) {
		TikuSession.getInstance().countVal = 0;
		TikuSession.getInstance().chapter = capter;
        if(pickerHelper==null){
            pickerHelper = new TaskLauncher();
        }
        saveTask =pickerHelper.startChapterTask(capter,this);

    }

	@Override
	public void update(short event, Object... args) {
		// Event 130 carries a Chapter in args[0]. It becomes the session chapter and event 103 is
		// raised directly, without loading questions here.
		if (event == 130) {
			// up chapter
			Chapter parent = (Chapter) args[0];
			TikuSession.getInstance().chapter = parent;
			sendUIEvent((short) 103);

		}
	}


	/**
	 * Handles the category result once: categoryTask is set to null at the end, so later calls do
	 * nothing. On success the first category becomes the default.
	 */
	private void onCategoriesLoaded(int retCode) {
		if (categoryTask != null) {
			switch (retCode) {
			case 0:
				categories = categoryTask.categories;
				if (categories != null && categories.size() > 0) {
					// set default
					selectedCategory = categories.get(0);
					TikuSession.getInstance().category = selectedCategory;
					TikuSession.getInstance().textT = selectedCategory
							.getTitle();
					if (isAdded()) {
						// The firstopen preference is written on the first successful load, so
						// event 108 is sent only once until that preference is cleared, and only
						// while the fragment is added.
						if (!UserPreferences.getShareFirstOpen(mActivity, "firstopen", false)) {
							UserPreferences.setShareFirstOpen(mActivity, "firstopen", true);
							if (mUIListener != null) {
								TikuSession.getInstance().textT = selectedCategory
										.getTitle();
								mUIListener.update((short) 108);
							}
						}
					}
				}
				// Runs even when the category list is empty. If no category was ever selected,
				// requestChapters then just stops the spinner.
				updateTitle();
				requestChapters();
				break;
			case 4096:
				toast(categoryTask.message);
				break;
			case 8192:
				toast(R.string.gen_logout);
				categories = null;
				sendUIEvent((short) 100);
				break;
			default:
				toast(R.string.gen_network_error);
				break;
			}
			categoryTask = null;
		}
	}

	/**
	 * Does nothing until onInit has found titleText, or while no category is selected. Otherwise
	 * it also sends event 137 with the category to the UI listener and records the title in
	 * TikuSession.categoryTitle.
	 */
	private void updateTitle() {
		if (titleText != null) {
			if (selectedCategory != null) {
				String catText = selectedCategory.getTitle();
				titleText.setText(catText);
                if(mUIListener!=null){
                    mUIListener.update((short) 137,selectedCategory);
                }
                TikuSession.getInstance().categoryTitle=catText;
			}
		}
	}

}
