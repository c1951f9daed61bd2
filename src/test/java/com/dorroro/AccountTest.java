/*
 * Drives the account screens through Robolectric against the test's server, and checks both what
 * the screens show and what the server keeps in server.users and server.codes. Each test builds
 * the screens it needs, types into fields by id, clicks, and waits for toasts or for the activity
 * to finish, since network replies arrive later. Screens that a screen starts are taken from its
 * shadow with started; pickers started for a result go through pick, which also hands the result
 * back. Many tests log in again through the real login screen at the end, to prove a changed
 * password, login name or number is what the server now accepts.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.AccountActivity;
import com.dorroro.activities.AccountNameActivity;
import com.dorroro.activities.AreaSelectActivity;
import com.dorroro.activities.AuthenticationActivity;
import com.dorroro.activities.BankNameActivity;
import com.dorroro.activities.BusinessCardSetActivity;
import com.dorroro.activities.ForgetPasswordActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.ModifyEmailActivity;
import com.dorroro.activities.ModifyIndividualResumeActivity;
import com.dorroro.activities.ModifyNameActivity;
import com.dorroro.activities.ModifyPhoneNumberActivity;
import com.dorroro.activities.PasswordSetActivity;
import com.dorroro.activities.PersonnelDetailActivity;
import com.dorroro.activities.RegisterActivity;
import com.dorroro.activities.ResetPasswordActivity;
import com.dorroro.activities.SetPayPasswordActivity;
import com.dorroro.activities.SettingActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.Consumer;

/** Issue 8: register, passwords, pay password, bank card, business card, profile and phone. */
public class AccountTest extends AppTest {
    /** A user of its own (like the demo user, without bank card, card or pay password), logged in. */
    private Map<String, Object> newUser() throws Exception {
        // Each field is given as a key followed by its value, and a null value blanks that field,
        // so the new user has no bank card, business card or pay password.
        return newUser("bankType", null, "bankAccount", null, "bankAccountName", null, "realName", null,
                "orgName", null, "contractTel", null, "payPassWord", null);
    }

