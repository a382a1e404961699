/*
 * Static helpers over a per-question file cache. file() names each entry itemId_part inside the
 * tiku cache dir, read and write move whole UTF-8 strings, and isFresh checks size and age. Reads
 * never throw: a missing or unreadable file gives an empty string. Writes overwrite the file and
 * delete it on an I/O error, so a half-written file is not read back as fresh. The question-type
 * and judge-answer helpers do not touch the files.
 */
package com.belrefen.tiku.cache;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.common.util.AppDirUtil;
import com.belrefen.tiku.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 试题内容的本地缓存：每题的题干 HTML、解析 HTML 和题目信息 JSON 各存一个文件（缓存目录 tiku），
 * 一天内视为新鲜，过期后由 QuestionInfoLoader 重新下载。另提供题型名称和判断题答案的显示文字。
 */
public final class QuestionHtmlCache {

    /** 缓存的有效期：一天 */
    private static final long FRESH_MILLIS = 24L * 60 * 60 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String EXAM = "exam.html";
    private static final String ANALYSIS = "analysis.html";
    private static final String NOTES = "notes.html";
    private static final String INFO = "info.json";

    private QuestionHtmlCache() {
    }

    /**
     * 1 单选，2 多选，3 判断，4 填空，5 综合（材料）题，6 简答，7 不定项；其余题型不显示。
     */
    public static boolean isValidQuestionType(int type) {
        // Same range 1..7 as getQuestionTypeName; a type outside it has an empty name.
        return type >= 1 && type <= 7;
    }

    public static String getQuestionTypeName(int type) {
        switch (type) {
            case 1:
                return "单选题";
            case 2:
                return "多选题";
            case 3:
                return "判断题";
            case 4:
                return "填空题";
            case 5:
                return "综合题";
            case 6:
                return "简答题";
            case 7:
                return "不定项选择题";
            default:
                return "";
        }
    }

    /**
     * 判断题的答案值（1/0）换成显示文字（正确/错误）；其他值原样返回。
     */
    public static String getJudgeOptionText(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // The two arrays are paired by index: values[i] is shown as texts[i].
        String[] values = context.getResources().getStringArray(R.array.tk_judge_option_value);
        String[] texts = context.getResources().getStringArray(R.array.tk_judge_option_text);
        // Stops at the shorter array, so an extra entry in either is ignored rather than throwing.
        for (int i = 0; i < values.length && i < texts.length; i++) {
            if (values[i].equals(value)) {
                return texts[i];
            }
        }
        return value;
    }

    public static String getExamHtml(Context context, int itemId) {
        return read(file(context, itemId, EXAM));
    }

    public static String getAnalysisHtml(Context context, int itemId) {
        return read(file(context, itemId, ANALYSIS));
    }

    public static String getNotesHtml(Context context, int itemId) {
        return read(file(context, itemId, NOTES));
    }

    /** 题目信息 JSON（Question.Data.parse 读取），没有时为 "" */
    public static String getInfo(Context context, int itemId) {
        return read(file(context, itemId, INFO));
    }

    public static void saveExamHtml(Context context, String html, int itemId) {
        write(file(context, itemId, EXAM), html);
    }

    public static void saveAnalysisHtml(Context context, String html, int itemId) {
        write(file(context, itemId, ANALYSIS), html);
    }

    public static void saveInfo(Context context, String json, int itemId) {
        write(file(context, itemId, INFO), json);
    }

    public static boolean isExamHtmlFresh(Context context, int itemId) {
        return isFresh(file(context, itemId, EXAM));
    }

    public static boolean isAnalysisHtmlFresh(Context context, int itemId) {
        return isFresh(file(context, itemId, ANALYSIS));
    }

    public static boolean isInfoFresh(Context context, int itemId) {
        return isFresh(file(context, itemId, INFO));
    }

    private static File file(Context context, int itemId, String part) {
        // Example: itemId 42 and EXAM give the file 42_exam.html; every part of a question shares
        // the prefix.
        return new File(AppDirUtil.getCacheDir(context, "tiku"), itemId + "_" + part);
    }

    private static boolean isFresh(File file) {
        // An empty file is never fresh; with FRESH_MILLIS at 86400000, a file written 23 h ago is
        // fresh and one written 25 h ago is not.
        return file.exists() && file.length() > 0
                && System.currentTimeMillis() - file.lastModified() < FRESH_MILLIS;
    }

    private static String read(File file) {
        // A missing file reads as an empty string, the same as an I/O failure, so callers cannot
        // tell the two apart.
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Decodes only the off bytes actually read, in case the file shrank after its length
            // was taken.
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    private static void write(File file, String text) {
        // A null text writes nothing and leaves any existing file, and its freshness, as it was.
        if (text == null) {
            return;
        }
        OutputStream out = null;
        try {
            // Truncates the old content; the write updates lastModified, so the entry counts as
            // fresh for a day.
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            // Removing a partial file keeps isFresh from accepting it.
            file.delete();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are dropped; by this point the read or write has already succeeded
                // or failed.
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
