/*
 * Lists the user's notes for the current subject, grouped by question type in tabs, with paging,
 * opening a note's questions and deleting notes. A subject change loads the type list (code 21);
 * its reply builds the tabs, sums the note total and loads the first page of the first type (code
 * 18), and each later filled page is appended. Opening a note first fetches the question detail of
 * every loaded row (code 20); loadOffset counts those replies, and openQuestions runs when the
 * count reaches the row count, handing the questions to TikuSession for the question screen. A
 * SizeCode(1) bus event sets awaitingSync, which loads the next page and prefetches its details,
 * then posts ErrorCode(1) or ErrorCode(2) instead of opening anything.
 */
package com.belrefen.tiku.exam;

import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.cache.id.ErrorCode;
import com.belrefen.cache.id.SizeCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.ConfirmDialog.ConfirmListener;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.SwipeRefreshLayout.OnRefreshActionListener;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.NoteAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.tiku.request.CollectNoteTask;
import com.belrefen.tiku.request.DeleteNoteTask;
import com.belrefen.tiku.request.NoteListTask;
import com.belrefen.tiku.request.QuestionDetailTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记列表页
 * 
 */
public class NoteListFragment extends BaseFragment implements OnTabSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, OnItemLongClickListener, OnRefreshActionListener, BackListener, UIEventListener {

    private EmptyViewCtrl listHelper;
    private SwipeRefreshLayout refreshLayout;

    private ListView listView;
    private TabLayout typeTabs;

    private TextView sumView;

    /**
     * Next page to request; 1 means the list starts over, and each filled page moves it on by one.
     */
    private int pageNo = 1;
    /**
     * Number of detail replies since the last reset; rows below this index count as fetched, and
     * openQuestions runs once it reaches the row count.
     */
    private int loadOffset;
    private int subjectId;
    /**
     * Row last tapped or chosen for deletion; it becomes the start index when questions open and
     * names the row removed when reply 22 arrives.
     */
    private int selectedPosition;
    /**
     * True while a SizeCode(1) load is in progress; page replies then prefetch details, and
     * openQuestions reports through the bus instead of opening.
     */
    private boolean awaitingSync;
    /**
     * Sum of the type counts from reply 21; reply 23 lowers it by one.
     */
    private int totalCount;
    /**
     * Time of the last accepted row tap, used by the 500 ms guard.
     */
    private long lastClickTime;

    private QuestionType selectedType;
    private List<QuestionType> questionTypes;
    private NoteAdapter noteAdapter;
    /**
     * Questions in row order, handed to TikuSession; created on the first tap that needs fetching.
     */
    private ArrayList<Question> questions;

    /**
     * One field serves both list codes, so each reply reads the most recently started list task.
     */
    private NoteListTask noteTask;
    private DeleteNoteTask removeMineTask;
    private CollectNoteTask removeTask;
    private QuestionDetailTask itemTask;

    private void updateSumText() {
        // For example, a totalCount of 12 gives 共有12条笔记.
        sumView.setText(String.format("共有%s条笔记", totalCount));
    }

    private void fetchItem(int pos) {
        Note note = (Note) noteAdapter.getItem(pos);
        // Code 20 replies arrive one per row; openQuestions later reads each question from
        // TikuSession.questionMap by item id.
        itemTask = new QuestionDetailTask(this, (short) 20, note.getItemId());
        itemTask.start();
    }

    private void loadNotes(short infoCode, boolean clearList) {
        // Starting over also resets the detail count and drops built questions, so cached rows are
        // fetched again.
        if (clearList) {
            pageNo = 1;
            loadOffset = 0;
            if (questions != null) {
                questions.clear();
            }
        }
        switch (infoCode) {
        case 18:
            // Page 1 shows the refresh indicator unless a pull already started it.
            if (pageNo == 1 && !refreshLayout.isAutoRefreshing()){
                refreshLayout.autoRefresh(mActivity);
            }
            noteTask = new NoteListTask(this, (short) 18, selectedType.getType(), 0, true, pageNo, "noteListType");
            break;
        case 21:// 获取类型
            noteTask = new NoteListTask(this, (short) 21, 0, 0, true, pageNo, "noteListType");
            break;
        default:
            // Unknown codes start nothing.
            return;
        }
        noteTask.start();
    }

