/*
 * Shows the questions held in TikuSession in a swipeable pager and keeps the header (serial
 * number, type, favorite box, tag icon) in step with the selected page. onInit copies the session
 * list, reads the mode values and starts a loader task. When task 16 finishes, showQuestions or
 * showQuestionList builds the adapter; in the wrong, note and favorite modes, an ErrorCode event
 * of value 1 loads further entries, which are appended. Clicks and adapter callbacks through
 * update either start network tasks (favorite, tag, remove, submit) or set TikuSession.pendingCode
 * and send a UI event to the host. A keyboard layout listener and a countdown timer decide what
 * the type bar shows and whether leaving must be confirmed.
 */
package com.belrefen.tiku.exam;

import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.cache.EventBus;
import com.belrefen.cache.id.ErrorCode;
import com.belrefen.cache.id.OffsetCode;
import com.belrefen.cache.id.SizeCode;
import com.belrefen.cache.id.StatusCode;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.ui.HighLightView2;
import com.belrefen.common.ui.TimerTextView;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.Logger;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.DoQuestionPagerAdapter;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.CancelErrorItemTask;
import com.belrefen.tiku.request.FavoriteRequest;
import com.belrefen.tiku.request.ItemActionTask;
import com.belrefen.tiku.request.QuestionInfoLoader;
import com.belrefen.tiku.request.QuestionListTask;
import com.belrefen.tiku.task.TaskLauncher;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.util.data.KeyboardUtils;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题的入口Fragment，提供题目滑动显示，错题标记等功能；处理从答题列表传递来的点击事件；
 */
