/*
 * Hosts a three-tab record screen: wrong questions (WrongQuestionFragment type 2), favourites
 * (type 3) and notes (NoteListFragment). The tabs are pages of a ViewPager tied to a TabLayout
 * whose custom tab views are styled by hand. Children report back through
 * WrongQuestionFragment.Callback and UIEventListener. A chosen question list is copied into the
 * shared TikuSession and the static DoQuestionFragment flags, and UI event 5 asks the host to open
 * the answering screen. onClose resets those flags and empties the session list; onResume
 * refreshes the subject label when the user's subject changes.
 */
package com.belrefen.tiku.exam;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.FragmentTabAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.ExamHistory;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * [做题记录]
 */
@SuppressWarnings("deprecation")
public class RecordFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener,
        AdapterView.OnItemClickListener, WrongQuestionFragment.Callback,UIEventListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    protected  RelativeLayout titleBar;
    private WrongQuestionFragment wrongFragment;
    private WrongQuestionFragment favorFragment;
    /**
     * List order is tab order and must match tabTitles: wrong, favourite, notes.
     */
    private List<Fragment> fragments=new ArrayList<>();
    private TextView subjectText;
    /**
     * The subject currently shown. It starts at 0, so the first onResume updates the label unless
     * the user's id is also 0.
     */
    private int subjectId;

    @Override
    protected int getBody() {
        return R.layout.tk_fm_record;
    }

    @Override
    public void onQuestionsReady(List<Question> result, boolean flag, int index) {//处理子页面点击列表数据事件
        // flag true means the list came from wrong questions and false means favourites. The two
        // modes are set as opposites, and note mode is always cleared.
        DoQuestionFragment.wrongMode = flag;
        DoQuestionFragment.favorMode = !flag;
        DoQuestionFragment.noteMode = false;
        TikuSession.getInstance().countVal = 0;
        // The answering screen opens at the tapped position rather than the first question.
        TikuSession.getInstance().currentIndex = index;
        TikuSession.getInstance().examMode = 78;
        TikuSession.getInstance().statusCode = 130;
        TikuSession.getInstance().questions = result;
        TikuSession.pendingCode = 103;
        sendUIEvent((short) 5);
    }

    @Override
    public void onLogout() {
        // Logout is forwarded to the host as event 100.
        sendUIEvent((short) 100);
    }
    @Override
    public void onRetry() {
        // Retry is forwarded as event 170.
        sendUIEvent((short) 170);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {//返回
            finish();
        } else if (id == R.id.tv_subject_select) {
            // Subject selection is left to the host as event 109; onResume picks up the new
            // subject.
            sendUIEvent((short) 109);
        }
    }

    @Override
    public void onInit() {
        StatusBarUtil.setStatusBarMode(mActivity, true);
        tabTitles = new String[]{getString(R.string.tk_record_wrong), getString(R.string.tk_record_favor),
                getString(R.string.note_str)};
        titleBar = (RelativeLayout) root.findViewById(R.id.rl_record_title);
        root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
        subjectText = (TextView) root.findViewById(R.id.tv_subject_select);
        subjectText.setOnClickListener(this);
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        NoteListFragment noteListFragment = new NoteListFragment();
        noteListFragment.setUIListener(this);
        favorFragment = new WrongQuestionFragment(3);
        favorFragment.setListener(this);
        wrongFragment = new WrongQuestionFragment(2);
        wrongFragment.setListener(this);
        fragments.add(wrongFragment);
        fragments.add(favorFragment);
        fragments.add(noteListFragment);
        //设置viewpager的适配器
        FragmentTabAdapter adapter = new FragmentTabAdapter(
                ((FragmentActivity) mActivity).getSupportFragmentManager(),
                fragments,
                tabTitles
        );
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.record_custom_tab_item);
            Method getView = null;
            try {
                // The custom view is fetched by reflection. Any reflection failure is only
                // printed, leaving that tab's text and indicator unstyled.
                getView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
                getView.setAccessible(true);
                View view = (View) getView.invoke(tab);
                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                textView.setTextSize(15);
                View indicator = view.findViewById(R.id.tab_indicator);
                textView.setText(tabTitles[i]);
                // The first tab starts highlighted at 17sp and the others at 15sp, matching
                // onTabSelected and onTabUnselected.
                if (i == 0) {//第一个设置为选中状态
                    textView.setSelected(true);
                    indicator.setSelected(true);
                    textView.setTextSize(17);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Registered after the first tab is styled by hand. onTabSelected also moves the pager, so
        // tapping a tab switches the page.
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The subject id string is parsed as an int, so a non-numeric value throws
        // NumberFormatException. The label changes only when the id differs and a Subject is
        // found.
        int subjectId = Integer.parseInt(User.me().getSubjectId());
        if (subjectId != this.subjectId) {
            this.subjectId = subjectId;
            Subject subject = Subject.getSelected(DensityUtil.appContext, this.subjectId);
            if (subject!=null){
                subjectText.setText(subject.getName());
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Method getView = null;
        try {
            getView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            getView.setAccessible(true);
            View view = (View) getView.invoke(tab);
            TextView textView = (TextView) view.findViewById(R.id.tab_text);
            textView.setSelected(true);
            textView.setTextSize(17);
            View indicator = view.findViewById(R.id.tab_indicator);
            indicator.setSelected(true);
            // The pager follows the selected tab's position.
            viewPager.setCurrentItem(tab.getPosition());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    //未选中的要重置
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Reverses onTabSelected's styling: unselected state and 15sp text.
        Method getView = null;
        try {
            getView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            getView.setAccessible(true);
            View view = (View) getView.invoke(tab);
            TextView textView = (TextView) view.findViewById(R.id.tab_text);
            textView.setSelected(false);
            textView.setTextSize(15);
            View indicator = view.findViewById(R.id.tab_indicator);
            indicator.setSelected(false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    @Override
    public void onClose() {
        // Resets the public flag and all three modes. The shared question list is emptied in
        // place, so any other holder of that list also sees it empty.
        TikuSession.getInstance().flagPublic=false;
        DoQuestionFragment.noteMode=false;
        DoQuestionFragment.wrongMode = false;
        DoQuestionFragment.favorMode = false;
        if (TikuSession.getInstance().questions != null) {
            TikuSession.getInstance().questions.clear();
        }
    }
    @Override
    public void update(short actId, Object... args) {
        // Event 5 from a child is forwarded unchanged. Any other event expects an ExamHistory in
        // args[0] and an optional index in args[1].
        if(actId==5){
            sendUIEvent((short) 5);
        }else{
            ExamHistory history = (ExamHistory) args[0];
            if (args.length >= 2) {
                int index = (int) args[1];
                // The log id is stored only for an index inside the history list. For example,
                // with 3 entries an index of 3 is skipped.
                if (index < history.getHistories().size()) {
                    TikuSession.getInstance().pdlid = ((ExamHistory.History) history.getHistories().get(index)).getLogid();
                }
            }
        }
    }
}
