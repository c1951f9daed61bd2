package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorroro.beans.UserBean;
import com.dorroro.protocal.LoginProtocol;
import com.dorroro.utils.DesUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ThreadPoolUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs, the demo user can log in. Conscrypt stays off:
 * the stand-in serves its TLS with the JDK's own provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /** The demo user of stubs/server/data.json. */
    protected static final String USER = "13800000000";
    protected static final String PASSWORD = "123456";

    /**
     * Shared by all tests of a class and set once by startServer; the static helpers below read it
     * without a null check, so they rely on startServer having run.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** Each test starts logged out: UserBean is a singleton that outlives a test. */
    @Before
    public void logOut() {
        LoginUtils.clear();
    }

    /** Each test has a data folder of its own, but FileProvider keeps the folders it read first in a static cache. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private to FileProvider and is reached by reflection; if the support
        // library has no field of that name, getDeclaredField throws NoSuchFieldException and
        // every test fails at setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs the demo user in as LoginActivity does, filling UserBean. */
    protected void login() throws Exception {
        login(USER);
    }

    /** Logs the user of that login name in as LoginActivity does (with PASSWORD), filling UserBean. */
    protected void login(String name) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", name);
        // newUser stores the server's password for a new login name with the same password and the
        // same key, so the key here and the key there must stay equal for that login to work.
        params.put("passWord", DesUtils.encrypt(PASSWORD, "YOUR_DES_KEY"));
        // The request runs synchronously on the test thread, so the reply is in hand before
        // anything is stored; its item object carries both the session key and the loginUser
        // record.
        String json = new LoginProtocol(RuntimeEnvironment.getApplication()).executeSyncNetwork(params, "post");
        JSONObject item = new JSONObject(json).getJSONObject("item");
        // The session key goes in first; me() later finds the server's record of this user by that
        // key.
        UserBean.getInstance().setSessionKey(item.getString("sessionKey"));
        UserBean.getInstance().parseLoginJson(item.getJSONObject("loginUser"));
    }

    /** A number nobody has yet. */
    protected static String newMobile() {
        // The server's next id is padded to seven digits behind the prefix: id "42" gives "1370" +
        // "0000042" = "13700000042". Long.parseLong throws if the id is not all digits, and an id
        // above 9999999 gives a longer number.
        return "1370" + String.format("%07d", Long.parseLong(server.newId()));
    }

    /**
     * Logs in a user of his own: a copy of the demo user under a new number and ids, with the given
     * field/value pairs changed (a null value drops the field).
     */
    protected Map<String, Object> newUser(String... fields) throws Exception {
        String mobile = newMobile(), ids = server.newId();
        // Copying the demo user's record gives the new user every field the demo user has, in the
        // same order, while the edits below leave the demo record unchanged.
        Map<String, Object> u = new LinkedHashMap<>(server.users.get(USER));
        u.put("ids", ids);
        u.put("userIds", ids);
        u.put("loginName", mobile);
        u.put("mobile", mobile);
        // fields is read in pairs, name then value, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last name; for example newUser("mobile", null)
        // removes the mobile set just above.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] == null) {
                u.remove(fields[i]);
            } else {
                u.put(fields[i], fields[i + 1]);
            }
        }
        // The record is keyed by the mobile, which login(mobile) sends as userName, and the
        // password is stored under the same key, so the login below finds both.
        server.users.put(mobile, u);
        server.passwords.put(mobile, StubServer.des(PASSWORD, "YOUR_DES_KEY"));
        login(mobile);
        return u;
    }

    /** The logged-in user on the stand-in server. */
    protected static Map<String, Object> me() {
        // Gives null when no one is logged in or the server does not know the session key; mine
        // passes that null straight on to server.list.
        return server.sessions.get(UserBean.getInstance().getSessionKey());
    }

    /** One of the logged-in user's collections on the stand-in server. */
    protected static List<Map<String, Object>> mine(String name) {
        return server.list(me(), name);
    }

    /** The file that an intent hands to another app through the app's FileProvider, read as that app would. */
    protected static byte[] sharedFile(Intent intent) throws Exception {
        // Checks the intent as a receiving app would need it: a content URI under the app's
        // FileProvider authority, with read permission granted. Only then is the stream opened.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.dorroro.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
            return in.readAllBytes();
        }
    }

    /**
     * Like Runnable, but its body may throw, so test code can be handed to answering and editing
     * as a lambda.
     */
    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the stand-in answers the path with reply instead of its own handler. */
    protected static void answering(String path, StubServer.Handler reply, Steps steps) throws Exception {
        // The current handler is kept so that the finally block puts it back even when a step or
        // an assertion throws; nested calls on one path restore in reverse order.
        StubServer.Handler own = server.handler(path);
        server.on(path, reply);
        try {
            steps.run();
        } finally {
            server.on(path, own);
        }
    }

    /** Runs the steps while the stand-in's replies on the path pass through edit first. */
    @SuppressWarnings("unchecked")
    protected static void editing(String path, UnaryOperator<Map<String, Object>> edit, Steps steps) throws Exception {
        StubServer.Handler own = server.handler(path);
        // The wrapper calls the handler that was in place before the swap and edits its reply, so
        // the edit applies to whatever the server would have answered; a reply that is not a map
        // fails the cast with ClassCastException.
        answering(path, r -> edit.apply((Map<String, Object>) own.handle(r)), steps);
    }

    /** A reply edit that leaves the field out. */
    protected static UnaryOperator<Map<String, Object>> without(String field) {
        // Changes the reply map in place and hands the same map back, which is the shape editing's
        // edit argument needs.
        return m -> {
            m.remove(field);
            return m;
        };
    }

    /** The text of a TextView within v. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of a TextView on the screen. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All the text a view shows. */
    protected static String text(View v) {
        if (v instanceof TextView) {
            // A newline follows each TextView's text, so a layout's texts come out one per line,
            // in child order.
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing, and an empty group gives
        // the empty string.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Scrolls the list to its last row and lets it settle there, as a finger would. */
    protected static void scrollToEnd(AbsListView list) {
        // The listener the list's shadow holds is called directly. For a list of 10 rows,
        // onScroll(list, 0, 10, 10) reports row 0 first with all 10 rows visible, so the last row
        // is in view; the idle state then reports the scroll as settled.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int rows = list.getAdapter().getCount();
        scroll.onScroll(list, 0, rows, rows);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Scrolls the list to its end while the request of the path fails (a reply that is no JSON): the
     * list keeps its rows; scrolled there again, it gets the page that failed and shows all rows.
     */
    protected void nextPageFailsOnce(AbsListView list, String path, int all) throws Exception {
        // The row count before the failing load, compared again after it to show that the failure
        // added no rows.
        int rows = list.getAdapter().getCount();
        // the other lists of the screen have loaded
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtils.getInstance().getService();
        // Waiting until no pool thread is busy keeps other loads from taking the one-shot reply
        // queued below, so it goes to this list's next-page request.
        waitFor(() -> pool.getActiveCount() == 0);
        server.once.put(path, "busy");
        scrollToEnd(list);
        // the AsyncTasks run one after another: once this one runs, the failed page's result is posted
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down only after the page task queued ahead of it, while waitFor
        // keeps the looper turning in the meantime.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // Delivers the failed page's posted result before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getCount());
        // The one-shot reply is used up now, so this scroll gets the real page; all is the row
        // count the list must reach once that page is added.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == all);
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, for about 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // counted in steps: under Robolectric, System.currentTimeMillis() follows the looper's clock
        for (int i = 0; i < 500; i++) {
            // 500 steps of 100 ms make the 10 s in the message; idling first runs the tasks due in
            // that step before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep lets pool threads make progress, since their work does not move with
            // the looper's clock.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
