/*
 * Robolectric tests of the question bank's past papers, smart paper, paid papers, wrong book,
 * notes, ability, exercise history and test points, run against a local API server started once
 * for the class. Most tests sign up a fresh account first. They then work through helpers imported
 * from PracticeTest: page() is given a page number and an intent, and its controller is read from
 * last; next() and questions() are given the activity that started a page; row(), text(), until()
 * and toast() read views and wait on them. Tests that stop the server restart it on the same port
 * in a finally block. The subject test puts the old subject back the same way.
 */
package com.belrefen.tiku.exam;

import static com.belrefen.tiku.exam.PracticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.RecordItem;
import com.belrefen.tiku.request.NoteSaveTask;
import com.belrefen.tiku.request.TikuKeys;
import com.belrefen.tiku.view.WrongItemView;
import com.belrefen.util.data.JsonUtil;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Question bank, part 2: papers, smart paper, paid papers, records, notes, ability, history, test points. */
@RunWith(RobolectricTestRunner.class)
public class PaperRecordTest {
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void pastPaperStartContinueSubmitReportAndRedo() throws Exception {
        signUp();
        // The past-paper list keeps its controller so it can be paused and resumed, after which
        // the rows' buttons reflect the latest state of each paper.
        Activity list = page(3, new Intent());
        ActivityController<? extends Activity> papers = last;
        AbsListView grid = list.findViewById(R.id.gen_empty_data_container);
        // Starting row 1 and leaving its questions at once must turn that row's button into 继续答题
        // once the list resumes. Continuing then reopens at question 1 of 8.
        row(grid, 1).findViewById(R.id.tv_mocklist_item_status_btn).performClick();
        questions(list).finish();
        papers.pause().resume();
        until(() -> text(row(grid, 1), R.id.tv_mocklist_item_status_btn).equals("继续答题"));
        row(grid, 1).findViewById(R.id.tv_mocklist_item_status_btn).performClick();
        Activity q = questions(list);
        assertEquals("1 / 8", text(q, R.id.tk_question_serial_text));
        // One answer, B to the first question, is given before handing in through the answer card
        // and the confirmation. The report opens from the card.
        choose(shown(q), "B");
        Activity card = submit(q);
        confirm();
        Activity report = next(card);
        until(() -> text(report, R.id.tk_report_score_text).equals("10"));
        papers.pause().resume();
        // Once a report exists, the row shows its button group: the report button reopens the
        // score of 10, and reform restarts the paper at 1 / 8.
        until(() -> row(grid, 1).findViewById(R.id.ll_mocklist_item_btn).isShown());
        row(grid, 1).findViewById(R.id.tv_mocklist_item_report_btn).performClick();
        Activity again = next(list);
        until(() -> text(again, R.id.tk_report_score_text).equals("10"));
        row(grid, 1).findViewById(R.id.tv_mocklist_item_reform_btn).performClick();
        assertEquals("1 / 8", text(questions(list), R.id.tk_question_serial_text));
        Activity mock = paper(1, 1); // its fourth question is a composite one
        // Pages 1 to 5 are swiped in order, so the composite fourth question's page is left and
        // later shown again by swipe(mock, 3).
        for (int i = 1; i < 6; i++) {
            swipe(mock, i);
        }
        assertEquals("要求(1)", text(swipe(mock, 3), R.id.tab_text)); // back onto it, on a reused page
    }

