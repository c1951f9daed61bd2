/*
 * Tests the wallet screens and the coupon screens against the stub server's account movements and
 * coupons. balance() rebuilds the expected balance from the logged-in user's movements, so the
 * wallet's total and the withdraw limit can be checked against the same data. The other tests
 * cover paging that recovers after a failed page, filtering by movement type, Alipay recharge
 * outcomes, a full withdrawal confirmed with the pay password, per-tab coupon counts, and
 * unregistering from EventBus on destroy.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.dorroro.activities.BalanceDetailActivity;
import com.dorroro.activities.CouponActivity;
import com.dorroro.activities.MyWalletActivity;
import com.dorroro.activities.RechargeActivity;
import com.dorroro.activities.WithdrawCashActivity;
import com.dorroro.utils.MD5Utils;
import com.dorroro.views.PayDialog;
import com.dorroro.views.gridpassward.GridPasswordView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** The wallet: overview, balance detail, recharge, withdraw; my coupons. */
public class WalletTest extends AppTest {

    /** The balance of the logged-in user's wallet movements: types 1, 2, 6 in, 3, 4, 5 out. */
    private static float balance() {
        float sum = 0;
        for (Map<String, Object> m : OrderTest.mine("accountDetails")) {
            // Each type is one character tested against "126": types 1, 2 and 6 add their fee, any
            // other subtracts it. For example, one type 1 movement of 100.30 and one type 4
            // movement of 20 give 80.30.
            sum += ("126".contains((String) m.get("type")) ? 1 : -1) * Float.parseFloat((String) m.get("fee"));
        }
        return sum;
    }

    private MyWalletActivity wallet() throws Exception {
        MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The wallet waits for the total-balance view before the test reads it.
        waitFor(() -> a.findViewById(R.id.my_wallet_activity_txt_total_balance) != null);
        return a;
    }

