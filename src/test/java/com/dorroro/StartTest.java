/*
 * Drives the splash, log-in and main screens against the stub server and checks where each one
 * routes. afterSplash stores a session key in shared preferences, encrypted the way LoginActivity
 * does, runs WelcomeActivity, and returns the class it finally starts. The log-in test walks the
 * form through the empty, wrong and right password cases and checks what ends up in UserBean and
 * in preferences. The main-screen test checks that tabs and pager stay in step and that back must
 * be pressed twice to leave.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.WelcomeActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.Encryption;
import com.dorroro.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A1 splash, A2 log in, A5 main screen. */
public class StartTest extends AppTest {

    /** The screen the splash ends on, with the stored session given (null: none). */
    private Class<?> afterSplash(String sessionKey) throws Exception {
        // A null session removes any stored key, so the splash takes the no-session path; any
        // other key is stored encrypted with LoginActivity.SECRET, as a real log-in would.
        SharePrefUtil.write(app(), "sessionKey", sessionKey == null ? null : Encryption.encrypt(LoginActivity.SECRET, sessionKey));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Drains every started Intent and keeps the last, then waits until the splash is finishing
        // and has started something, so an intermediate start cannot be mistaken for the final
        // screen.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(welcome).getNextStartedActivity()) != null; ) {
                next[0] = i;
            }
            return welcome.isFinishing() && next[0] != null;
        });
        // Turns the component name into a class, so the callers can compare it with an Activity
        // class directly.
        return Class.forName(next[0].getComponent().getClassName());
    }

    @Test
    public void splash() throws Exception {
        assertEquals(LoginActivity.class, afterSplash(null));

        // Gets a valid session from a real log-in, then clears it in memory, so the later
        // assertion can only pass if the splash reads it back from preferences.
        login();
        String key = UserBean.getInstance().getSessionKey();
        UserBean.getInstance().setSessionKey(null);
        assertEquals(MainActivity.class, afterSplash(key));
        assertEquals(key, UserBean.getInstance().getSessionKey());

        // A key the server does not know sends the user to log in and leaves the in-memory session
        // set to the empty string, not null.
        assertEquals(LoginActivity.class, afterSplash("unknown"));
        assertEquals("", UserBean.getInstance().getSessionKey());
    }

    @Test
    public void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_activity_ed_user_name);
        EditText password = login.findViewById(R.id.login_activity_ed_user_password);
        name.setText(USER);
        login.findViewById(R.id.login_btn).performClick();
        // No waitFor is needed: the empty-password check shows its toast before any request is
        // made.
        assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());

        password.setText("wrong1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected log-in, the button is enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        password.setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // A successful log-in finishes the log-in screen; MainActivity must be the screen it
        // started.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserBean user = UserBean.getInstance();
        // The session key the app kept must be one the stub server issued.
        assertTrue(server.sessions.containsKey(user.getSessionKey()));
        assertEquals("演示用户", user.getName());
        assertEquals("1001", user.getIds());
        // Both the user name and the session key are stored in preferences encrypted with
        // LoginActivity.SECRET; decrypting them must give back the plain values.
        assertEquals(USER, Encryption.decrypt(LoginActivity.SECRET, SharePrefUtil.read(app(), "userName", null)));
        assertEquals(user.getSessionKey(), Encryption.decrypt(LoginActivity.SECRET, SharePrefUtil.read(app(), "sessionKey", null)));
    }

    @Test
    public void mainScreen() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.tab_group);
        ViewPager pager = main.findViewById(R.id.activity_main_view_pager);
        // The home tab is checked on open, and the pager holds three pages, each with its fragment
        // added and its view created.
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        assertEquals(3, pager.getAdapter().getCount());
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            assertTrue(page.isAdded() && page.getView() != null);
        }

        // Clicking a tab moves the pager to that page (strategy is 1, account is 2), and the
        // strategy label is marked selected.
        main.findViewById(R.id.tab_strategy).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_strategy_tv).isSelected());
        main.findViewById(R.id.tab_account).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The link also runs the other way: paging back to 0 checks the home tab and unselects the
        // strategy label.
        pager.setCurrentItem(0);
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        assertFalse(main.findViewById(R.id.activity_main_strategy_tv).isSelected());

        // The first back press only warns with a toast; a second press straight after finishes the
        // Activity.
        main.onBackPressed();
        assertEquals("再按一次退出大加快销", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
