/*
 * Shows one of two download lists, chosen once by the "finished" argument, and rebuilds it from
 * the database on every resume and whenever a download finishes. load asks loadCourses for the
 * user's courses. loadCourses takes each user download row, rebuilds its course from the cached
 * catalogue, the lesson rows or the replay rows, and keeps only the lessons whose DownloadManager
 * state matches the list. DownLoadListView flattens the courses into DownloadItem rows, which this
 * fragment expands, selects and deletes through CourseDownloadCtrl. While the in-progress list is
 * visible, a one-second ticker redraws its rows so the progress moves.
 */
package com.belrefen.db.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.config.SourcePrefix;
import com.belrefen.course.R;
import com.belrefen.course.api.CourseDetailRequest;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.MyCourse;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.download.CourseDownloadCtrl;
import com.belrefen.db.greendao.DClassHour;
import com.belrefen.db.greendao.DClassHourDao;
import com.belrefen.db.greendao.DZhibo;
import com.belrefen.db.greendao.DZhiboDao;
import com.belrefen.db.greendao.UserDownload;
import com.belrefen.db.greendao.UserDownloadDao;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.db.storage.SdCard;
import com.belrefen.db.storage.StorageInfo;
import com.belrefen.db.view.DownLoadListView;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.xutils.DownloadInfo;
import com.ixberix.xutils.DownloadManager;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的下载——>下载中 / 已下载 (argument "finished"): the user's downloading (or downloaded) lessons
 * and replays as a course tree (DownLoadListView), with the free space, pause/resume by tap, and
 * an edit mode to select and delete. The trees come from the course catalogues cached when the
 * downloads started ("<courseId>.ke") and from the replay rows.
 */
public class MyDownFragment extends BaseFragment implements UIEventListener, View.OnClickListener {

    /** "mine" when the list is shown inside 我的下载, where the course rows are left out. */
    public static String from = "";

    private DownLoadListView listView;
    private TextView emptyText;
    private TextView capacityText;
    private TextView editText;
    private View bottomBar;
    private Button chooseAllButton;
    private Button deleteButton;
    private CourseDownloadCtrl ctrl;
    private String storagePath;
    private boolean finished;
    private boolean editing;

    /**
     * Reposts itself every second only while the in-progress adapter exists; otherwise it stops on
     * its own, and onPause removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (listView != null && listView.getDownloadingAdapter() != null) {
                listView.getDownloadingAdapter().notifyDataSetChanged();
                listView.postDelayed(this, 1000);
            }
        }
    };

    public static MyDownFragment newInstance(boolean finished) {
        MyDownFragment fragment = new MyDownFragment();
        Bundle args = new Bundle();
        args.putBoolean("finished", finished);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBody() {
        return R.layout.ke_fm_my_down;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Missing arguments mean the in-progress list.
        finished = getArguments() != null && getArguments().getBoolean("finished");
        // Reuses the controller held by MyDownFragmentNew when there is one, else makes one
        // without a delegate, whose resume does nothing when a record is missing.
        ctrl = MyDownFragmentNew.courseCtrl != null ? MyDownFragmentNew.courseCtrl
                : new CourseDownloadCtrl(mActivity);
        listView = (DownLoadListView) root.findViewById(R.id.ke_lv_download);
        listView.setListener(this);
        emptyText = (TextView) root.findViewById(R.id.ke_tv_empty);
        if (finished) {
            emptyText.setText(R.string.text_empty_course_no_loaded);
        }
        capacityText = (TextView) root.findViewById(R.id.tv_total_capacity);
        editText = (TextView) root.findViewById(R.id.ke_tv_edit);
        editText.setText(R.string.text_editing);
        editText.setOnClickListener(this);
        bottomBar = root.findViewById(R.id.ll_bottom_delete);
        chooseAllButton = (Button) root.findViewById(R.id.btn_choose_all);
        chooseAllButton.setText(R.string.cho_all);
        chooseAllButton.setOnClickListener(this);
        deleteButton = (Button) root.findViewById(R.id.btn_deleted);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(this);
        List<StorageInfo> storages = SdCard.listAvaliableStorage(mActivity);
        // Only the first listed storage is used. With none, storagePath is null, and that null
        // goes to the list and to the free-space lookup.
        storagePath = storages.isEmpty() ? null : storages.get(0).path;
        listView.setLocation(storagePath);
        // load uses every view found above, so it runs last.
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            load();
            if (!finished) {
                // Removed before posting so that repeated resumes never run two tickers.
                listView.removeCallbacks(ticker);
                listView.postDelayed(ticker, 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            listView.removeCallbacks(ticker);
        }
    }

    /** Rebuilds the list from the download records. */
    public void load() {
        // Rebuilt from scratch each time, so selections and collapsed groups do not survive a
        // reload.
        List<MyCourse> courses = loadCourses(mActivity, finished);
        listView.initData(courses, ctrl, finished);
        // every group opens, so the lessons show at once
        for (DownloadItem item : listView.getRawDataList()) {
            if (item.hasChild) {
                item.showChild = true;
                item.setExpand(true);
            }
        }
        // One update runs after every group is marked, rather than one per group.
        listView.update(DownLoadListView.UI_EXPAND);
        emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
        editText.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
        // An empty list also leaves edit mode, because the edit button hides with it.
        if (courses.isEmpty() && editing) {
            setEditing(false);
        }
        showCapacity();
    }

