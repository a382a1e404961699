/*
 * Password change screen. The finish button checks the three inputs locally and then starts a
 * ChangePassReq, whose result arrives in onTaskBack. The fragment closes only when the returned
 * code is 100; otherwise the returned message stays as a toast and the user can retry.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.account.request.ChangePassReq;
import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.R;

/**
 * 修改密码
 */
public class SetPassFragment extends BaseFragment2 implements BackListener {

    private ChangePassReq changePassTask;
    private EditText oldPassInput;
    private EditText newPassInput;
    private EditText repeatPassInput;

    @Override
    protected int getBody() {
        return R.layout.ac_fragment_set_pass;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrefen.media.R.id.gen_btn_topleft) {
            // Hides the keyboard before leaving or validating.
            AppUtils.hideSoftInput(mActivity);
            finish();
        } else if (id == R.id.finish) {
            AppUtils.hideSoftInput(mActivity);
            String oldPass = oldPassInput.getText().toString().trim();
            String newPass = newPassInput.getText().toString().trim();
            String repeatPass = repeatPassInput.getText().toString().trim();
            // Rejects an empty old or new password, and a new one outside 6 to 20 characters after
            // trimming; e.g. "abc12" (5 characters) fails and "abc123" passes.
            if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)
                    || (newPass.length() < 6 || newPass.length() > 20)) {
                toast(R.string.ac_err_passwd);
                return;
            }
            // A new password equal to the old one is refused before the repeat check.
            if (oldPass.equals(newPass)) {
                toast(R.string.new_old_pass_differ);
                return;
            }
            if (!newPass.equals(repeatPass)) {
                toast(R.string.two_pass_differ);
                return;
            }
            // onTaskBack compares 0x1234 with the whole taskID rather than with a split-out type.
            changePassTask = new ChangePassReq(oldPass, newPass, this, (short) 0x1234);
            changePassTask.start();
        }
    }

    @Override
    public void onInit() {
        setTitle(R.string.set_pass);
        addBackImage();
        oldPassInput = (EditText) root.findViewById(R.id.et_pass);
        newPassInput = (EditText) root.findViewById(R.id.et_newpass);
        repeatPassInput = (EditText) root.findViewById(R.id.et_repass);
        root.findViewById(R.id.finish).setOnClickListener(this);
    }

    @Override
    public void onTaskBack(short taskID) {
        if (taskID != 0x1234) {
            return;
        }
        // The message is shown on every result, success or not.
        toast(changePassTask.getMessage());
        if (changePassTask.getCode() != 100) {
            return;
        }
        finish();
    }

}
