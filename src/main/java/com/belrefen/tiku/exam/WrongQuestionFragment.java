/*
 * Shows a paged list of the user's wrong-answer or favourite questions, grouped into category
 * tabs, and gathers the full detail of every listed question before handing them to a practice
 * screen. A task with id 5 fetches the categories and their counts, builds the tabs and the total,
 * picks the first category and calls reload, which starts a task with id 1 for page 1. Tapping a
 * row starts a task with id 2 for each row whose detail is not yet counted; when the count of
 * finished detail callbacks reaches the row count, startPractice collects them and passes them on.
 * A long press deletes a row through task 10 or 11, depending on mode. All results come back
 * through onTaskBack, which shares page, loading, loadedCount, reloadPending and selectedPosition
 * with the request methods.
 */
package com.belrefen.tiku.exam;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrefen.account.model.User;
import com.belrefen.cache.id.ErrorCode;
import com.belrefen.cache.id.SizeCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.dialog.BottomSurveyDialog;
import com.belrefen.common.util.AppUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.RecordAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.tiku.request.AddCollectionRequest;
import com.belrefen.tiku.request.CancelErrorItemTask;
import com.belrefen.tiku.request.FavoriteRequest;
import com.belrefen.tiku.request.QuestionDetailTask;
import com.belrefen.tiku.request.QuestionListRequest;
import com.belrefen.tiku.widget.QuestionTypeContainer;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题/收藏列表
 */
@SuppressLint("ValidFragment")
public class WrongQuestionFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshActionListener, QuestionTypeContainer.OnItemChangeListener, BackListener, UIEventListener {

    /**
     * 题目总数
     */
    private TextView sumText;
    /**
     * Detail objects built by startPractice in adapter order; created on the first tap or on a
     * page loaded while reloadPending is set, then cleared and refilled on every start.
     */
    List<Question> questions;

    /**
     * There is no no-argument constructor, so the mode must be passed in here.
     */
    @SuppressLint("ValidFragment")
    public WrongQuestionFragment(int type) {
        // Mode picks the list requested, the delete task and the count text; mode 2 takes the
        // wrong-question path everywhere, and mode 3 only changes the count text.
        this.mode = type;
    }

    /**
     * 显示状态视图
     */
    private EmptyViewCtrl stateView;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 内容
     */
    private ListView listView;
    /**
     * 适配器
     */
    private RecordAdapter adapter;
    /**
     * 请求
     */
    private QuestionListRequest listTask;
    /**
     * 页码
     */
    private int page = 1;
    /**
     * 正在读取数据
     */
    private boolean loading;
    /**
     * 当前分类
     */
    private QuestionType currentType;
    /**
     * 回调接口
     */
    private Callback listener;

    /**
     * Host hooks: retry from the empty-state button, logout when the list task reports subcode
     * 8192, and the ready questions with a flag that is true in mode 2 and the tapped index.
     */
    interface Callback {
        void onRetry();

        void onLogout();

        void onQuestionsReady(List<Question> questions, boolean wrong, int index);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * 收藏以及错题的类型
     */
    private int mode;
    /**
     * 重置列表
     */
    private boolean reloadPending = false;

    @Override
    protected int getBody() {
        return R.layout.tk_record_item2;
    }

