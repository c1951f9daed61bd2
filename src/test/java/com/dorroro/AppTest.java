package com.dorroro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorroro.beans.UserBean;
import com.dorroro.protocal.LoginProtocol;
import com.dorroro.utils.DesUtils;
import com.dorroro.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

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

    /** Logs the demo user in as LoginActivity does, filling UserBean. */
    protected void login() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", USER);
        params.put("passWord", DesUtils.encrypt(PASSWORD, "YOUR_DES_KEY"));
        String json = new LoginProtocol(RuntimeEnvironment.getApplication()).executeSyncNetwork(params, "post");
        JSONObject item = new JSONObject(json).getJSONObject("item");
        UserBean.getInstance().setSessionKey(item.getString("sessionKey"));
        UserBean.getInstance().parseLoginJson(item.getJSONObject("loginUser"));
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, for about 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // counted in steps: under Robolectric, System.currentTimeMillis() follows the looper's clock
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
