/*
 * Plain subject record with a static lookup. getSelected searches the shared subject list by id
 * and falls back to HomePageLoader's list when the shared one is null or empty. The selected flag
 * is view state only and plays no part in the lookup.
 */
package com.belrefen.account.model;

import android.content.Context;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.util.loader.HomePageLoader;

import java.util.List;

/**
 * An exam subject of the project: its id, its name, and whether a list has it selected.
 */
public class Subject {

    private int id;
    private String name;
    /**
     * Set only through setSelected; getSelected ignores it and matches on id alone.
     */
    private boolean selected;

    public Subject() {
    }

    public Subject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The subject with this id in the app's subject list (DensityUtil.subjectList, else the one
     * HomePageLoader gives), or null when there is none.
     */
    public static Subject getSelected(Context context, int subjectId) {
        // The shared list wins whenever it has entries; only a null or empty one leads to loading.
        List<Subject> subjects = DensityUtil.subjectList;
        if (subjects == null || subjects.isEmpty()) {
            subjects = HomePageLoader.loadSubjects(context);
        }
        // Linear scan that returns the first match, e.g. ids [3, 5, 3] with subjectId 3 give the
        // element at index 0.
        for (Subject subject : subjects) {
            if (subject.getId() == subjectId) {
                return subject;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