    /**
     * Receives the RxBus events subscribed in onInit.
     */
    @Override
    protected void doOnNext(Object data) {
        super.doOnNext(data);
        // A SizeCode matching this mode loads the next page with reloadPending set. When that page
        // arrives, the new rows' details are fetched, and startPractice posts ErrorCode(1) instead
        // of opening practice. The guard drops repeats until reloadPending is cleared again.
        if (data instanceof SizeCode) {
            int cb = ((SizeCode) data).getValue();
            //类型匹配时重新加载数据
            if (mode == cb && !reloadPending) {
                reloadPending = true;
                loadData(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_empty_button) {
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout view, int dir) {
        // A manual refresh cancels any pending SizeCode-driven reload, so no automatic detail
        // fetch follows.
        reloadPending = false;
        if (dir == 1) {
            showProgressDialog();
            loadedCount = 0;
            page = 1;
            // The existing listTask is replaced without being cancelled first.
            listTask = new QuestionListRequest(this, (short) 5, mode, page, currentType, true);
            listTask.start();
        } else if (dir == 2) {
            showProgressDialog();
            loadData(false);
        }

    }

    @Override
    public void update(short code, Object... args) {
    }

    /* TabLayout */
    private TabLayout tabLayout;
    /**
     * 当前类型名称
     */
    private TextView typeText;
    /*当前选择色块*/
    private View typeColorBar;
    private List<QuestionType> types;
    private int subjectId;

    @Override
    public void onInit() {
        tabLayout = (TabLayout) root.findViewById(R.id.tl_option_type);
        typeText = (TextView) root.findViewById(R.id.tk_question_type_text);
        sumText = (TextView) root.findViewById(R.id.tv_item_sum);
        typeColorBar = root.findViewById(R.id.tk_record_identify);
        stateView = new EmptyViewCtrl();
        stateView.init(root);
        refreshLayout = stateView.getRefreshLayout();
        // The refresh layout is shown, hidden and stopped by onTaskBack, and its listener is set
        // next.
        refreshLayout.setDirection(0);
        refreshLayout.setOnRefreshListener(this);
        listView = stateView.getListView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Without this subscription doOnNext never sees SizeCode events.
        registerRxBus(SizeCode.class);
    }

    /**
     * 请求数据
     */
    private void loadData(boolean isType) {
        // Overlap guard: loading is cleared only by the task-1 callback or by onResume, so any
        // call made while a page is in flight is ignored.
        if (loading) {
            return;
        }
        loading = true;
        // Only a first page shows the pull-to-refresh spinner; later pages load silently.
        if (page == 1) {
            refreshLayout.autoRefresh(mActivity);
        }
        // The old request is cancelled before its reference is replaced, so only the newest task's
        // results are read from listTask.
        AppUtils.cancelTask(listTask);
        listTask = new QuestionListRequest(this, (short) 1, mode, page, currentType, isType);
        listTask.start();
    }

    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //防止快速重复点击 做间隔判断
        long now = System.currentTimeMillis();
        // Taps less than 500 ms apart are ignored. For example, taps at 1000 ms and 1300 ms run
        // only the first, and a third at 1600 ms runs again.
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        selectedPosition = position;
        // Rows whose details already arrived go straight to practice; startPractice still checks
        // every row and restarts the fetch if one is missing.
        if (position < loadedCount) {
            startPractice();
            return;
        }

        showProgressDialog();
        if (questions == null) {
            questions = new ArrayList<>();
        }
        // Starts one detail request per row from loadedCount to the end. For example, with 20 rows
        // and loadedCount 0, twenty requests start, and the twentieth callback brings loadedCount
        // to 20 and calls startPractice.
        for (int i = loadedCount; i < adapter.getCount(); i++) {
            fetchQuestion(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The delete runs only after confirmation; the position is captured for the callback.
        new ConfirmDialog("").setConfirmText("").setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(long code, Object... extras) {
                deleteQuestion(position);
            }

            @Override
            public void onCancel() {
            }
        }).show(getFragmentManager());
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subject id comes from the logged-in user; any change, including the first resume
        // when the field still holds 0, rebuilds the list from the categories.
        int newSubjectId = Integer.parseInt(User.me().getSubjectId());
        if (newSubjectId != subjectId) {
            showProgressDialog();
            subjectId = newSubjectId;
            currentType = null;
            loadedCount = 0;
            reloadPending = false;
            page = 1;
            // The old request is cancelled and loading cleared by hand, since its callback will
            // never clear the flag.
            AppUtils.cancelTask(listTask);
            loading = false;
            listTask = new QuestionListRequest(this, (short) 5, mode, page, currentType, true);
            listTask.start();
        }

        // The survey shows only while the preference is false and surveyPending was set by
        // startPractice in mode 2, i.e. when returning from practice.
        boolean isFirstStart = UserPreferences.getHaveDoWrongQuestionSurvey(mActivity);
        if (!isFirstStart && surveyPending) {
            surveyPending = false;
            showSurvey("如何评价错题体验", 1);
        }
    }

    @Override
    public void onItemChanged(QuestionTypeContainer container, QuestionType item) {
        currentType = item;
        // Applies the chosen category's colour and name, then reloads page 1 of it.
        typeColorBar.setBackgroundColor(currentType.getColor());
        // 标题
        typeText.setText(item.getName());
        reload();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tabLayout.getTabCount() == 0) {
            return;
        }
        // Tabs created before their custom view is attached have none, so selection events during
        // rebuilding do not reload.
        if (tab.getCustomView() != null) {
            View tab_btn = tab.getCustomView().findViewById(R.id.tv_option_type_btn);
            tab_btn.setSelected(true);
            // Tab positions match types indexes because the tabs are added from types in the same
            // order.
            currentType = types.get(tab.getPosition());
            reload();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tabLayout.getTabCount() == 0) {
            return;
        }
        if (tab.getCustomView() != null) {
            View tab_btn = tab.getCustomView().findViewById(R.id.tv_option_type_btn);
            tab_btn.setSelected(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tabLayout.getTabCount() == 0) {
            return;
        }
        if (tab.getCustomView() != null) {
            View tab_btn = tab.getCustomView().findViewById(R.id.tv_option_type_btn);
            tab_btn.setSelected(true);
        }
    }


    @Override
    public void onTaskBack(final short code) {
        // The callback code packs a task id and a result code; BaseHttpTask splits them.
        short subcode = BaseHttpTask.getResultCode(code);
        int taskid = BaseHttpTask.getTaskId(code);
        switch (taskid) {
            case 5://拉取错题种类数据
                types = listTask.typeCounts;
                tabLayout.removeAllTabs();
                // With no categories, the list, total and tabs are hidden and an empty message
                // chosen by mode is shown; listTask is left as is.
                if (types == null || types.size() == 0) {
                    hideProgressDialog();
                    stateView.setEmptyContent(R.drawable.icon_empty_cow, mode == 2 ? "难道你是传说中的学神？\n竟然没有错题…" : "暂无收藏\n难道没有你看中的题？");
                    stateView.setEmptyButton("", this);
                    refreshLayout.setVisibility(View.GONE);
                    stateView.showEmpty(true);
                    sumText.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    break;
                }
                refreshLayout.setVisibility(View.VISIBLE);
                stateView.showEmpty(false);
                sumText.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < types.size(); i++) {
                    tabLayout.addTab(tabLayout.newTab());
                }
                // 获取总数量
                totalCount = 0;
                // The total is the sum of each category's count string. For example, counts "3"
                // and "5" give 8.
                for (int i = 0; i < listTask.typeCounts.size(); i++) {
                    QuestionType type = listTask.typeCounts.get(i);
                    int num = Integer.valueOf(type.getNum());
                    totalCount += num;
                }
                updateCountText();

                for (int i = 0; i < types.size(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    tab.setCustomView(R.layout.item_option_type);
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_option_type_btn);
                    tv.setText(types.get(i).getName());
                }
                // The listener is attached only after all tabs have their custom views. The first
                // tab is then marked and loaded by hand rather than through onTabSelected.
                tabLayout.setOnTabSelectedListener(this);
                View tab_btn = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_option_type_btn);
                tab_btn.setSelected(true);
                currentType = types.get(0);
                reload();
                break;
            case 1://拉取错题或者收藏数据
                // The dialog, loading flag and spinner are reset before the null check, so a stale
                // callback still unblocks loadData.
                hideProgressDialog();
                loading = false;
                refreshLayout.setRefreshing(false);
                if (listTask == null) {
                    break;
                }
                switch (subcode) {
                    case 0:
                        // A null page clears the list only on page 1, ends any pending reload, and
                        // posts ErrorCode(2).
                        if (listTask.questions == null) {
                            if (page == 1) {
                                adapter.clear();
                                stateView.showEmpty(true);
                            }
                            reloadPending = false;
                            postRxBus(new ErrorCode(2));
                            break;
                        }
                        if (page == 1) {
                            adapter.replaceAll(listTask.questions);
                            stateView.showEmpty(false);
                        } else {
                            adapter.addAll(listTask.questions);
                        }
                        // For a SizeCode-driven page, practice starts at the first newly added
                        // row, and only rows from loadedCount onward are fetched.
                        if (reloadPending) {
                            selectedPosition = loadedCount;
                            if (questions == null) {
                                questions = new ArrayList<>();
                            }
                            for (int i = loadedCount; i < adapter.getCount(); i++) {
                                fetchQuestion(i);
                            }
                        }
                        // The page advances only after a non-empty successful page, so failures
                        // retry the same page.
                        page++;
                        break;
                    case 4096:
                        toast(listTask.message);
                        break;
                    case 8192:
                        User.me().logout(mActivity);
                        toast(R.string.gen_logout);
                        if (listener != null) {
                            listener.onLogout();
                        }
                        break;
                    case 16384:
                        toast(R.string.gen_network_error);
                        break;
                }
                // The finished task is dropped whatever the subcode, which also makes later stray
                // callbacks stop at the null check.
                listTask = null;
                break;

            case 2://拉取题目信息

                //拉取题目完成
                loadedCount++;
                if (loadedCount >= adapter.getCount()) {
                    //所有题目全部完成的时候
                    startPractice();
                    hideProgressDialog();
                }
                break;
            case 10:
                hideProgressDialog();
                if (removeTask == null) {
                    break;
                }
                // On success the total and the row at selectedPosition are removed and
                // TikuSession.flagPublic is set; deleting the last row reloads page 1.
                if (removeTask.success) {
                    totalCount--;
                    updateCountText();
                    adapter.removeAt(selectedPosition);
                    TikuSession.getInstance().flagPublic = true;
                    if (adapter.getCount() == 0) {
                        reload();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toast(removeTask.message);
                }
                removeTask = null;
                break;
            case 11:
                hideProgressDialog();
                if (deleteTask == null) {
                    break;
                }
                // The favourite delete reports success through subcode 0 rather than a task field.
                if (subcode == 0) {
                    totalCount--;
                    updateCountText();
                    adapter.removeAt(selectedPosition);
                    if (adapter.getCount() == 0) {
                        reload();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    toast(deleteTask.message);
                }
                deleteTask = null;
                break;
        }
    }

    /**
     * Resets paging and detail progress and loads page 1 of currentType; if a page is still
     * loading, loadData ignores this call.
     */
    public void reload() {
        reloadPending = false;
        page = 1;
        loadedCount = 0;
        loadData(true);
    }

    private void updateCountText() {
        // Only modes 3 and 2 update the text; any other mode leaves it unchanged.
        if (mode == 3) {
            sumText.setText(String.format("",totalCount));
        }else if (mode == 2) {
            sumText.setText(String.format("",totalCount));
        }
    }

    /**
     * 拉取题目数量
     */
    private int loadedCount;
    /**
     * 开始练习
     */
    private void startPractice() {
        // questions already exists here, because loadedCount only grows after the fetch loops that
        // create it.
        questions.clear();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            int id = ((Question) adapter.getItems().get(i)).getItemId();
            // Details are looked up by item id in TikuSession.questionMap, in the same order as
            // the rows.
            Question question = TikuSession.getInstance().questionMap.get(id);
            if (question == null) {
                // Its detail request failed: all are fetched again on the next tap.
                loadedCount = 0;
                toast(R.string.gen_network_error);
                return;
            }
            questions.add(question);
        }
        if (questions != null && questions.size() > 0) {
            TikuSession.getInstance().questions = questions;
            // A SizeCode-driven load only refreshes TikuSession.questions and posts ErrorCode(1);
            // it does not open practice.
            if (reloadPending) {
                postRxBus(new ErrorCode(1));
                reloadPending = false;
                return;
            }
            if (mode == 2) {
                // Marks the survey to appear on the next onResume after a wrong-question practice.
                surveyPending = true;
            }
            // A host callback takes precedence; otherwise the shared session and
            // DoQuestionFragment flags are set and UI event 5 is sent.
            if (listener != null) {
                listener.onQuestionsReady(questions, mode == 2, selectedPosition);
            } else if (mUIListener != null) {
                TikuSession.getInstance().countVal = 0;
                TikuSession.getInstance().currentIndex = selectedPosition;
                TikuSession.getInstance().examMode = 78;
                TikuSession.getInstance().statusCode = 130;
                TikuSession.pendingCode = 103;
                DoQuestionFragment.wrongMode = mode == 2;
                DoQuestionFragment.favorMode = mode == 3;
                DoQuestionFragment.noteMode = false;
                sendUIEvent((short) 5);
            }
        }

    }

    /**
     * 单个题目获取
     */
    private void fetchQuestion(int position) {
        // Task id 2 routes the result to the completion counter in onTaskBack.
        Question question = (Question) adapter.getItem(position);
        new QuestionDetailTask(this, (short) 2, question.getItemId()).start();

    }

    /**
     * 删除当前条目
     */
    private void deleteQuestion(int position) {
        showProgressDialog();
        // selectedPosition tells the task-10 or task-11 callback which row to remove.
        selectedPosition = position;
        Question question = (Question) adapter.getItem(selectedPosition);
        // Mode 2 cancels a wrong-question record with the whole question; other modes call
        // FavoriteRequest with the item id and argument 1.
        if (mode == 2) {
            //错题列表删除
            removeTask = new CancelErrorItemTask(this, (short) 10, question);
            removeTask.start();
        } else {
            deleteTask = new FavoriteRequest(question.getItemId(), 1, this, (short) 11);
            deleteTask.start();
        }
    }

    /**
     * 错题删除任务
     */
    private CancelErrorItemTask removeTask;

    /**
     * 收藏删除任务
     */
    private FavoriteRequest deleteTask;
    private int totalCount;//全部问题的总数
    private int selectedPosition;

    /**
     * 提交反馈
     */
    private void submitFeedback(String title, String option) {
        // Sent as task id 32 with the "wrong" key, the given title and the given option.
        new AddCollectionRequest(this, (short) 32, "wrong", "", title, option).start();
    }

    /**
     * 跳转至意见反馈
     */
    private void openFeedback() {
        // Opens the feedback route through ARouter with partner_key "wrong".
        ARouter.getInstance().build("/survey/feedback")
                .withString("partner_key", "wrong")
                .withString("partner_name", "")
                .navigation();
    }

    /**
     * 是否在答题之后才显示反馈
     */
    private boolean surveyPending;

    private void showSurvey(String title, final int type) {
        final BottomSurveyDialog surveyDialog = new BottomSurveyDialog(mActivity, false, true);
        surveyDialog.setSurveyTitle(title);
        surveyDialog.setType(type);
        surveyDialog.setSurveyListener(new BottomSurveyDialog.SurveyListener() {
            @Override
            public void onConfirm() {
                // Type 1 confirm sets the preference so the survey is not shown again, submits,
                // and opens the feedback page.
                if (type == 1) {
                    UserPreferences.setHaveDoWrongQuestionSurvey(mActivity, true);
                    submitFeedback("", "");
                    openFeedback();
                } else if (type == 3) {
                    submitFeedback("是否想把线下错题采集到这里？", "");
                }

            }

            @Override
            public void onSkip() {
                // Skipping type 1 also sets the preference and submits, then chains to the type-3
                // survey; for type 3, confirm and skip each submit the same title.
                if (type == 1) {
                    UserPreferences.setHaveDoWrongQuestionSurvey(mActivity, true);
                    submitFeedback("", "");
                    showSurvey("是否想把线下错题采集到这里？", 3);
                } else if (type == 3) {
                    submitFeedback("是否想把线下错题采集到这里？", "");
                }
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {

            }
        });
        surveyDialog.show();
    }

}
