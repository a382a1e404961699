/*
 * Holds shared screen state in two ways. Static fields are read and written by whichever screen
 * needs them, and one lazily made instance from getInstance carries the per-course fields.
 * needRefreshList and reset work together on listTime: the check stamps the time when it says yes,
 * and reset clears it so the next check says yes again.
 */
package com.belrefen.zhibo.data;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the live screens hand each other: the live course being opened, the web room URL, the
 * chosen subject of the live list and when that list was loaded, the page to open next, and the
 * live of the day being watched (for the leave dialog and the survey).
 */
public final class ZhiboDataManager {

    /** The live list is loaded again once this old (ms). */
    private static final long LIST_REFRESH_MS = 5 * 60 * 1000L;

    /** The ZhiboActivity page opened by UI event 3 (3 = the live course's detail). */
    public static short entry = 3;
    /** When the live list was last loaded (ms); 0 makes the next check load it. */
    public static long listTime;

    /** The live of the day being watched, which the survey is about: times (s), id, title. */
    public static long liveStartTime;
    public static long liveEndTime;
    public static int gliveId;
    public static String title;

    private static ZhiboDataManager instance;

    public Zhibo currentZhibo;
    /** The web room URL to open (taken once). */
    public String roomUrl;
    /** The subject chosen for the live list, -1 for none. */
    public int subjectIndex = -1;
    /** Set when the detail page must load its course again. */
    public boolean detailChanged;

    /**
     * Made on the first call and kept; nothing here replaces it.
     */
    public static ZhiboDataManager getInstance() {
        if (instance == null) {
            instance = new ZhiboDataManager();
        }
        return instance;
    }

    /**
     * The project's subjects (DensityUtil.subjectList), or the user's subject alone when that list
     * is not loaded.
     */
    public List getSubjects() {
        List<Subject> subjects = DensityUtil.subjectList;
        if (subjects != null && !subjects.isEmpty()) {
            return subjects;
        }
        // The fallback list holds one subject with an empty name and the user's subject id.
        List<Subject> own = new ArrayList<Subject>();
        int id;
        try {
            id = Integer.parseInt(User.me().getSubjectId());
        } catch (NumberFormatException e) {
            // A missing or non-numeric subject id becomes 0.
            id = 0;
        }
        own.add(new Subject(id, ""));
        return own;
    }

    /** True (and the load time set to now) when the live list is due to be loaded. */
    public static boolean needRefreshList() {
        long now = System.currentTimeMillis();
        // The first check (listTime 0) loads; later checks load only after 5 minutes. For a stamp
        // at t, a check at t+3 min says no, and one at t+5 min says yes and stamps again.
        if (listTime > 0 && now - listTime < LIST_REFRESH_MS) {
            return false;
        }
        // The time is taken when the check passes, before the load runs, so a check made during
        // the load says no.
        listTime = now;
        return true;
    }

    /** Forgets the live list's state when it closes. */
    public static void reset() {
        listTime = 0L;
        getInstance().subjectIndex = -1;
    }
}