    @Test
    public void smartPaperFromPickedPointsAndItsHistory() throws Exception {
        signUp();
        Activity create = page(161, new Intent());
        // The smart-paper form keeps its controller, so it can be resumed after the chapter picker
        // closes and take in the picked chapter.
        ActivityController<? extends Activity> c = last;
        ((TextView) create.findViewById(R.id.tk_fcp_name_edit_text)).setText("我的组卷");
        ((ViewGroup) create.findViewById(R.id.tk_fcp_subjuect_group)).getChildAt(1).performClick();
        Activity pick = next(create);
        row(pick.findViewById(R.id.tk_fc_select_listview), 2).performClick(); // 第三章
        pick.findViewById(R.id.tk_fc_sure_btn).performClick();
        c.pause().resume();
        create.findViewById(R.id.tk_free_combo_paper_new_btn).performClick();
        assertEquals("1 / 5", text(questions(create), R.id.tk_question_serial_text)); // 第三章 has five
        // The top-right button opens the history of created papers. The new paper is row 0, and
        // continuing it starts again at 1 / 5.
        create.findViewById(R.id.gen_btn_topright).performClick();
        Activity history = next(create);
        ListView rows = history.findViewById(R.id.gen_empty_data_container);
        assertEquals("我的组卷", text(row(rows, 0), R.id.tk_paper_title));
        row(rows, 0).findViewById(R.id.tk_continue_btn).performClick();
        assertEquals("1 / 5", text(questions(history), R.id.tk_question_serial_text));
        // Continuing a created paper must not add a second history row.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void paidPapersStayLockedUntilBoughtAndBuyingOrders() throws Exception {
        signUp();
        Activity vip = page(5, new Intent());
        ListView rows = vip.findViewById(R.id.gen_empty_data_container);
        assertFalse(row(rows, 0).findViewById(R.id.btn_order).isShown()); // no start button: not bought
        // Clicking an unbought paper shows the pay panel with its price rather than opening
        // questions.
        shadowOf(rows).performItemClick(0);
        until(() -> vip.findViewById(R.id.rl_pay_detail).isShown());
        assertEquals("￥29.0", text(vip, R.id.tv_price));
        vip.findViewById(R.id.btn_pay).performClick();
        // Paying opens OrderActivity. The order list from the pay api must then hold paper 801
        // with orderstatus 1.
        assertEquals("com.ixberix.tiku.funds.OrderActivity", next(vip).getClass().getName());
        String orders = api(ApiUrls.payUrl, "myOrder", "page_num", "1");
        assertTrue(orders.contains("\"info_id\":801") && orders.contains("\"orderstatus\":1"));
        shadowOf(rows).performItemClick(3); // 903
        until(() -> vip.findViewById(R.id.rl_pay_detail).isShown());
        vip.findViewById(R.id.btn_pay).performClick();
        next(vip);
        assertTrue(api(ApiUrls.payUrl, "myOrder", "page_num", "1").contains("\"info_id\":903"));
        // A fresh list must still show no start button on rows 0 and 3, so placing an order alone
        // does not unlock them.
        Activity again = page(5, new Intent());
        assertFalse(row(again.findViewById(R.id.gen_empty_data_container), 0).findViewById(R.id.btn_order).isShown());
        assertFalse(row(again.findViewById(R.id.gen_empty_data_container), 3).findViewById(R.id.btn_order).isShown());

        List<Short> backs = new ArrayList<>();
        // The seeded account is logged in directly through LoginTask. The wait on backs holding
        // one entry is how the test knows the task has answered.
        LoginTask login = new LoginTask("13800000000", "123456", "", backs::add, (short) 1);
        login.start();
        until(() -> backs.size() == 1);
        // The task's user becomes the current one, so the next list belongs to that account, whose
        // row 1 (paper 901) has a start button.
        User.me().login(RuntimeEnvironment.getApplication(), login.getUser());
        Activity bought = page(5, new Intent());
        row(bought.findViewById(R.id.gen_empty_data_container), 1).findViewById(R.id.btn_order).performClick(); // 901
        assertEquals("1 / 5", text(questions(bought), R.id.tk_question_serial_text));
    }