    @Test
    public void walletShowsTheBalanceOfTheMovements() throws Exception {
        login();
        MyWalletActivity a = wallet();
        View w = a.getWindow().getDecorView();
        // The total is shown with two decimals and a 元 suffix, computed from the same movements as
        // balance().
        assertEquals(String.format("%.2f元", balance()), text(w, R.id.my_wallet_activity_txt_total_balance));
        a.findViewById(R.id.my_wallet_acitivity_line_balance).performClick();
        assertEquals(BalanceDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void balanceDetailLoadsMoreAndFiltersByType() throws Exception {
        login();
        BalanceDetailActivity a = Robolectric.buildActivity(BalanceDetailActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.balance_detail_activity_lv_detail) != null);
        ListView list = a.findViewById(R.id.balance_detail_activity_lv_detail);
        // The first page holds 10 rows; after the next page, which fails once, the list holds up
        // to 20.
        assertEquals(10, list.getCount());
        // scrolled to the bottom: the next page is added, also when it failed the first time
        nextPageFailsOnce(list, "/api/user/getAccountDetailInfo", Math.min(20, OrderTest.mine("accountDetails").size()));

        a.findViewById(R.id.balance_detail_activity_txt_detail_type).performClick();
        // The type filter opens as a popup window; choosing recharge must leave only type 1
        // movements in the list.
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.balance_detail_type_activity_line_recharge).performClick();
        long recharges = OrderTest.mine("accountDetails").stream().filter(m -> "1".equals(m.get("type"))).count();
        waitFor(() -> list.getCount() == recharges);
        // populateItems creates the child views, so each visible row's type label can be read.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("账户充值", text(list.getChildAt(i), R.id.balance_detail_list_item_txt_type));
        }
        // they fit on one page: there is no next one
        scrollToEnd(list);
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeGoesThroughAlipay() throws Exception {
        login();
        // Runs the recharge twice: with a null Alipay result it must end with the failure toast,
        // and with resultStatus 9000 with the success toast.
        for (String result : new String[]{null, "resultStatus={9000};memo={};result={}"}) {
            RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
            View next = a.findViewById(R.id.recharge_activity_btn_next);
            ((EditText) a.findViewById(R.id.recharge_activity_ed_amount)).setText("50");
            assertTrue(next.isEnabled());
            // Primes the result PayTask will report for the payment the next tap starts.
            PayTask.setNextResult(result);
            next.performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.recharge_activity_line_alipay).performClick();
            waitFor(a::isFinishing);
            assertEquals(result == null ? "支付失败" : "支付成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withdrawWithThePayPassword() throws Exception {
        // a user of his own whose balance is one recharge of 100.30, all of which he takes out
        newUser("payPassWord", new MD5Utils().getMD5ofStr("123456").toLowerCase());
        // Copies an existing movement as a template and makes it a type 1 recharge of 100.30, so
        // the user's balance is exactly 100.30.
        Map<String, Object> recharge = new LinkedHashMap<>(server.list("accountDetails").get(0));
        recharge.put("type", "1");
        recharge.put("fee", "100.30");
        mine("accountDetails").add(recharge);
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_tv_cash).performClick();
        Intent started = shadowOf(w).getNextStartedActivity();
        // The withdraw screen receives the balance as a two-decimal string, here 100.30, which is
        // the upper limit it accepts.
        assertEquals(String.format("%.2f", balance()), started.getStringExtra("money"));
        WithdrawCashActivity a = Robolectric.buildActivity(WithdrawCashActivity.class, started).setup().get();
        assertEquals("中国工商银行", text(a.getWindow().getDecorView(), R.id.withdraw_cash_activity_txt_bank_name));
        EditText amount = a.findViewById(R.id.withdraw_cash_activity_ed_amount);
        // An amount over the balance is refused with the over-limit toast, and no pay dialog
        // opens.
        amount.setText("999999");
        a.findViewById(R.id.withdraw_cash_activity_btn_confirm).performClick();
        assertEquals("当前提现金额超出上限", ShadowToast.getTextOfLatestToast());

        amount.setText("100.30");
        a.findViewById(R.id.withdraw_cash_activity_btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        assertEquals("￥ 100.30", text(dialog.getWindow().getDecorView(), R.id.pay_money_tv));
        GridPasswordView grid = dialog.findViewById(R.id.pay_password_gridpassword);
        ((EditText) grid.getChildAt(1)).setText("123456");
        waitFor(a::isFinishing);
        assertEquals("您所提交的申请已经提交，财务人员确认后，将向您转账！", ShadowToast.getTextOfLatestToast());
        // The withdrawal is stored as the user's newest movement, type 4, for the full 100.30.
        Map<String, Object> applied = OrderTest.mine("accountDetails").get(0);
        assertEquals("4", applied.get("type"));
        assertEquals("100.30", applied.get("fee"));
    }

    @Test
    public void myCouponsGetAPageThatFailedOnTheNextScroll() throws Exception {
        newUser();
        // Twelve copies of one coupon, each with a new id, need more than one page, so a failed
        // second page can be seen.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> c = new LinkedHashMap<>(server.list("coupons").get(0));
            c.put("ids", server.newId());
            mine("coupons").add(c);
        }
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.activity_coupon_vp_coupon_fragment);
        // The fragment for tab 0 is taken from the adapter, and the test waits until its view and
        // coupon list exist.
        Fragment unused = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> unused.getView() != null && unused.getView().findViewById(R.id.fragment_coupon_lv_coupon) != null);
        ListView list = unused.getView().findViewById(R.id.fragment_coupon_lv_coupon);
        nextPageFailsOnce(list, "/api/user/getCouponsInfo", 12);
    }

    @Test
    public void myCouponsCountEachTab() throws Exception {
        login();
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.activity_coupon_tab_layout);
        waitFor(() -> !"未使用(0)".equals(tabs.getTabAt(0).getText().toString()));
        // Dates in yyyy-MM-dd form compare correctly as strings. A status 1 coupon whose
        // failureTime sorts before today counts as expired, in slot 2. Other coupons go to slot
        // status − 1, so status 1 goes to 0 and status 2 to 1.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int[] counts = new int[3];
        for (Map<String, Object> c : OrderTest.mine("coupons")) {
            boolean expired = "1".equals(c.get("status")) && today.compareTo((String) c.get("failureTime")) > 0;
            counts[expired ? 2 : Integer.parseInt((String) c.get("status")) - 1]++;
        }
        waitFor(() -> ("未使用(" + counts[0] + ")").equals(tabs.getTabAt(0).getText().toString())
                && ("已使用(" + counts[1] + ")").equals(tabs.getTabAt(1).getText().toString()));
        // The expired count is checked only after selecting tab 2, since that tab's count arrives
        // only once it is selected.
        tabs.getTabAt(2).select();
        waitFor(() -> ("已过期(" + counts[2] + ")").equals(tabs.getTabAt(2).getText().toString()));
        ViewPager pager = a.findViewById(R.id.activity_coupon_vp_coupon_fragment);
        Fragment expired = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        ListView list = expired.getView().findViewById(R.id.fragment_coupon_lv_coupon);
        shadowOf(list).populateItems();
        // The first expired coupon shown must be the one with the spend-80 condition.
        assertEquals("满80可用", text(list.getChildAt(0), R.id.coupon_list_item_txt_coupon_name));
        // closed, the screen takes no more counts
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertFalse(EventBus.getDefault().isRegistered(a));
    }
}
