/*
 * Opens IndexActivity and CustomDialogActivity pages by their short "KEY" extra under Robolectric
 * and checks what they show from the local API server. Page contents are read with texts. It idles
 * the main looper and walks the view tree, collecting the shown TextViews with a given id in tree
 * order, so list rows compare as one bracketed string. loginNewUser posts the SMS and register
 * forms directly for a random phone, then logs in through the app's LoginTask, so message state
 * starts fresh. The test that changes the shared subject restores it in finally.
 */
package com.belrefen.index.page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.util.AppCache;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.IndexActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** IndexActivity's pages 1–6 and CustomDialogActivity's subject select (1, 20) and float ad (4). */
@RunWith(RobolectricTestRunner.class)
public class IndexPagesTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void systemMessageIsOpenedAndMarkedRead() throws Exception {
        // A fresh account, so all three system messages start unread.
        loginNewUser();
        Activity list = open(IndexActivity.class, 4, null);
        LocalApi.idleUntil(() -> texts(list, R.id.sysTitle).equals("[考试报名提醒, 题库更新, 欢迎使用基金从业题库]"));
        ListView lv = list.findViewById(R.id.gen_empty_data_container);
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.sysUnread).getVisibility());
        // Clicking row 0 starts the detail page; its intent is replayed into a new IndexActivity
        // to read the title and body.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity detail = Robolectric.buildActivity(IndexActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("考试报名提醒", text(detail, R.id.index_tv_title));
        assertTrue(text(detail, R.id.index_tv_content).startsWith("基金从业资格考试本次报名将于下周截止"));
        // Read on the server too: a new list shows only the others unread.
        LocalApi.settle();
        Activity again = open(IndexActivity.class, 4, null);
        // A length above 2 means the list holds at least one title beyond the empty "[]".
        LocalApi.idleUntil(() -> texts(again, R.id.sysTitle).length() > 2);
        ListView read = again.findViewById(R.id.gen_empty_data_container);
        // Only the opened message, row 0, loses its unread marker (INVISIBLE, not GONE); row 1
        // must still show it.
        assertEquals(View.INVISIBLE, read.getChildAt(0).findViewById(R.id.sysUnread).getVisibility());
        assertEquals(View.VISIBLE, read.getChildAt(1).findViewById(R.id.sysUnread).getVisibility());
    }

    @Test
    public void newsItemOpensInDetail() throws Exception {
        // Cleared before page 3 is opened; with the cache null, that page must finish at once.
        AppCache.zixun = null;
        assertTrue(open(IndexActivity.class, 3, null).isFinishing());
        Activity list = open(IndexActivity.class, 2, null);
        // View.NO_ID collects shown TextViews that have no id; on this page only the one title
        // text qualifies.
        assertEquals("[资讯]", texts(list, View.NO_ID));
        LocalApi.idleUntil(() -> texts(list, R.id.zixunTitle).startsWith("[2025年基金从业资格考试计划公布, 科目一"));
        ListView lv = list.findViewById(R.id.gen_empty_data_container);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Activity detail = Robolectric.buildActivity(IndexActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("科目一高频考点：基金销售适用性", text(detail, R.id.index_tv_title));
        assertTrue(text(detail, R.id.index_tv_content).startsWith("基金销售机构应当遵循投资者适当性原则"));
    }

    @Test
    public void countDownShowsTheDaysToTheNextExam() throws Exception {
        Activity a = open(IndexActivity.class, 1, null);
        LocalApi.idleUntil(() -> text(a, R.id.index_tv_exam_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d-.*"));
        // The number of days is the gap from now to the exam start, rounded up. For example, a
        // start 36.2 days away gives ceil(36.2) = 37. The page splits the number over three text
        // views. Joining them and parsing the result drops leading zeros, so a shown "037"
        // compares equal to "37".
        long start = new SimpleDateFormat("yyyy.MM.dd").parse(text(a, R.id.index_tv_exam_date).substring(0, 10)).getTime();
        long days = (long) Math.ceil((start - System.currentTimeMillis()) / 86400000.0);
        assertEquals(String.valueOf(days), String.valueOf(Long.parseLong(text(a, R.id.cd_first_text)
                + text(a, R.id.cd_second_text) + text(a, R.id.cd_third_text))));
    }

    @Test
    public void weixinCodePageShowsTheAccount() throws Exception {
        Activity a = open(IndexActivity.class, 6, null);
        LocalApi.idleUntil(() -> text(a, R.id.home_tv_weixin_code_name).contains("基金从业考试助手"));
    }

    @Test
    public void subjectPickedForTheQuestionBankOrTheLives() throws Exception {
        // The user's subject is saved here and restored in finally, and the live subject index is
        // reset to -1, so later tests are not left on the subject picked here.
        String id = User.me().getSubjectId();
        String name = User.me().getSubjectName();
        try {
            pickSubjects();
        } finally {
            User.me().setSubjectId(id);
            User.me().setSubjectName(name);
            ZhiboDataManager.getInstance().subjectIndex = -1;
        }
    }

    private static void pickSubjects() {
        Bundle args = new Bundle();
        // PARAM_POSITION 2 is passed as an extra alongside KEY 1 to the subject dialog.
        args.putInt("PARAM_POSITION", 2);
        Activity a = open(CustomDialogActivity.class, 1, args);
        assertEquals("[基金法规, 证券投资, 股权投资]", texts(a, R.id.home_tv_subject_name));
        ListView lv = a.findViewById(R.id.index_lv_subjects);
        // Picking row 2 must store subject id 314 and its name on the user and close the dialog.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals("314", User.me().getSubjectId());
        assertEquals("股权投资", User.me().getSubjectName());
        assertTrue(a.isFinishing());
        Activity live = open(CustomDialogActivity.class, 20, null);
        ListView lv2 = live.findViewById(R.id.index_lv_subjects);
        // The live variant (key 20) only records the picked row's index, 1, on the
        // ZhiboDataManager singleton, and then closes.
        lv2.performItemClick(lv2.getChildAt(1), 1, 1);
        assertEquals(1, ZhiboDataManager.getInstance().subjectIndex);
        assertTrue(live.isFinishing());
    }

    @Test
    public void floatAdOpensItsLinkOrClosesWithoutOne() throws Exception {
        // With no ad stored, the float ad page finishes at once. The ad's picture, link and isUrl
        // flag are then written with commit, not apply, so they are stored before the next open.
        assertTrue(open(CustomDialogActivity.class, 4, null).isFinishing());
        String url = LocalApi.start().url() + "static/ad.html";
        RuntimeEnvironment.getApplication().getSharedPreferences("ad", 0).edit()
                .putString("pic", LocalApi.start().url() + "static/splash_ad.png")
                .putString("url", url).putBoolean("isUrl", true).commit();
        Activity a = open(CustomDialogActivity.class, 4, null);
        // Tapping the picture must start WebViewActivity with the stored url and close the ad.
        a.findViewById(R.id.iv_bg).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    private static Activity open(Class<? extends Activity> c, int page, Bundle extras) {
        // Extras are merged after KEY, so a bundle that held "KEY" would replace the page number.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("KEY", (short) page);
        if (extras != null) {
            in.putExtras(extras);
        }
        return Robolectric.buildActivity(c, in).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with this id, top to bottom. */
    private static String texts(Activity a, int id) {
        // Idles first so that posted updates are applied before the tree is read.
        shadowMainLooper().idle();
        List<String> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, found);
        return found.toString();
    }

    private static void collect(View v, int id, List<String> found) {
        // isShown is false when this view or any ancestor is not visible, so hidden rows and pages
        // are skipped.
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalApi.start().url() + path).openConnection();
        // setDoOutput(true) turns the request into a POST carrying the form as its body; the whole
        // response is read back as UTF-8.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Registers a new phone on the server and logs it in through the app's LoginTask. */
    private static void loginNewUser() throws Exception {
        // The number is 166 followed by 8 zero-padded random digits; for example, nextInt giving
        // 4821 yields 16600004821. It is random so that repeated runs register new phones.
        String phone = String.format("166%08d", new Random().nextInt(100000000));
        // The regex replaces the whole response with the token's value. If the response has no
        // "token" field, it is returned unchanged.
        String token = post("apidea/Members", "act=sendSmsCode&type=1&phone=" + phone)
                .replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
        post("apidea/Members", "act=register&password=123456&phone=" + phone + "&verify_token=" + token
                + "&code=" + LocalApi.start().lastSmsCode(phone));
        List<Short> backs = new ArrayList<>();
        // The callback adds a short to backs; the poll waits for its first call before the task's
        // user is logged in on User.me().
        LoginTask login = new LoginTask(phone, "123456", "", backs::add, (short) 1);
        login.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        User.me().login(RuntimeEnvironment.getApplication(), login.getUser());
    }
}
