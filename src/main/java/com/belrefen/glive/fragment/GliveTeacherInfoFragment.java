/*
 * Shows one teacher's avatar, name, introduction and WeChat id, and lets the user copy the id and
 * jump to WeChat. The teacher is handed over through HomePageManager's liveFragment field. onInit
 * takes it and clears the field, so each hand-over is read once. When a teacher is present, the
 * copy button puts the id on the clipboard and launches WeChat if its package is installed, or
 * else shows an install hint, and then closes the page.
 */
package com.belrefen.glive.fragment;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppUtils;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.funds.R;

/**
 * 功能简介：老师信息
 */
public class GliveTeacherInfoFragment extends BaseFragment implements View.OnClickListener {

    private LiveInfo teacher;

    @Override
    protected int getBody() {
        return R.layout.fragment_glive_teacher_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://返回按钮
                finish();
                break;
            case R.id.glive_teacher_wx_copy_btn://复制微信
                // Reached only when onInit found a teacher, since only then does the copy button
                // get this listener; the page closes even when WeChat is missing and only the hint
                // was shown.
                copyAndOpenWeixin(teacher.getWxCode());
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onInit() {
        super.onInit();
        teacher = HomePageManager.getInstance().liveFragment;
        // Cleared right after reading, so a later open of this page shows no teacher unless one is
        // set again.
        HomePageManager.getInstance().liveFragment = null;
        if (teacher == null) {
            // With no teacher the fields stay empty, and only the back button gets a listener.
            root.findViewById(R.id.back_btn).setOnClickListener(this);
            return;
        }

        TextView name = (TextView) root.findViewById(R.id.glive_teacher_name);
        RoundImageView icon = (RoundImageView) root.findViewById(R.id.glive_teacher_icon);
        TextView introduction = (TextView) root.findViewById(R.id.glive_teacher_introduction);
        Glide.with(mActivity).load(teacher.getHeadUrl())
                .placeholder(com.belrefen.media.R.drawable.ac_default_avatar)
                .error(com.belrefen.media.R.drawable.ac_default_avatar).into(icon);

        name.setText(teacher.getTeacherName());
        introduction.setText(teacher.getIntroduce());

        TextView wx = (TextView) root.findViewById(R.id.glive_teacher_verification);
        // The WeChat id is formatted into the glive_teacher_wxcode string resource, which supplies
        // the placeholder.
        wx.setText(String.format(getString(R.string.glive_teacher_wxcode), teacher.getWxCode()));

        TextView copyBtn = (TextView) root.findViewById(R.id.glive_teacher_wx_copy_btn);
        copyBtn.setBackgroundResource(com.belrefen.tiku.R.drawable.gen_maincolor_gradient_dot_red);
        copyBtn.setOnClickListener(this);
        root.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void copyAndOpenWeixin(String wx) {
        // com.tencent.mm is WeChat's package; without it only the install hint is shown, and the
        // clipboard is left untouched.
        if (AppUtils.isPackageInstalled(mActivity, "com.tencent.mm")) { //判断是否安装了微信
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(wx);//这里是你需要复制的内容
            Intent intent = new Intent();
            // Starts WeChat's launcher activity directly as a main/launcher intent in a new task,
            // after the id is already on the clipboard.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        } else {
            toast(R.string.gen_hint_install_weixin);
        }
    }

}
