/*
 * Shows a side panel where the user switches the current subject, plus buttons for more tools, the
 * weixin page and rating the app in the store. In onResume the subject adapter is built once from
 * DensityUtil.subjectList, or from HomePageLoader when that cache is null or empty; updateSubjects
 * uses the same fallback to replace the adapter's rows later. Picking a subject stores its id and
 * name on User.me() and in UserPreferences, then notifies mUIListener. The more-tools button
 * starts an AppList task whose result comes back through onTaskBack and opens its list in
 * WebViewActivity.
 */
package com.belrefen.home.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.adapter.GenericListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.UmengStats;
import com.belrefen.db.UserPreferences;
import com.belrefen.home.request.AppList;
import com.belrefen.util.loader.HomePageLoader;
import com.belrefen.util.http.BackListener;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

import java.util.List;
import java.util.Map;

/**
 * 描述：切换科目(侧边栏)
 */
public class SubjectSliderFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackListener {
    /**
     * 更多应用列表任务类实例
     */
    private AppList moreToolsTask;
    /**
     * 科目列表适配器
     */
    private GenericListAdapter refreshSubjects;
    private ImageView scoreView;

    /**
     * 刷新科目列表
     */
    public void updateSubjects() {
        // The adapter exists only after the first onResume, so calling this earlier does nothing.
        if (refreshSubjects != null) {
            List<Subject> subjects = DensityUtil.subjectList;
            // A null or empty cache falls back to locally loaded subjects, the same rule onResume
            // uses.
            if (subjects == null || subjects.size() == 0) {
                subjects = HomePageLoader.loadSubjects(mActivity);
            }
            refreshSubjects.replaceAll(subjects);
        }
    }

    @Override
    protected int getBody() {
        return R.layout.home_fm_slider_left;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home_tv_more_function:
                UmengStats.reportSimpleEvent(mActivity, "moretools");
                // A new task is created on every click with id 0x0205, which onTaskBack matches;
                // the field keeps only the latest task, so onDestroyView cancels only that one.
                moreToolsTask = new AppList(this, (short) 0x0205);
                moreToolsTask.start();
                break;
            case R.id.home_tv_weixin:
                UmengStats.reportSimpleEvent(mActivity, "weixin");
                AccountActivity.startPage(mActivity, (short) 19);
                break;
            case R.id.slider_to_scorse:
                // The market URI carries this app's own package name; if no installed app handles
                // it, the ActivityNotFoundException below turns into a toast instead of a crash.
                Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    toast(R.string.please_to_install_app_market);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // moreToolsTask is still null here if the more-tools button was never pressed.
        AppUtils.cancelTask(moreToolsTask);
    }

    @Override
    public void onInit() {
        super.onInit();
        TextView more = (TextView) root.findViewById(R.id.home_tv_more_function);
        scoreView = (ImageView) root.findViewById(R.id.slider_to_scorse);
        TextView weixin = (TextView) root.findViewById(R.id.home_tv_weixin);
        more.setOnClickListener(this);
        weixin.setOnClickListener(this);
        scoreView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 切换科目
        Subject subject = DensityUtil.subjectList.get(position);
        // The numeric id is turned into a String so it can be compared with the id kept on
        // User.me(); for example id 3 becomes "3".
        String subjectID = subject.getId() + "";
        // 科目有变化时保存并刷新
        if (!subjectID.equals(User.me().getSubjectId())) {
            String subName = subject.getName();
            User.me().setSubjectId(subjectID);
            User.me().setSubjectName(subName);
            UserPreferences.saveSubjectId(mActivity, subjectID);
            UserPreferences.saveSubjectName(mActivity, subName);
            // Redraws the rows after the current subject has changed.
            refreshSubjects.notifyDataSetChanged();
            if (mUIListener != null) {
                // 刷新页面
                mUIListener.update((short) 4081);
            }
        }

        // The selection event is reported on every click, even when the same subject was picked
        // again.
        Map<String, String> kv = new ArrayMap<>();
        kv.put("subjectName", subject.getName());
        UmengStats.reportEvent(mActivity, "SelectSubject", kv);

        //关闭视图
        if (mUIListener != null) {
            // Sent on every click; when the subject changed it follows the 4081 update above.
            mUIListener.update((short) 255);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 已缓存的科目列表为空时取本地科目
        if (refreshSubjects == null) { // 只创建一次适配器
            List<Subject> subjects = DensityUtil.subjectList;
            if (subjects == null || subjects.size() == 0) {
                subjects = HomePageLoader.loadSubjects(mActivity);
            }
            // Later refreshes go through replaceAll on this same adapter instead of building a new
            // one.
            refreshSubjects = new GenericListAdapter<Subject>(subjects, R.layout.home_item_left_subject);
            ListView homeSubjectList = (ListView) root.findViewById(R.id.home_lv_subjects);
            homeSubjectList.setSelector(com.belrefen.media.R.color.transparent);
            homeSubjectList.setOnItemClickListener(this);
            homeSubjectList.setAdapter(refreshSubjects);
        } else {
            // On later resumes the rows are only redrawn; the list itself is reloaded only through
            // updateSubjects.
            refreshSubjects.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskBack(short type) {
        // The callback value packs a task id and a result code, which the BaseHttpTask helpers
        // split apart.
        short id = BaseHttpTask.getTaskId(type);
        short err = BaseHttpTask.getResultCode(type);
        switch (id) {
            case 0x0205: {
                switch (err) {
                    case 0: {
                        if (moreToolsTask != null) {
                            WebViewActivity.open(moreToolsTask.getAppList(), getActivity());
                        }
                        break;
                    }
                    // Any code other than 0, 4096 or 8192 shows the generic network error.
                    default: {
                        toast(com.belrefen.media.R.string.gen_network_error);
                        break;
                    }
                    case 4096:
                        // Code 4096 shows the message the task itself carries.
                        toast(moreToolsTask.message);
                        break;
                    case 8192:
                        toast(com.belrefen.media.R.string.gen_logout);
                        // Code 8192 logs the user out and at once reruns a fresh AppList with the
                        // same id, so its result comes back through this method again.
                        User.me().logout(mActivity);
                        moreToolsTask = new AppList(this, (short) 0x0205);
                        moreToolsTask.start();
                        break;
                }
                break;
            }
        }
    }
}
