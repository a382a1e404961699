/*
 * Hosts the question bank pages. start and startWithIntent put a short page code under "KEY",
 * createFragment maps that code to a fragment, and update turns event codes from those pages into
 * navigation, playback, dialogs, purchases and paper requests. Most state passes through the
 * TikuSession singleton and its static pendingCode, which is set before page 103 is opened. The
 * static current remembers the activity showing page 103, so event 6 can close it from another
 * page. Daily and exported papers are requested with tags 18 and 19; onTaskBack copies their
 * questions into the session and replaces this activity with page 103.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.home.adapter.HomePageManager;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.pay.model.Order;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.exam.AbilityFragment;
import com.belrefen.tiku.exam.AllTestPointFragment;
import com.belrefen.tiku.exam.AnswerPreviewFragment;
import com.belrefen.tiku.exam.AnswerSheetFragment;
import com.belrefen.tiku.exam.CategoryFragment;
import com.belrefen.tiku.exam.ChapterDocDownloadFragment;
import com.belrefen.tiku.exam.ChapterPickFragment;
import com.belrefen.tiku.exam.ComboPaperCreateFragment;
import com.belrefen.tiku.exam.DoQuestionFragment;
import com.belrefen.tiku.exam.ExerciseHistoryActivity;
import com.belrefen.tiku.exam.FreePaperListFragment;
import com.belrefen.tiku.exam.MockListFragment;
import com.belrefen.tiku.exam.NoteEditFragment;
import com.belrefen.tiku.exam.NoteListFragment;
import com.belrefen.tiku.exam.NoteListFragment2;
import com.belrefen.tiku.exam.NotePermissionFragment;
import com.belrefen.tiku.exam.QuestionStemFragment;
import com.belrefen.tiku.exam.RecordFragment;
import com.belrefen.tiku.exam.ReportFragment;
import com.belrefen.tiku.exam.SubmitErrorFragment;
import com.belrefen.tiku.exam.TestPointFragment;
import com.belrefen.tiku.exam.TikuIndexFragment;
import com.belrefen.tiku.exam.VipPaperFragment;
import com.belrefen.tiku.exam.WrongQuestionsFragment;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.RandomPaperRequest;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;

public final class TikuActivity extends AbsFragmentActivity implements
        BackListener, UIEventListener {

    /**
     * Shared across instances. It holds the page-103 activity recorded in createFragment, and is
     * cleared by update(6) or by that activity's own onRelease.
     */
    private static TikuActivity current;
    private static TikuActivity previous;
    /** Page 103 opened on a released session (similar questions, TikuSession.pendingSync). */
    private boolean similarPage;

    /**
     * Kept as fields because openResult reads their questions after the callback, matched by tag
     * 18 or 19.
     */
    private RandomPaperRequest dailyPaperTask;
    private PaperExportRequest paperTask;

    /**
     * Each call starts a new TikuActivity, so update can stack another page on top of the current
     * one.
     */
    public static final void start(Activity context, short code) {
        Intent intent = new Intent();
        intent.putExtra("KEY", code);
        intent.setClass(context, TikuActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller can add extras first; the given intent itself receives KEY and the target class.
     */
    public static final void startWithIntent(Activity context, short code, Intent intent) {
        intent.putExtra("KEY", code);
        intent.setClass(context, TikuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final Fragment createFragment(short code) {
        // Any code not listed falls through to null.
        switch (code) {
            case 1000:
                return new TikuIndexFragment();
            case 3:
                return new MockListFragment();
            case 5:
                return new VipPaperFragment();// 考季试题列表
            case 6:
                return new DoQuestionFragment();
            case 7:
                return new ReportFragment();
            case 100:
                return new ChapterDocDownloadFragment();// 下载单独页面
            case 101:
                return new CategoryFragment();// 按类别，标签，地区等自定义页面
            case 102:
                return new ChapterPickFragment();
            case 103:
                // When the session is marked pendingSync, this page is not recorded in current, so
                // event 6 will not close it, and onRelease restores the previous session instead.
                if (!TikuSession.pendingSync)
                    current = this;
                else
                    similarPage = true;
                return new DoQuestionFragment();
            case 104:
                // The two text-entry pages, 104 and 201, resize the window so the soft keyboard
                // does not cover the input.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return new SubmitErrorFragment();
            case 105:
                return new AnswerPreviewFragment();// 答题前预览
            case 106:
                return new AnswerSheetFragment();// 答题卡页面
            case 151:
                return new RecordFragment();// 做题记录
            case 152:
                return new AbilityFragment();// 能力分析
            case 160:
                return new FreePaperListFragment();
            case 161:
                return new ComboPaperCreateFragment();// 智能组卷设置页面
            case 162:
                return new QuestionStemFragment();// 相似题
            case 180:
                return new WrongQuestionsFragment(2);
            case 181:
                return new TestPointFragment();
            case 182:
                return new AllTestPointFragment();
            case 200:
                return new NoteListFragment2();
            case 201:
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return new NoteEditFragment();
            case 202:
                return new NotePermissionFragment();
            case 203:
                return new NoteListFragment();
            case 204:
                return new ExerciseHistoryActivity();
        }
        return null;
    }

    @Override
    protected void onRelease() {
        // Clears current only if this very activity recorded it, so an older page 103 closing late
        // does not forget a newer one.
        if (pageCode == 103 && current == this) {
            current = null;
        }
        if (similarPage) {
            // The similar questions ran on a session of their own (releaseCurrent); the
            // questions they were opened from get theirs back.
            TikuSession.restorePrevious();
        }
    }

    @Override
    public final void update(short code, Object... objects) {
        // Codes not listed, and code 142 with fewer than two arguments, do nothing.
        switch (code) {
            case 5:
                // Opens whatever page TikuSession.pendingCode names; the sender sets it
                // beforehand.
                start(this, TikuSession.pendingCode);
                return;
            case 6:
                // Closes the recorded page-103 activity from another page and forgets it.
                if (current != null) {
                    current.finish();
                    current = null;
                }
                return;
            // Events 104, 105, 109, 106 and 507 open CustomDialogActivity with dialog codes 2, 1,
            // 1, 8 and 32. Events 105 and 109 share dialog 1 and differ only in PARAM_POSITION, 2
            // versus 1.
            case 104:
                CustomDialogActivity.start(this, (short) 2);
                return;
            case 105:
                Bundle bundle = new Bundle();
                bundle.putInt("PARAM_POSITION", 2);
                CustomDialogActivity.start(this, (short) 1, bundle);
                return;
            case 109:
                Bundle extra = new Bundle();
                extra.putInt("PARAM_POSITION", 1);
                CustomDialogActivity.start(this, (short) 1, extra);
                return;
            case 106:
                CustomDialogActivity.start(this, (short) 8);
                return;
            case 507:
                CustomDialogActivity.start(this, (short) 32);
                return;
            case 1043: //章节测试
                UmengStats.reportSimpleEvent(this, "home_exercise");
                PickChapterMediaActivity.launch(this);
                return;
            case 1046://真题考试
                // The three launchTab calls differ: 1046 opens page 3 on tab 0, 1045 opens page 3
                // on tab 1, and 1044 opens page 161 on tab 1. Each sets countVal to its index
                // argument first.
                launchTab((short) 3, 3, "zhenti", this);
                return;
            case 1045://组卷练习
                launchTab((short) 3, 3, "zujuan", this);
                return;
            case 1044://智能组卷
                launchTab((short) 161, 1, "smart", this);
                return;
            case 1041:
                start(this, (short) 151);
                return;
            case 1042:
                start(this, (short) 204);
                return;
            case 170:
                start(this, (short) 1000);
                return;
            case 181:
                start(this, (short) 181);
                return;
            case 1077:
                start(this, (short) 101);
                return;
            case 100:
                // Logs out and opens the account page with code 1; startVipPaper also sends error
                // 8192 here.
                User.me().logout(this);
                AccountActivity.startPage(this, (short) 1);
                return;
            case 1040:
                finishCurrent();
                return;
            case 142:
                // objects[0] and objects[1] go to page 162 as tkContent and tkUrl, through their
                // toString values.
                if (objects.length <= 1)
                    break;
                Intent intent = new Intent();
                intent.putExtra("tkContent", objects[0].toString());
                intent.putExtra("tkUrl", objects[1].toString());
                startWithIntent(this, (short) 162, intent);
                return;
            case 139:
                // Builds a one-item playlist from the session's video, replacing any earlier
                // playlist, sets playType 2 and opens full-screen playback.
                if (TikuSession.getInstance().video == null)
                    return;
                Question.Video video = TikuSession.getInstance().video;
                MediaItem item = new MediaItem();
                item.setPlayUrl(String.valueOf(video.getId()));
                item.setRemoteUrl(video.getVid());
                item.setSecretKey(video.getTitle());
                item.setTitle(video.getTitle());
                item.setType(2);
                item.setPlayUrl(video.getEncSourceid());
                item.setIndex(video.getEncType());
                item.setToken(video.getIv());
                item.setDownloaded(video.isNewVideo());
                PlaylistManager.getInstance().playlist = new ArrayList<MediaItem>();
                PlaylistManager.getInstance().playlist.add(item);
                PlaylistManager.getInstance().playType = 2;
                FullScreenMediaActivity.start((short) 0, this);
                return;
            case 140:
                ZoomImageActivity.start(this, TikuSession.getInstance().zoomImage);
                return;
            case 1047:
                startTodayTask();
                return;
            case 107: {
                com.xiaoneng.chat.ChatHelper.startChat(this);
                return;
            }
            case 134: {
                // Opens the recommendation's H5 link under its title; without a recommendation
                // nothing happens.
                Recommend r = TikuSession.getInstance().recommend;
                if (r != null) {
                    //h5页面链接
                    String linkUrl = r.getLinkUrl();
                    WebViewActivity.start(linkUrl, r.getTitle(), this);
                }
                break;
            }
            case 135: {
                Recommend r = TikuSession.getInstance().recommend;
                // 这里无任何操作
                break;
            }
            // Paid papers have two separate paths: 103 orders the paper, and 131 builds and opens
            // a paper that is already bought.
            case 103:
                // 付费试卷的购买按钮
                buyVipPaper();
                return;
            case 131:
                // 已购买的付费试卷：开始做题
                startVipPaper();
                return;
        }
    }

    /**
     * Orders the paid paper picked on page 5 (unpaid until it is paid), then opens its pay page.
     */
    private void buyVipPaper() {
        // Reads the paper from TikuSession.getAlternate(), not getInstance(); when none is there,
        // nothing happens.
        VipPaper paper = TikuSession.getAlternate().vipPaper;
        if (paper == null) {
            return;
        }
        // The order is type 2 and carries the paper's id, title and price plus the user's nickname
        // and phone. The pay page opens only when startPay reports code 171.
        final Order order = new Order();
        order.type = 2;
        order.title = paper.title;
        order.infoId = paper.id;
        order.payPrice = paper.price;
        order.userName = User.me().getNickname();
        order.userPhone = User.me().getPhone();
        OrderPayManager.getInstance().startPay(order, new CategoryListener() {
            @Override
            public void onEvent(View view, int code) {
                if (code == 171) {
                    OrderPayManager.openPayPage(order, TikuActivity.this, false);
                }
            }
        });
    }

    /**
     * Builds the bought paper (etype 6) and opens it on page 103.
     */
    private void startVipPaper() {
        // Requests etype 6 for the session's mockPaperId. On finish, pendingCode is set to 103
        // before the new page opens. Error 8192 goes through the logout path, 4096 shows the
        // server's hint, and other errors are silent.
        new TaskLauncher().startExerciseTask(6, TikuSession.getInstance().mockPaperId,
                new TaskLauncher.TaskListener() {
                    @Override
                    public void onTaskError(short taskType, int code, String hint) {
                        if (code == 8192) {
                            update((short) 100);
                        } else if (code == 4096) {
                            new ToastUtils(TikuActivity.this).showText(hint);
                        }
                    }

                    @Override
                    public void onTaskStart(short taskType) {
                    }

                    @Override
                    public void onTaskFinish(short taskType) {
                        TikuSession.pendingCode = 103;
                        start(TikuActivity.this, TikuSession.pendingCode);
                    }
                });
    }

    private void startTodayTask() {

        // Three outcomes. A finished task (status 1) opens its report on page 7 and returns early.
        // An unfinished task with a paper id exports that paper under tag 19. With no task paper,
        // a random daily paper is requested under tag 18. Both requests answer through onTaskBack.
        HomePageBean bean = HomePageManager.getInstance().getHomePage(this);
        HomePageBean.TaskBean.DoInfoBean do_info = bean.getTask().getDo_info();

        if (do_info != null && do_info.getPaper_data_id() != null) {
            if (do_info.getStatus() == 1) {
                // The ids arrive as strings and are parsed to integers for the report page.
                TikuSession.getInstance().pdId = Integer.valueOf(do_info.getPaper_data_id());
                TikuSession.getInstance().pdlid = Integer.valueOf(do_info.getPaper_data_log_id());
                start(this, (short) 7);
                return;
            } else {
                paperTask = new PaperExportRequest(this, (short) 19, Integer
                        .valueOf(do_info.getPaper_data_id()), 0);
                paperTask.start();
            }
        } else {
            // 每日一练的标题由日期和题数拼接
            String stringDate = AppUtils.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
            dailyPaperTask = new RandomPaperRequest(this, (short) 18,
                    stringDate + " 每日一练" + "(" + bean.getTask().getToday_paper().getItem_num() + ")",
                    0, null, "5", 3, "0", 30,
                    bean.getTask().getToday_paper().getEtype());
            dailyPaperTask.start();
        }
        // Reached only on the two request paths, never after opening a report.
        AppStateManager.getInstance().setTimestamp(3,
                false);
    }

    private void launchTab(short boardIndex, int index, String umeng, Activity context) {
        // countVal changes only for a positive index. tab_index is 0 for "zhenti" and 1 for every
        // other label, and the label also names the stats event.
        if (index > 0) {
            TikuSession.getInstance().countVal = index;
        }
        Intent intent = new Intent();
        intent.putExtra("tab_index", !umeng.equals("zhenti") ? 1 : 0);
        startWithIntent(context, boardIndex, intent);
        UmengStats.reportSprint(context, umeng);
    }

    private static final void finishCurrent() {
        if (previous != null) {
            previous.finish();
            previous = null;
        }
    }

    @Override
    public void onTaskBack(short tag) {
        // The request tag (18 or 19) is taken from the combined tag. Only these two requests open
        // a result, and only when they succeeded.
        short index = BaseHttpTask.getTaskId(tag);
        short ret = BaseHttpTask.getResultCode(tag);
        switch (index) {
            case 18:
            case 19:
                // Any non-zero result code shows the network error toast and opens nothing.
                if (ret != 0) {
                    new ToastUtils(this).showResource(R.string.gen_network_error);
                    return;
                }
                openResult(index);
                return;
        }
    }

    /**
     * Copies the matching request's questions into the session and sets countVal 21, statusCode
     * 132 and pendingCode 103. It then opens page 103 and closes this page, so back skips it.
     */
    private void openResult(short tag) {
        if (tag == 18) {
            TikuSession.getInstance().questions = dailyPaperTask.questions;
        } else if (tag == 19) {
            TikuSession.getInstance().questions = paperTask.questions;
        }
        TikuSession.getInstance().countVal = 21;
        TikuSession.pendingCode = 103;
        TikuSession.getInstance().statusCode = 132;
        start(this, TikuSession.pendingCode);
        finish();
    }

}
