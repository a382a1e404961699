/*
 * Course detail screen built on the small media player activity. A CourseSummaryFragment is the
 * content, with this activity as its UI listener, and a CourseTitleFragment fills the title area.
 * When the summary reports its course through event 67, update sets the cover and replaces the
 * shared playlist with one item for that course. Event 4084 opens the chat. Back presses go to the
 * base class first and then to the summary fragment.
 */
package com.ixberix.tiku.funds;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.util.ToastUtils;
import com.belrefen.common.util.AppUtils;
import com.belrefen.course.subscribe.CourseSummaryFragment;
import com.belrefen.course.subscribe.CourseTitleFragment;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.media.activity.SmallMediaPlayActivity;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.xiaoneng.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailsActivity extends SmallMediaPlayActivity implements UIEventListener {

    /**
     * Kept so handleBack can reach it. It is set only by createContentFragment, and it is null
     * before that.
     */
    private CourseSummaryFragment fragment;

    @Override
    protected void handleBack() {
        super.handleBack();
        if (fragment != null) {
            fragment.canBack();
        }
    }

    @Override
    public Fragment createContentFragment() {
        fragment = new CourseSummaryFragment();
        fragment.setUIListener(this);
        return fragment;
    }

        @Override
        public void initTitleView() {
            titleBar.setVisibility(View.VISIBLE);
            Fragment fm = new CourseTitleFragment();
            fragmentTransaction.add(R.id.media_fm_title, fm);
            FrameLayout ll_title = (FrameLayout) findViewById(R.id.media_fm_title);
            // From KitKat the status bar is translucent, so the title is pushed down by two thirds
            // of the status bar height. With integer math, a 72 px bar gives a 48 px top margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
                lp.topMargin = getStatusBarHeight() * 2 / 3;
                ll_title.setLayoutParams(lp);
            }
        }

        @Override
        public void onNoVideo() {
            new ToastUtils(this).showResource(R.string.media_hint_no_video);
        }

        @Override
        public void update(short event, Object... data) {
            switch (event) {
                case 67:
                    CourseInfo ci = null;
                    // A payload that is not a CourseInfo leaves both the cover and the playlist
                    // unchanged.
                    if (data[0] != null && data[0] instanceof CourseInfo) {
                        ci = (CourseInfo) data[0];
                        setCoverImage(ci.getImg(), R.drawable.media_small_screen_default_img);
                        List<MediaItem> list = new ArrayList<MediaItem>();
                        MediaItem mi = new MediaItem();
                        mi.setTitle(ci.getCourseName());
                        mi.setRemoteUrl(ci.getVideoID());
                        // The item counts as downloaded whenever the course has a sourceid. The
                        // course id is cast to int and stored as the current position.
                        mi.setDownloaded(!AppUtils.isNullOrEmpty(ci.getSourceid()));
                        mi.setIndex(ci.getEnctype());
                        mi.setPlayUrl(ci.getSourceid());
                        mi.setCurrentPosition((int) ci.getId());
                        list.add(mi);
                        // Replaces the whole shared playlist with this single item.
                        PlaylistManager.getInstance().playlist = list;
                    }
                    break;
                case 4084://进入课程详情打开客服入口
                    ChatHelper.startChat(CourseDetailsActivity.this,
                            "Android_课程详情");
                    break;
            }
        }
}
