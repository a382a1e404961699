/*
 * Keeps the two tab pages in a fixed array, reusing fragments the FragmentManager restored by tag,
 * and switches between them with show and hide so each keeps its state. The static pendingTab
 * carries a tab request between screens; onCreate and onResume consume it and reset it to -1, so
 * each request is applied once. Tab taps arrive through onEvent, the centre button through
 * onClick, and page events through update.
 */
package com.ixberix.tiku.funds;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.util.AppUtils;
import com.belrefen.home.fragment.HomeFragment;
import com.belrefen.home.fragment.HomeMineFragment;
import com.belrefen.home.fragment.SubjectSliderFragment;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.ui.CategoryBarLayout;
import com.belrefen.util.ui.ClickPage;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * The main screen: the home page (tab 0) and the "mine" page (tab 1) above the bottom bar, whose
 * centre button (fl_tab_center) opens the question bank, and the subject switcher in a left
 * drawer. Only the shown page is click-enabled, so only it runs onResumeReady. Other screens pick
 * the tab of the next resume with setPendingTab. Its pages report here: 4081 the subject
 * changed, 240 open the subject switcher, 255 close it.
 */
public class MainActivity extends BaseFragmentActivity implements UIEventListener, CategoryListener,
        View.OnClickListener {

    private static final String[] TAGS = {"tab_home", "tab_mine"};
    private static final String TAG_SLIDER = "subject_slider";

    private static int pendingTab = -1;

    private DrawerLayout drawer;
    private CategoryBarLayout tabBar;
    /**
     * Index 0 is home and 1 is mine; the same index is used in TAGS and by showTab.
     */
    private ClickPage[] pages = new ClickPage[2];
    /**
     * Stays -1 until the first showTab, so the first call is never skipped as a repeat.
     */
    private int currentTab = -1;

    /**
     * The tab shown when this screen next resumes (0 home, 1 mine).
     */
    public static void setPendingTab(int tab) {
        pendingTab = tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        tabBar = (CategoryBarLayout) findViewById(R.id.main_tab_bar);
        tabBar.setEventListener(this);
        findViewById(R.id.fl_tab_center).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After a restore the fragments come back by tag. New ones are made only when none was
        // kept, so a page is never added twice.
        pages[0] = (ClickPage) fm.findFragmentByTag(TAGS[0]);
        if (pages[0] == null) {
            pages[0] = new HomeFragment();
        }
        pages[1] = (ClickPage) fm.findFragmentByTag(TAGS[1]);
        if (pages[1] == null) {
            pages[1] = new HomeMineFragment();
        }
        // The slider is added once into the left menu; a restored one is kept.
        if (fm.findFragmentByTag(TAG_SLIDER) == null) {
            fm.beginTransaction().add(R.id.main_left_menu, new SubjectSliderFragment(), TAG_SLIDER).commit();
        }

        // A tab set before this screen existed wins over the default home tab. Clearing it stops
        // onResume from applying it again.
        int tab = pendingTab >= 0 ? pendingTab : 0;
        pendingTab = -1;
        showTab(tab);
        markTab(tab);

        // Asks the server for a newer version; a page that resumes after the answer shows the
        // update dialog (ClickPage).
        AppStateManager.getInstance().setContext(this).startDefaultTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a tab asked for while the screen was away; a request for the tab already shown
        // does nothing in showTab.
        if (pendingTab >= 0) {
            int tab = pendingTab;
            pendingTab = -1;
            showTab(tab);
            markTab(tab);
        }
    }

    /**
     * Highlights the tab in the bar; posted, since the bar finds its tabs on its first layout.
     */
    private void markTab(final int tab) {
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                tabBar.selectTab(tab);
            }
        });
    }

    /**
     * Shows the page of the tab (adding it the first time) and hides the other one.
     */
    private void showTab(int index) {
        // Out-of-range indexes and the tab already shown are ignored, so tapping the current tab
        // reloads nothing.
        if (index < 0 || index >= pages.length || index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Read before the transaction, because it decides whether onResumeReady must be called
        // here.
        boolean shownBefore = pages[index].isAdded();
        for (int i = 0; i < pages.length; i++) {
            ClickPage page = pages[i];
            // Only the shown page has clicks enabled; the other page is disabled as it is hidden.
            if (i == index) {
                page.setClickEnabled(true);
                if (page.isAdded()) {
                    ft.show(page);
                } else {
                    ft.add(R.id.main_content, page, TAGS[i]);
                }
            } else if (page.isAdded()) {
                page.setClickEnabled(false);
                ft.hide(page);
                // The page being left gets onDataReady as it is hidden; a page that was never
                // current does not.
                if (i == currentTab) {
                    page.onDataReady();
                }
            }
        }
        // Allowing state loss lets a tab switch go through even when it comes after the activity's
        // state was saved.
        ft.commitAllowingStateLoss();
        currentTab = index;
        // A page added now runs onResumeReady from its own onResume.
        if (shownBefore && pages[index].isResumed()) {
            pages[index].onResumeReady();
        }
    }

    @Override
    public void onEvent(View view, int code) {
        // The bar counts its tabs from 1.
        showTab(code - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_tab_center) {
            // When logged in, the centre button opens the question bank on page 1000. Otherwise it
            // opens the account screen, on page 21 when a SheQun student id is set and on page 1
            // when it is not.
            if (User.me().isLogin()) {
                TikuActivity.start(this, (short) 1000);
            } else if (!AppUtils.isNullOrEmpty(User.me().getSheQunStudentId())) {
                AccountActivity.startPage(this, (short) 21);
            } else {
                AccountActivity.startPage(this, (short) 1);
            }
        }
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            case 4081:
                // The subject changed: the home page loads the new subject's data at once.
                AppStateManager.getInstance().setTimestamp(3, false);
                // Only when home is the shown and resumed page; a hidden home page gets
                // onResumeReady when showTab brings it back.
                if (currentTab == 0 && pages[0].isResumed()) {
                    pages[0].onResumeReady();
                }
                break;
            case 240:
                drawer.openDrawer(GravityCompat.START);
                break;
            case 255:
                drawer.closeDrawers();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it; a second back leaves.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        // The main screen is the bottom of the app: back leaves the app without closing it, so the
        // login landing under it does not open it again.
        moveTaskToBack(true);
    }
}
