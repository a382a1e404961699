/*
 * The page code under "KEY" reaches createFragment as a short, and only code 8 yields a fragment.
 * A logged-in user gets at most one past-course sync a day when the screen opens. update receives
 * events from the hosted fragment and handles only 4081.
 */
package com.belrefen.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.util.DateUtil;
import com.belrefen.course.api.PastCourseRequest;
import com.belrefen.db.fragment.MyDownFragmentNew;
import com.ixberix.tiku.funds.CourseActivity;

/**
 * 我的下载: hosts the download list (MyDownFragmentNew) picked by the short "KEY". Opening it
 * syncs the user's past courses into the PAST_COURSE table once a day, and a downloaded course
 * tapped in the list (4081) opens its detail page in CourseActivity.
 */
public class CourseDownloadActivity extends AbsFragmentActivity {

    public static void start(Activity act, short code) {
        Intent in = new Intent(act, CourseDownloadActivity.class);
        // The code is stored as a short extra, so it must be read back as a short.
        in.putExtra("KEY", code);
        act.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request stores today's date when it succeeds, so the sync runs once a day.
        if (User.me().isLogin() && !DateUtil.currentDate().equals(User.me().getLoginDate(this))) {
            new PastCourseRequest(this, null).execute();
        }
    }

    @Override
    protected Fragment createFragment(short code) {
        switch (code) {
            case 8:
                return new MyDownFragmentNew();
        }
        // Any code other than 8 gets no fragment.
        return null;
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            case 4081:
                // The same code, 4081, is passed on so that CourseActivity picks its page from it.
                CourseActivity.start(this, (short) 4081);
                break;
        }
    }
}
