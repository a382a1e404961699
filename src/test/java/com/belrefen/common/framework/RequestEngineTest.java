/*
 * Runs real tasks against the LocalApi server and checks how the short passed to a task's callback
 * splits into the task id given at construction and a result code: 0 for a parsed reply, 4096 for
 * a server message, 8192 for a closed session and 16384 when the server cannot be reached.
 */
package com.belrefen.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrefen.account.model.User;
import com.belrefen.home.request.AppList;
import com.belrefen.option.loader.StudentDoItemNumLoader;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A real task against the local API server, its callback decoded as the callers decode it. */
@RunWith(RobolectricTestRunner.class)
public class RequestEngineTest {
    /**
     * Each test gets a fresh list, and every callback short is appended to it.
     */
    private final List<Short> backs = new ArrayList<>();

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /**
     * Restores project 38 and logs out after each test, so a changed project or a login does not
     * reach the next test.
     */
    @After
    public void project() {
        User.me().setProjectId("38");
        User.me().logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Blocks until at least one callback arrived and returns only the first.
     */
    private short run(BaseHttpTask task) throws Exception {
        task.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        return backs.get(0);
    }

    @Test
    public void okReplyIsParsed() throws Exception {
        AppList task = new AppList(backs::add, (short) 0x0205);
        short back = run(task);
        assertEquals(0x0205, BaseHttpTask.getTaskId(back));
        assertEquals(0, BaseHttpTask.getResultCode(back));
        assertTrue(task.getAppList().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void serverMessageIsResult4096() throws Exception {
        // Project 999 makes the server answer with a message instead of an app list.
        User.me().setProjectId("999");
        AppList task = new AppList(backs::add, (short) 0x0205);
        short back = run(task);
        assertEquals(0x0205, BaseHttpTask.getTaskId(back));
        assertEquals(4096, BaseHttpTask.getResultCode(back));
        assertNotNull(task.message);
    }

    @Test
    public void closedSessionIsResult8192() throws Exception {
        // A session id of "closed" makes the server report the session as ended.
        User.me().login(RuntimeEnvironment.getApplication(),
                new User(new JSONObject("{\"studentId\":1001,\"sessionId\":\"closed\",\"has_phone\":1}")));
        short back = run(new StudentDoItemNumLoader(backs::add, (short) 0x0301));
        assertEquals(0x0301, BaseHttpTask.getTaskId(back));
        assertEquals(8192, BaseHttpTask.getResultCode(back));
    }

    @Test
    public void networkDownIsResult16384() throws Exception {
        // stop returns the port, and the finally block restarts on it so later tests still reach
        // the server.
        int port = LocalApi.stop();
        try {
            short back = run(new AppList(backs::add, (short) 0x0205));
            assertEquals(0x0205, BaseHttpTask.getTaskId(back));
            assertEquals(16384, BaseHttpTask.getResultCode(back));
        } finally {
            LocalApi.restart(port);
        }
    }
}