    /** Logs in through the login screen; true when it opens the main screen. */
    private boolean logsIn(String name, String password) throws Exception {
        // Clears the stored session first, so the login result depends only on this attempt and
        // not on a user logged in before.
        LoginUtils.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_activity_ed_user_name, name);
        type(login, R.id.login_activity_ed_user_password, password);
        login.findViewById(R.id.login_btn).performClick();
        // Login ends one of two ways: the screen finishes on success, or the button is enabled
        // again after a failure, so the wait stops in both cases.
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_btn).isEnabled());
        return login.isFinishing();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void waitToast(String text) throws InterruptedException {
        // Waits for the latest toast rather than any toast, so an earlier toast with the same text
        // must have been replaced by this one.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that from started, of the class expected, set up with its intent. */
    private static <T extends Activity> T started(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click opened a different screen, before that screen is built.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built with the intent it was started with, so its extras are what the
        // caller put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the screen that from started for a result, and hands its result back to from. */
    private static <T extends Activity> void pick(Activity from, Class<T> expected, Consumer<T> use) {
        // peek leaves the intent in the result queue, and it has to be read before started takes
        // it from the started queue; receiveResult needs this same intent to find the request
        // code.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        T picker = started(from, expected);
        use.accept(picker);
        // A picker that did not finish has set no result, so the test stops here instead of
        // handing back an empty result.
        assertTrue(picker.isFinishing());
        // The picker's result code and data go back to from as if the system had delivered them,
        // which runs from's onActivityResult.
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The stand-in's text message to this number. */
    private String sentCode(String mobile) throws InterruptedException {
        // Waits until the server has recorded a code for this number; a code left over from before
        // would end the wait at once.
        waitFor(() -> server.codes.containsKey(mobile));
        return server.codes.get(mobile);
    }

    private void pickFirstArea(RegisterActivity register, int row) {
        register.findViewById(row).performClick();
        pick(register, AreaSelectActivity.class, area -> {
            try {
                // currentArea is set once the picker's area list has loaded; confirming earlier
                // would hand back nothing.
                waitFor(() -> ReflectionHelpers.getField(area, "currentArea") != null);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Confirming with nothing else touched picks the first area shown, which for the
            // province, city and region in turn is a first entry under the area picked above it.
            area.findViewById(R.id.area_select_activity_txt_confirm).performClick();
        });
    }

    @Test
    public void register() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_activity_ed_user_phone, mobile);
        pickFirstArea(register, R.id.register_activity_txt_province);
        pickFirstArea(register, R.id.register_activity_txt_city);
        pickFirstArea(register, R.id.register_activity_txt_region);
        // a city picked again drops the region, a province picked again the city and region
        pickFirstArea(register, R.id.register_activity_txt_city);
        // Re-picking the city must reset regionId to 0 before a region is picked again.
        assertEquals(0, (int) ReflectionHelpers.getField(register, "regionId"));
        pickFirstArea(register, R.id.register_activity_txt_region);
        pickFirstArea(register, R.id.register_activity_txt_province);
        // After re-picking the province, the city row shows "all" and both lower ids are 0, so the
        // lower rows must be picked again.
        assertEquals("全部", ((TextView) register.findViewById(R.id.register_activity_txt_city)).getText().toString());
        assertEquals(0, (int) ReflectionHelpers.getField(register, "cityId"));
        assertEquals(0, (int) ReflectionHelpers.getField(register, "regionId"));
        pickFirstArea(register, R.id.register_activity_txt_city);
        pickFirstArea(register, R.id.register_activity_txt_region);
        assertEquals("北京市", ((TextView) register.findViewById(R.id.register_activity_txt_city)).getText().toString());
        assertEquals("东城区", ((TextView) register.findViewById(R.id.register_activity_txt_region)).getText().toString());

        // The code request is sent before anything else is checked, so sentCode can wait for the
        // server's code to this new number.
        register.findViewById(R.id.register_activity_btn_request_id_code).performClick();
        String code = sentCode(mobile);
        // idCodeFormServer holds the code as the screen received it; the screen compares the typed
        // code with it, so typing before it arrives would fail.
        waitFor(() -> ReflectionHelpers.getField(register, "idCodeFormServer") != null);
        type(register, R.id.register_activity_ed_id_code, code);
        type(register, R.id.register_activity_ed_password, "secret1");
        register.findViewById(R.id.register_activity_btn_register).performClick();
        // The agreement check gives its toast without a network round trip, so the assertion needs
        // no wait.
        assertEquals("不同意协议不能注册", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.register_activity_cb_agreement).performClick();
        register.findViewById(R.id.register_activity_btn_register).performClick();
        waitToast("注册成功");
        waitFor(register::isFinishing);
        // The three first-entry ids are joined with "/" into the areaId the server stores,
        // province first.
        assertEquals("110000/110100/110101", server.users.get(mobile).get("areaId"));

        // The new number and password work on the real login screen, and the logged-in user is the
        // new number.
        assertTrue(logsIn(mobile, "secret1"));
        assertEquals(mobile, UserBean.getInstance().getMobile());
    }

    @Test
    public void registerRules() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_activity_cb_agreement).performClick();
        // This number is 11 digits but still fails the format check, and the check runs before the
        // password is looked at.
        type(register, R.id.register_activity_ed_user_phone, "12345678901");
        register.findViewById(R.id.register_activity_btn_register).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_activity_ed_user_phone, USER);
        // A 5-character password is refused before any code is requested.
        type(register, R.id.register_activity_ed_password, "12345");
        register.findViewById(R.id.register_activity_btn_register).performClick();
        assertEquals("密码长度必须大于6位或者小于20位！", ShadowToast.getTextOfLatestToast());

        // a number that is taken: the server refuses it even with its own code
        type(register, R.id.register_activity_ed_password, "secret1");
        // USER may hold a code from an earlier test; removing it makes sentCode wait for the code
        // this request sends.
        server.codes.remove(USER);
        register.findViewById(R.id.register_activity_btn_request_id_code).performClick();
        String code = sentCode(USER);
        waitFor(() -> ReflectionHelpers.getField(register, "idCodeFormServer") != null);
        // The wrong code is chosen to differ from the real one: "000000", or "111111" if the real
        // code is "000000".
        type(register, R.id.register_activity_ed_id_code, "000000".equals(code) ? "111111" : "000000");
        register.findViewById(R.id.register_activity_btn_register).performClick();
        // A wrong code is caught by the screen itself, so the toast is already there without
        // waiting.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_activity_ed_id_code, code);
        register.findViewById(R.id.register_activity_btn_register).performClick();
        // With the right code, the refusal comes from the server, so this toast is waited for.
        waitToast("该手机号已注册");
    }

    @Test
    public void forgotPassword() throws Exception {
        String mobile = (String) newUser().get("mobile");
        // The new user's session is dropped so the screen is used logged out.
        LoginUtils.clear();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_pwd_activity_ed_user_phone, mobile);
        forget.findViewById(R.id.forget_pwd_activity_btn_request_id_code).performClick();
        String code = sentCode(mobile);
        waitFor(() -> ReflectionHelpers.getField(forget, "idCodeFormServer") != null);
        type(forget, R.id.forget_pwd_activity_ed_id_code, code);
        type(forget, R.id.forget_pwd_activity_ed_password, "newpass1");
        forget.findViewById(R.id.forget_pwd_activity_btn_modify).performClick();
        waitToast("修改密码成功");

        // After the reset, the old password no longer logs in and the new one does.
        assertFalse(logsIn(mobile, PASSWORD));
        assertTrue(logsIn(mobile, "newpass1"));
    }

    @Test
    public void changeLoginPassword() throws Exception {
        String mobile = (String) newUser().get("mobile");
        PasswordSetActivity settings = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        settings.findViewById(R.id.pwd_ll_login).performClick();
        ResetPasswordActivity reset = started(settings, ResetPasswordActivity.class);
        type(reset, R.id.reset_password_activity_ed_original_password, "wrong12");
        type(reset, R.id.reset_password_activity_ed_password, "newpass2");
        type(reset, R.id.reset_password_activity_ed_repassword, "newpass3");
        reset.findViewById(R.id.reset_password_btn).performClick();
        // A mismatched repeat is caught by the screen at once, before the original password is
        // sent.
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.reset_password_activity_ed_repassword, "newpass2");
        reset.findViewById(R.id.reset_password_btn).performClick();
        // A wrong original password is refused by the server, so this toast needs a wait.
        waitToast("原密码不正确");
        type(reset, R.id.reset_password_activity_ed_original_password, PASSWORD);
        reset.findViewById(R.id.reset_password_btn).performClick();
        waitToast("密码修改成功！");
        // The screen closes itself on success.
        assertTrue(reset.isFinishing());

        assertFalse(logsIn(mobile, PASSWORD));
        assertTrue(logsIn(mobile, "newpass2"));
    }

    /** Types a six-digit pay password into the grid and goes on. */
    private static void enterPayPassword(Activity a, String digits) {
        // The grid is a FrameLayout whose second child is the EditText taking the digits, so this
        // depends on that child order.
        EditText input = (EditText) ((FrameLayout) a.findViewById(R.id.pay_password_gpv)).getChildAt(1);
        input.setText(digits);
        // Every six digits go through the "next" button, which moves the screen to its next step.
        a.findViewById(R.id.set_pay_password_next).performClick();
    }

    private SetPayPasswordActivity openPayPassword(String shows, int type) throws Exception {
        PasswordSetActivity settings = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        TextView state = settings.findViewById(R.id.is_setting_pay_password_tv);
        // The settings row shows "not set" or "modify" once the user's state has loaded; the test
        // waits for the expected word, so a stale screen cannot pass.
        waitFor(() -> shows.equals(state.getText().toString()));
        settings.findViewById(R.id.pwd_ll_pay).performClick();
        SetPayPasswordActivity pay = started(settings, SetPayPasswordActivity.class);
        // The pay password screen is told its mode by this extra: 0 to set a first pay password, 1
        // to change one.
        assertEquals(type, pay.getIntent().getIntExtra("pay_psw_pager_type", -1));
        return pay;
    }

    @Test
    public void payPassword() throws Exception {
        Map<String, Object> u = newUser();
        SetPayPasswordActivity pay = openPayPassword("未设置", 0);
        pay.findViewById(R.id.verify_phone_number_btn_request_code).performClick();
        String code = sentCode((String) u.get("mobile"));
        Object verify = ReflectionHelpers.getField(pay, "mVerifyPhoneNumController");
        // The code lives in the controller object held in mVerifyPhoneNumController, not in the
        // activity, so the field is read from there.
        waitFor(() -> ReflectionHelpers.getField(verify, "idCode") != null);
        type(pay, R.id.verify_phone_number_ed_id_code, code);
        pay.findViewById(R.id.verify_phone_number).performClick();
        // Setting takes the new password twice: once entered and once confirmed.
        enterPayPassword(pay, "135790");
        enterPayPassword(pay, "135790");
        waitToast("支付密码设置成功");
        // The server stores the MD5 of the digits in lower case, so the same hash of "135790" must
        // match.
        assertEquals(new MD5Utils().getMD5ofStr("135790").toLowerCase(), u.get("payPassWord"));

        SetPayPasswordActivity change = openPayPassword("修改", 1);
        // Changing takes three entries: the old password, the new one, and the new one again; the
        // old one is checked only after all three.
        enterPayPassword(change, "111111");
        enterPayPassword(change, "246802");
        enterPayPassword(change, "246802");
        waitToast("原支付密码不正确");
        // After the refusal, the whole sequence is entered again from the old password.
        enterPayPassword(change, "135790");
        enterPayPassword(change, "246802");
        enterPayPassword(change, "246802");
        waitToast("支付密码修改成功");
        assertEquals(new MD5Utils().getMD5ofStr("246802").toLowerCase(), u.get("payPassWord"));
    }

    @Test
    public void bankCard() throws Exception {
        Map<String, Object> u = newUser();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Commit stays disabled until bank, account and account name are all filled.
        assertFalse(auth.findViewById(R.id.authentication_activity_btn_commit).isEnabled());
        auth.findViewById(R.id.authentication_activity_line_bank_name).performClick();
        pick(auth, BankNameActivity.class, banks -> {
            ListView list = banks.findViewById(R.id.bank_name_activity_lv_bank_list);
            // Row 7 of the bank list is stored on the server as bankType "8".
            shadowOf(list).performItemClick(7);
        });
        auth.findViewById(R.id.authentication_activity_line_account).performClick();
        pick(auth, AccountActivity.class, a -> {
            type(a, R.id.account_activity_ed_account, "6225880000001234");
            a.findViewById(R.id.head_tv_complete).performClick();
        });
        auth.findViewById(R.id.authentication_activity_line_account_name).performClick();
        pick(auth, AccountNameActivity.class, a -> {
            type(a, R.id.account_name_activity_ed_account_name, "李四");
            a.findViewById(R.id.head_tv_complete).performClick();
        });
        assertEquals("招商银行", ((TextView) auth.findViewById(R.id.authenticcation_activity_txt_bank_name)).getText().toString());
        // Picking all three fields enables commit without any other action.
        assertTrue(auth.findViewById(R.id.authentication_activity_btn_commit).isEnabled());
        auth.findViewById(R.id.authentication_activity_btn_commit).performClick();
        waitToast("绑定银行卡成功！");
        assertEquals("8", u.get("bankType"));
        assertEquals("6225880000001234", u.get("bankAccount"));
        assertEquals("李四", u.get("bankAccountName"));
        // Binding a card also marks the user as authenticated.
        assertEquals("1", u.get("isAuth"));

        // modify: one field changed, the others kept
        AuthenticationActivity modify = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // With a card already bound, the commit button reads "modify", which shows the screen
        // loaded the saved card.
        assertEquals("修改", ((TextView) modify.findViewById(R.id.authentication_activity_btn_commit)).getText().toString());
        modify.findViewById(R.id.authentication_activity_line_account).performClick();
        pick(modify, AccountActivity.class, a -> {
            type(a, R.id.account_activity_ed_account, "6225880000005678");
            a.findViewById(R.id.head_tv_complete).performClick();
        });
        modify.findViewById(R.id.authentication_activity_btn_commit).performClick();
        waitToast("修改银行卡信息成功！");
        assertEquals("6225880000005678", u.get("bankAccount"));
        // Fields not edited in this pass still hold their saved values after the change.
        assertEquals("8", u.get("bankType"));
        assertEquals("李四", u.get("bankAccountName"));
    }

    @Test
    public void businessCard() throws Exception {
        Map<String, Object> u = newUser();
        BusinessCardSetActivity card = Robolectric.buildActivity(BusinessCardSetActivity.class).setup().get();
        type(card, R.id.card_et_name, "王五");
        type(card, R.id.card_et_team, "快销团队");
        card.findViewById(R.id.head_tv_complete).performClick();
        // With the phone empty, the screen refuses the card as incomplete before checking any
        // format.
        assertEquals("名片信息不完整", ShadowToast.getTextOfLatestToast());
        type(card, R.id.card_et_phone, "15412345678");
        card.findViewById(R.id.head_tv_complete).performClick();
        // A number starting with 154 is refused by the format check; one starting with 139 passes.
        assertEquals("手机号码不规范,请重先填写", ShadowToast.getTextOfLatestToast());
        type(card, R.id.card_et_phone, "13912345678");
        card.findViewById(R.id.head_tv_complete).performClick();
        waitToast("修改成功");
        assertTrue(card.isFinishing());
        // The three card fields are saved on the server under realName, orgName and contractTel.
        assertEquals("王五", u.get("realName"));
        assertEquals("快销团队", u.get("orgName"));
        assertEquals("13912345678", u.get("contractTel"));
    }

    /** Opens an editor from the details screen, types into it and saves. */
    private void edit(PersonnelDetailActivity detail, int row, Class<? extends Activity> editor, int field, int save,
                      String text, String toast) throws Exception {
        detail.findViewById(row).performClick();
        // The detail row must open the given editor, which is built with the intent it was started
        // with.
        Activity a = started(detail, editor);
        type(a, field, text);
        a.findViewById(save).performClick();
        // Editors close themselves once the server accepts, so the toast is read only after that.
        waitFor(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profile() throws Exception {
        Map<String, Object> u = newUser();
        // The login name is made from the user's ids, so it does not clash with another user's.
        String login = "agent" + u.get("ids");
        ActivityController<PersonnelDetailActivity> controller = Robolectric.buildActivity(PersonnelDetailActivity.class).setup();
        PersonnelDetailActivity detail = controller.get();
        edit(detail, R.id.personnel_detail_line_nick, ModifyNameActivity.class, R.id.modify_name_activity_ed_name,
                R.id.head_tv_complete, "小王", "修改昵称成功");
        edit(detail, R.id.personnel_detail_line_login_name, ModifyNameActivity.class, R.id.modify_name_activity_ed_name,
                R.id.head_tv_complete, login, "修改登录账号成功");
        edit(detail, R.id.personnel_detail_line_email, ModifyEmailActivity.class, R.id.modify_email_activity_ed_email,
                R.id.modify_email_activity_txt_complete, "wang@shop.example", "修改成功");
        edit(detail, R.id.personnel_detail_line_remark, ModifyIndividualResumeActivity.class,
                R.id.modify_individual_activity_ed_individual_resume, R.id.modify_individual_activity_txt_complete,
                "十年快销经验", "修改成功");
        // Pausing and resuming makes the details screen show its fields again, so the assertions
        // check the reloaded values and not just what was typed.
        controller.pause().resume();
        assertEquals("小王", ((TextView) detail.findViewById(R.id.personnel_detail_txt_nick)).getText().toString());
        assertEquals(login, ((TextView) detail.findViewById(R.id.personnel_detail_txt_login_name)).getText().toString());
        assertEquals("wang@shop.example", ((TextView) detail.findViewById(R.id.personnel_detail_txt_email)).getText().toString());
        assertEquals("十年快销经验", ((TextView) detail.findViewById(R.id.personnel_detail_txt_remark)).getText().toString());
        assertEquals("小王", u.get("name"));
        assertEquals("wang@shop.example", u.get("email"));
        assertEquals("十年快销经验", u.get("remark"));
        // The changed login name now logs in with the unchanged password.
        assertTrue(logsIn(login, PASSWORD));
    }

    @Test
    public void changePhone() throws Exception {
        Map<String, Object> u = newUser();
        // A number not used before, so the change is not refused as taken.
        String mobile = newMobile();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_ll_phone).performClick();
        ModifyPhoneNumberActivity modify = started(settings, ModifyPhoneNumberActivity.class);
        type(modify, R.id.modify_phone_activity_ed_phone, mobile);
        modify.findViewById(R.id.modify_phone_activity_btn_request_id_code).performClick();
        String code = sentCode(mobile);
        waitFor(() -> ReflectionHelpers.getField(modify, "idCodeFormServer") != null);
        type(modify, R.id.modify_phone_activity_ed_id_code, code);
        modify.findViewById(R.id.head_tv_complete).performClick();
        waitToast("修改手机号成功");
        assertEquals(mobile, u.get("mobile"));
        // Both the server record and the logged-in UserBean hold the new number.
        assertEquals(mobile, UserBean.getInstance().getMobile());
    }
}
