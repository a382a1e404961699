/*
 * Lists recorded questions filtered by question type, with pull-to-refresh and paging, and loads a
 * tapped question's details. Page loads use QuestionListRequest tagged with task id 1, and detail
 * loads use QuestionDetailTask tagged with task id 2. Both report through onTaskBack, which splits
 * the short actId into task id and result code. A page result fills the type container and the
 * single/multiple counts, then replaces or appends list rows and advances the page. A detail
 * result goes to the QuestionPageListener if one is set; otherwise, when optionType is 2, it is
 * written into the shared TikuSession and forwarded as UI event 5.
 */
package com.belrefen.tiku.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.RecordAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.tiku.request.QuestionDetailTask;
import com.belrefen.tiku.request.QuestionListRequest;
import com.belrefen.tiku.widget.QuestionTypeContainer;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * [题型]
 */
@SuppressLint("ValidFragment")
public class QuestionTypeFragment extends BaseFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshActionListener,
        QuestionTypeContainer.OnItemChangeListener,
        BackListener {

    /**
     * When set, receives loaded question details and is told about a forced logout.
     */
    interface QuestionPageListener {
        /**
         * fromWrong is true when optionType is 2.
         */
        void onQuestionsLoaded(List<Question> questions, boolean fromWrong);
        void onLoggedOut();
    }

    /**
     * onInit reads this back from the arguments. The value 2 also selects the wrong-question path
     * in onTaskBack.
     */
    private int optionType;//选题类型
    /**
     * Null until the user picks a type. Null is passed through to the list request and is treated
     * as type 1 when marking the selection after a load.
     */
    private QuestionType selectedType;
    private QuestionPageListener listener;

    /** Used when the system recreates the fragment; the type comes back from the arguments. */
    public QuestionTypeFragment() {
    }

    /**
     * The type is kept in the arguments too, so a fragment recreated by the system still has it.
     */
    @SuppressLint("ValidFragment")
    public QuestionTypeFragment(int type) {
        optionType = type;
        Bundle args = new Bundle();
        args.putInt("optionType", type);
        setArguments(args);
    }

    private QuestionTypeContainer typeContainer;
    private TextView typeText;//typeText 显示题型名称内容
    private EmptyViewCtrl listHelper;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private RecordAdapter listAdapter;
    /**
     * The current page request. It is cancelled before each new load and nulled once its result is
     * handled; a response that arrives with a null task only stops the spinner.
     */
    private QuestionListRequest historyTask;
    /**
     * Only one detail request is tracked, so a second tap before the first returns replaces this
     * reference.
     */
    private QuestionDetailTask itemTask;

    private TextView singleOptionNum;
    private TextView singleOptionText;
    private View singleOptionIndicator;
    private TextView multipleOptionNum;
    private TextView multipleOptionText;
    private View multipleOptionIndicator;
    private View typeIndicator;

    /**
     * The next page to request, 1-based. It advances only after a successful load that returned
     * questions.
     */
    private int page = 1;

    private void loadPage(boolean refresh) {
        // Only the first page shows the refresh spinner; later pages are started by the load-more
        // gesture.
        if (page == 1) {
            refreshLayout.autoRefresh(mActivity);
        }
        // Cancelling the earlier request keeps an old response from overwriting a newer one, e.g.
        // when the type changes mid-load.
        AppUtils.cancelAll(historyTask);
        // Task id 1 tags the response so onTaskBack can route it.
        historyTask = new QuestionListRequest(this, (short) 1,
                optionType, page, selectedType, refresh);
        historyTask.start();
    }

    public void reload() {
        page = 1;
        // Always starts over from the first page with the refresh flag set.
        loadPage(true);
    }

    @Override
    protected int getBody() {
        return R.layout.tk_record_item;
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int action) {
        // Action 1 reloads from page 1; action 2 requests the next page without resetting.
        if (action == 1) {
            reload();
        } else if (action == 2) {
            loadPage(false);
        }
    }

    /**
     * Colours the chosen tab's count, label and indicator with the main colour and greys out the
     * other tab.
     */
    private void updateOptionStyle(boolean isSingle) {
        if (isSingle) {//单选题
            multipleOptionNum.setTextColor(getResources().getColor(R.color.txt_color4));
            multipleOptionText.setTextColor(getResources().getColor(R.color.txt_color4));
            multipleOptionIndicator.setVisibility(View.GONE);
            singleOptionNum.setTextColor(getResources().getColor(R.color.app_main_color));
            singleOptionText.setTextColor(getResources().getColor(R.color.app_main_color));
            singleOptionIndicator.setVisibility(View.VISIBLE);
        } else {//多选题
            multipleOptionNum.setTextColor(getResources().getColor(R.color.app_main_color));
            multipleOptionText.setTextColor(getResources().getColor(R.color.app_main_color));
            multipleOptionIndicator.setVisibility(View.VISIBLE);
            singleOptionNum.setTextColor(getResources().getColor(R.color.txt_color4));
            singleOptionText.setTextColor(getResources().getColor(R.color.txt_color4));
            singleOptionIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_single_option) {//单选题
            updateOptionStyle(true);
            // Builds a new QuestionType with code 1 or 2 instead of taking one from the container;
            // either tab then reloads from page 1.
            selectedType = new QuestionType("单选题", "", 1);
        } else if (id == R.id.ll_multiple_option) {//多选题
            updateOptionStyle(false);
            selectedType = new QuestionType("多选题", "", 2);
        }
        reload();
    }

    @Override
    public void onItemChanged(QuestionTypeContainer container, QuestionType item) {
        selectedType = item;
        // The colour stripe and label follow the item chosen in the container.
        typeIndicator.setBackgroundColor(selectedType.getColor());
        typeText.setText(item.getName());
        reload();
    }

    @Override
    public void onInit() {
        // getArguments() is null if the fragment was made with the no-argument constructor and
        // never given arguments, which would fail here.
        optionType = getArguments().getInt("optionType");
        typeContainer = (QuestionTypeContainer) root.findViewById(R.id.tk_record_qt_container);
        typeContainer.setOnItemChangeListener(this);
        typeText = (TextView) root.findViewById(R.id.tk_question_type_text);
        typeIndicator = root.findViewById(R.id.tk_record_identify);
        listHelper = new EmptyViewCtrl();
        listHelper.init(root);
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(0);
        refreshLayout.setOnRefreshListener(this);
        listView = listHelper.getListView();
        listView.setOnItemClickListener(this);
        listAdapter = new RecordAdapter();//new 出数据适配器
        listView.setAdapter(listAdapter);//设置数据适配器
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        root.findViewById(R.id.ll_single_option).setOnClickListener(this);
        root.findViewById(R.id.ll_multiple_option).setOnClickListener(this);
        multipleOptionNum = (TextView) root.findViewById(R.id.tv_multiple_option_num);
        multipleOptionText = (TextView) root.findViewById(R.id.tv_multiple_option_str);
        multipleOptionIndicator = root.findViewById(R.id.view_multiple_option);
        singleOptionNum = (TextView) root.findViewById(R.id.tv_single_option_num);
        singleOptionText = (TextView) root.findViewById(R.id.tv_single_option_str);
        singleOptionIndicator = root.findViewById(R.id.view_single_option);
        // The first load starts right away, with no type selected yet.
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//ListView条目点击事件
        // The tapped row's question supplies the item id for the detail request.
        Question header = (Question) listAdapter.getItem(position);
        showProgressDialog();
        // Task id 2 routes this result; onTaskBack hides the progress dialog.
        itemTask = new QuestionDetailTask(this, (short) 2, header.getItemId());
        itemTask.start();
    }

    @Override
    public void onTaskBack(short actId) {
        // actId packs both the task id and the result code; BaseHttpTask splits them apart.
        short taskCode = BaseHttpTask.getResultCode(actId);
        switch (BaseHttpTask.getTaskId(actId)) {
            case 2:
                hideProgressDialog();
                // Status 100 counts as success; any other status shows the task's message.
                if (itemTask.status == 100) {
                    List<Question> questions = itemTask.questions;
                    // An empty or null list only hides the dialog.
                    if (questions != null && questions.size() > 0) {
                        if (listener != null) {
                            listener.onQuestionsLoaded(questions, optionType == 2);
                        } else if (mUIListener != null && optionType == 2) {
                            TikuSession.getInstance().countVal = 0;
                            TikuSession.getInstance().currentIndex = 0;
                            TikuSession.getInstance().examMode = 78;
                            TikuSession.getInstance().statusCode = 130;
                            TikuSession.getInstance().questions = questions;
                            TikuSession.pendingCode = 103;
                            DoQuestionFragment.wrongMode = true;
                            sendUIEvent((short) 5);
                        }
                    }
                } else {
                    toast(itemTask.message);
                }
                // Cleared so a later callback cannot reuse this result.
                itemTask = null;
                break;
            case 1:
                // The spinner stops on every list response, whatever its result code.
                refreshLayout.setRefreshing(false);
                if (historyTask != null) {
                    switch (taskCode) {
                        case 0:
                            if (historyTask.typeCounts != null) {//设置题型 和类型数量
                                typeContainer.setTypes(historyTask.typeCounts);
                                // Once counts arrive, the container highlights the current type,
                                // defaulting to 1 when none has been chosen.
                                typeContainer.setSelectedType(selectedType == null ? 1 : selectedType.getType());
                                // The first two entries are read as the single-choice and
                                // multiple-choice counts, so at least two entries are needed.
                                if (historyTask.typeCounts.size() > 1) {
                                    singleOptionNum.setText(historyTask.typeCounts.get(0).getNum());
                                    multipleOptionNum.setText(historyTask.typeCounts.get(1).getNum());
                                }
                            }
                            if (historyTask.questions != null) {
                                // Page 1 replaces the rows and later pages append. For example, a
                                // page 3 response is appended and page becomes 4.
                                if (page == 1) {
                                    listAdapter.replaceAll(historyTask.questions);
                                    listHelper.showEmpty(false);
                                } else {
                                    listAdapter.addAll(historyTask.questions);
                                }
                                page++;
                            } else {
                                // Null questions on page 1 shows the empty view. On a later page
                                // it means no more data, and page stays put.
                                if (page == 1) {
                                    if (historyTask.typeCounts == null) {
                                        // The type bar is hidden only when neither counts nor
                                        // questions came back on the first page.
                                        typeContainer.setVisibility(View.GONE);
                                    }
                                    listAdapter.clear();
                                    listHelper.showEmpty(true);
                                }
                            }
                            break;
                        // 4096 shows the server's message. 8192 means the session ended: the user
                        // is logged out locally and the listener is told.
                        case 4096:
                            toast(historyTask.message);
                            break;
                        case 8192:
                            User.me().logout(mActivity);
                            toast(R.string.gen_logout);
                            if (listener != null) {
                                listener.onLoggedOut();
                            }
                            break;
                        case 16384:
                            // After this toast, control falls through to default, which only
                            // breaks.
                            toast(R.string.gen_network_error);
                        default:
                            break;
                    }
                    historyTask = null;
                }
            // Case 1 falls through to this default, which does nothing more.
            default:
                break;
        }
    }

}
