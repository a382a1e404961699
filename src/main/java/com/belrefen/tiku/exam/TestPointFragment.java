/*
 * Flattens the chapter tree into a page order and writes chapter and section positions into every
 * TestPoint. It also publishes the all, known and unknown lists in TikuSession, then drives a
 * ViewPager over those pages. TikuSession is the shared channel: list fragments write
 * chapterPosition and sectionPosition when a row is picked, and update(256) maps that pair back to
 * a page index. Changing a point's known state goes through request id 2, one request at a time.
 * On success it rebuilds the session lists and reposts CountCode so the lists reload. The chapter
 * load (id 1) must finish before showPoints runs.
 */
package com.belrefen.tiku.exam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.belrefen.cache.id.CountCode;
import com.belrefen.cache.id.IndexCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TestingDetailPagerAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.request.ChapterInfoTask;
import com.belrefen.tiku.request.RecordChapterPointTask;
import com.belrefen.tiku.request.StudentKnowItRequest;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 考点详情（页面 181）：按章、考点逐页浏览考点讲解（TestingDetailPagerAdapter），可标记已掌握/未掌握；
 * 右侧目录按全部、已掌握、未掌握三栏列出考点（ExamPointListFragment），点选即翻到该页。考点来自
 * TikuSession.testPointsE，没有时请求 getAllChapterAndStudentInfo；起始页为 TikuSession.testPoint
 * 这一章的第 countV 个考点（0 为该章本身）。
 */