    private void openQuestions() {
        // 添加题目并开始做题
        questions.clear();
        // Questions are rebuilt in adapter order so list positions match currentIndex. A note
        // whose item id is not in questionMap had its detail request fail: all are fetched again
        // on the next tap.
        for (int i = 0; i < noteAdapter.getItems().size(); i++) {
            Question q = TikuSession.getInstance().questionMap.get(((Note) noteAdapter.getItems().get(i)).getItemId());
            if (q == null) {
                loadOffset = 0;
                toast(R.string.gen_network_error);
                return;
            }
            questions.add(q);
        }
        if (questions != null && questions.size() > 0) {
            TikuSession.getInstance().questions = questions;
            // A bus-driven load only needs the questions in TikuSession; it signals ErrorCode(1)
            // and leaves the screen where it is.
            if (awaitingSync) {
                ErrorCode code = new ErrorCode(1);
                postRxBus(code);
                awaitingSync = false;
                return;
            }
            // The tapped row becomes the starting question, and the three mode flags are set so
            // that only note mode is on.
            TikuSession.getInstance().currentIndex = selectedPosition;
            TikuSession.getInstance().statusCode = 130;
            DoQuestionFragment.noteMode = true;
            DoQuestionFragment.wrongMode = false;
            DoQuestionFragment.favorMode = false;
            TikuSession.getInstance().examMode = 78;
            TikuSession.pendingCode = 103;
            sendUIEvent((short) 5);
        }
    }

    private void deleteNote(int position) {
        showProgressDialog();
        selectedPosition = position;
        Note note = (Note) noteAdapter.getItem(position);
        // An own note is also sent to DeleteNoteTask (code 23); every note goes to CollectNoteTask
        // (code 22).
        if (note.isMine()) {
            removeMineTask = new DeleteNoteTask(this, (short) 23, note.getItemId(), note.getStudentId(), note.getNoteId(), false);
            removeMineTask.start();
        }
        removeTask = new CollectNoteTask(this, (short) 22, note.getItemId(), note.getStudentId(), note.getNoteId(), false);
        removeTask.start();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction) {
        // Direction 1 restarts from page 1 and reloads the type list first, and its reply then
        // loads the notes. Any other direction keeps pageNo and loads the selected type's notes.
        boolean reset = direction == 1;
        // A pull cancels any bus-driven wait.
        awaitingSync = false;
        showProgressDialog();
        loadNotes(reset ? (short) 21 : (short) 18, reset);
    }

    @Override
    protected void doOnNext(Object t) {
        super.doOnNext(t);
        // Only SizeCode value 1 counts, and another one is ignored until the current bus-driven
        // load ends.
        if (t instanceof SizeCode && 1 == ((SizeCode) t).getValue()) {
            if (!awaitingSync) {
                awaitingSync = true;
                // Loads the next page of the selected type without clearing, so the reply appends
                // rows and prefetches their details.
                loadNotes((short) 18, false);
            }
        }
    }

