/*
 * Radio screen that sets NoteEditFragment.notePublic to public or private and closes as soon as a
 * choice is made.
 */
package com.belrefen.tiku.exam;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.tiku.R;

public class NotePermissionFragment extends BaseFragment2 implements
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup permissionGroup;
    private RadioButton publicRadio;
    private RadioButton lockRadio;
    /**
     * Stays false while onInit checks the current choice. setChecked fires the listener registered
     * just before it, so without this flag the screen would close at once.
     */
    private boolean ready = false;

    @Override
    protected int getBody() {
        return R.layout.tk_fm_note_permission;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.tk_note_permiss_pub_radio) {
            if (ready) {
                NoteEditFragment.notePublic = true;
                finish();
            }
        } else if (checkedId == R.id.tk_note_permiss_lock_radio) {
            if (ready) {
                NoteEditFragment.notePublic = false;
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gen_btn_topleft) { // back button
            finish();
        }
    }

    @Override
    public void onInit() {
        addBackImage();
        setTitle(R.string.tk_note_permiss_title);
        permissionGroup = (RadioGroup) root
                .findViewById(R.id.tk_note_permiss_group);
        permissionGroup.setOnCheckedChangeListener(this);
        
        publicRadio = (RadioButton) root
                .findViewById(R.id.tk_note_permiss_pub_radio);
        lockRadio = (RadioButton) root
                .findViewById(R.id.tk_note_permiss_lock_radio);
        (NoteEditFragment.notePublic ? publicRadio : lockRadio).setChecked(true);
        
        // Only from here on do checks count as the user's choice.
        ready = true;
    }

}