    private void showCapacity() {
        long free = SdCard.getAvailableSize(storagePath);
        capacityText.setText(String.format(getString(R.string.residue), AppDirUtil.formatSize(free)));
    }

    private void setEditing(boolean edit) {
        editing = edit;
        // Selections are cleared both on entering and on leaving edit mode.
        for (DownloadItem item : listView.getRawDataList()) {
            item.isSelecte = false;
        }
        // Only this fragment's own list shows checkboxes.
        adapter().setShowCbox(edit);
        editText.setText(edit ? R.string.cancel : R.string.text_editing);
        bottomBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        chooseAllButton.setText(R.string.cho_all);
        showSelectedCount();
    }

    private com.belrefen.db.adapter.MyDownAdapter adapter() {
        return finished ? listView.getDownloadedAdapter() : listView.getDownloadingAdapter();
    }

    /**
     * Only lessons (type 1) count; selected groups are neither counted nor deleted.
     */
    private List<DownloadItem> selectedLessons() {
        List<DownloadItem> selected = new ArrayList<DownloadItem>();
        for (DownloadItem item : listView.getRawDataList()) {
            if (item.type == 1 && item.isSelecte) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void showSelectedCount() {
        int count = selectedLessons().size();
        // With three lessons selected, "(3)" is appended to the delete label.
        deleteButton.setText(count == 0 ? getString(R.string.delete)
                : getString(R.string.delete) + "(" + count + ")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ke_tv_edit) {
            setEditing(!editing);
        } else if (id == R.id.btn_choose_all) {
            // The button's own label holds the mode. While it reads cho_all, a press selects every
            // row and relabels the button; otherwise a press clears every row.
            boolean all = getString(R.string.cho_all).equals(chooseAllButton.getText().toString());
            // Groups are marked too, but only lessons are ever deleted.
            for (DownloadItem item : listView.getRawDataList()) {
                item.isSelecte = all;
            }
            chooseAllButton.setText(all ? R.string.invert_selection : R.string.cho_all);
            adapter().notifyDataSetChanged();
            showSelectedCount();
        } else if (id == R.id.btn_deleted) {
            List<DownloadItem> selected = selectedLessons();
            if (selected.isEmpty()) {
                toast(R.string.delete_class);
                return;
            }
            DownloadManager manager = DownloadManager.getInstance(mActivity);
            for (DownloadItem item : selected) {
                // Each lesson goes by id and file name, the same keys the adapter used to find its
                // download.
                ctrl.deleteClassHour(item.id, manager, mActivity, item.fileName);
            }
            toast(R.string.delete_success);
            // Leaving edit mode clears the checkboxes, and load then rebuilds the list without the
            // deleted lessons.
            setEditing(false);
            load();
        }
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            // 18 only updates the delete count.
            case 18:
                showSelectedCount();
                break;
            case 19:
            // The adapter sends 20 when a lesson finishes, so the reload moves that lesson to the
            // other list.
            case 20:
                load();
                break;
            default:
                break;
        }
    }

    // ---- the download trees ----

    static boolean isFinished(DownloadManager manager, String key, long id) {
        // Tries the key first, then the id as text. Only SUCCESS counts as finished, so a download
        // the manager does not know counts as unfinished.
        DownloadInfo info = key == null ? null : manager.getDownloadInfoMap().get(key);
        if (info == null) {
            info = manager.getDownloadInfoMap().get(String.valueOf(id));
        }
        return info != null && info.getState() == HttpHandler.State.SUCCESS;
    }

    /**
     * The user's courses and live courses that have finished (finished true) or unfinished
     * downloads, each holding only those lessons or replays.
     */
    static List<MyCourse> loadCourses(Context context, boolean finished) {
        List<MyCourse> courses = new ArrayList<MyCourse>();
        DownloadManager manager = DownloadManager.getInstance(context);
        for (UserDownload row : userDownloads(context)) {
            // A null type counts as a course. Types other than 0 and 2, such as the 7 of
            // subscription parts, add no course here.
            int type = row.getType() == null ? 0 : row.getType();
            MyCourse course = null;
            if (type == 0) {
                course = course(context, manager, row.getCourseId(), finished);
            } else if (type == 2) {
                course = live(context, manager, row.getCourseId(), finished);
            }
            if (course != null) {
                courses.add(course);
            }
        }
        return courses;
    }

    static List<UserDownload> userDownloads(Context context) {
        // Only rows of the signed-in student.
        return GreenDaoUtils.getUserDownloadDao(context).queryBuilder()
                .where(UserDownloadDao.Properties.UserId.eq(String.valueOf(User.me().getStudentId())))
                .list();
    }

    /** A course with its downloaded lessons, from its cached catalogue or else its lesson rows. */
    static MyCourse course(Context context, DownloadManager manager, long courseId,
                                   boolean finished) {
        // With a null listener, the request is used only to read its cache; a true restoreCache
        // fills myCourse.
        CourseDetailRequest request = new CourseDetailRequest(null, courseId, context);
        MyCourse course = null;
        if (request.restoreCache()) {
            course = request.myCourse;
        }
        if (course == null) {
            course = fromRows(context, courseId);
        }
        if (course == null) {
            return null;
        }
        // Removing through the iterators prunes in place without ConcurrentModificationException.
        // Lessons of the other list go first, then sections and series left empty.
        Iterator<Series> series = course.getSeriesList().iterator();
        while (series.hasNext()) {
            Series s = series.next();
            Iterator<Section> sections = s.downloadSections.iterator();
            while (sections.hasNext()) {
                Section section = sections.next();
                Iterator<ClassHour> hours = section.downloadChList.iterator();
                while (hours.hasNext()) {
                    ClassHour hour = hours.next();
                    // The lesson's manager key, built from its source id and vid.
                    String key = SourcePrefix.addOppositeSourcePrefix(hour.getSourceId(), hour.getVid());
                    if (isFinished(manager, key, hour.getId()) != finished) {
                        hours.remove();
                    }
                }
                if (section.downloadChList.isEmpty()) {
                    sections.remove();
                }
            }
            if (s.downloadSections.isEmpty()) {
                series.remove();
            }
        }
        // Returns null when pruning left nothing, so loadCourses skips the course.
        return course.getSeriesList().isEmpty() ? null : course;
    }

    /** Without a cached catalogue: the course's lesson rows under one series and section. */
    private static MyCourse fromRows(Context context, long courseId) {
        List<DClassHour> rows = GreenDaoUtils.getDClassHourDao(context).queryBuilder()
                .where(DClassHourDao.Properties.CourseId.eq(courseId)).list();
        // Without lesson rows there is no course to show.
        if (rows.isEmpty()) {
            return null;
        }
        List<ClassHour> hours = new ArrayList<ClassHour>();
        String courseName = "";
        for (DClassHour row : rows) {
            JSONObject json = json(row.getJson());
            ClassHour hour = new ClassHour();
            hour.setId(row.getId());
            hour.setCourseId(courseId);
            hour.setName(json.optString("name"));
            hour.setVid(json.optString("vid"));
            hour.setSourceId(json.optString("sourceId"));
            hour.setDState(row.getDState());
            if (row.getEncryptType() != null) {
                hour.setEncyptType(row.getEncryptType());
            }
            // Keeps the last courseName found. It stays empty when no row's JSON has one, as with
            // lesson rows written by downloadVideo.
            courseName = json.optString("courseName", courseName);
            hours.add(hour);
        }
        MyCourse course = new MyCourse();
        course.setId(courseId);
        course.setName(courseName);
        course.setType(MyCourse.TYPE_IS_KE);
        // A single section inside a single series holds every lesson, so the tree has one branch.
        Section section = new Section(0L, courseName, courseName, courseId, 0L, hours);
        // course() prunes downloadChList, so the lessons must be here as well.
        section.downloadChList = hours;
        Series series = new Series(0L, courseName, courseId);
        series.downloadSections.add(section);
        List<Series> list = new ArrayList<Series>();
        list.add(series);
        course.setSeriesList(list);
        return course;
    }

    /** A live course with its downloaded replays. */
    static MyCourse live(Context context, DownloadManager manager, long roomId,
                                 boolean finished) {
        // Only this room's rows for this student; each row's id is a replay's seriesId.
        List<DZhibo> rows = GreenDaoUtils.getDZhiboDao(context).queryBuilder()
                .where(DZhiboDao.Properties.RoomId.eq(roomId),
                        DZhiboDao.Properties.StudentId.eq(String.valueOf(User.me().getStudentId())))
                .list();
        List<Zhibo> replays = new ArrayList<Zhibo>();
        for (DZhibo row : rows) {
            Zhibo zhibo = zhibo(row);
            String key = SourcePrefix.addOppositeSourcePrefix(zhibo.getSourceId(), zhibo.vid);
            // Unlike course(), this collects the matching replays instead of removing the others.
            if (isFinished(manager, key, row.getId()) == finished) {
                replays.add(zhibo);
            }
        }
        if (replays.isEmpty()) {
            return null;
        }
        // The course header is copied from the first replay.
        MyCourse course = MyCourse.copyOf(replays.get(0));
        course.zbList = replays;
        return course;
    }

    static Zhibo zhibo(DZhibo row) {
        // Reads the keys that downloadVideo wrote; absent keys give 0 or "".
        JSONObject json = json(row.getJson());
        Zhibo zhibo = new Zhibo();
        zhibo.id = json.optLong("id");
        zhibo.seriesId = json.optLong("seriesId");
        zhibo.title = json.optString("title");
        zhibo.vid = json.optString("vid");
        zhibo.imgUrl = json.optString("imgUrl");
        zhibo.setSourceId(json.optString("sourceId"));
        zhibo.setEncyptType(json.optInt("encyptType"));
        return zhibo;
    }

    static JSONObject json(String text) {
        try {
            // Null or malformed text becomes an empty object, so callers get defaults instead of
            // exceptions.
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
