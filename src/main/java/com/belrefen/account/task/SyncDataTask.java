/*
 * start first fills the file list from the student's saved records when none were given, and skips
 * the request when there are still none or no one is logged in. getParams reads each file as one
 * JSON object into a records array and remembers which files made it in; parseResult then deletes
 * exactly those. The lookup only happens if context is set before start.
 */
package com.belrefen.account.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.FileUtil;
import com.belrefen.util.http.BackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步学习数据: uploads the study records saved on this device (FileUtil.saveStudyRecord files)
 * of the logged-in student and deletes the files the server took. Nothing is sent when there are
 * none.
 */
public class SyncDataTask extends BaseHttpTask {

    /** Where the records are looked up when no files were given. */
    public Context context;

    private File[] files;
    /**
     * Files whose content went into the last records array; only these are deleted after a reply.
     */
    private final List<File> sent = new ArrayList<>();

    public SyncDataTask(File[] files, short taskId, BackListener listener) {
        super(listener, taskId);
        this.files = files;
    }

    @Override
    public void start() {
        // The lookup runs only when files is null or empty and a context was set; files given to
        // the constructor are never replaced.
        if ((files == null || files.length == 0) && context != null) {
            files = FileUtil.getStudentFiles(context, User.me().getStudentId());
        }
        // Returning here means no request is made at all, rather than an empty one.
        if (files == null || files.length == 0 || !User.me().isLogin()) {
            return;
        }
        super.start();
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.doTimeUrl;
        JSONArray records = new JSONArray();
        // Cleared first so a rebuilt form neither deletes files twice nor deletes files left out
        // this time.
        sent.clear();
        for (File file : files) {
            try {
                // A file joins sent only after its text parsed as JSON, e.g. of three files with
                // one unparseable, two are sent and two are deleted.
                records.put(new JSONObject(read(file)));
                sent.add(file);
            } catch (IOException | JSONException e) {
                // A file that can't be read stays for the next sync.
            }
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("records", records.toString());
        ApiUrls.fillStudentParams(params, "syncStudentDoTime");
        return params;
    }

    @Override
    protected void parseResult(String data) {
        // The result of delete is ignored, so a file that cannot be removed just stays on disk.
        for (File file : sent) {
            file.delete();
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length when read; reading stops at end of stream,
            // so a shorter file yields only the bytes actually read.
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            // Decoded as UTF-8 from the n bytes read, not the whole buffer.
            return new String(bytes, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }
}
