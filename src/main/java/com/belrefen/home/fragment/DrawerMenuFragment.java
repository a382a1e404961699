/*
 * Side drawer menu for the home screen: a header with the user's name and avatar, a list of
 * entries built from resource arrays, and a bottom text link. onInit wires the views, onResume
 * refreshes the header from User.me(), and each click on the header, the bottom link or a list
 * entry starts its screen and then closes the drawer after 300 ms. The drawer comes from
 * newInstance or, when that is missing, is found by walking up the view tree at the first close.
 */
package com.belrefen.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.media.R;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.OrderActivity;
import com.ixberix.tiku.funds.SettingsActivity;
import com.ixberix.tiku.funds.TikuActivity;

/**
 * 主页侧拉菜单Fragment
 */
public class DrawerMenuFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private DrawerLayout drawerLayout;
    private TextView nameText;
    private ImageView avatarView;
    private ListView menuList;
    private MenuAdapter menuAdapter;

    /**
     * 实例化当前Fragment
     */
    public static DrawerMenuFragment newInstance(DrawerLayout drawerLayout) {
        // drawerLayout is set here; a recreated fragment finds it again from its view's parents in
        // closeDrawerDelayed.
        DrawerMenuFragment df = new DrawerMenuFragment();
        df.drawerLayout = drawerLayout;
        return df;
    }

    @Override
    protected int getBody() {
        return com.ixberix.tiku.funds.R.layout.home_drawer_slider;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-out users get account request 1 and logged-in users request 16, both through
            // AccountActivity.startPage.
            case com.ixberix.tiku.funds.R.id.userInfoLayout: {
                short request;
                if (!User.me().isLogin()) {
                    request = 1;
                } else {
                    request = 16;
                }
                AccountActivity.startPage(mActivity, request);
            }
            break;
            case com.ixberix.tiku.funds.R.id.slideBottomText: {
                IndexActivity.start(mActivity, (short) 6);
            }
            break;
            // Any other view returns here, so the drawer stays open.
            default:
                return;
        }
        closeDrawerDelayed();
    }

    /**
     * 更新User数据
     */
    public void refreshUserInfo() {
        // Needs onInit to have run first, since it writes to nameText and avatarView.
        User user = User.me();
        if (user.isLogin()) {
            nameText.setText(user.getNickname());
            // The default avatar shows while the image loads and if the load fails.
            Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.ac_default_avatar).error(R.drawable.ac_default_avatar).into(avatarView);
        } else {
            nameText.setText(getString(com.ixberix.tiku.funds.R.string.ac_hi_login));
            avatarView.setImageResource(R.drawable.ac_default_avatar);
        }
    }

    @Override
    public void onInit() {
        // The list, its adapter and both click targets are set up here; the adapter reads
        // resources, so this has to run with the fragment attached.
        menuList = (ListView) root
                .findViewById(com.ixberix.tiku.funds.R.id.slideMenuListView);
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);

        nameText = (TextView) root.findViewById(com.ixberix.tiku.funds.R.id.usernameText);
        avatarView = (ImageView) root.findViewById(com.ixberix.tiku.funds.R.id.civHead);
        root.findViewById(com.ixberix.tiku.funds.R.id.slideBottomText).setOnClickListener(this);
        root.findViewById(com.ixberix.tiku.funds.R.id.userInfoLayout).setOnClickListener(this);
    }

    /**
     * Positions follow the menu_items resource order: 0 to 2 need a logged-in user and otherwise
     * open the login page with request 1, while 3 opens settings for anyone. Positions past 3
     * start nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Activity act;

        switch (position) {
            case 0: {
                if (!User.me().isLogin()) {
                    AccountActivity.startPage(mActivity, (short) 1);
                    // This break leaves the switch, so the drawer still closes after the login
                    // page opens.
                    break;
                }
                act = mActivity;
                short REQ_MY_ERROR = 151;
                TikuActivity.start(act, REQ_MY_ERROR);
            }
            break;
            case 1: {
                if (!User.me().isLogin()) {
                    AccountActivity.startPage(mActivity, (short) 1);
                    break;
                }
                act = mActivity;
                short REQ_DOWN_MANAGER = 203;
                TikuActivity.start(act, REQ_DOWN_MANAGER);
            }
            break;
            case 2: {
                // 我的订单
                if (!User.me().isLogin()) {
                    AccountActivity.startPage(mActivity, (short) 1);
                    break;
                }
                act = mActivity;
                short what = 3;
                OrderActivity.launch(act, what);
            }
            break;
            case 3: {
                // 设置
                act = mActivity;
                short REQ_SETTINGS = 1;
                SettingsActivity.launch(act, REQ_SETTINGS);
            }
            break;
        }
        // Runs for every position, including ones the switch does not handle.
        closeDrawerDelayed();
    }

    /**
     * Closes the drawer 300 ms later through a Handler on the calling thread's looper.
     */
    private void closeDrawerDelayed() {
        if (drawerLayout == null) {
            ViewParent parent = root.getParent();
            // Climbs the parents until a DrawerLayout or the top of the tree; a found layout is
            // cached for later closes.
            while (parent != null && !(parent instanceof DrawerLayout)) {
                parent = parent.getParent();
            }
            drawerLayout = (DrawerLayout) parent;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no DrawerLayout was found the field stays null and the close is skipped.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header matches the current User.me() state after returning
        // from another screen.
        refreshUserInfo();
    }

    /**
     * Row adapter for the menu list, pairing each title from menu_items with the icon at the same
     * index in menu_item_resids.
     */
    class MenuAdapter extends BaseAdapter {

        private String[] titles;
        private int[] iconResIds;
        /**
         * Built from mActivity when the adapter is created, so the fragment must already have its
         * activity.
         */
        private LayoutInflater inflater = LayoutInflater
                .from(mActivity);

        @SuppressWarnings("ConstantConditions")
        MenuAdapter() {
            Resources res = getResources();

            titles = res.getStringArray(com.ixberix.tiku.funds.R.array.menu_items);
            TypedArray iconTypedArray = res.obtainTypedArray(com.ixberix.tiku.funds.R.array.menu_item_resids);
            // Sized by titles rather than by the icon array; an icon entry with no resource yields
            // id 0.
            iconResIds = new int[titles.length];
            for (int i = 0; i < titles.length; i++) {
                iconResIds[i] = iconTypedArray.getResourceId(i, 0);
            }
            // The TypedArray is recycled once the ids are copied out, so it must not be read after
            // this.
            iconTypedArray.recycle();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(com.ixberix.tiku.funds.R.layout.item_menu, parent, false);
            ImageView tag = (ImageView) view.findViewById(com.ixberix.tiku.funds.R.id.menuTag);
            TextView title = (TextView) view.findViewById(com.ixberix.tiku.funds.R.id.menuTitle);

            tag.setImageResource(iconResIds[position]);
            title.setText(titles[position]);

            return view;
        }
    }

}