    @Test
    public void recordsOpenWrongQuestionsAndRemoveOne() throws Exception {
        signUp();
        // Practising leaves wrong answers behind. The wrong list's first row must be the seeded
        // single-choice question.
        practise(1101, "A", "0");
        ListView wrong = page(151, new Intent()).findViewById(R.id.gen_empty_data_container);
        assertEquals("下列不属于金融市场功能的是（　）。", text(row(wrong, 0), R.id.tk_record_item_text));

        Activity book = page(180, new Intent());
        // The wrong-book page keeps its controller so it can be destroyed before the paper at the
        // end is opened. Its type container must get two children, the second reading 判断 with a
        // count of 1.
        ActivityController<? extends Activity> bookPage = last;
        ViewGroup types = book.findViewById(R.id.tk_record_qt_container);
        until(() -> types.getChildCount() == 2);
        assertEquals("判断1", text(types.getChildAt(1), R.id.tk_qt_name_text) + text(types.getChildAt(1), R.id.tk_qt_num_text));
        shadowOf((ListView) book.findViewById(R.id.gen_empty_data_container)).performItemClick(0);
        next(book).finish(); // left before its questions have loaded
        // The question page is destroyed before its data arrives. The next click on the same row
        // must still open the questions normally.
        last.pause().stop().destroy();
        LocalApi.settle();
        LocalApi.settle(); // the loader's 512 ms wait and its requests end with nothing to show
        shadowOf((ListView) book.findViewById(R.id.gen_empty_data_container)).performItemClick(0);
        Activity q = questions(book);
        assertEquals("错题", text(q, R.id.tv_tool_bar_title));
        assertEquals("错误", text(shown(q), R.id.tk_my_answer_text)); // the true/false question
        // Removing the only wrong question of this set shows the all-removed toast and closes the
        // page. The user-item api must no longer list question 10002 under type 3.
        q.findViewById(R.id.tk_remove_wrong).performClick();
        toast("错题已全部移除");
        assertTrue(q.isFinishing());
        assertFalse(api(TikuKeys.apiRootUrl, "getUserItem", "r_type", "wrong", "type", "3").contains("10002"));
        last.pause().stop().destroy();
        bookPage.pause().stop().destroy();
        // Both wrong-book pages are destroyed first, so paper(0, 0) runs with nothing left over
        // from the wrong book.
        Activity p = paper(0, 0); // after the wrong book, questions are answered and handed in again
        assertTrue(p.findViewById(R.id.tk_answer_sheet).isShown());
        assertTrue(submit(p).findViewById(R.id.tk_submit_btn).isShown());
    }

    @Test
    public void wrongBookAndNotesWhoseDetailsFailOpenNothingAndFetchAgain() throws Exception {
        signUp();
        practise(1101, "A", "0");
        List<Short> backs = new ArrayList<>();
        // A note on question 10001 is saved so the notes page has a row. The wait on backs shows
        // the save task has answered.
        new NoteSaveTask(backs::add, (short) 1, true, "要点", 10001, null).start();
        until(() -> backs.size() == 1);
        Activity records = page(151, new Intent());
        ListView wrong = records.findViewById(R.id.gen_empty_data_container);
        // Both lists get their first row while the server is still up, so only the later detail
        // requests fail.
        row(wrong, 0);
        Activity notes = page(203, new Intent());
        ListView mine = notes.findViewById(R.id.gen_empty_data_container);
        row(mine, 0);
        int port = LocalApi.stop();
        try {
            shadowOf(wrong).performItemClick(0); // its question details fail to load
            toast("网络异常，请稍后重试");
            ShadowToast.reset();
            Thread.sleep(2100); // past the 2 s in which a toast is not repeated
            shadowOf(mine).performItemClick(0);
            toast("网络异常，请稍后重试");
            LocalApi.settle();
            // Neither list may start a page after a failed detail fetch.
            assertEquals(null, shadowOf(records).getNextStartedActivity());
            assertEquals(null, shadowOf(notes).getNextStartedActivity());
        } finally {
            LocalApi.restart(port);
        }
        signUp(); // the restarted server knows no one
        // Nothing from the failed attempt stands in the way: the click fetches the details again
        // and must open a single question.
        shadowOf(wrong).performItemClick(0); // fetched again
        assertEquals("1 / 1", text(questions(records), R.id.tk_question_serial_text));
        shadowOf(mine).performItemClick(0);
        assertEquals("1 / 1", text(questions(notes), R.id.tk_question_serial_text));
    }

