/*
 * Runs the chapter practice screen, passing the events from its title fragment and chapter list to
 * the pages they open. When a chapter is chosen (event 103), openQuestions opens the question page
 * if TikuSession already holds questions. Otherwise it loads the chapter's questions through a
 * TaskLauncher, and when that task finishes it calls openQuestions again. TikuSession is the
 * shared state: this activity reads its questions and chapter and resets its countVal before each
 * load.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.exam.ChapterPickFragment;
import com.belrefen.tiku.exam.PickTitleFragment;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 章节练习：上方是可点击切换分类的标题（PickTitleFragment），下方是所选分类的章节列表
 * （ChapterPickFragment，页面 102）。选中章节后打开做题页（TikuActivity 页面 103）。
 */
public class PickChapterMediaActivity extends BaseFragmentActivity implements UIEventListener,
        TaskLauncher.TaskListener {

    /**
     * Kept so that event 137 can change the title text; after a recreation it is looked up again
     * by its container id.
     */
    private PickTitleFragment titleFragment;
    /**
     * Created on the first chapter load and reused for every later one.
     */
    private TaskLauncher launcher;

    public static void launch(Activity context) {
        context.startActivity(new Intent(context, PickChapterMediaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_ac_pick_chapter_media);
        findViewById(R.id.pick_chapter_root).setPadding(0, getStatusBarHeight(), 0, 0);
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only on a fresh start, because after a recreation the
        // FragmentManager restores them itself and adding them again would put a second copy in
        // each container.
        if (savedInstanceState == null) {
            titleFragment = new PickTitleFragment();
            fm.beginTransaction()
                    .add(R.id.pick_title_container, titleFragment)
                    .add(R.id.pick_chapter_container, new ChapterPickFragment())
                    .commit();
        } else {
            // This can be null if the restored container holds no fragment, which is why event 137
            // checks for null.
            titleFragment = (PickTitleFragment) fm.findFragmentById(R.id.pick_title_container);
        }
    }

    @Override
    public void update(short event, Object... args) {
        switch (event) {
            case 1077:
                // 标题：切换分类
                TikuActivity.start(this, (short) 101);
                break;
            case 138:
                // 标题：返回
                finish();
                break;
            case 137:
                // Event 137 must carry the chosen Category as its first argument; any other
                // payload leaves the title as it is.
                if (args.length > 0 && args[0] instanceof Category && titleFragment != null) {
                    titleFragment.setTitleText(((Category) args[0]).getTitle());
                }
                break;
            case 103:
                openQuestions();
                break;
            case 108:
                CustomDialogActivity.start(this, (short) 108);
                break;
            case 107:
                com.xiaoneng.chat.ChatHelper.startChat(this);
                break;
            // Unlike OrderActivity, this logout opens the login page but does not finish the
            // chapter screen.
            case 100:
                User.me().logout(this);
                AccountActivity.startPage(this, (short) 1);
                break;
        }
    }

    /**
     * 打开会话中的题目；还没有题目时（直接点选整章）先取该章的题目。
     */
    private void openQuestions() {
        // Any non-null list means the questions are already known: an empty list only shows a
        // toast and a non-empty one opens page 103. Only a null list goes on to a load.
        List<Question> questions = TikuSession.getInstance().questions;
        if (questions != null) {
            if (questions.isEmpty()) {
                new ToastUtils(this).showResource(R.string.tk_ablity_weak_empty);
            } else {
                TikuActivity.start(this, (short) 103);
            }
            return;
        }
        Chapter chapter = TikuSession.getInstance().chapter;
        // With no chosen chapter there is nothing to load, so the event does nothing.
        if (chapter == null) {
            return;
        }
        if (launcher == null) {
            launcher = new TaskLauncher();
        }
        // The session's countVal is set to zero before every chapter load.
        TikuSession.getInstance().countVal = 0;
        // The task reports through this activity's TaskListener methods. onTaskFinish for type 2
        // calls openQuestions again, which then finds the questions the task put into the session.
        launcher.startChapterTask(chapter, this);
    }

    @Override
    public void onTaskStart(short taskType) {
    }

    @Override
    public void onTaskError(short taskType, int code, String hint) {
        // Only task type 2, the chapter load started in openQuestions, is reported; errors from
        // any other task are ignored.
        if (taskType != 2) {
            return;
        }
        // Code 8192 shows a logout toast and goes through event 100, 4096 shows the hint text the
        // task passed in, and any other code shows a generic network error.
        if (code == 8192) {
            new ToastUtils(this).showResource(R.string.gen_logout);
            update((short) 100);
        } else if (code == 4096) {
            new ToastUtils(this).showText(hint);
        } else {
            new ToastUtils(this).showResource(R.string.gen_network_error);
        }
    }

    @Override
    public void onTaskFinish(short taskType) {
        if (taskType == 2) {
            openQuestions();
        }
    }
}