public class DoQuestionFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
	TaskLauncher.TaskListener, CustomViewPager.OnEdgeTouchListener, BackListener, UIEventListener, CategoryListener {

    // 标志模式，错题、笔记、收藏、或者正常答题
    public static boolean wrongMode, noteMode, favorMode;

    /**
     * Copied from TikuSession.statusCode in onInit, and again in onResume whenever that value is
     * positive. The values 129, 130, 132 and 133 choose restoring, layout, answer display and
     * tagging behaviour below.
     */
    public short questionMode;
    /**
     * Read from TikuSession.countVal. -1 turns off edge handling and leave confirmation, 0 sends
     * submissions through startListTask, and 3 or 4 may show the paper title.
     */
    private int examType;
    /**
     * Views whose clicks go to onClick through the loop in onInit; the answer-sheet, tag and
     * favorite views register themselves separately.
     */
    private static final int[] clickIds = { R.id.gen_btn_topleft, R.id.tk_submit_err, R.id.tk_remove_wrong, };
    /**
     * The fragment's own copy, made in onInit, so removing a wrong question changes only this
     * list; task 2 and toggleTag instead point the session field at this same list.
     */
    private List<Question> questions;

    /**
     * Holds the collect and correct actions; it is shown when the current question's isShowAnswer
     * is true, or always in mode 130.
     */
    private View bottomBar;
    private TextView serialText, typeText, titleText, examTitleText;
    private TimerTextView countDown;
    private CustomViewPager viewPager;
    private DoQuestionPagerAdapter adapter;
    private CheckBox favorCheck;
    private TextView tagText;
    private TextView answerSheetBtn;
    private RelativeLayout typeLayout;

    /**
     * Kept in step with currentIndex by onPageSelected and the two show methods; favorite, tag,
     * remove and submit-error actions all act on it.
     */
    private Question currentQuestion;

    // 任务列表
    private TaskLauncher dataLoader;
    /**
     * The most recent loader task, used for both the first load and load-more, and cancelled in
     * onClose if it is still running.
     */
    private QuestionInfoLoader loadTask;

    /**
     * Non-null only between the remove click and its result in onTaskBack id 17, which clears it
     * again.
     */
    private CancelErrorItemTask removeTask;
    /**
     * When task 2 finishes, its questions replace both the local and the session list, and the
     * field is cleared.
     */
    private QuestionListTask fetchTask;
    /**
     * Its favorite field holds the state that was requested and its code field the server result;
     * both are read by the task 1 callbacks.
     */
    private FavoriteRequest favorTask;
    /**
     * Started from the tag click; its result arrives in onTaskBack id 256 and is handled by
     * toggleTag.
     */
    private ItemActionTask tagTask;

    /**
     * Start of the current study stretch, reset in onResume and in onPause once a record has been
     * written.
     */
    private long lastPauseTime;
    /**
     * 标志倒计时是否已结束
     */
    private boolean timeUp = false;
    /**
     * Never changed in this class, so update code 1 moves on whenever a next page exists.
     */
    private boolean autoNext = true;
    // 默认是收起状态的
    private boolean compact = true;
    // 标志是否加载更多
    private boolean loadingMore = false;
    /**
     * Kept so that onDestroy can remove the very listener that listenKeyboard added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Set the first time the keyboard height passes the threshold while the stored value is still
     * below it.
     */
    private int keyboardHeight;

    /**
     * Layout resource that BaseFragment inflates into root.
     */
    @Override
    protected int getBody() {
        return R.layout.tk_fm_do_question;
    }

    /**
     * Detects the soft keyboard from layout passes. The hidden part of the window, minus the
     * navigation bar, is compared with a 200-pixel threshold, and compact is flipped when it
     * crosses.
     */
    private void listenKeyboard() {
        final View rootView = root.findViewById(R.id.root);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With no navigation bar, the height stays 0, so only the 200-pixel margin counts.
                int navigationHeight = 0;
                final boolean hasNavigation = KeyboardUtils.hasNavigationBar(mActivity);
                if (hasNavigation) {
                    navigationHeight = KeyboardUtils.getNavigationBarHeight(mActivity);
                }

                final Rect rect = new Rect();
                // The visible frame excludes the area covered by the keyboard, so the screen
                // height minus its height is the covered amount.
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // 获取屏幕的高度
                int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
                // 计算出键盘的高度
                int height = screenHeight - (rect.bottom - rect.top);
                // Example: screen 1920, visible frame 0 to 1100, navigation 0. The height is 820,
                // which is above 200, so keyboardHeight becomes 820.
                if (height > navigationHeight + 200 && keyboardHeight < navigationHeight + 200) {
                    keyboardHeight = height - navigationHeight;
                }

                Logger.debug("Size: " + height);
                // 软键盘展开
                if (compact && height > 200 + navigationHeight) {
                    // Flipping only when the threshold is crossed keeps updateLayoutHeight from
                    // running on every layout pass.
                    compact = false;
                    updateLayoutHeight();
                } else if (!compact && height < 200 + navigationHeight) {
                    compact = true;
                    updateLayoutHeight();
                }
            }
        };
        // Added once per onInit and removed in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The first call finds the timer, sets this fragment as its listener and loads startValue.
     * Later calls only restart it, so startValue is ignored after the first call.
     */
    private void startCountDown(int startValue) {
        if (countDown == null) {
            countDown = (TimerTextView) root.findViewById(R.id.tk_count_down);
            // This makes onEvent receive the timer's codes.
            countDown.setTimeListener(this);
            countDown.setVisibility(View.VISIBLE);
            countDown.setTime(startValue);
        }
        countDown.start();
    }

    /**
     * Code 1 from the countdown view marks the session as needing submission and sets timeUp. It
     * then calls canBack, whose confirmLeave shows the time-up dialog; the return value is not
     * used.
     */
    @Override
    public void onEvent(View timer, int code) {
        if (timer.getId() == R.id.tk_count_down) {
            switch (code) {
                case 1:
                    TikuSession.getInstance().needSubmit = true;
                    timeUp = true;
                    canBack();
                    break;
            }
        }
    }

    /**
     * The arrays run parallel to views: entry i gives the image, text offset and x offset for view
     * i. Clicks on the overlay go to onClick.
     */
    private void showHighlight(View[] views, int[] drawables, int[] bottomMargins, int[] leftMargins) {
        if (mActivity == null)
            return;
        HighLightView2 highLightView = new HighLightView2(mActivity);
        highLightView.setTargetViews(views).setImageResIds(drawables).setTextOffsets(bottomMargins).setXOffsets(leftMargins)
            .setClickListener(this).show();
    }

    /**
     * Syncs the type bar first, then posts StatusCode when the keyboard is closed and OffsetCode
     * when it is open, both carrying the current page index. Setting the params again makes the
     * layout request a new pass.
     */
    private void updateLayoutHeight() {
        updateBottomVisibility();

        LinearLayout layout = ((LinearLayout) root.findViewById(R.id.root));
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (compact)
            EventBus.getInstance().post(new StatusCode(currentIndex));
        else
            EventBus.getInstance().post(new OffsetCode(currentIndex));

        layout.setLayoutParams(params);
        Logger.debug("Size: height " + params.height);
    }

    @Override
    public void onEdgeTouch(CustomViewPager view, int edge) {
        // Edge swipes are ignored for examType -1.
        if (examType == -1) {
            return;
        }
        if (view == viewPager) {
            // Reaching the RIGHT edge (2) opens the answer sheet in every mode except 130. The
            // elapsed time is saved first.
            if (questionMode != 130) {
                switch (edge) {
                    case CustomViewPager.OnEdgeTouchListener.RIGHT:
                        if (countDown != null) {
                            // The elapsed time is copied into the session before the answer sheet
                            // opens, so it is not lost.
                            int countDown = this.countDown.getSpeedTime();
                            TikuSession.getInstance().speedTime = countDown;
                        }
                        // The pending code is set before event 5 is sent, so it is in place when
                        // that event is handled.
                        TikuSession.pendingCode = 105;
                        sendUIEvent((short) 5);
                        break;
                }
            }
        }
    }

    /**
     * Ids 1, 4 and 8 show the progress dialog here. onInit and onPageSelected show it themselves
     * for the loader.
     */
    @Override
    public void onTaskStart(short taskId) {
        switch (taskId) {
            case 4:
                showProgressDialog();
                break;
            case 8:
                showProgressDialog();
                break;
            case 1:
                showProgressDialog();
                break;
        }
    }

    /**
     * Handled ids hide the dialog first. Error 8192 shows the logout text and sends event 100,
     * error 4096 shows the server message, and other errors fall through to the generic network
     * toast after the switch. Task 2 always closes the page; other ids, 16 included, return with
     * no message.
     */
    @Override
    public void onTaskError(short taskId, int errCode, String errMsg) {
        switch (taskId) {
            case 2:
                hideProgressDialog();
                if (errCode == 8192) {
                    toast(R.string.gen_logout);
                    sendUIEvent((short) 100);
                } else if (errCode == 4096) {
                    toast(errMsg);
                } else {
                    toast(R.string.gen_network_error);
                }
                finish();
                return;
            case 1:
                hideProgressDialog();
                favorCheck.setEnabled(true);
                // favorTask.favorite is the state that was requested, so its inverse puts the box
                // back where it was before the click.
                favorCheck.setChecked(!favorTask.favorite);
                if (errCode == 8192) {
                    toast(R.string.gen_logout);
                    sendUIEvent((short) 100);
                    return;
                } else if (errCode == 4096) {
                    toast(errMsg);
                    return;
                }
                break;
            case 4:
                hideProgressDialog();
                if (errCode == 8192) {
                    toast(R.string.gen_logout);
                    sendUIEvent((short) 100);
                    return;
                } else if (errCode == 4096) {
                    toast(errMsg);
                    return;
                }
                break;
            case 8:
                hideProgressDialog();
                if (errCode == 8192) {
                    toast(R.string.gen_logout);
                    sendUIEvent((short) 100);
                    return;
                } else if (errCode == 4096) {
                    toast(errMsg);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by ids 1, 4 and 8 when errCode is neither 8192 nor 4096.
        toast(R.string.gen_network_error);
    }

    /**
     * Ids 2 and 16 drive loading, 1 handles favorites, and 8 and 4 are the submission paths that
     * close the page.
     */
    @Override
    public void onTaskFinish(short taskId) {
        switch (taskId) {
            case 2:
                hideProgressDialog();
                // Both lists now point at the fetched list, and the loader is started again for
                // it.
                TikuSession.getInstance().questions = questions = fetchTask.questions;
                fetchTask = null;
                loadTask = dataLoader.startSubmitTask(mActivity, questions, this);
                break;
            case 16:
                // Load-more: session entries past the local size are appended. Example: local 20
                // and session 40 gives indexes 20 to 39 added, and notifyDataSetChanged keeps the
                // current page.
                if (loadingMore) {
                    loadingMore = false;
                    int index = questions.size();
                    for (int i = index; i < TikuSession.getInstance().questions.size(); i++) {
                        questions.add(TikuSession.getInstance().questions.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    hideProgressDialog();
                } else {
                    // First load: mode 130 uses showQuestions and every other mode uses
                    // showQuestionList. Guides are offered only after this first load.
                    if (questionMode == 130)
                        showQuestions();
                    else
                        showQuestionList();

                    hideProgressDialog();
                    showGuides();
                }
                break;
            case 8:
                hideProgressDialog();
                TikuSession.getInstance().needSubmit = false;
                // When the time is up, the elapsed time, examMode 80 and pendingCode 7 are set
                // before event 5. The page closes in both cases.
                if (timeUp) {
                    int countDown = 0;
                    if (this.countDown != null) {
                        countDown = this.countDown.getSpeedTime();
                        TikuSession.getInstance().speedTime = countDown;
                    }
                    TikuSession.getInstance().examMode = 80;
                    TikuSession.pendingCode = 7;
                    sendUIEvent((short) 5);
                }
                finish();
                break;
            case 1:
                hideProgressDialog();
                favorCheck.setEnabled(true);
                int stringId = R.string.gen_network_error;
                // Only code 100 counts as success; any other code keeps the network-error text and
                // leaves the question's favorite state unchanged.
                if (favorTask.code == 100) {
                    if (favorTask.favorite) {
                        stringId = R.string.tk_favor_succ;
                        currentQuestion.setFavor(true);
                        favorCheck.setChecked(true);
                    } else {
                        stringId = R.string.tk_unfavor_succ;
                        currentQuestion.setFavor(false);
                        favorCheck.setChecked(false);
                    }
                }
                toast(getString(stringId));
                break;
            case 4:
                hideProgressDialog();
                // Clearing needSubmit stops confirmLeave from asking again.
                TikuSession.getInstance().needSubmit = false;
                finish();
                break;
        }
    }

    /**
     * Id 17 reports removal from the wrong book and id 256 reports the tag request.
     */
    @Override
    public void onTaskBack(short taskId) {
        switch (taskId) {
            case 17:
                hideProgressDialog();
                if (removeTask != null) {
                    if (removeTask.success) {
                        // The question at the current page is dropped from the local list. When
                        // the list empties, the adapter is detached and the page closes; otherwise
                        // showQuestionList rebuilds the adapter, taking its start page from
                        // TikuSession.currentIndex and falling back to 0 when that is out of
                        // range.
                        questions.remove(currentIndex);
                        TikuSession.getInstance().flagPublic = true;
                        if (questions.size() == 0) {
                            toast(R.string.tk_remove_wrong_success);
                            viewPager.setAdapter(null);
                            finish();
                        } else {
                            showQuestionList();
                        }
                    } else {
                        toast(removeTask.message);
                    }
                    removeTask = null;
                }
                break;
            case 256:
                toggleTag();
                break;
        }
    }

    /**
     * Uses the session index once and resets it to -1, so the jump happens only once; it goes to
     * that page without animation if the page exists. Called from onResume in mode 129.
     */
    private void restorePosition() {
        if (TikuSession.getInstance().currentIndex >= 0) {
            int index = TikuSession.getInstance().currentIndex;
            TikuSession.getInstance().currentIndex = -1;
            if (questions != null && questions.size() > index)
                viewPager.setCurrentItem(index, false);
        }
    }

    private void showQuestions() {
        // Title choice checks wrong, then note, then favorite; in mode 133 the answer-sheet button
        // is shown instead of a title.
        if (favorMode || noteMode || wrongMode) {
            if (questionMode == 133) {
                answerSheetBtn.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            } else {
                answerSheetBtn.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                String title = "";
                if (wrongMode)
                    title = "错题";
                else if (noteMode)
                    title = "笔记";
                else if (favorMode)
                    title = "收藏";
                titleText.setText(title);
            }
        } else {
            answerSheetBtn.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        bottomBar.setVisibility(View.VISIBLE);
        int currentIndex = TikuSession.getInstance().currentIndex;
        TikuSession.getInstance().currentIndex = -1;
        // An index outside 0 to size-1, including the reset value -1, starts at the first
        // question.
        if (currentIndex < 0 || currentIndex >= questions.size()) {
            currentIndex = 0;
        }

        // Passes true where showQuestionList passes questionMode != 132.
        adapter = new DoQuestionPagerAdapter(mActivity, questions, this, true, false,
            questionMode == 133);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        currentQuestion = questions.get(currentIndex);
        updateQuestionInfo();
    }

    /**
     * Runs when the tag request reports back and re-enables the view in every case. On success the
     * message is chosen from the state before the flip, then the flag is flipped, the list is
     * republished to the session and the icon is updated.
     */
    private void toggleTag() {
        tagText.setEnabled(true);
        if (tagTask.isSuccess()) {

            new ToastUtils(mActivity).showText((currentQuestion.isTopicTag()) ? "移除标记成功" : "添加标记成功");
            currentQuestion.setTopicTag(!currentQuestion.isTopicTag());
            TikuSession.getInstance().questions = questions;
            tagText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(currentQuestion.isTopicTag() ? R.drawable.icon_question_tagged : R.drawable.icon_question_untagged),
                null, null, null);
        }
    }

    /**
     * ErrorCode 1 in the wrong, note or favorite mode loads the session entries beyond the local
     * size. It sets loadingMore so that task 16 appends them instead of rebuilding. ErrorCode 2
     * only hides the dialog.
     */
    @Override
    protected void doOnNext(Object event) {
        super.doOnNext(event);
        if (event instanceof ErrorCode) {
            int code = ((ErrorCode) event).getValue();
            switch (code) {
                case 1:
                    if (wrongMode || favorMode || noteMode) {
                        // Either list being null leaves nothing to compare, so no load starts.
                        if (TikuSession.getInstance().questions == null || questions == null) {
                            return;
                        }
                        loadingMore = true;
                        List<Question> result = new ArrayList<Question>();
                        int index = questions.size();
                        for (int i = index; i < TikuSession.getInstance().questions.size(); i++) {
                            result.add(TikuSession.getInstance().questions.get(i));
                        }
                        loadTask = dataLoader.startSubmitTask(mActivity, result, this);
                    }
                    break;
                case 2:
                    hideProgressDialog();
                    break;
            }
        }
    }

    /**
     * True only in mode 132, with examType 3, 4, 6, 20 or 21, and outside all three review modes.
     * It also decides whether the countdown runs and pauses.
     */
    private boolean canTag() {
        return questionMode == 132
            && (examType == 3 || examType == 4 || examType == 6
                || examType == 20 || examType == 21) && !wrongMode && !noteMode
            && !favorMode;
    }

    /**
     * Login is checked at click time for submitting an error and for favorites; removing and
     * tagging do not check it here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean isLogin;
        if (id == R.id.gen_btn_topleft) {
            if (confirmLeave()) {
                finish();
            }
        } else if (id == R.id.tk_submit_err) {
            isLogin = User.me().isLogin();
            if (currentQuestion != null && isLogin) {
                TikuSession.pendingCode = 104;
                sendUIEvent((short) 5);
            } else if (!isLogin) {
                needLogin();
            }
        } else if (id == R.id.tk_answer_sheet) {
            if (countDown != null) {
                int countDown = this.countDown.getSpeedTime();
                TikuSession.getInstance().speedTime = countDown;
            }
            TikuSession.getInstance().statusCode = questionMode;
            TikuSession.pendingCode = 105;
            sendUIEvent((short) 5);
        } else if (id == R.id.tk_favor) {
            isLogin = User.me().isLogin();
            if (currentQuestion != null && isLogin) {
                favorCheck.setEnabled(false);
                // Requests the opposite of the current favorite state. The box stays disabled
                // until onTaskFinish or onTaskError for id 1.
                favorTask = dataLoader.startExamTask(currentQuestion.getItemId(), !currentQuestion.isFavor(), this);
            } else if (!isLogin) {
                // The click has already toggled the box, so it is unchecked again while the user
                // is sent to log in.
                favorCheck.setChecked(false);
                needLogin();
            }
        } else if (id == R.id.tk_remove_wrong) {
            if (currentQuestion != null) {
                showProgressDialog();
                // Id 17 brings the result back through onTaskBack.
                removeTask = new CancelErrorItemTask(this, (short) 17, currentQuestion);
                removeTask.start();
            }
        } else if (id == R.id.tv_add_tag) {
            tagText.setEnabled(false);
            // The action is picked from the current tag state: a tagged question gets
            // cancelCollection.
            tagTask = new ItemActionTask(currentQuestion.getItemId(), currentQuestion.isTopicTag() ? "cancelCollection"
                : "addCollection", this, (short) 256);
            tagTask.start();
        }
    }

    /**
     * Shows the login hint and sends event 100.
     */
    private void needLogin() {
        toast(getString(R.string.tk_need_login));
        sendUIEvent((short) 100);
    }

    /**
     * Returns true when the caller may close at once. It returns false once the dialog is shown,
     * and the dialog then closes the page or submits by itself.
     */
    private boolean confirmLeave() {
        if (mActivity != null) {
            AppUtils.hideSoftInput(mActivity);
        }
        if (examType == -1) {
            return true;
        }
        if (TikuSession.getInstance().needSubmit) {
            String confirm = getString(R.string.tk_submit_page_alert);
            String action = getString(R.string.tk_unsave);
            String cancel = getString(R.string.tk_save);
            // The confirm button carries the save or submit text and runs submitAnswers; the
            // cancel button carries the unsave or back-out text and closes the page.
            ConfirmDialog dialog = new ConfirmDialog(null, R.layout.fm_confirm_dialog_call);
            if (timeUp) {
                confirm = getString(R.string.tk_submit_time_up_alert);
                action = getString(R.string.tk_back_out);
                cancel = getString(R.string.tk_submit_page);
                // After time-up the dialog cannot be dismissed, so one of the two buttons must be
                // chosen.
                dialog.setDismissible(false);
            }
            dialog.setMessage(confirm).setConfirmText(cancel).setCancelText(action).setListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm(long anchor, Object... buffer) {
                    submitAnswers();
                }
            }).show(getChildFragmentManager());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs a login and, unless the time is up, at least one answered question. examType 0 goes
     * through startListTask; every other type sends the elapsed time with the flag "1" after
     * time-up and "2" otherwise.
     */
    private void submitAnswers() {
        if (!User.me().isLogin()) {
            needLogin();
            return;
        }

        boolean submitD = timeUp;
        if (!submitD) {
            // Stops at the first answered question; if none is answered, submitD stays false and
            // nothing is sent.
            for (Question question : questions) {
                submitD = question.isDone();
                if (submitD)
                    break;
            }
        }
        if (!submitD) {
            toast(getString(R.string.tk_nothing_to_submit));
            return;
        }

        if (examType == 0) {
            dataLoader.startListTask(this);
            return;
        }

        showProgressDialog();
        int speedTime = 0;
        if (countDown != null) {
            speedTime = countDown.getSpeedTime();
        }
        String sbirth = timeUp ? "1" : "2";
        dataLoader.startContentTask(sbirth, speedTime, this);
    }

    @Override
    public void onClose() {
        // Cancels outstanding requests and the loader so their callbacks do not reach a closed
        // page.
        AppUtils.cancelAll(favorTask, fetchTask);
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel();
        questions = null;
        // examMode 78 (going through the analysis: the answer card offers no hand-in) ends with
        // this page, or the next questions answered could not be handed in.
        if (TikuSession.getInstance().examMode == 78) {
            TikuSession.getInstance().examMode = -1;
        }
    }

    @Override
    public void onDestroy() {
        final View rootView = root.findViewById(R.id.root);
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroy();
    }

    @Override
    public boolean canBack() {
        return confirmLeave();
    }

    @Override
    public void onInit() {
        // Sets the status bar mode and a resizing soft-input mode, so the keyboard shrinks the
        // window and listenKeyboard can measure it.
        StatusBarUtil.setStatusBarMode(mActivity, true);
        typeLayout = (RelativeLayout) root.findViewById(R.id.tk_type_layout);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dataLoader = new TaskLauncher();
        examType = TikuSession.getInstance().countVal;
        // 获取题目
        questions = new ArrayList<Question>();
        if (TikuSession.getInstance().questions != null)
            questions.addAll(TikuSession.getInstance().questions);
        // statusCode is reset right after it is read, so a later page does not reuse it; onResume
        // overrides the mode only with a positive value.
        questionMode = TikuSession.getInstance().statusCode;
        TikuSession.getInstance().statusCode = -1;
        titleText = (TextView) root.findViewById(R.id.tv_tool_bar_title);
        answerSheetBtn = (TextView) root.findViewById(R.id.tk_answer_sheet);
        answerSheetBtn.setOnClickListener(this);
        // Example: mode 133 in wrongMode shows the button, while mode 130 with no review mode
        // hides it.
        boolean showAnsewrSheetBtn = (questionMode != 130 && !wrongMode && !favorMode && !noteMode)
            || questionMode == 133;
        answerSheetBtn.setVisibility(showAnsewrSheetBtn ? View.VISIBLE : View.GONE);

        bottomBar = root.findViewById(R.id.ll_collect_or_correct);
        boolean show = questionMode == 130;
        bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Removing a question from the wrong book is offered only while going through it.
        root.findViewById(R.id.tk_remove_wrong).setVisibility(wrongMode ? View.VISIBLE : View.GONE);
        tagText = (TextView) root.findViewById(R.id.tv_add_tag);
        tagText.setOnClickListener(this);
        tagText.setVisibility(canTag() ? View.VISIBLE : View.GONE);
        // Before any page is loaded, the tag icon follows the first question.
        tagText.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(
                questions != null && questions.size() > 0 && questions.get(0).isTopicTag() ? R.drawable.icon_question_tagged
                    : R.drawable.icon_question_untagged), null, null, null);

        favorCheck = (CheckBox) root.findViewById(R.id.tk_favor);
        favorCheck.setOnClickListener(this);

        serialText = (TextView) root.findViewById(R.id.tk_question_serial_text);
        typeText = (TextView) root.findViewById(R.id.tk_question_type_text);
        viewPager = (CustomViewPager) root.findViewById(R.id.tk_question_viewpager);
        viewPager.setOnEdgeTouchListener(this);
        viewPager.addOnPageChangeListener(this);
        int size = clickIds.length;
        for (int i = 0; i < size; i++) {
            root.findViewById(clickIds[i]).setOnClickListener(this);
        }

        // The paper title is cleared after it is read, so it shows only once, and the type text
        // moves 12dp down to make room.
        if (examType == 3 || examType == 4) {
            String bcName = TikuSession.getInstance().paperTitle;
            if (!AppUtils.isNullOrEmpty(bcName)) {
                TikuSession.getInstance().paperTitle = "";
                examTitleText = (TextView) root.findViewById(R.id.tk_exam_title);
                examTitleText.setVisibility(View.VISIBLE);
                examTitleText.setText(bcName);
                ((RelativeLayout.LayoutParams) typeText.getLayoutParams()).setMargins(0, AppUtils.dpToPx(mActivity, 12),
                    0, 0);
            }
        }

        // 设置键盘弹出监听
        listenKeyboard();
        // Subscribes to ErrorCode so that doOnNext receives load-more and dialog events.
        registerRxBus(ErrorCode.class);


        // With no questions, the page closes instead of loading.
        if (questions != null && questions.size() > 0) {
            showProgressDialog();
            loadTask = dataLoader.startSubmitTask(mActivity, questions, this);
        }else{
            finish();
        }
    }

    /**
     * Does nothing while the fragment is not visible. Answers are hidden only in mode 132, the
     * bottom bar follows the first question, and the start page comes from the session index,
     * which is then reset.
     */
    private void showQuestionList() {
        if (!isVisible()) {
            return;
        }
        boolean showAnswer = questionMode != 132;

        bottomBar.setVisibility(questions.get(0).isShowAnswer() ? View.VISIBLE : View.GONE);
        adapter = new DoQuestionPagerAdapter(mActivity, questions, this, showAnswer, false,
            questionMode == 133);
        viewPager.setAdapter(adapter);

        currentIndex = TikuSession.getInstance().currentIndex;
        TikuSession.getInstance().currentIndex = -1;

        if (currentIndex < 0 || currentIndex >= questions.size()) {
            currentIndex = 0;
        }
        if (questions != null && questions.size() > 0) {
            viewPager.setCurrentItem(currentIndex);
            currentQuestion = questions.get(currentIndex);
            updateQuestionInfo();
        }

        // Guides from QuestionFloatFragment are offered only for examType 0.
        if (examType == 0)
            QuestionFloatFragment.shouldShowGuide(mActivity);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll closes the keyboard so it does not stay over the next page.
        AppUtils.hideSoftInput(mActivity);
    }

    /**
     * Codes arrive from the pager adapter; most are forwarded to the host as UI events, some with
     * a pending code set first.
     */
    @Override
    public void update(short code, Object... vals) {
        switch (code) {
            case 1:
                // Example: size 10 and current page 8 moves to 9; on page 9 the last-item toast is
                // shown.
                if (autoNext && viewPager.getCurrentItem() < questions.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                } else {
                    if (viewPager.getCurrentItem() == questions.size() - 1) {
                        toast(getString(R.string.tk_last_item_tips));
                    }
                }
                break;
            case 2:
                // QuestionFloatFragment.mode becomes 2 for a correct answer and 4 otherwise before
                // event 106.
                QuestionFloatFragment.mode = currentQuestion.isMyRight() ? 2 : 4;
                bottomBar.setVisibility(View.VISIBLE);
                sendUIEvent((short) 106);
                break;
            case 4:
                TikuSession.pendingCode = 200;
                sendUIEvent((short) 5);
                break;
            case 41:
                TikuSession.pendingCode = 201;
                sendUIEvent((short) 5);
                break;
            case 8:
                // The tag id is vals[0] when present, otherwise 0.
                TagDetailFragment.showTag(this, vals != null && vals.length > 0 ? (int) vals[0] : 0);
                break;
            case 32:
                Question.Video video = (Question.Video) vals[0];
                TikuSession.getInstance().video = video;
                sendUIEvent((short) 139);
                break;

            case 48:
                barHidden = (Boolean) vals[0];
                hideBottom = (Boolean) vals[1];
                updateBottomVisibility();
                break;

            case 100:
                sendUIEvent((short) 100);
                break;
            case 140:
                sendUIEvent((short) 140);
                break;
            case 107:
                AppUmengStats.reportEventWithType(mActivity, "udest_total", "event_udesk_analysis");
                sendUIEvent((short) 107);
                break;
            case 142:
                // Forwards only when two values came with the code, after setting pendingCode 162.
                if (vals.length > 1) {
                    TikuSession.pendingCode = 162;
                    if (mUIListener != null) {
                        mUIListener.update((short) 142, vals[0], vals[1]);
                    }
                }
                break;
        }
    }

    /**
     * Set only by update code 48 and read by updateBottomVisibility.
     */
    private boolean barHidden, hideBottom;

    /**
     * barHidden forces the type bar visible. Otherwise hideBottom hides it, and failing that it
     * follows compact: hidden while the keyboard is open.
     */
    private void updateBottomVisibility() {
        if (barHidden) {
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            if (!compact)
                typeLayout.setVisibility(View.GONE);
            else
                typeLayout.setVisibility(View.VISIBLE);

            if (hideBottom)
                typeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新ViewPager当前Item索引 答题情况 收藏
     */
    private void updateQuestionInfo() {
        // Writes the current question to the session and shows the serial as currentIndex plus one
        // over the size. Example: index 4 of 12 shows "5 / 12" with "5" in dark grey at 17dp.
        if (currentQuestion != null) {
            TikuSession.getInstance().question = currentQuestion;
            SpannableStringBuilder sss = new SpannableStringBuilder(String.valueOf(currentIndex + 1));
            int len = sss.length();
            sss.append(" / ");
            sss.append(String.valueOf(questions.size()));
            sss.setSpan(new ForegroundColorSpan(0xFF333333), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sss.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(mActivity, 17)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            serialText.setText(sss);
            typeText.setText(QuestionHtmlCache.getQuestionTypeName(currentQuestion.getType()));
            favorCheck.setChecked(currentQuestion.isFavor());
            tagText.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(
                    currentQuestion.isTopicTag() ? R.drawable.icon_question_tagged : R.drawable.icon_question_untagged),
                null, null, null);
        }
    }

    /**
     * Zero-based pager position shown in the serial text and used for removal and layout events.
     */
    private int currentIndex;// ViewPager当前的index

    /**
     * Updates the current question, index, header and bottom bar for the new page. On the last
     * page in a review mode other than 133, it posts a SizeCode and shows the dialog until the
     * next load ends.
     */
    @Override
    public void onPageSelected(int position) {
        AppUtils.hideSoftInput(mActivity);

        if (questions != null && questions.size() > 0) {
            currentQuestion = questions.get(position);
            TikuSession.getInstance().question = currentQuestion;
            currentIndex = position;
            updateQuestionInfo();
            boolean showCorrect = questions.get(position).isShowAnswer();
            bottomBar.setVisibility(showCorrect ? View.VISIBLE : View.GONE);
            // 滑到最后一题时加载更多数据
            if ((questions.size() - position) <= 1 && (favorMode || wrongMode || noteMode)
                && questionMode != 133) {
                postProgress();
                if (position == questions.size() - 1) {
                    showProgressDialog();
                }
            }
        }
    }

    /**
     * Each guide appears once: the preference is marked as seen when the guide is queued. Each
     * view gets a 250 text offset, and the overlay shows after a one-second delay.
     */
    private void showGuides() {
        boolean isShowAnswerSheet = UserPreferences.getIsShowAnswerSheetGuide(mActivity);
        boolean isShowTag = UserPreferences.getIsShowTagGuide(mActivity);
        List<View> views = new ArrayList<View>();
        List<Integer> imageList = new ArrayList<Integer>();
        List<Integer> leftDistance = new ArrayList<Integer>();
        if (answerSheetBtn.getVisibility() == View.VISIBLE && !isShowAnswerSheet) {
            leftDistance.add(AppUtils.dpToPx(mActivity, 0));
            imageList.add(R.drawable.icon_look_answersheet_guide);
            views.add(answerSheetBtn);
            UserPreferences.setIsShowAnswerSheetGuide(mActivity, true);
        }
        if (tagText.getVisibility() == View.VISIBLE && !isShowTag) {
            leftDistance.add(AppUtils.dpToPx(mActivity, 50));
            imageList.add(R.drawable.icon_tag_guide);
            views.add(tagText);
            UserPreferences.setIsShowTagGuide(mActivity, true);
        }

        if (views.size() == 0)
            return;

        int[] margins;
        // One offset per queued view, so the arrays stay the same length as views.
        if (views.size() == 1) {
            margins = new int[] { 250 };
        } else {
            margins = new int[] { 250, 250 };
        }

        final int[] imageResIds = new int[imageList.size()];
        final int[] leftMargins = new int[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            imageResIds[i] = imageList.get(i);
            leftMargins[i] = leftDistance.get(i);
        }

        final int[] fMargins = margins;
        final List<View> fViews = views;
        // The delay lets the pager and toolbar lay out before the targets are measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showHighlight(fViews.toArray(new View[fViews.size()]), imageResIds, fMargins, leftMargins);

            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown runs only where canTag is true, so only then is it paused here.
        if (canTag())
            pauseCountDown();
        // A study record is written only when more than two seconds passed since the last mark.
        // Example: resumed at 10000 and paused at 13000 writes a record and moves the mark to
        // 13000.
        if (System.currentTimeMillis() - lastPauseTime > 2000) {
            FileUtil.saveStudyRecord(mActivity, User.me().getStudentId(), 1, lastPauseTime);
            lastPauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Pausing an already paused timer is skipped.
     */
    private void pauseCountDown() {
        if (countDown != null && !countDown.isPaused()) {
            countDown.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive session status replaces the mode set in onInit.
        if (TikuSession.getInstance().statusCode > 0) {
            questionMode = TikuSession.getInstance().statusCode;
        }
        if (questionMode == 129) {
            restorePosition();
        }
        // canTag starts or resumes the countdown from the session runtime, which is used only on
        // the first start.
        if (canTag()) {
            startCountDown(TikuSession.getInstance().runtime);
        } else if (countDown != null) {
            countDown.start();
        }

        // Marks the start of the new visible stretch for onPause.
        lastPauseTime = System.currentTimeMillis();

    }

    /**
     * Picks the review list that needs more entries; later checks win, so favorite beats wrong and
     * wrong beats note. With no mode set, nothing is posted.
     */
    private void postProgress() {
        int code = 0;
        if (noteMode)
            code = 1;
        if (wrongMode)
            code = 2;
        if (favorMode)
            code = 3;

        if (code > 0) {
            postRxBus(new SizeCode(code));
        }
    }



}