    @Test
    public void wrongBookPageIsRestoredWhenItsActivityIsRecreated() throws Exception {
        signUp();
        practise(1101, "A", "0");
        page(180, new Intent());
        ActivityController<? extends Activity> c = last;
        row(c.get().findViewById(R.id.gen_empty_data_container), 0);
        c.recreate(); // as after a rotation
        Activity again = c.get();
        // After the recreation, the content view must again hold a WrongQuestionsFragment.
        assertTrue(((FragmentActivity) again).getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof WrongQuestionsFragment);
        ListView list = again.findViewById(R.id.gen_empty_data_container);
        until(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0); // only the wrong book (type 2) opens its questions
        assertEquals("错题", text(questions(again), R.id.tv_tool_bar_title));
    }

    @Test
    public void wrongBookReloadsWhenTheSubjectChangesDuringAPageRequest() throws Exception {
        signUp();
        practise(1101, "A", "0"); // a single-choice and a true/false question
        Activity records = page(151, new Intent());
        ActivityController<? extends Activity> c = last;
        ListView wrong = records.findViewById(R.id.gen_empty_data_container);
        row(wrong, 0); // the single-choice tab
        Object shown = wrong.getItemAtPosition(0);
        String subject = User.me().getSubjectId();
        try {
            ((WrongQuestionFragment) wrong.getOnItemClickListener()).onRefresh(null, 2); // its next page is asked for
            User.me().setSubjectId("211");
            c.pause().resume(); // before that page's reply
            // Compares references: a reload puts a new object at position 0 even when it holds the
            // same question.
            until(() -> wrong.getItemAtPosition(0) != shown); // loaded again
            assertEquals(1, wrong.getCount()); // the tab's one row, not the two of the type request
            assertEquals("下列不属于金融市场功能的是（　）。", text(row(wrong, 0), R.id.tk_record_item_text));
        } finally {
            User.me().setSubjectId(subject);
        }
    }

    @Test
    public void wrongItemRowDropsAnEarlierItemsChildRows() {
        // The row view is inflated without a parent and given two items in turn, as a list adapter
        // reusing one row would.
        WrongItemView v = (WrongItemView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.tk_item_favor_or_wrong, null);
        v.setData(JsonUtil.fromJson("{title:'第一章',count:2,children:[{title:'第一节',count:2}]}", RecordItem.class), 0);
        ViewGroup children = v.findViewById(R.id.tk_child_group);
        // The first item's single child becomes one child row. The second item has no children, so
        // setData must clear the row the first one left.
        assertEquals(1, children.getChildCount());
        v.setData(JsonUtil.fromJson("{title:'第二章',count:1}", RecordItem.class), 0); // the view reused
        assertEquals(0, children.getChildCount());
    }

