/*
 * Drives the question-bank screens end to end under Robolectric against the local API server. Each
 * test that needs the server first signs up a fresh account and may seed practice records through
 * the app's own request tasks. It then builds activities, clicks views and follows each started
 * intent to the next screen. The static field last holds the controller of the most recently built
 * activity, so a test can tear down a screen before going back to an earlier one. All waiting goes
 * through until, which idles the main looper and polls, because requests answer on background
 * threads.
 */
package com.belrefen.tiku.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.account.task.UserTask;
import com.belrefen.cache.EventBus;
import com.belrefen.cache.id.StatusCode;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.request.QuestionListTask;
import com.belrefen.tiku.request.SubmitOneByOneRequest;
import com.belrefen.tiku.request.TikuKeys;
import com.belrefen.tiku.view.StarProgressBar;
import com.belrefen.tiku.widget.StepButton;
import com.belrefen.util.net.HttpHelper;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.PickChapterMediaActivity;
import com.ixberix.tiku.funds.TikuActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Question bank, part 1: home, chapter practice, answering, submitting, result sheet and report. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Counts sign-ups in this JVM; its last digit ends each generated phone number, so two
     * sign-ups inside the same microsecond window still get different numbers.
     */
    private static int phones;
    /**
     * Controller of the activity built last by page or next; tests pause, stop and destroy it to
     * leave a screen and return to the one that opened it.
     */
    static ActivityController<? extends Activity> last;

    /**
     * Runs once before this class's tests, so every request the app makes, including the first,
     * goes to the local server.
     */
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /** A new account, signed up and logged in through the app's own tasks. */
    static void signUp() throws Exception {
        TikuSession.getInstance().clearAll(); // what earlier tests left in the question-bank session
        // Resets the static practice flags in one statement, so no wrong, favourite or note mode
        // set by an earlier test carries into this one.
        TikuSession.pendingSync = DoQuestionFragment.wrongMode = DoQuestionFragment.favorMode = DoQuestionFragment.noteMode = false;
        // Builds an 11-digit number from a fixed four-digit prefix, six digits of the current
        // microsecond count modulo 1,000,000, and the counter's last digit; for example, a value
        // of 123456 on the third sign-up (counter 2) gives the prefix followed by 1234562.
        String phone = String.format("1371%06d%d", System.nanoTime() / 1000 % 1000000, phones++ % 10);
        // Each task reports completion by adding its request code here, so the list's size tells
        // how many tasks have answered.
        List<Short> backs = new ArrayList<>();
        SendAuthCodeTask send = new SendAuthCodeTask(phone, 1, backs::add, (short) 1);
        send.start();
        // The SMS code exists on the server only after this task answers, so registration has to
        // wait for it.
        until(() -> backs.size() == 1);
        // Registers with the code the local server recorded for this number and the token the send
        // task received.
        UserTask reg = new UserTask(phone, LocalApi.start().lastSmsCode(phone), "u" + phone, "123456",
                send.getToken(), backs::add, (short) 2);
        reg.start();
        until(() -> backs.size() == 2);
        // Stores the registered user as the logged-in one, so that later pages send its session.
        User.me().login(RuntimeEnvironment.getApplication(), reg.getUser());
    }

    /**
     * Each poll idles the main looper for 50 ms of simulated time before checking the condition,
     * so delayed runnables run as well as posted ones; idleUntil imposes the overall 10 s limit.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        LocalApi.idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /**
     * Opens TikuActivity on the screen picked by the KEY extra, which is put as a short because
     * the home test reads it back with getShortExtra; other extras, such as tab_index, travel in
     * the given intent, and setup drives the activity through create, start and resume.
     */
    static Activity page(int key, Intent extras) {
        last = Robolectric.buildActivity(TikuActivity.class, extras.setClass(RuntimeEnvironment.getApplication(),
                TikuActivity.class).putExtra("KEY", (short) key)).setup();
        return last.get();
    }

    /**
     * Waits for the activity to start another, then builds the target class named in the recorded
     * intent using that intent, so its extras arrive as the app sent them; getNextStartedActivity
     * consumes the intent, so a second call waits for a newer start.
     */
    static Activity next(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        return last.get();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The cast throws if the id is missing from the tree or names a view that is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Rows exist only after the adapter has data and layout has run, so this waits for the child
     * at index i; the index counts the list's current child views, not adapter positions.
     */
    static View row(AbsListView list, int i) throws Exception {
        until(() -> list.getChildAt(i) != null);
        return list.getChildAt(i);
    }

    static void toast(String text) throws Exception {
        // A null latest toast fails the equals check and simply keeps the wait going.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for a showing dialog that contains a confirm button, then clicks it; a dialog without
     * that button keeps it waiting.
     */
    static void confirm() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** The server's reply to one act, asked as the app asks. */
    static String api(String url, String act, String... params) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        TikuKeys.fillFundParams(p, act);
        return new HttpHelper().setParams(p).executeRaw(url);
    }

    /**
     * Returns the pager child whose left edge equals the current scroll offset, which is the page
     * now on screen; the loop has no other exit, so the pager must rest exactly on a page when
     * this is called.
     */
    static View shown(Activity a) {
        ViewGroup pager = a.findViewById(R.id.tk_question_viewpager);
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
    }

    /** Moves the question pager to a page, frame by frame, until it rests there. */
    static View swipe(Activity a, int index) throws Exception {
        ViewPager pager = a.findViewById(R.id.tk_question_viewpager);
        pager.setCurrentItem(index);
        // setCurrentItem starts a smooth scroll, and calling computeScroll on each poll advances
        // it until the offset equals index times the page width; for example, page 2 at a width of
        // 480 rests at 960.
        until(() -> {
            pager.computeScroll();
            return pager.getScrollX() == index * pager.getWidth();
        });
        return shown(a);
    }

    /** The colour a question's cell of the result sheet is drawn in. */
    static int colour(Activity sheet, int i) throws Exception {
        View cell = row(sheet.findViewById(R.id.tk_analysis_grid), i).findViewById(R.id.tk_item_option);
        // Reads the fill of the drawable for the cell's current state; the background's current
        // drawable must be a GradientDrawable, or the cast throws.
        return ((GradientDrawable) cell.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    static Activity questions(Activity from) throws Exception {
        Activity a = next(from);
        // a page that loads its questions first shows the question view only then
        until(() -> a.findViewById(R.id.tk_question_serial_text) != null && text(a, R.id.tk_question_serial_text).length() > 0);
        return a;
    }

    /** Taps an option of the question's page as its script reports it to the app. */
    static void choose(View page, String value) throws Exception {
        ViewGroup stem = page.findViewById(R.id.tk_question_stem_webview);
        WebView web = null;
        // Takes the first WebView among the stem container's children, so the stem must contain
        // one.
        for (int i = 0; web == null; i++) {
            web = stem.getChildAt(i) instanceof WebView ? (WebView) stem.getChildAt(i) : null;
        }
        // Checks that the loaded HTML has an option whose val starts with the value's first
        // letter, so a multiple-choice value such as ABC is checked by A only.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("val=\"" + value.charAt(0)));
        // Calls the object registered for the page's script under the name android, through
        // reflection, and passes the whole value, for example ABC for a multiple choice.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method tap = bridge.getClass().getMethod("onOptionSelected", String.class);
        tap.setAccessible(true);
        tap.invoke(bridge, value);
        // Idling 200 ms of looper time runs whatever the selection posted before the test inspects
        // the page.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static Activity submit(Activity questions) throws Exception {
        // Opens the answer sheet from the question page and taps submit there; the sheet is
        // returned so that callers can confirm a dialog and follow it to the next screen.
        questions.findViewById(R.id.tk_answer_sheet).performClick();
        Activity card = next(questions);
        card.findViewById(R.id.tk_submit_btn).performClick();
        return card;
    }

    /** Starts a listed paper (page 3, tab 0 past papers, 1 mock papers). */
    static Activity paper(int tab, int index) throws Exception {
        Activity list = page(3, new Intent().putExtra("tab_index", tab));
        // Row index counts the rows currently shown; the start button must be visible, and its
        // click opens the question page, which questions waits for.
        View start = row(list.findViewById(R.id.gen_empty_data_container), index)
                .findViewById(R.id.tv_mocklist_item_status_btn);
        assertTrue(start.isShown());
        start.performClick();
        return questions(list);
    }

    /** Practises one section through the app's own requests. */
    static void practise(int icid, String... answers) throws Exception {
        // Loads section icid, sets the given answers on its first questions in order
        // (practise(1101, "D", "0") answers two of them) and submits them, so that later pages
        // show these records.
        Chapter c = new Chapter();
        c.setIcid(icid);
        List<Short> backs = new ArrayList<>();
        QuestionListTask list = new QuestionListTask(c, backs::add, (short) 1);
        list.start();
        until(() -> backs.size() == 1);
        for (int i = 0; i < answers.length; i++) {
            list.questions.get(i).setUserAnswer(answers[i]);
        }
        // The submit request is built without the questions, so they are placed in the session
        // first.
        TikuSession.getInstance().questions = list.questions;
        new SubmitOneByOneRequest(backs::add, (short) 2).start();
        until(() -> backs.size() == 2);
        // A result code of 0 from the second task means the server accepted the submission;
        // anything else fails the test here.
        assertEquals(0, BaseHttpTask.getResultCode(backs.get(1)));
    }

    /** Chapter practice (PickChapterMediaActivity): the chapter list of the first category. */
    static ExpandableListView chapters(Activity pick) throws Exception {
        ExpandableListView list = pick.findViewById(R.id.gen_empty_data_container);
        // Three rows before expansion and five after expanding group 0 means the first category
        // has two sections, at flat positions 1 and 2; populateItems lays out the rows so that
        // getChildAt returns them.
        until(() -> list.getCount() == 3);
        list.expandGroup(0);
        until(() -> list.getCount() == 5);
        shadowOf(list).populateItems();
        return list;
    }

    static Activity firstSection() throws Exception {
        Activity pick = Robolectric.buildActivity(PickChapterMediaActivity.class).setup().get();
        ExpandableListView list = chapters(pick);
        shadowOf(pick).getNextStartedActivity(); // the first-time hint
        // Flat position 1 is the first child of group 0, which is the first section.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return questions(pick);
    }

    @Test
    public void homeShowsFiguresAndOpensEachEntry() throws Exception {
        // One right answer out of two to section 1101 gives 50% and two done; each entry's intent
        // is compared as KEY/tab_index, with -1 when there is no tab, or by class name when it
        // carries no KEY.
        signUp();
        practise(1101, "D", "0");
        Activity home = page(1000, new Intent());
        until(() -> text(home, R.id.tiku_index_tv_percent).equals("50%"));
        assertEquals("2", text(home, R.id.tiku_index_tv_do_num));
        assertEquals("1", text(home, R.id.tiku_index_tv_do_time)); // minutes
        int[] ids = {R.id.tv_chapter_exercise, R.id.tv_intelligent_paper, R.id.tv_simulate_paper,
                R.id.tv_exam_exercise, R.id.tiku_index_tv_history, R.id.tiku_index_tv_note};
        String[] opens = {".PickChapterMediaActivity", "161/1", "3/1", "3/0", "151/-1", "204/-1"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent o = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[i], o.hasExtra("KEY") ? o.getShortExtra("KEY", (short) 0) + "/"
                    + o.getIntExtra("tab_index", -1) : o.getComponent().getShortClassName());
        }
    }

    @Test
    public void chapterPracticePicksCategoryAndSectionAndClearsRecord() throws Exception {
        signUp();
        practise(1101, "D");
        ActivityController<PickChapterMediaActivity> c = Robolectric.buildActivity(PickChapterMediaActivity.class).setup();
        Activity pick = c.get();
        ExpandableListView list = chapters(pick);
        assertEquals("第一部分 金融市场与资产管理", text(pick, R.id.titleText_pick));
        assertEquals(108, shadowOf(pick).getNextStartedActivity().getShortExtra("KEY", (short) 0)); // first-time hint
        assertEquals("1/3", text(list.getChildAt(1), R.id.tk_topic_num_text));
        // Deleting the record and confirming reloads the list collapsed to three groups, and the
        // first group's count then reads 5.
        pick.findViewById(R.id.tk_del_record_btn).performClick();
        confirm();
        until(() -> list.getCount() == 3 && text(row(list, 0), R.id.tk_topic_num_text).equals("5"));

        pick.findViewById(R.id.titleText_pick).performClick();
        Activity cats = next(pick);
        AbsListView categories = cats.findViewById(R.id.gen_empty_data_container);
        row(categories, 1);
        shadowOf(categories).performItemClick(1);
        assertTrue(cats.isFinishing());
        // Pausing and resuming the pick page makes it show the category chosen on the category
        // page and reload that category's chapters.
        c.pause().resume();
        assertEquals("第二部分 证券投资基金概述", text(pick, R.id.titleText_pick));
        until(() -> ((Chapter) list.getExpandableListAdapter().getGroup(0)).getTitle().startsWith("第三章"));
        chapters(pick).performItemClick(list.getChildAt(1), 1, 0);
        Activity q = questions(pick);
        assertEquals("1 / 3", text(q, R.id.tk_question_serial_text));
        q.finish();
        // last is the question page here; destroying it returns the flow to the pick page before
        // the next section is opened.
        last.pause().stop().destroy();
        list.performItemClick(list.getChildAt(3), 3, 0); // 第四章: a composite question, then a single one
        Activity material = questions(pick);
        // Opens the composite question's sub-questions, whose pages sit in their own pager inside
        // the shown page.
        shown(material).findViewById(R.id.fl_sub_question_toggle).performClick();
        ViewGroup sons = shown(material).findViewById(R.id.tk_sons_viewpager);
        until(() -> sons.getChildCount() > 0);
        choose(sons.getChildAt(0), "B"); // its first son, right
        Activity card = submit(material);
        confirm(); // its second son and the single question are left undone
        Activity sheet = next(card);
        assertEquals("1题", text(sheet, R.id.tk_num_right)); // scored on its answered son only
        assertEquals(2, TikuSession.getInstance().questions.get(0).getSons().size()); // the undone son stays
    }

    /** The category page (101) shows its loaded categories again when its view is rebuilt. */
    @Test
    public void categoryListComesBackWithARebuiltView() throws Exception {
        signUp();
        FragmentActivity cats = (FragmentActivity) page(101, new Intent());
        AbsListView before = cats.findViewById(R.id.gen_empty_data_container);
        row(before, 1);
        Object second = before.getItemAtPosition(1);
        FragmentManager fm = cats.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(android.R.id.content);
        // Detaching and attaching the fragment recreates its view while the fragment instance
        // stays, so the same item objects must come back in the new list.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow(); // a new view, the categories kept
        AbsListView list = cats.findViewById(R.id.gen_empty_data_container);
        assertNotSame(before, list);
        assertEquals(before.getCount(), list.getCount());
        assertSame(second, list.getItemAtPosition(1));
    }

    /** Question-bank widgets: a star row measures as wide as its stars; a step button steps its labels. */
    @Test
    public void starRowMeasuresItsStarsAndStepButtonSteps() {
        Context context = RuntimeEnvironment.getApplication();
        StarProgressBar stars = new StarProgressBar(context, null);
        stars.setNumStars(5);
        stars.setStatPadding(4);
        stars.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float d = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (5 * (13.7 * d) + 4 * d * 4), stars.getMeasuredWidth()); // 13.7 dp a star, 4 dp gaps

        StepButton step = new StepButton(context);
        List<Integer> olds = new ArrayList<>();
        step.setOnStepChangeListener((button, old) -> olds.add(old));
        step.setStepLabels(new String[]{"a", "b", "c"});
        // With labels a, b and c at step 0, one click moves to step 1 and reports the old step 0
        // to the listener exactly once.
        step.setStep(0);
        assertEquals("a", step.getText().toString());
        step.performClick();
        assertEquals("b", step.getText().toString());
        assertEquals(Arrays.asList(0), olds);
    }

    @Test
    public void answerRevealFavouriteTagReportErrorAndSubmitOneByOne() throws Exception {
        signUp();
        Activity q = firstSection();
        View single = shown(q);
        choose(single, "A");
        single.findViewById(R.id.tv_show_answer_bottom).performClick();
        assertEquals("A", text(single, R.id.tk_my_answer_text));
        assertEquals("D", text(single, R.id.tk_correct_answer_text));
        q.findViewById(R.id.tk_favor).performClick();
        toast("收藏成功");
        // Confirms the favourite on the server's own list, not only through the toast.
        assertTrue(api(TikuKeys.apiRootUrl, "getUserItem", "r_type", "favorite", "type", "1").contains("10001"));

        ((ViewGroup) single.findViewById(R.id.tk_tag_group)).getChildAt(0).performClick();
        Activity tag = next(q);
        assertEquals("金融市场的功能", text(tag, R.id.tk_tag_title));
        tag.findViewById(R.id.tk_tag_smilar_btn).performClick();
        Activity similar = questions(tag);
        assertTrue(text(similar, R.id.tk_question_serial_text).matches("1 / [1-9]"));
        similar.finish();
        last.pause().stop().destroy();
        tag.findViewById(R.id.tk_tag_close).performClick();

        q.findViewById(R.id.tk_submit_err).performClick();
        Activity err = next(q);
        err.findViewById(R.id.tk_err_btn2).performClick();
        ((TextView) err.findViewById(R.id.tk_err_edittext)).setText("答案应为D");
        err.findViewById(R.id.tk_err_btn).performClick();
        toast("提交成功，感谢您的反馈");

        // The second question is a true/false one, whose first option is the true answer.
        ViewGroup judge = swipe(q, 1).findViewById(R.id.tk_option_container);
        assertEquals("正确", ((TextView) judge.getChildAt(0)).getText());
        judge.getChildAt(0).performClick();
        Activity card = submit(q);
        confirm(); // the third question is left undone
        assertEquals("还有题目未作答，确定交卷吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        Activity sheet = next(card);
        // Submitting finishes the question page.
        assertTrue(q.isFinishing());
        assertEquals("1题", text(sheet, R.id.tk_num_right)); // the wrong choice is scored wrong
        assertEquals("2题", text(sheet, R.id.tk_num_size));
        assertNotEquals(colour(sheet, 0), colour(sheet, 1)); // wrong and right
        // Question 10001, answered wrong above, is now in the server's wrong list as well.
        assertTrue(api(TikuKeys.apiRootUrl, "getUserItem", "r_type", "wrong", "type", "1").contains("10001"));
        assertFalse(api(TikuKeys.apiRootUrl, "getUserItem", "r_type", "wrong", "type", "3").contains("10002"));
        sheet.findViewById(R.id.tk_analysis_wrong).performClick();
        Activity wrong = questions(sheet);
        assertEquals("1 / 1", text(wrong, R.id.tk_question_serial_text));
        assertEquals("A", text(shown(wrong), R.id.tk_my_answer_text));
    }

    @Test
    public void mockPaperEveryTypeCountdownTagSubmitAndReport() throws Exception {
        signUp();
        Activity q = paper(1, 0);
        assertEquals("基金从业考前模拟卷（一）", text(q, R.id.tk_exam_title));
        String start = text(q, R.id.tk_count_down);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Compares the countdown texts as strings, so a later time sorts lower; for example, 59:57
        // is below 59:59 while both keep the same format.
        assertTrue(start.compareTo(text(q, R.id.tk_count_down)) > 0);
        q.findViewById(R.id.tv_add_tag).performClick();
        toast("添加标记成功");
        choose(shown(q), "D");
        ((ViewGroup) swipe(q, 1).findViewById(R.id.tk_option_container)).getChildAt(0).performClick();
        String[] fills = {"投资者", "公开公平公正"};
        for (int i = 0; i < 2; i++) {
            View fill = swipe(q, 2 + i);
            ((TextView) fill.findViewById(R.id.tk_do_question_edittext)).setText(fills[i]);
            fill.findViewById(R.id.do_question_edittext_submit).performClick();
        }
        TextView essay = swipe(q, 4).findViewById(R.id.et_question_input);
        assertTrue(essay.isShown());
        essay.setText("集合投资方式");
        EventBus.getInstance().post(new StatusCode(4)); // the keyboard closes on the essay
        choose(swipe(q, 5), "ABC");
        Activity report = next(submit(q));
        until(() -> text(report, R.id.tk_report_score_text).equals("50")); // five of six right, 10 each
        ViewGroup weak = report.findViewById(R.id.tk_tag_group);
        assertEquals("基金的概念", ((TextView) weak.getChildAt(0)).getText()); // the essay's point
        report.findViewById(R.id.tk_redo_btn).performClick();
        assertEquals("1 / 6", text(questions(report), R.id.tk_question_serial_text));
    }

    @Test
    public void sessionExpiredMidPracticeSendsToLogin() throws Exception {
        signUp();
        Activity q = firstSection();
        choose(shown(q), "D");
        User.me().setSessionId("expired"); // the server no longer knows this session
        Activity card = submit(q);
        confirm();
        toast("登录已失效，请重新登录");
        // The rejected request logs the user out, and the sheet is the screen that starts the
        // account page.
        assertEquals(".AccountActivity", shadowOf(card).getNextStartedActivity().getComponent().getShortClassName());
        assertFalse(User.me().isLogin());
    }

    @Test
    public void unansweredPaperGoesInOnlyWhenTimeIsUp() throws Exception {
        signUp();
        Activity q = paper(0, 0);
        Activity card = submit(q);
        toast("您还没有作答，无需交卷");
        card.finish();
        // One hour of looper time runs the countdown down to zero.
        ShadowLooper.idleMainLooper(3600, TimeUnit.SECONDS);
        assertEquals("00:00", text(q, R.id.tk_count_down));
        // Once time is up, going back raises a dialog that asks to hand in the paper, and
        // confirming it opens the report with a score of 0.
        q.onBackPressed();
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("考试时间已到，请交卷", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        confirm();
        Activity report = next(q);
        until(() -> text(report, R.id.tk_report_score_text).equals("0"));
    }
}
