/*
 * Builds the downloads screen with two tabs. onInit creates the shared control, adds both child
 * pages to one container with the in-progress page hidden, and selects the finished tab. showTab
 * then swaps which child is visible and recolours the two tab labels, recording the choice in
 * showLoading so a tap on the tab already shown does nothing. downloadedCourses turns each
 * download row into a tile tree through tile, group and leaf, choosing the subscription, live or
 * course builder by the row's type. The finished page gets a fresh tree on resume, on switching
 * back to its tab and on event 20 from a child.
 */
package com.belrefen.db.fragment;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.MyCourse;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.greendao.DClassHour;
import com.belrefen.db.greendao.DClassHourDao;
import com.belrefen.db.greendao.UserDownload;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的下载: two tabs, the downloaded courses as a grid (MyDownYetFragment; a tile opens the course's
 * page, event 4081 to the host) and the downloads in progress (MyDownFragment). courseCtrl and
 * isEdit are shared with the downloaded course's page and its rows.
 */
public class MyDownFragmentNew extends BaseFragment implements UIEventListener, View.OnClickListener {

    /** The downloaded course's page is in edit (select) mode. */
    public static boolean isEdit;
    /** The download control of the pages under 我的下载. */
    public static CourseDownloadCtrl courseCtrl;

    /**
     * Set only in onInit, so onClick, showTab and update expect onInit to have run first.
     */
    private MyDownYetFragment finishedPage;
    private MyDownFragment loadingPage;
    private TextView finishedTab;
    private TextView loadingTab;
    /**
     * True while the in-progress page is visible; onClick uses it to ignore a tap on the tab
     * already selected.
     */
    private boolean showLoading;

