/*
 * saveHomeJson writes the raw reply into a private SharedPreferences file, and load parses it back
 * into a HomePageBean through JsonUtil, returning null for a missing or unreadable copy.
 * loadSubjects builds the subject list from two parallel arrays and uses it to seed the shared
 * DensityUtil list.
 */
package com.belrefen.util.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrefen.account.model.Subject;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.data.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last home page JSON (getFundHome, kJCYIndexPage) on the device, so the home screens
 * have data before the next reply, and gives the project's subject list.
 */
public class HomePageLoader {

    private static final String PREFS = "home_page";
    private static final String KEY_JSON = "home_json";

    /** The project's subjects, as the subject list of the app gives them. */
    private static final int[] SUBJECT_IDS = {210, 211, 314};
    /**
     * Paired with SUBJECT_IDS by index, so both arrays must keep the same length and order.
     */
    private static final String[] SUBJECT_NAMES = {"基金法规", "证券投资", "股权投资"};

    public static void saveHomeJson(Context context, String json) {
        // An empty reply is ignored so that it does not overwrite the last good copy.
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }
        // apply writes to disk in the background, but the in-memory prefs change at once, so a
        // load made right after sees the new value.
        prefs(context).edit().putString(KEY_JSON, json).apply();
    }

    /**
     * The home page of the stored JSON, or null when none is stored or it cannot be read.
     */
    public static HomePageBean load(Context context) {
        if (context == null) {
            return null;
        }
        String json = prefs(context).getString(KEY_JSON, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, HomePageBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The project's subjects; the list also becomes DensityUtil.subjectList when that is empty.
     */
    public static List<Subject> loadSubjects(Context context) {
        List<Subject> subjects = new ArrayList<Subject>();
        for (int i = 0; i < SUBJECT_IDS.length; i++) {
            subjects.add(new Subject(SUBJECT_IDS[i], SUBJECT_NAMES[i]));
        }
        // A list already set elsewhere is kept; the returned list is a new one either way.
        if (DensityUtil.subjectList == null || DensityUtil.subjectList.isEmpty()) {
            DensityUtil.subjectList = subjects;
        }
        return subjects;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