    @Override
    protected int getBody() {
        return R.layout.tk_fm_my_note;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onClose() {
        // Cancels the list request and the last detail request; delete tasks are not cancelled
        // here.
        AppUtils.cancelAll(noteTask, itemTask);
    }

    @Override
    public void onInit() {
        typeTabs = (TabLayout) root.findViewById(R.id.tl_option_type);
        sumView = (TextView) root.findViewById(R.id.tv_item_sum);

        listHelper = new EmptyViewCtrl();
        // The empty view, the list and the refresh layout all come from the note container view.
        listHelper.init(root.findViewById(R.id.tk_my_note_container));
        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        listView = listHelper.getListView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listHelper.setEmptyContent(R.drawable.icon_empty_cow, "暂无笔记\n好记性不如烂笔头。");
        // Subscribes to SizeCode bus events, which arrive in doOnNext.
        registerRxBus(SizeCode.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentClickTime = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted one are dropped; for taps at 1000 ms and 1300
        // ms, the second is ignored.
        if (currentClickTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentClickTime;
        selectedPosition = position;
        if (position < loadOffset) {//本地缓存数据充足
            openQuestions();
        } else {
            showProgressDialog();
            if (questions == null) {
                questions = new ArrayList<Question>();
            }
            //数据不足,需向服务器请求
            for (int i = loadOffset; i < noteAdapter.getCount(); i++) {
                // Requests details only for rows not yet counted; the reply that brings loadOffset
                // up to the row count opens the questions.
                fetchItem(i);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Deletion runs only after confirmation; returning true stops the long press from also
        // counting as a click.
        new ConfirmDialog("确认删除？删除将无法找回。").setConfirmText("确认").setListener(new ConfirmListener() {

            @Override
            public void onConfirm(long pParam, Object... o) {
                deleteNote(position);
            }

            @Override
            public void onCancel() {
            }

        }).show(getFragmentManager());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the subject id changed; the first resume does so for any non-zero id.
        int sId = Integer.parseInt(User.me().getSubjectId());
        if (sId != subjectId) {
            subjectId = sId;
            loadNotes((short) 21, true);
        }
    }

    @Override
    public void onTabReselected(Tab tab) {
        // In reply 21 tabs are added before their custom views are set, so events fired during a
        // rebuild can find no view and are ignored.
        if (typeTabs.getTabCount() == 0 || tab.getCustomView() == null) {
            return;
        }
        tab.getCustomView().findViewById(R.id.tv_option_type_btn).setSelected(true);
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (typeTabs.getTabCount() == 0 || tab.getCustomView() == null) {
            return;
        }
        tab.getCustomView().findViewById(R.id.tv_option_type_btn).setSelected(true);
        // The position indexes questionTypes, which matches the tab order built in reply 21.
        selectedType = questionTypes.get(tab.getPosition());
        // A tab change cancels any bus-driven wait and restarts the list at page 1.
        awaitingSync = false;
        loadNotes((short) 18, true);
    }

    @Override
    public void onTabUnselected(Tab tab) {
        if (typeTabs.getTabCount() == 0 || tab.getCustomView() == null) {
            return;
        }
        tab.getCustomView().findViewById(R.id.tv_option_type_btn).setSelected(false);
    }

    @Override
    public void onTaskBack(short infoCode) {

        // The code is cleared from BaseHttpTask's running and pending records before any handling.
        BaseHttpTask.removeRunning(infoCode);

        BaseHttpTask.removePending(infoCode);

        switch (infoCode) {
        case 18:
            hideProgressDialog();
            refreshLayout.setRefreshing(false);
            // Status 0 means the request succeeded; a filled page either creates the adapter (page
            // 1) or is appended to it.
            if (0 == noteTask.status) {
                List<Note> notes = noteTask.notes;
                if (notes != null && notes.size() > 0) {
                    if (pageNo == 1) {
                        listHelper.showEmpty(false);
                        typeTabs.setVisibility(View.VISIBLE);
                        sumView.setVisibility(View.VISIBLE);
                        noteAdapter = new NoteAdapter(notes, null);
                        listView.setAdapter(noteAdapter);
                    } else {
                        noteAdapter.addAll(notes);
                    }
                    // A bus-driven load fetches details for the new rows starting at loadOffset,
                    // and selectedPosition is moved there as well.
                    if (awaitingSync) {
                        selectedPosition = loadOffset;
                        if (questions == null) {
                            questions = new ArrayList<Question>();
                        }
                        for (int i = loadOffset; i < noteAdapter.getCount(); i++) {
                            fetchItem(i);
                        }
                    }
                    // The break skips the reset below, so awaitingSync stays set until the detail
                    // replies finish.
                    pageNo++;
                    refreshLayout.setDirection(0);
                    break;
                } else {
                    if (pageNo == 1) {
                        listHelper.showEmpty(true);
                        typeTabs.setVisibility(View.GONE);
                        sumView.setVisibility(View.GONE);
                    } else {
                        toast(noteTask.message);
                    }
                    // An empty page ends a bus-driven load with ErrorCode(2).
                    ErrorCode code = new ErrorCode(2);
                    postRxBus(code);
                }
            } else {
                if (pageNo == 1) {
                    listHelper.showEmpty(true);
                    typeTabs.setVisibility(View.GONE);
                    sumView.setVisibility(View.GONE);
                }
                toast(noteTask.message);
            }
            awaitingSync = false;
            // After an empty or failed page the direction goes back to 1, which onRefresh treats
            // as a full reload from the type list.
            refreshLayout.setDirection(1);
            break;
        case 21:
            // Tabs are rebuilt from scratch on each type reply.
            typeTabs.removeAllTabs();
            questionTypes = noteTask.questionTypes;
            // No types means no notes, so the whole list is hidden and the empty view shown.
            if (questionTypes == null || questionTypes.size() == 0) {
                hideProgressDialog();
                listHelper.setEmptyContent(R.drawable.icon_empty_cow, "暂无笔记\n好记性不如烂笔头");
                refreshLayout.setVisibility(View.GONE);
                listHelper.showEmpty(true);
                sumView.setVisibility(View.GONE);
                typeTabs.setVisibility(View.GONE);
                return;
            }
            refreshLayout.setVisibility(View.VISIBLE);
            listHelper.showEmpty(false);
            sumView.setVisibility(View.VISIBLE);
            typeTabs.setVisibility(View.VISIBLE);
            for (int i = 0; i < questionTypes.size(); i++) {
                typeTabs.addTab(typeTabs.newTab());
            }
            totalCount = 0;
            for (int i = 0; i < questionTypes.size(); i++) {
                QuestionType type = questionTypes.get(i);
                // Counts arrive as strings and are summed; counts of 3 and 5 give a total of 8,
                // and a non-numeric count throws.
                totalCount += Integer.valueOf(type.getNum());
            }
            updateSumText();
            for (int i = 0; i < questionTypes.size(); i++) {
                Tab tab = typeTabs.getTabAt(i);
                tab.setCustomView(R.layout.item_option_type);
                TextView tvOption = (TextView) tab.getCustomView().findViewById(R.id.tv_option_type_btn);
                tvOption.setText(questionTypes.get(i).getName());
            }
            // The listener is attached only after the tabs exist, and the first tab is marked and
            // chosen by hand before its notes load.
            typeTabs.setOnTabSelectedListener(this);
            // 默认选中第一项
            typeTabs.getTabAt(0).getCustomView().findViewById(R.id.tv_option_type_btn).setSelected(true);
            selectedType = questionTypes.get(0);
            loadNotes((short) 18, false);
            break;
        case 20:
            // Replies are counted, not matched to rows; with 5 rows and loadOffset at 2, three
            // more replies open the questions.
            loadOffset++;
            if (loadOffset >= noteAdapter.getCount()) {
                openQuestions();
                hideProgressDialog();
                itemTask = null;
            }
            break;
        case 22:
            hideProgressDialog();
            // collect answers 100 when done. An own note is also deleted by task 23 in parallel, so
            // its collect may answer "not found"; its row goes either way.
            if (100 == removeTask.status || ((Note) noteAdapter.getItem(selectedPosition)).isMine()) {
                // loadOffset drops by one when the removed row had its details. When the last row
                // goes, the type list is reloaded from scratch.
                if (selectedPosition < loadOffset) {
                    loadOffset--;
                }
                // The text is refreshed before the row goes; only reply 23 lowers totalCount
                // itself.
                updateSumText();
                noteAdapter.removeAt(selectedPosition);
                if (noteAdapter.getCount() == 0) {
                    loadNotes((short) 21, true);
                } else {
                    noteAdapter.notifyDataSetChanged();
                }
            } else {
                toast(removeTask.message);
            }
            removeTask = null;
            break;
        default:
            // Reply 23 of an own-note delete lands here and lowers the total by one, as does any
            // other unlisted code.
            totalCount--;
            updateSumText();
            break;
        }
    }

    /**
     * UI events are ignored on this screen.
     */
    @Override
    public void update(short pEventCode, Object... args) {
        
    }

}