    @Test
    public void notesWrittenListedAndDeletedAndLongOnesRefused() throws Exception {
        signUp();
        Activity q = firstSection();
        View single = shown(q);
        choose(single, "D");
        single.findViewById(R.id.tv_show_answer_bottom).performClick();
        single.findViewById(R.id.tv_action_write_note).performClick();
        Activity editor = next(q);
        TextView body = editor.findViewById(R.id.tk_note_edit);
        // new String(new char[501]) holds 501 NUL characters, each replaced by 注. That is one more
        // than the 500-character limit, so the editor must refuse it with a toast.
        body.setText(new String(new char[501]).replace('\0', '注'));
        editor.findViewById(R.id.gen_btn_topright).performClick();
        toast("笔记内容不能超过500字");
        body.setText("价格发现要点");
        editor.findViewById(R.id.gen_btn_topright).performClick();
        // After a valid save, the editor closes and the question's note heading must become 笔记(1).
        until(editor::isFinishing);
        until(() -> text(single, R.id.tv_note_title_desc).equals("笔记(1)"));
        single.findViewById(R.id.tv_look_more_notes).performClick();
        AbsListView onQuestion = next(q).findViewById(R.id.gen_empty_data_container);
        assertEquals("价格发现要点", text(row(onQuestion, 0), R.id.tk_note_content_text));

        ListView mine = page(203, new Intent()).findViewById(R.id.gen_empty_data_container);
        assertEquals("价格发现要点", text(row(mine, 0), R.id.tk_note_content_text));
        // The long-click listener is called directly with row 0, and the deletion is then
        // confirmed. The note api is polled until the text is gone, then the list until it is
        // empty.
        mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 0), 0, 0);
        confirm();
        until(() -> !api(TikuKeys.noteUrl, "noteList", "item_id", "10001").contains("价格发现要点"));
        until(() -> mine.getCount() == 0); // the own note's row goes

        List<Short> backs = new ArrayList<>();
        // Notes on questions 10001 and 10003 are saved, and the wait on backs reaches two once
        // both saves have answered.
        for (int item : new int[] {10001, 10003}) {
            new NoteSaveTask(backs::add, (short) 1, true, "要点" + item, item, null).start();
        }
        until(() -> backs.size() == 2);
        Activity notes = page(203, new Intent());
        ListView two = notes.findViewById(R.id.gen_empty_data_container);
        // Deleting the second row leaves one row. Clicking that row must still load its details
        // and open a single question.
        two.getOnItemLongClickListener().onItemLongClick(two, row(two, 1), 1, 0);
        confirm();
        until(() -> two.getCount() == 1);
        shadowOf(two).performItemClick(0); // deleted before any question details had loaded
        assertEquals("1 / 1", text(questions(notes), R.id.tk_question_serial_text));
    }

    @Test
    public void abilityShowsFiguresAndPractisesAWeakPoint() throws Exception {
        signUp();
        // Three answers are given, so the ability page must report 3 practised questions and show
        // a ratio of 33.
        practise(2101, "B", "x", "A");
        Activity a = page(152, new Intent());
        until(() -> text(a, R.id.tk_ablity_count_text).equals("共练习了3道题"));
        assertEquals("33", text(a, R.id.tk_ablity_ratio_text));
        View weak = row(a.findViewById(R.id.tk_knowledge_listview), 0);
        assertEquals("基金的概念", text(weak, R.id.tk_knowledge_title_text));
        // The first weak point's practise button must open a question set that starts at question
        // 1.
        weak.findViewById(R.id.tk_knowledge_btn).performClick();
        assertTrue(text(questions(a), R.id.tk_question_serial_text).startsWith("1 / "));
    }

    @Test
    public void exerciseHistoryContinuesAPaper() throws Exception {
        signUp();
        // Opening a paper gives the exercise history one row to continue.
        paper(0, 0);
        Activity history = page(204, new Intent());
        ViewGroup rows = history.findViewById(R.id.gen_empty_data_container);
        until(() -> rows.getChildCount() == 1);
        assertEquals("2024年基金从业资格考试真题（法律法规）", text(rows.getChildAt(0), R.id.tk_paper_title));
        rows.getChildAt(0).findViewById(R.id.tk_continue_btn).performClick();
        assertEquals("1 / 8", text(questions(history), R.id.tk_question_serial_text));
        User.me().setSessionId("expired"); // the paper fails to open: no next screen
        rows.getChildAt(0).findViewById(R.id.tk_continue_btn).performClick();
        LocalApi.settle();
        // With the session expired, the continue click must start no page.
        assertEquals(null, shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void testPointsOpenAChapterAndMarkAPointKnown() throws Exception {
        signUp();
        Activity all = page(182, new Intent());
        ListView chapters = all.findViewById(R.id.gen_empty_data_container);
        assertEquals("第一章 金融市场概述", text(row(chapters, 1), R.id.testing_all_list_titile));
        // Row 1 of the chapter list is the first chapter, and clicking it opens that chapter's
        // point page.
        shadowOf(chapters).performItemClick(1);
        Activity point = next(all);
        assertEquals("第一章 金融市场概述", text(point, R.id.tk_test_point_title));
        point.findViewById(R.id.tk_test_point_known).performClick();
        // Marking the point known must select the button and be stored on the server as
        // student_know 1.
        until(() -> point.findViewById(R.id.tk_test_point_known).isSelected());
        assertTrue(api(ApiUrls.chapterPointUrl, "getAllChapterAndStudentInfo").contains("\"student_know\":1"));
    }
}
