/*
 * Edits the user's nickname. onViewCreated binds the field and the save button, and onInit then
 * fills the field from User.me(), so onInit relies on onViewCreated having run first. Save checks
 * the length and starts NicknameUpdateTask under id 1. A result code of 100 writes the returned
 * nickname into User.me(), persists it through UserPreferences and closes the page; any other code
 * only shows the message.
 */
package com.belrefen.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrefen.account.task.NicknameUpdateTask;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.view.ErasableEditText;
import com.ixberix.tiku.funds.R;

public class NicknameFragment extends BaseFragment2 implements BackListener {

    private ErasableEditText nameInput;
    private NicknameUpdateTask saveTask;

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.belrefen.media.R.id.gen_btn_topleft:
                AppUtils.hideSoftInput(mActivity);
                finish();
                break;
            case R.id.save:
                AppUtils.hideSoftInput(mActivity);
                String nickname = nameInput.getText().toString();
                // The length is checked untrimmed, inclusive from 3 to 20: "ab" is rejected, "abc"
                // passes, and spaces count toward the length.
                if (TextUtils.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 20) {
                    toast(R.string.ac_err_username);
                    return;
                }
                showProgressDialog();
                saveTask = new NicknameUpdateTask(nickname, this, (short) 1);
                saveTask.start();

                break;
        }
    }


    @Override
    public void onInit() {
        nameInput.setText(User.me().getNickname());
    }


    @Override
    public void onTaskBack(short taskId) {
        // The progress dialog is hidden for every callback, whatever the id or result.
        hideProgressDialog();
        switch (taskId) {
            case 1:
                if (saveTask.resultCode == 100) {
                    toast(saveTask.message);
                    // The nickname stored is the one carried by the task, not the field text at
                    // callback time.
                    User.me().setNickname(saveTask.nickname);
                    UserPreferences.save(mActivity, User.me());
                    finish();
                } else {
                    toast(saveTask.message);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameInput = (ErasableEditText) view.findViewById(R.id.et_name);
        view.findViewById(R.id.save).setOnClickListener(this);
        setTitle(getString(R.string.ac_name));
        addBackImage();
    }
}
