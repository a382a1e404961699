/*
 * Edits or creates the user's note on the question in TikuSession, with a 500-character limit and
 * a public/private switch. The note to edit comes from NoteListFragment2.selectedNote. After a
 * save, notifyNoteRemoved hands the returned note back through NoteListFragment2.editedNote and
 * posts a DepthCode for the question. The static notePublic holds the visibility choice and is
 * written both by the wheel dialog here and by NotePermissionFragment. Text edits arrive through
 * onEvent, which keeps a snapshot so emoji input can be reverted.
 */
package com.belrefen.tiku.exam;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.belrefen.cache.id.DepthCode;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.ui.wheel.SingleWheelDialog;
import com.belrefen.common.ui.wheel.SingleWheelFrameLayout;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.EmojiUtils;
import com.belrefen.common.util.StringUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.NoteSaveTask;
import com.belrefen.util.data.StatusBarHelper;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.view.ErasableEditText;

public class NoteEditFragment extends BaseFragment2 implements SingleWheelFrameLayout.OnWheelSelectListener,
        BackListener, CategoryListener {

    /**
     * Static, so it outlives this fragment and is shared with NotePermissionFragment. onInit
     * overwrites it from the note being edited.
     */
    public static boolean notePublic = false;
    /**
     * Snapshot of the text, taken on edit event 5 and restored when emoji are typed.
     */
    private String savedText;
    private TextView submitButton;
    private ErasableEditText contentEdit;
    private TextView countText;
    private TextView permissionButton;
    private SingleWheelDialog permissionDialog;
    private NoteSaveTask submitTask;

    private Question question;
    private Note note;

    private boolean initialPublic;

    /**
     * Shows how many of the 500 characters remain and switches colour once the text is over the
     * limit. For example, 520 characters shows -20 in the first colour.
     */
    private void updateCounter(int length) {
        int left = 500 - length;
        countText.setText(String.valueOf(left));
        countText.setTextColor(left < 0 ? 0xffff0000 : 0xff89cde0);
    }

    /**
     * Runs after a successful save. If the original note was collected and is now private, the
     * returned note gets one follow less, for example 5 becomes 4. The post uses pid when it is
     * positive, otherwise itemId, which is the same id the save used.
     */
    private void notifyNoteRemoved() {
        Note newNote = submitTask.note;
        NoteListFragment2.editedNote = newNote;
        if(note != null && note.isCollected() && !notePublic){
            // 转私有
            newNote.setFollows(note.getFollows() - 1);
        }
        int id = question.getPid() > 0 ? question.getPid() : question.getItemId();
        postRxBus(new DepthCode(id));

    }

    private void updatePermissionView() {
        int imgId = notePublic ? R.drawable.tk_note_pub
                               : R.drawable.tk_note_lock;
        int txtId = notePublic ? R.string.tk_note_pub
                               : R.string.tk_note_lock;

        Drawable drawable = getResources().getDrawable(imgId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        permissionButton.setCompoundDrawablesWithIntrinsicBounds(imgId, 0,R.drawable.icon_arrow_enter_tiku_index, 0);
        permissionButton.setText(txtId);

        // After this, initialPublic always equals notePublic.
        if(initialPublic != notePublic){
            initialPublic = notePublic;
        }
    }

    @Override
    public void onCancel() {
        permissionDialog.dismiss();
    }

    @Override
    public void onEvent(View v, int id) { // edit callback
        // Event ids come from ErasableEditText. Id 5 stores the current text. Id 3 checks the text
        // for emoji, reverting to the stored text with the cursor at its end, then shows submit
        // and recounts. Id 4 clears the snapshot and hides submit.
        if (v.getId() == R.id.tk_note_edit) {
            switch (id) {
                case 3:
                    if (EmojiUtils.containsEmoji(contentEdit.getText().toString())) {
                        toast(R.string.tk_hint_not_send_emoji);
                        contentEdit.setText(savedText);
                        contentEdit.setSelection(contentEdit.getText().length());
                    }
                    submitButton.setVisibility(View.VISIBLE);
                    updateCounter(contentEdit.getText().toString().length());
                    break;
                case 5:
                    savedText = contentEdit.getText().toString();
                    break;
                case 4:
                    savedText = null;
                    submitButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onSubmit(String text, int selected) {
        // Wheel index 0 is the first entry offered in onClick and means public. Any other index
        // makes the note private.
        notePublic = selected == 0;
        updatePermissionView();
        permissionDialog.dismiss();
    }

    @Override
    protected int getBody() {
        return R.layout.tk_fm_note_edit;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) { // back button
            AppUtils.hideSoftInput(mActivity);
            finish();
        } else if (id == R.id.tk_note_permiss_btn) { // permission button
            // A new dialog is built on every tap and starts at index 0.
            permissionDialog = new SingleWheelDialog(mActivity, new String[]{"公开", "仅自己可见"}, 0);
            permissionDialog.getWheelLayout().setOnDataChangedListener(this);
            permissionDialog.show();
        } else if (id == R.id.gen_btn_topright) { // submit button
            String content = contentEdit.getText().toString();
            int hint;
            // Blank text and text over 500 characters are rejected with a toast. Only valid text
            // is sent, and the early return skips that toast.
            if (StringUtils.isBlank(content)) {
                hint = R.string.tk_note_error_input_none;
            } else if (content.length() > 500) {
                hint = R.string.tk_note_error_input_overflow;
            } else {
                showProgressDialog();
                // The note is stored under pid when it is positive, otherwise under itemId. The
                // existing note, or null for a new one, is passed to the task.
                int qid = question.getPid() > 0 ? question.getPid()
                        : question.getItemId();
                submitTask = new NoteSaveTask(this,
                        (short) 256,
                        notePublic,
                        content,
                        qid,
                        note);
                submitTask.start();
                return;
            }
            toast(hint);
        }
    }

    @Override
    public void onClose() {
        AppUtils.cancelAll(submitTask);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onInit() {
        setTitle(R.string.write_note_str);
        addBackImage();
        StatusBarHelper.init(getActivity());
        // Below KitKat the layout gets bottom padding equal to the status bar height.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            root.findViewById(R.id.tk_note_edit_ll).setPadding(0,0,0,getStatusBarHeight());
        }
        submitButton = (TextView) addRightText(R.string.submit_str);
        submitButton.setOnClickListener(this);
        submitButton.setVisibility(View.GONE);

        contentEdit = (ErasableEditText) root
                .findViewById(R.id.tk_note_edit);
        contentEdit.setEventListener(this);
        countText = (TextView) root.findViewById(R.id.tk_note_input_num);
        permissionButton = (TextView) root
                .findViewById(R.id.tk_note_permiss_btn);
        permissionButton.setOnClickListener(this);

        question = TikuSession.getInstance().question;
        if (question == null) {
            finish();
        }

        note = NoteListFragment2.selectedNote;
        // No note, or a note with no text, means a new note that starts public with a full counter
        // of 500. An existing note fills the editor, puts the cursor at the end and keeps its own
        // visibility.
        if (note == null || note.getContent() == null) {
            notePublic = true;
            updateCounter(0);
        } else {
            String content = note.getContent();
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
            notePublic = note.isPub();
        }
        updatePermissionView();
        initialPublic = notePublic;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskBack(short cmd) {
        // Status 100 is success: the note is handed back and the screen closes. Otherwise the
        // server message is shown as a toast.
        if (cmd == 256) {
            hideProgressDialog();
            if (submitTask.status == 100) { // 提交成功
                notifyNoteRemoved();
                finish();
            } else {
                toast(submitTask.message);
            }
        }
    }

}