    @Override
    protected int getBody() {
        return R.layout.ke_fm_my_down_new;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Reset on each init because the static value would otherwise keep the edit mode left by
        // an earlier instance of this screen.
        isEdit = false;
        // Replaced each time, so pages that read courseCtrl use the one built with this screen's
        // activity.
        courseCtrl = new CourseDownloadCtrl(mActivity);
        root.findViewById(R.id.img_title_back).setOnClickListener(this);
        finishedTab = (TextView) root.findViewById(R.id.ke_tv_tab_finished);
        finishedTab.setText(R.string.video_download_success);
        finishedTab.setOnClickListener(this);
        loadingTab = (TextView) root.findViewById(R.id.ke_tv_tab_loading);
        loadingTab.setText(R.string.video_download_doing);
        loadingTab.setOnClickListener(this);

        finishedPage = new MyDownYetFragment();
        finishedPage.setUIListener(this);
        // The grid gets its tiles now; the in-progress page is loaded only when its tab is picked
        // (see onClick).
        finishedPage.setYetDownData(downloadedCourses(mActivity));
        loadingPage = MyDownFragment.newInstance(false);
        loadingPage.setUIListener(this);
        // Both children share one container; hiding instead of replacing keeps each page and its
        // state while the user switches tabs.
        getChildFragmentManager().beginTransaction()
                .add(R.id.ke_fl_content, finishedPage)
                .add(R.id.ke_fl_content, loadingPage)
                .hide(loadingPage)
                .commit();
        // Sets showLoading to false and the initial label colours; its transaction repeats the
        // visibility already set just above.
        showTab(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because finishedPage is assigned only in onInit; rebuilding on every resume
        // picks up downloads that finished while another screen was on top.
        if (finishedPage != null) {
            finishedPage.setYetDownData(downloadedCourses(mActivity));
        }
    }

    private void showTab(boolean loading) {
        showLoading = loading;
        // Each call commits its own transaction, and it only hides or shows the children, never
        // removes them.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        if (loading) {
            t.hide(finishedPage).show(loadingPage);
        } else {
            t.hide(loadingPage).show(finishedPage);
        }
        t.commit();
        // The selected tab's label takes the first colour and the other label the second.
        int on = getResources().getColor(R.color.app_main_color);
        int off = getResources().getColor(R.color.gen_txt_title);
        finishedTab.setTextColor(loading ? off : on);
        loadingTab.setTextColor(loading ? on : off);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_title_back) {
            finish();
        } else if (id == R.id.ke_tv_tab_finished) {
            // Acts only when leaving the in-progress tab; the tree is rebuilt first so downloads
            // that completed there show up in the grid.
            if (showLoading) {
                finishedPage.setYetDownData(downloadedCourses(mActivity));
                showTab(false);
            }
        } else if (id == R.id.ke_tv_tab_loading) {
            if (!showLoading) {
                // load runs on every switch to this tab, before the page is shown.
                loadingPage.load();
                showTab(true);
            }
        }
    }

    @Override
    public void update(short event, Object... args) {
        // Event 4081 from a child is passed on with no arguments, so any args it carried are
        // dropped; 20 rebuilds the grid; any other event is ignored.
        switch (event) {
            case 4081:
                sendUIEvent((short) 4081);
                break;
            case 20:
                finishedPage.setYetDownData(downloadedCourses(mActivity));
                break;
            default:
                break;
        }
    }

    /**
     * The grid's tiles: one per course, live course or subscription with finished downloads, each
     * holding its rows for the course's page (series, sections and lessons; or one group of
     * replays or parts).
     */
    static List<DownloadItem> downloadedCourses(Context context) {
        // One tile per download row, in the order userDownloads returns them; a builder returning
        // null (no course data, or a subscription with no finished part) skips that row.
        List<DownloadItem> tiles = new ArrayList<DownloadItem>();
        DownloadManager manager = DownloadManager.getInstance(context);
        for (UserDownload row : MyDownFragment.userDownloads(context)) {
            // A null type or course id reads as 0; for example a row with no type goes to the
            // course builder with its course id.
            int type = row.getType() == null ? 0 : row.getType();
            long courseId = row.getCourseId() == null ? 0 : row.getCourseId();
            DownloadItem tile;
            if (type == 7) {
                tile = subscription(context, manager, courseId);
            } else if (type == 2) {
                tile = live(MyDownFragment.live(context, manager, courseId, true));
            } else {
                tile = course(MyDownFragment.course(context, manager, courseId, true));
            }
            if (tile != null) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    /**
     * Tiles are level 0 with hasChild set; a subject id of 0 or less falls back to the signed-in
     * user's, e.g. 0 with a user subject of "12" gives 12, while a null or non-numeric value gives
     * 0.
     */
    private static DownloadItem tile(String title, String img, long courseId, String projectId,
                                     long subjectId, int showType) {
        DownloadItem tile = new DownloadItem(title, 0, showType);
        tile.setImgUrl(img);
        tile.courseId = courseId;
        tile.isFinish = true;
        tile.hasChild = true;
        if (subjectId <= 0) {
            try {
                subjectId = Long.parseLong(User.me().getSubjectId());
            } catch (NumberFormatException e) {
                subjectId = 0;
            }
        }
        tile.setProjectSubjectId(projectId, subjectId, 0);
        return tile;
    }

    /**
     * Appends to the parent's list, so rows keep the order they are built in; groups start
     * expanded and take the parent's title as parentTitle.
     */
    private static DownloadItem group(DownloadItem parent, String title, int hierarchy, int showType) {
        DownloadItem group = new DownloadItem(title, hierarchy, showType);
        group.isFinish = true;
        group.hasChild = true;
        group.setExpand(true);
        group.parentTitle = parent.getmTitle();
        parent.getDownloadItemList().add(group);
        return group;
    }

    /**
     * Leaves are always level 2 and show type 3, even under the single level-0 group of a live or
     * subscription tile; parentTitle is the course title, not the title of the group above.
     */
    private static DownloadItem leaf(DownloadItem parent, String title, String fileName,
                                     String courseTitle) {
        DownloadItem leaf = new DownloadItem(title, 2, 3);
        leaf.fileName = fileName;
        leaf.isFinish = true;
        leaf.parentTitle = courseTitle;
        parent.getDownloadItemList().add(leaf);
        return leaf;
    }

    /**
     * Builds series rows (level 0, type 1), section rows (level 1, type 2) and lesson leaves from
     * the downloadSections and downloadChList lists; a series with no sections still gets its row.
     */
    private static DownloadItem course(MyCourse course) {
        if (course == null) {
            return null;
        }
        DownloadItem tile = tile(course.getName(), course.getPicUrl(), course.getId(),
                course.getProjectId(), course.getSubjectId(), 0);
        for (Series series : course.getSeriesList()) {
            DownloadItem seriesRow = group(tile, series.getName(), 0, 1);
            for (Section section : series.downloadSections) {
                DownloadItem sectionRow = group(seriesRow, section.getName(), 1, 2);
                for (ClassHour hour : section.downloadChList) {
                    DownloadItem lesson = leaf(sectionRow, hour.getName(),
                            SourcePrefix.addOppositeSourcePrefix(hour.getSourceId(), hour.getVid()),
                            course.getName());
                    lesson.copy(hour);
                }
            }
        }
        return tile;
    }

    private static DownloadItem live(MyCourse course) {
        if (course == null) {
            return null;
        }
        // Live tiles pass no project and subject 0, so the subject always comes from the signed-in
        // user.
        DownloadItem tile = tile(course.getName(), course.getPicUrl(), course.getId(), null, 0, 0);
        DownloadItem replays = group(tile, course.getName(), 0, 1);
        for (Zhibo zhibo : course.zbList) {
            DownloadItem replay = leaf(replays, zhibo.title,
                    SourcePrefix.addOppositeSourcePrefix(zhibo.getSourceId(), zhibo.vid),
                    course.getName());
            replay.copy(zhibo);
            // Set after copy, so the leaf carries the replay's own id whatever copy wrote, while
            // the tile keeps the live course's id.
            replay.courseId = zhibo.id;
        }
        return tile;
    }

    /** A subscription's finished parts, from their lesson rows (type 7). */
    private static DownloadItem subscription(Context context, DownloadManager manager, long id) {
        // All lesson rows with this course id are read; rows whose JSON type isn't 7, or that the
        // download manager has no finished file for, are skipped.
        List<DClassHour> rows = GreenDaoUtils.getDClassHourDao(context).queryBuilder()
                .where(DClassHourDao.Properties.CourseId.eq(id)).list();
        DownloadItem tile = null;
        DownloadItem parts = null;
        for (DClassHour row : rows) {
            JSONObject json = MyDownFragment.json(row.getJson());
            // The download manager's map is keyed by the row id as text; a row with no entry there
            // counts as not downloaded.
            DownloadInfo info = manager.getDownloadInfoMap().get(String.valueOf(row.getId()));
            if (json.optInt("type") != 7 || info == null
                    || !MyDownFragment.isFinished(manager, info.getFileName(), row.getId())) {
                continue;
            }
            // The tile and its single group come from the first finished row's JSON, so its name,
            // cover and project win; with no finished row the method returns null.
            if (tile == null) {
                String name = json.optString("courseName");
                tile = tile(name, json.optString("cover"), id, json.optString("projectId"), 0, 7);
                parts = group(tile, name, 0, 1);
            }
            DownloadItem part = leaf(parts, json.optString("name"), info.getFileName(),
                    tile.getmTitle());
            // Each part gets type 1, the row's id and the subscription's id.
            part.type = 1;
            part.id = row.getId();
            part.courseId = id;
        }
        return tile;
    }
}
