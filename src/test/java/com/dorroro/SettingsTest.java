/*
 * Exercises the account tab of MainActivity and the settings, about and help screens under
 * Robolectric. It checks which screen each row starts, how logged-out and unauthenticated users
 * are held back, and the effects on shared preferences and the test server. Started activities are
 * read back one at a time through nextStarted, which also asserts the target class. Robolectric
 * does not run started services on its own, so the version test builds CheckVersionService and
 * UpdateService from the intents the screens started and follows their results through the
 * application's started activities.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.activities.AboutActivity;
import com.dorroro.activities.AuthenticationActivity;
import com.dorroro.activities.CouponActivity;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.activities.HelpCenterActivity;
import com.dorroro.activities.InviteFriendsActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.MyFolderActivity;
import com.dorroro.activities.MyMessageActivity;
import com.dorroro.activities.MyOrderActivity;
import com.dorroro.activities.MyTeamActivity;
import com.dorroro.activities.MyWalletActivity;
import com.dorroro.activities.PersonnelDetailActivity;
import com.dorroro.activities.SellerEnterActivity;
import com.dorroro.activities.SettingActivity;
import com.dorroro.activities.UpgradeNotifyActivity;
import com.dorroro.activities.WebViewActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.services.CheckVersionService;
import com.dorroro.services.UpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The account tab and the settings screens: push switch, version check, log out, about, help. */
public class SettingsTest extends AppTest {

