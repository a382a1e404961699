/*
 * Renders one note row (avatar, nickname, visibility badge, content, send time and a collect
 * button) and toggles the note's collected state through a network request. A click updates the
 * button text and selection at once, disables the button and starts a CollectNoteTask with id 512.
 * onTaskBack then commits the change to the Note only if the task reports status 100, and notifies
 * the UI listener. The pending note and position are kept in fields so a row that has been rebound
 * to another note in the meantime is not redrawn with the wrong values.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Note;
import com.belrefen.tiku.request.CollectNoteTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

public class NoteItemView extends AbsLinearLayout implements View.OnClickListener, BackListener {
    private RoundImageView avatarImage; // 头像
    private TextView nicknameText, permissionButton, contentText, dateText;
    private TextView collectButton; // 收藏

    private Note note;
    private CollectNoteTask collectTask;
    /**
     * Note whose collect request is still running, or null when none is pending; onSetData keeps
     * the button disabled while this is set, and onTaskBack clears it.
     */
    private Note collectNote;
    /**
     * List position captured at click time, so the listener update refers to the row that started
     * the request even if mPosition has changed since.
     */
    private int collectPosition;

    public NoteItemView(Context context) {
        super(context);
    }

    public NoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        avatarImage = (RoundImageView) findViewById(R.id.tk_note_avatar);
        nicknameText = (TextView) findViewById(R.id.tk_note_nickname_text);
        permissionButton = (TextView) findViewById(R.id.tk_note_permission_btn);
        contentText = (TextView) findViewById(R.id.tk_note_content_text);
        collectButton = (TextView) findViewById(R.id.tk_note_collect);
        collectButton.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.tk_note_date_text);
    }

    @Override
    protected void onSetData(Object data) {
        note = (Note) data;
        Glide.with(getContext()).load(note.getAvatar())
                .placeholder(R.drawable.ac_default_avatar).into(avatarImage);
        nicknameText.setText(note.getNickName());
        // The visibility badge is only shown for the user's own notes; its selected state and text
        // both follow isPub.
        if (note.isMine()) { // 是自己的笔记
            boolean pub = note.isPub();
            permissionButton.setVisibility(View.VISIBLE);
            permissionButton.setSelected(pub);
            permissionButton.setText(pub ? R.string.tk_note_pub
                    : R.string.tk_note_hide);
        } else {
            permissionButton.setVisibility(View.GONE);
        }
        collectButton.setVisibility(note.isPub() ? View.VISIBLE : View.INVISIBLE);
        contentText.setText(note.getContent());
        String sendTime = getResources().getString(R.string.tk_note_sendtime,
                AppUtils.formatTime(note.getRegdate()));
        dateText.setText(sendTime);

        collectButton.setSelected(note.isCollected());
        // Blocks a second click while a request is in flight, including after this row is rebound
        // during the wait.
        collectButton.setEnabled(collectNote == null);
        collectButton.setText(getResources().getString(
				R.string.tk_note_do_collect, note.getFollows()));
    }

    @Override
    protected void onClose() {
    }

    @Override
    public void onClick(View v) {
        // Optimistic display only: for example, a not-collected note with 5 follows immediately
        // shows 6 and selected, but the Note model itself is left unchanged until the task reports
        // back.
        boolean newStatus = !note.isCollected();
        int follows = note.getFollows();
        if (newStatus) {
			follows++;
		} else {
			follows--;
		}
        collectButton.setText(getResources().getString(R.string.tk_note_do_collect, follows));
        collectButton.setSelected(newStatus);
        collectButton.setEnabled(false);
        collectNote = note;
        collectPosition = mPosition;
        // The task id 512 is what onTaskBack checks for, and newStatus is the state being
        // requested.
        collectTask = new CollectNoteTask(this, (short) 512,
                note.getItemId(), note.getStudentId(), note.getNoteId(), newStatus);
        collectTask.start();
    }

    @Override
    public void onTaskBack(short taskid) {
        // Ignores callbacks for other task ids and callbacks that arrive when no request is
        // pending.
        if (taskid != 512 || collectTask == null || collectButton == null || collectNote == null) {
            return;
        }
        Note target = collectNote;
        // Cleared before anything else so the button can be enabled again and a new click
        // accepted.
        collectNote = null;
        boolean newStatus = target.isCollected();
        int follows = target.getFollows();
        // Only on status 100 is the flip applied to the model, repeating the same ±1 arithmetic as
        // onClick; on any other status, follows and newStatus keep the model's old values, so the
        // button text reverts (for example, from 6 back to 5).
        if (collectTask.status == 100) {
            newStatus = !newStatus;
            if (newStatus) {
                follows++;
            } else {
                follows--;
            }
            target.setCollected(newStatus);
            target.setFollows(follows);
            if (mUIEventListener != null) {
                mUIEventListener.update((short) 19, collectPosition, follows, newStatus);
            }
        }
        // Skips the text and selection update when the view now shows a different note, but still
        // re-enables the button.
        if (target == note) {
            collectButton.setText(getResources().getString(R.string.tk_note_do_collect, follows));
            collectButton.setSelected(newStatus);
        }
        collectButton.setEnabled(true);
    }
}
