package com.belrefen.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Study time. An instance is one day's study time: date as yyyyMMdd and the time spent (from the
 * server in seconds, kept locally in milliseconds). The static part records study sessions:
 * saveStudyRecord adds each session to today's local total in localStudyTimes and, for a signed-in
 * student, writes it to a file of getDir(ctx, "record/&lt;student id&gt;") named
 * "&lt;start&gt;-&lt;type&gt;.json" holding one JSON object {"student_id", "type", "start", "end",
 * "duration"} (times in milliseconds). getStudentFiles lists those files for SyncDataTask to upload.
 */
public class FileUtil {

    /** Today's study time recorded on this device, at most one entry. Cleared at logout. */
    public static final List<FileUtil> localStudyTimes = new ArrayList<>();

    private long studyTime;
    private String date;

    public long getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Records a study session of the given type (1 questions, 4 web lesson) that began at start
     * (milliseconds) and ends now. A session without a start is ignored.
     */
    public static void saveStudyRecord(Context context, int studentId, int type, long start) {
        long end = System.currentTimeMillis();
        if (start <= 0 || end <= start) {
            return;
        }
        addToToday(end - start);
        if (studentId <= 0) {
            return;
        }
        OutputStream out = null;
        try {
            JSONObject record = new JSONObject();
            record.put("student_id", studentId);
            record.put("type", type);
            record.put("start", start);
            record.put("end", end);
            record.put("duration", end - start);
            File file = new File(recordDir(context, studentId), start + "-" + type + ".json");
            out = new FileOutputStream(file);
            out.write(record.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger.info("study record not saved: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The saved study records of a student, oldest first; empty when there are none. */
    public static File[] getStudentFiles(Context context, int studentId) {
        File[] files = recordDir(context, studentId).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File recordDir(Context context, int studentId) {
        return AppDirUtil.getDir(context, "record/" + studentId);
    }

    private static void addToToday(long millis) {
        String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (!localStudyTimes.isEmpty() && !today.equals(localStudyTimes.get(0).getDate())) {
            localStudyTimes.clear();
        }
        if (localStudyTimes.isEmpty()) {
            FileUtil day = new FileUtil();
            day.setDate(today);
            localStudyTimes.add(day);
        }
        FileUtil day = localStudyTimes.get(0);
        day.setStudyTime(day.getStudyTime() + millis);
    }
}