    /**
     * The Robolectric application, used here for shared preferences, for the permission grant and
     * for activities that the services start outside any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so that tests can pause and resume
     * MainActivity to make it reload.
     */
    private ActivityController<MainActivity> accountTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_account).performClick();
        return main;
    }

    private Intent nextStarted(Activity a, Class<?> expected) {
        // Pops the next started intent, fails if it targets another class, and returns it so
        // callers can check its extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void accountTabShowsUserBalanceAndOpensRows() throws Exception {
        login();
        // The expected balance is fetched straight from the server with the current session key,
        // so the assertion follows whatever balance the server holds instead of a fixed figure.
        String json = new GeneralProtocol(app, "https://www.market.example/api/user/getUserAccountInfo")
                .executeSyncNetwork(Collections.singletonMap("sessionKey", UserBean.getInstance().getSessionKey()), "post");
        String balance = new JSONObject(json).getJSONObject("item").getString("balance");
        MainActivity main = accountTab().get();
        TextView name = main.findViewById(R.id.fragment_account_txt_user_name);
        TextView balanceView = main.findViewById(R.id.fragment_account_txt_balance);
        LinearLayout badges = main.findViewById(R.id.fragment_account_line_badge);
        waitFor(() -> "演示用户".equals(name.getText().toString()) && balance.equals(balanceView.getText().toString()));
        // The demo user gets two badges, team first and auth1 second; the first badge opens
        // MyTeamActivity.
        assertEquals(2, badges.getChildCount());
        assertEquals(R.mipmap.team, shadowOf(((ImageView) badges.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.auth1, shadowOf(((ImageView) badges.getChildAt(1)).getDrawable()).getCreatedFromResId());

        badges.getChildAt(0).performClick();
        nextStarted(main, MyTeamActivity.class);
        main.findViewById(R.id.fragment_account_relative_my_wallet).performClick();
        nextStarted(main, MyWalletActivity.class);
        main.findViewById(R.id.fragment_account_img_setting).performClick();
        // With a default of true, the assertion passes only if the isNewVersion extra is present
        // and false.
        assertFalse(nextStarted(main, SettingActivity.class).getBooleanExtra("isNewVersion", true));
        // rows and screens are parallel arrays: the view at index i must start the screen at the
        // same index, so both lists have to change together.
        int[] rows = {R.id.fragment_account_line_my_order, R.id.fragment_account_line_my_coupon,
                R.id.fragment_account_line_my_folder, R.id.fragment_account_line_my_award,
                R.id.fragment_account_line_my_customer_manage, R.id.fragment_account_img_news,
                R.id.fragment_account_img_user_icon};
        Class<?>[] screens = {MyOrderActivity.class, CouponActivity.class, MyFolderActivity.class,
                InviteFriendsActivity.class, CustomerManagerActivity.class, MyMessageActivity.class,
                PersonnelDetailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            nextStarted(main, screens[i]);
        }
        // CALL_PHONE is granted first so that the returned-goods row can start ACTION_CALL with
        // the service number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.fragment_account_line_returned_of_good).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void walletAndRowsAreGated() throws Exception {
        ActivityController<MainActivity> controller = accountTab();
        MainActivity main = controller.get();
        // Logged out, the tab shows the placeholder name and a balance of 0; the order row opens
        // login, while the folder row only shows a toast.
        assertEquals("用户名", ((TextView) main.findViewById(R.id.fragment_account_txt_user_name)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.fragment_account_txt_balance)).getText().toString());
        main.findViewById(R.id.fragment_account_line_my_order).performClick();
        Intent login = nextStarted(main, LoginActivity.class);
        main.findViewById(R.id.fragment_account_line_my_folder).performClick();
        assertEquals("您目前尚未登录不能查看", ShadowToast.getTextOfLatestToast());

        // logged in there under review: the wallet still takes taps, which tell why it does not open
        newUser("isAuth", "2", "name", "新用户");
        // Feeds the LoginActivity intent back as a RESULT_OK result so that the tab refreshes for
        // the user newUser has just logged in.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.fragment_account_relative_my_wallet).isEnabled());

        // Switching to the demo user needs a pause and resume before the tab reloads, so the name
        // is awaited only afterwards.
        login();
        controller.pause().resume();
        TextView name = main.findViewById(R.id.fragment_account_txt_user_name);
        waitFor(() -> "演示用户".equals(name.getText().toString()));
        // isAuth 2 keeps the wallet closed with a toast; isAuth 0 shows a dialog whose confirm
        // button opens AuthenticationActivity and dismisses the dialog.
        UserBean.getInstance().setIsAuth("2");
        main.findViewById(R.id.fragment_account_relative_my_wallet).performClick();
        assertEquals("您的认证正在审核，暂时无法进入钱包！", ShadowToast.getTextOfLatestToast());
        UserBean.getInstance().setIsAuth("0");
        main.findViewById(R.id.fragment_account_relative_my_wallet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_dialog_btn_confirm).performClick();
        nextStarted(main, AuthenticationActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushSwitchUnregistersAndMainScreenRegistersAgain() throws Exception {
        login();
        // "others" holds the app's push flags and "tpush" the registered account; after login,
        // setting up main registers account 1001.
        SharedPreferences others = app.getSharedPreferences("others", 0);
        SharedPreferences push = app.getSharedPreferences("tpush", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1001", push.getString("account", null));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView pushSwitch = settings.findViewById(R.id.setting_activity_img_msg_witch);
        pushSwitch.performClick();
        // Waits until isRegisterPush has been written before checking the switch image and the
        // other values.
        waitFor(() -> others.contains("isRegisterPush"));
        assertEquals(R.mipmap.switch_off, shadowOf(pushSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(others.getBoolean("isReceiverPush", true));
        assertFalse(others.getBoolean("isRegisterPush", true));
        assertNull(push.getString("account", null));
        // Resuming main while push is switched off must not register the account again.
        main.pause().resume();
        assertNull(push.getString("account", null));

        // Switching back on only sets isReceiverPush; the account returns once main resumes.
        pushSwitch.performClick();
        assertTrue(others.getBoolean("isReceiverPush", false));
        main.pause().resume();
        assertEquals("1001", push.getString("account", null));
    }

    @Test
    public void checkVersionShowsTheNewVersionAndDownloadsIt() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.setting_activity_txt_current_version)).getText().toString());
        settings.findViewById(R.id.setting_activity_line_check_version).performClick();
        // The check only starts CheckVersionService; the test creates it and calls startCommand
        // itself with flags 0 and start id 1, then waits for the notice activity it starts through
        // the application.
        Intent check = shadowOf(settings).getNextStartedService();
        Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
        // The one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] notify = new Intent[1];
        waitFor(() -> (notify[0] = shadowOf(app).getNextStartedActivity()) != null);

        UpgradeNotifyActivity window = Robolectric.buildActivity(UpgradeNotifyActivity.class, notify[0]).setup().get();
        assertEquals("(2025-03-10)", ((TextView) window.findViewById(R.id.version_update_window_txt_date)).getText().toString());
        assertEquals("1.1.0", ((TextView) window.findViewById(R.id.version_update_window_txt_version)).getText().toString());
        // Choosing update closes the notice and starts UpdateService with the package location in
        // the path extra.
        window.findViewById(R.id.version_update_window_txt_update).performClick();
        assertTrue(window.isFinishing());
        Intent update = shadowOf(window).getNextStartedService();
        assertEquals("https://www.shop-service.example/files/app/dorroro-1.1.0.apk", update.getStringExtra("path"));

        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 2);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("dorroro 1.1.0\n".repeat(2000), new String(sharedFile(install[0]), StandardCharsets.UTF_8));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While logged out, exit only shows a toast and the screen stays open.
        settings.findViewById(R.id.setting_activity_btn_exit).performClick();
        assertEquals("您目前为未登录！", ShadowToast.getTextOfLatestToast());

        login();
        // The session key is saved before logging out so the server's session table can be checked
        // for its removal afterwards.
        String sessionKey = UserBean.getInstance().getSessionKey();
        settings.findViewById(R.id.setting_activity_btn_exit).performClick();
        waitFor(settings::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        Intent login = nextStarted(settings, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK replaces the whole back stack with LoginActivity; the
        // local session key is left empty.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(server.sessions.containsKey(sessionKey));
        assertEquals("", UserBean.getInstance().getSessionKey());
    }

    @Test
    public void aboutUsShowsTheContacts() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_activity_line_about).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The contact lines can be absent right after setup, so the test waits for the email view
        // before reading all three.
        waitFor(() -> about.findViewById(R.id.about_us_activity_txt_email) != null);
        assertEquals("service@shop.example", ((TextView) about.findViewById(R.id.about_us_activity_txt_email)).getText().toString());
        assertEquals("shop_example", ((TextView) about.findViewById(R.id.about_us_activity_txt_wechat)).getText().toString());
        assertEquals("400-000-0000", ((TextView) about.findViewById(R.id.about_us_activity_txt_mobile)).getText().toString());
    }

    @Test
    public void helpCenterOpensGuideLawAndSellerPages() throws Exception {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The guide needs a login: while logged out, the row opens LoginActivity instead of the
        // web page.
        help.findViewById(R.id.help_ll_guide).performClick();
        nextStarted(help, LoginActivity.class);

        login();
        help.findViewById(R.id.help_ll_guide).performClick();
        Intent guide = nextStarted(help, WebViewActivity.class);
        // The guide intent is fed to a real WebViewActivity to check the URL its WebView loaded
        // and its title; the law row is checked only through its path extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, guide).setup().get();
        assertEquals("https://www.shop.example/wap/viewUseHelp",
                shadowOf((WebView) page.findViewById(R.id.web_view_activity_web_view)).getLastLoadedUrl());
        assertEquals("使用指南", page.getHeadTitle().getText().toString());
        help.findViewById(R.id.help_ll_law).performClick();
        assertEquals("https://www.shop.example/wap/viewAuthAgreement", nextStarted(help, WebViewActivity.class).getStringExtra("path"));

        help.findViewById(R.id.help_ll_seller).performClick();
        SellerEnterActivity seller = Robolectric.buildActivity(SellerEnterActivity.class,
                nextStarted(help, SellerEnterActivity.class)).setup().get();
        // The seller page's back control finishes that screen.
        seller.findViewById(R.id.seller_enter_activity_txt_back).performClick();
        assertTrue(seller.isFinishing());
    }
}
