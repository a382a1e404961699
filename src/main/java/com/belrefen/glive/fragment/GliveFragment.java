/*
 * Hosts three pages as child fragments in a ViewPager linked to a TabLayout: today's lives,
 * upcoming lives and replays. onInit binds the views with ButterKnife, builds the pager, opens the
 * page named by the Intent's "type" extra and gives each tab a custom view holding a title and an
 * indicator. The custom views carry the selection look. onTabSelected and onTabUnselected set
 * their selected state, reading each tab's custom view through reflection on TabLayout.Tab.
 * onDestroyView releases the bindings made in onInit.
 */
package com.belrefen.glive.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.ui.GifView;
import com.belrefen.glive.adapter.FragmentTabAdapter;
import com.ixberix.tiku.funds.R;
import com.xiaoneng.chat.ChatHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GliveFragment extends BaseFragment2 implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.gif_ask)
    GifView mGifAsk;
    /**
     * Set by ButterKnife.bind in onInit and released in onDestroyView.
     */
    Unbinder unbinder;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Titles in page order; the adapter receives them, and the loop in onInit writes them into the
     * custom tab views.
     */
    private String[] tabTitles = {"今日直播", "直播预告", "精彩回放"};
    private int initialTab;//指定tab，默认第一个

    @Override
    protected int getBody() {
        return R.layout.glive_fragment_layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
        } else if (id == R.id.gif_ask) {
            ChatHelper.startChat(mActivity, "Android_直播间");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onInit() {
        addBackImage();
        setTitle(getString(R.string.glive_class_title_txt));
        initialTab = mActivity.getIntent().getIntExtra("type", 0);
        // Until this bind the @BindView fields are null, so every tab and pager call below must
        // come after it.
        unbinder = ButterKnife.bind(this, root);
        root.findViewById(R.id.gif_ask).setOnClickListener(this);

        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);


        Fragment fragment2 = new LiveTodayFragment();
        Fragment fragment3 = new GliveAllFragment();
        Fragment fragment4 = new GlivePastFragment();

        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);

        //设置adapter
        FragmentTabAdapter fragmentPagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
        // setupWithViewPager, called next, rebuilds the tabs from this adapter's pages, so the
        // getTabAt calls in the loop return those rebuilt tabs.
        mViewPager.setAdapter(fragmentPagerAdapter);

        //设置Tablayout联动
        mTabLayout.setupWithViewPager(mViewPager);
        //设置指定tab
        mViewPager.setCurrentItem(initialTab);
        // iterate over all tabs and set the custom view
        for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
            // Each tab gets the custom layout first; its title and its initial selected look are
            // then filled in through that custom view.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(com.belrefen.media.R.layout.glive_class_custom_tab_item);
            Method mGetCustomView = null;
            try {
                // If any reflective step throws, the trace is printed and this tab keeps its
                // custom layout with no title set.
                mGetCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
                mGetCustomView.setAccessible(true);
                View customView = (View) mGetCustomView.invoke(tab);
                TextView tab_text = (TextView) customView.findViewById(com.belrefen.media.R.id.tab_text);
                View tab_indicator = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
                tab_text.setText(tabTitles[i]);
                // The selection listener is registered only after this loop, so the tab shown at
                // start is marked selected by hand here.
                if (i == initialTab) {
                    tab_text.setSelected(true);
                    tab_indicator.setSelected(true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        // Registered last so that the setup above does not run the restyling callbacks.
        mTabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Method mGetCustomView = null;
        try {
            mGetCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            mGetCustomView.setAccessible(true);
            // Relies on the custom view set in onInit; its text and indicator switch to the
            // selected look.
            View customView = (View) mGetCustomView.invoke(tab);
            View tab_text = customView.findViewById(com.belrefen.media.R.id.tab_text);
            View tab_indicator = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
            tab_text.setSelected(true);
            tab_indicator.setSelected(true);
            // Besides restyling the tab, this moves the pager to the tab's page.
            mViewPager.setCurrentItem(tab.getPosition());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Method mGetCustomView = null;
        try {
            mGetCustomView = TabLayout.Tab.class.getDeclaredMethod("getCustomView");
            mGetCustomView.setAccessible(true);
            View customView = (View) mGetCustomView.invoke(tab);
            View tab_text = customView.findViewById(com.belrefen.media.R.id.tab_text);
            View tab_indicator = customView.findViewById(com.belrefen.media.R.id.tab_indicator);
            // The reverse of onTabSelected: the text and indicator leave the selected look.
            tab_text.setSelected(false);
            tab_indicator.setSelected(false);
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
}
