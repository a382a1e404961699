/*
 * Lists the notes on the question in TikuSession page by page, and lets the user add or edit their
 * own note. loadNotes requests a page, and onTaskBack shows it and advances page after each
 * non-empty result. The static selectedNote and editedNote are shared with NoteEditFragment.
 * selectedNote marks the user's own note for editing, and editedNote carries a saved note back,
 * applied once in onResume. Change events reaching update are reposted on the Rx bus.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.cache.id.NoteChangeEvent;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.EmptyViewCtrl;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.NoteAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.NoteListTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

public class NoteListFragment2 extends BaseFragment2 implements
        SwipeRefreshLayout.OnRefreshActionListener, BackListener, UIEventListener{

    private EmptyViewCtrl emptyViewCtrl;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView addButton;

    private NoteAdapter noteAdapter;

    /**
     * Next page to request. A refresh with direction 1 resets it to 1, and it goes up by one after
     * each non-empty page.
     */
    private int page = 1;
    private NoteListTask loadTask;
    private Question question;

    /**
     * Set when the first note on page 1 is the user's own, or after a note is added. Cleared on
     * close.
     */
    public static Note selectedNote;
    /**
     * Written by NoteEditFragment after a save and read once in onResume.
     */
    public static Note editedNote;

    /**
     * Only the first page shows the pull spinner. Notes are keyed by pid when it is positive,
     * otherwise by itemId.
     */
    private void loadNotes() {
        if (page == 1) {
            refreshLayout.autoRefresh(mActivity);
        }

        int id = question.getPid() > 0 ? question.getPid() : question
                .getItemId();

            loadTask = new NoteListTask(this,
                    (short) 100,
                    0,
                    id,
                    false,
                    page,
                    "noteList");
        loadTask.start();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout v, int direction) {
        if (direction == 1) {
            page = 1;
        }
        loadNotes();
    }

    /**
     * Shared by the top-right button and the empty view. It sets TikuSession.pendingCode to 201
     * and sends UI event 5.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TikuSession.pendingCode = 201;
            sendUIEvent((short) 5);
        }
    };

    @Override
    protected int getBody() {
        return R.layout.tk_fm_note;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) { // back button
            finish();
        }
    }

    @Override
    public void onClose() {
        selectedNote = null;
        AppUtils.cancelAll(loadTask);
    }

    @Override
    public void onInit() {
        setTitle(R.string.tk_note_title);
        addBackImage();
        addButton = (TextView) addRightText("");
        addButton.setOnClickListener(addClickListener);

        emptyViewCtrl = new EmptyViewCtrl();
        emptyViewCtrl.init(root);

        refreshLayout = emptyViewCtrl.getRefreshLayout();
        refreshLayout
                .setDirection(0);
        refreshLayout.setOnRefreshListener(this);

        listView = emptyViewCtrl.getListView();
        // The adapter starts with no data. Rows arrive through replaceAll, addAll and insert.
        noteAdapter = new NoteAdapter(null, this);
        listView.setAdapter(noteAdapter);

        question = TikuSession.getInstance().question;
        // With no question nothing can be loaded, so the screen closes before any request.
        if (question == null) {
            finish();
            return;
        }
        loadNotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a note is selected, the edited text replaces its content in place. Otherwise the note
        // is new: it goes to the top, the empty view is hidden and the button becomes edit.
        // editedNote is then cleared, so this runs once per save.
        Note edited = editedNote;
        if(edited != null){
            if(selectedNote != null){ // 修改笔记
                selectedNote.setContent(edited.getContent());
                noteAdapter.notifyDataSetChanged();
            } else {  // 添加笔记
                selectedNote = edited;
                noteAdapter.insert(0, edited);
                emptyViewCtrl.showEmpty(false);
                addButton.setText(R.string.tk_note_edit);
            }
            editedNote = null;
        }
    }

    @Override
    public void onTaskBack(short cmd) {
        if (cmd == 100) {
            refreshLayout.setRefreshing(false);
            // Both status 100 and status 0 count as success.
            if (loadTask.status == 100 || loadTask.status == 0) {
                List<Note> notes = loadTask.notes;
                // On page 1 the first note decides the button. Only when that note is the user's
                // own does the button switch to edit and selectedNote point at it.
                if (page == 1) {
                    if (notes == null || notes.size() == 0) { // empty note
                        selectedNote = null;
                        addButton.setText(R.string.tk_note_add);
                        String hint = getString(R.string.tk_note_add_first);
                        emptyViewCtrl.setEmptyType(0).setEmptyText(hint).setEmptyClickListener(addClickListener).showEmpty(true);
                    } else { // have note
                        emptyViewCtrl.showEmpty(false);
                        noteAdapter.replaceAll(notes);
                        Note note = notes.get(0);
                        if (note.isMine()) { // own note
                            addButton.setText(R.string.tk_note_edit);
                            selectedNote = note;
                        } else {
                            selectedNote = null;
                            addButton.setText(R.string.tk_note_add);
                        }
                        refreshLayout
                                .setDirection(0);
                        page++;
                    }
                } else {
                    // An empty later page sets direction 1 and shows the server message without
                    // advancing page.
                    if (notes == null || notes.size() == 0) {
                        refreshLayout
                                .setDirection(1);
                        toast(loadTask.message);
                    } else {
                        noteAdapter.addAll(notes);
                        page++;
                    }
                }
            } else {
                // On failure the direction is set to 1. Page 1 falls back to the add-first empty
                // view, while later pages only show a toast.
                refreshLayout.setDirection(1);
                if (page != 1) {
                    toast(loadTask.message);
                } else {
                    addButton.setText(R.string.tk_note_add);
                    String hint = getString(R.string.tk_note_add_first);
                    emptyViewCtrl.setEmptyType(0).setEmptyText(hint).setEmptyClickListener(addClickListener).showEmpty(true);
                }
            }
            loadTask = null;
        }
    }

    @Override
    public void update(short event, Object... args) {
        // Event 19 carries an id, a status and a private flag in args as Integer, Integer and
        // Boolean. They are reposted with the question id.
        if(event == 19){
            int id = (Integer) args[0];
            int status = (Integer) args[1];
            boolean isPrivate = (Boolean) args[2];
            int qid = question.getPid() > 0 ? question.getPid() : question.getItemId();
            postRxBus(new NoteChangeEvent(id, status, isPrivate, qid));
        }
    }

}