public class TestPointFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, BackListener,
        UIEventListener {

    /**
     * Containers for the three list fragments in tab order: 0 all, 1 known, 2 unknown. The same
     * index is passed as each fragment's "index" argument and compared with the tab position in
     * onTabSelected.
     */
    private static final int[] LIST_IDS = {R.id.tk_test_point_list_all,
            R.id.tk_test_point_list_known, R.id.tk_test_point_list_unknown};

    private DrawerLayout drawer;
    private ViewPager pager;
    private TextView titleText;
    private TextView knownButton;
    private TextView unknownButton;

    /** 各章，子考点在 getChildTestPointList 中 */
    private List<TestPoint> chapters;
    /** 翻页顺序：每章之后紧跟它的考点，与 TestingDetailPagerAdapter 相同 */
    private final List<TestPoint> pages = new ArrayList<TestPoint>();

    /**
     * Request id 1. It is set null after its reply is handled, so a second reply finds it null and
     * is ignored.
     */
    private ChapterInfoTask loadTask;
    /**
     * Request id 2. While it is non-null, markKnow ignores clicks, so at most one know-state
     * request runs at a time.
     */
    private StudentKnowItRequest knowTask;
    /**
     * knowPoint and knowValue hold the target point and the requested state until the reply
     * arrives, because the user may have paged elsewhere by then.
     */
    private TestPoint knowPoint;
    private int knowValue;

    /**
     * Main-looper handler used to defer the first CountCode post. onClose removes its pending
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getBody() {
        return R.layout.tk_fm_test_point;
    }

    @Override
    public void onInit() {
        // Top padding equal to the status bar height keeps the content below the status bar.
        root.setPadding(0, getStatusBarHeight(), 0, 0);
        drawer = (DrawerLayout) root.findViewById(R.id.tk_test_point_drawer);
        pager = (ViewPager) root.findViewById(R.id.tk_test_point_pager);
        titleText = (TextView) root.findViewById(R.id.tk_test_point_title);
        knownButton = (TextView) root.findViewById(R.id.tk_test_point_known);
        unknownButton = (TextView) root.findViewById(R.id.tk_test_point_unknown);
        knownButton.setOnClickListener(this);
        unknownButton.setOnClickListener(this);
        root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
        root.findViewById(R.id.tk_test_point_catalog).setOnClickListener(this);
        ((TabLayout) root.findViewById(R.id.tk_test_point_tabs)).addOnTabSelectedListener(this);

        // Each list learns its index from its arguments and reports row picks and other events
        // back through update.
        for (int i = 0; i < LIST_IDS.length; i++) {
            ExamPointListFragment list = new ExamPointListFragment();
            Bundle args = new Bundle();
            args.putInt("index", i);
            list.setArguments(args);
            list.setUIListener(this);
            getChildFragmentManager().beginTransaction().add(LIST_IDS[i], list).commit();
        }

        // Chapters cached by an earlier load are reused. Otherwise showPoints runs from onTaskBack
        // once request 1 succeeds.
        chapters = TikuSession.getInstance().testPointsE;
        if (chapters != null && chapters.size() > 0) {
            showPoints();
        } else {
            showProgressDialog();
            loadTask = new ChapterInfoTask(this, (short) 1);
            loadTask.start();
        }
    }

    @Override
    public void onClose() {
        // Cancels outstanding requests and drops a pending CountCode post, so nothing runs against
        // the fragment after it closes.
        AppUtils.cancelAll(loadTask, knowTask);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 给每个考点记下章、节位置，建好三栏列表和翻页，并翻到起始页。
     */
    private void showPoints() {
        // Clearing first lets showPoints run again without duplicating pages.
        pages.clear();
        for (int i = 0; i < chapters.size(); i++) {
            TestPoint chapter = chapters.get(i);
            // Chapter pages get section 0 and isSection 0, and their points get sections 1..n and
            // isSection 1. This makes (chapterPosition, sectionPosition) unique per page, which
            // pageOf relies on. Example: chapter 2 with three points yields (2,0), (2,1), (2,2),
            // (2,3).
            chapter.setChapterPosition(i);
            chapter.setSectionPosition(0);
            chapter.setIsSection(0);
            chapter.setChapterName(chapter.getName());
            pages.add(chapter);
            List<TestPoint> sons = chapter.getChildTestPointList();
            // A chapter with no child list still occupies its own page.
            if (sons == null) {
                continue;
            }
            for (int j = 0; j < sons.size(); j++) {
                TestPoint point = sons.get(j);
                point.setChapterPosition(i);
                point.setSectionPosition(j + 1);
                point.setIsSection(1);
                point.setChapterName(chapter.getName());
                pages.add(point);
            }
        }
        // The session lists must exist before the list fragments receive CountCode and read them.
        buildLists();

        pager.setAdapter(new TestingDetailPagerAdapter(chapters, this));
        pager.addOnPageChangeListener(this);
        // startPage consumes TikuSession.countV, so any later showPoints call lands on the chapter
        // page rather than a point within it.
        int start = startPage();
        pager.setCurrentItem(start, false);
        // Called directly so the title, the buttons and the session positions reflect the start
        // page without depending on a page-change callback.
        onPageSelected(start);

        // The lists subscribe once their views exist, which is after this call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                postRxBus(new CountCode(chapters.size()));
            }
        });
    }

    /** The page of TikuSession.testPoint's chapter, moved on by countV points; the first page otherwise. */
    private int startPage() {
        TikuSession session = TikuSession.getInstance();
        TestPoint selected = session.testPoint;
        int section = session.countV;
        // Reset here, so the offset applies to this opening only.
        session.countV = 0;
        if (selected == null) {
            return 0;
        }
        for (int i = 0; i < pages.size(); i++) {
            TestPoint page = pages.get(i);
            // Only chapter pages are matched, and they are matched by id. The offset is applied
            // only if it lies within that chapter's point count. Example: a chapter on page 5 with
            // 4 points and countV 3 gives page 8, while countV 7 gives page 5.
            if (page.getIsSection() == 0 && page.getId() == selected.getId()) {
                List<TestPoint> sons = page.getChildTestPointList();
                int count = sons == null ? 0 : sons.size();
                return section > 0 && section <= count ? i + section : i;
            }
        }
        // A selected chapter that is not in the list falls back to the first page.
        return 0;
    }

    /**
     * 全部：各章；已掌握/未掌握：含这类考点的章，后面跟着这些考点。
     */
    private void buildLists() {
        List<TestPoint> known = new ArrayList<TestPoint>();
        List<TestPoint> unknown = new ArrayList<TestPoint>();
        for (TestPoint chapter : chapters) {
            List<TestPoint> knownSons = new ArrayList<TestPoint>();
            List<TestPoint> unknownSons = new ArrayList<TestPoint>();
            List<TestPoint> sons = chapter.getChildTestPointList();
            if (sons != null) {
                for (TestPoint point : sons) {
                    // Any value other than TYPE_YET_KONW, including an unset one, counts as
                    // unknown.
                    if (point.getStudentKnow() == TestPoint.TYPE_YET_KONW) {
                        knownSons.add(point);
                    } else {
                        unknownSons.add(point);
                    }
                }
            }
            // A chapter header is added only when it has at least one matching point, so neither
            // list shows an empty chapter. A chapter with both kinds of points appears in both
            // lists.
            if (knownSons.size() > 0) {
                known.add(chapter);
                known.addAll(knownSons);
            }
            if (unknownSons.size() > 0) {
                unknown.add(chapter);
                unknown.addAll(unknownSons);
            }
        }
        TikuSession session = TikuSession.getInstance();
        // Fresh lists replace the session fields on every rebuild rather than being changed in
        // place.
        session.chapterTestPoints = chapters;
        session.knownTestPoints = known;
        session.unknownTestPoints = unknown;
    }

    /**
     * Linear search over pages. It returns -1 when no page has that position pair, and update then
     * leaves the pager where it is.
     */
    private int pageOf(int chapterPosition, int sectionPosition) {
        for (int i = 0; i < pages.size(); i++) {
            TestPoint page = pages.get(i);
            if (page.getChapterPosition() == chapterPosition
                    && page.getSectionPosition() == sectionPosition) {
                return i;
            }
        }
        return -1;
    }

    private TestPoint currentPoint() {
        int index = pager.getCurrentItem();
        // Returns null while pages is still empty; markKnow and showKnowState both accept null.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    private void showKnowState(TestPoint point) {
        // With no point, neither button is selected. Otherwise exactly one of the two is selected.
        boolean known = point != null && point.getStudentKnow() == TestPoint.TYPE_YET_KONW;
        knownButton.setSelected(known);
        unknownButton.setSelected(point != null && !known);
    }

    private void markKnow(int know) {
        TestPoint point = currentPoint();
        // Clicks are dropped while a request is pending or when there is no current page.
        if (point == null || knowTask != null) {
            return;
        }
        showProgressDialog();
        knowPoint = point;
        knowValue = know;
        knowTask = new StudentKnowItRequest(this, (short) 2, know, point.getId());
        knowTask.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gen_btn_topleft) {
            finish();
        } else if (id == R.id.tk_test_point_catalog) {
            drawer.openDrawer(GravityCompat.END);
        } else if (id == R.id.tk_test_point_known) {
            markKnow(TestPoint.TYPE_YET_KONW);
        } else if (id == R.id.tk_test_point_unknown) {
            // 0 is sent as the not-known value, and buildLists files it under unknown.
            markKnow(0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Guards calls made before pages is filled and any out-of-range position.
        if (position < 0 || position >= pages.size()) {
            return;
        }
        TestPoint point = pages.get(position);
        // The list fragments read these positions, and update case 256 reads them back after a
        // list overwrites them.
        TikuSession.getInstance().chapterPosition = point.getChapterPosition();
        TikuSession.getInstance().sectionPosition = point.getSectionPosition();
        titleText.setText(point.getChapterName());
        showKnowState(point);
        // IndexCode tells subscribers which page is now current.
        postRxBus(new IndexCode(position));
        // A record request starts on every page selection, including the initial one. onTaskBack
        // has no branch for its id 3.
        new RecordChapterPointTask(this, (short) 3, point.getId()).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        for (int i = 0; i < LIST_IDS.length; i++) {
            // Only the list at the tab's position is shown; positions follow LIST_IDS order.
            root.findViewById(LIST_IDS[i]).setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            case 256:
                // A list row was picked; the list has put its position in the session.
                int page = pageOf(TikuSession.getInstance().chapterPosition,
                        TikuSession.getInstance().sectionPosition);
                // A position that matches no page leaves the pager unchanged, but the drawer still
                // closes.
                if (page >= 0) {
                    pager.setCurrentItem(page, false);
                }
                drawer.closeDrawer(GravityCompat.END);
                break;
            case 257:
                // 空列表的“去做题”
                sendUIEvent((short) 170);
                break;
            case 140:
                // The image string arrives as the first argument. It is stored in the session
                // before event 140 is passed on, so the receiver can read it.
                if (args.length > 0 && args[0] != null) {
                    TikuSession.getInstance().zoomImage = args[0].toString();
                    sendUIEvent((short) 140);
                }
                break;
            case 107:
                sendUIEvent((short) 107);
                break;
        }
    }

    @Override
    public void onTaskBack(short tag) {
        // The tag carries both the request id and the result code, and BaseHttpTask extracts each
        // one.
        short code = BaseHttpTask.getResultCode(tag);
        switch (BaseHttpTask.getTaskId(tag)) {
            case 1:
                hideProgressDialog();
                if (loadTask == null) {
                    return;
                }
                if (code == 0) {
                    chapters = loadTask.getTestPoints();
                    // Cached in the session, so reopening the page skips the request.
                    TikuSession.getInstance().testPointsE = chapters;
                    if (chapters == null || chapters.isEmpty()) {
                        toast(R.string.tk_testing_all_list_empty_tv);
                        // An empty result shows a toast and closes the page instead of showing an
                        // empty pager.
                        finish();
                    } else {
                        showPoints();
                    }
                } else {
                    showError(code, loadTask.message);
                }
                loadTask = null;
                break;
            case 2:
                hideProgressDialog();
                if (knowTask == null) {
                    return;
                }
                if (code == 0) {
                    // The new state is applied to the point that was clicked, which may not be the
                    // page currently shown.
                    knowPoint.setStudentKnow(knowValue);
                    // The flag is left set in the session for other screens to see that a known
                    // state changed.
                    TikuSession.getInstance().testPointChanged = true;
                    buildLists();
                    // CountCode is reposted so the lists reload the rebuilt session lists.
                    postRxBus(new CountCode(chapters.size()));
                    showKnowState(currentPoint());
                } else {
                    showError(code, knowTask.message);
                }
                knowTask = null;
                break;
        }
    }

    private void showError(int code, String message) {
        // 8192 shows the logout message and raises UI event 100. 4096 shows the server's own
        // message. Any other code shows the generic network error.
        if (code == 8192) {
            toast(R.string.gen_logout);
            sendUIEvent((short) 100);
        } else if (code == 4096) {
            toast(message);
        } else {
            toast(R.string.gen_network_error);
        }
    }
}
