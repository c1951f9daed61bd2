/*
 * Robolectric tests that drive the order screens end to end. Each test signs in with login() or
 * newUser(), builds an activity from an intent and taps its views. It then checks the toasts,
 * dialogs and started intents, and the records that mine(...) and server.list(...) return. Screens
 * are chained by reading the intent the current activity started and building the target from it
 * with open() or bill(), so one flow passes from the order screen to the pickers and back. Results
 * that arrive later are awaited with waitFor before asserting. placeOrder needs a signed-in user,
 * because it sends UserBean's session key.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorroro.activities.BillActivity;
import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.CouponSelectActivity;
import com.dorroro.activities.ImpleProcessActivity;
import com.dorroro.activities.MyOrderActivity;
import com.dorroro.activities.OrderDetailActivity;
import com.dorroro.activities.PayTypeSelectActivity;
import com.dorroro.activities.SelectContactActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.MD5Utils;
import com.dorroro.views.LockHintDialog;
import com.dorroro.views.PayDialog;
import com.dorroro.views.gridpassward.GridPasswordView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Placing an order (invoice, coupon, pay type, balance with the pay password, Alipay), my orders, detail, cancel. */
public class OrderTest extends AppTest {

    /** ConfirmOrderActivity for 2 × product 201 at 60.00 (cost 42.00), with the contact given in the extras. */
    static ConfirmOrderActivity confirm() {
        // settlePrice is a per-unit cost. The screen's brokerage of 36.00 is 120.00 less 2 ×
        // 42.00, and a balance payment records 84.00 as the order amount.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        i.putExtra("productIds", "201");
        i.putExtra("productDIds", "301");
        i.putExtra("name", "五常有机大米 5kg");
        i.putExtra("path", "/files/product/201.png");
        i.putExtra("num", "2");
        i.putExtra("totalPrice", "120.00");
        i.putExtra("settlePrice", "42.00");
        i.putExtra("contactIds", "9001");
        i.putExtra("contactName", "李四");
        i.putExtra("contactPhone", "13900000000");
        i.putExtra("contactAddre", "北京市朝阳区");
        // billInfo is the contact part of the invoice text; a typed invoice title is put in front
        // of it, as invoiceChosenGoesWithTheOrder expects.
        i.putExtra("billInfo", "李四,北京市朝阳区,13900000000");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests are under way on return.
        return Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
    }

    /** Taps the confirm button and then one of the online pay choices. */
    static void pay(Activity a, int choice) {
        // The confirm button opens a dialog of pay choices and the choice id is looked up in the
        // latest dialog, so calling pay again reopens the dialog and picks anew.
        a.findViewById(R.id.confirm_order_activity_btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /**
     * Follows the intent that from started, checks its target class and builds that activity from
     * it. getNextStartedActivity removes the intent from the queue, so each start can be opened
     * once; the waits use peekNextStartedActivity so the intent stays there.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Passes the view at the visible child index, with the row as both position and id. The list
     * must first be laid out with populateItems, or getChildAt returns null.
     */
    static void tapRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** An order placed through the app's own call, paid on delivery. */
    static Map<String, Object> placeOrder() throws Exception {
        // Sends the order form straight to the save call, bypassing the screens, and waits for the
        // reply: 3 × product 202 for 270.00, payType 3, with no invoice or coupon.
        HashMap<String, String> p = new HashMap<>();
        p.put("sessionKey", UserBean.getInstance().getSessionKey());
        p.put("productIds", "202");
        p.put("detailIds", "302");
        p.put("num", "3");
        p.put("totalPrice", "270.00");
        p.put("payType", "3");
        p.put("isNeedBill", "0");
        p.put("billInfo", "王五,广州市天河区,13700000000");
        p.put("contactsId", "9002");
        p.put("isUseCoupons", "0");
        String json = new GeneralProtocol(RuntimeEnvironment.getApplication(), "https://www.orderhub.example/api/order/saveOrder")
                .executeSyncNetwork(p, "post");
        // The whole reply is the assertion message, so a refused save shows what the server
        // answered.
        assertEquals(json, "0", new JSONObject(json).getString("code"));
        // The newest order is element 0. The tests treat the returned map as the live record: they
        // change it before screens read it, and they wait on it after screens act.
        return mine("orders").get(0);
    }

    /** Types the pay password into the pay dialog once it shows. */
    private PayDialog typePassword(String psw) throws Exception {
        // The dialog may appear later, so the check waits until the latest dialog is a PayDialog
        // that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        // The whole password is written at once into the grid's child at index 1, cast to
        // EditText; callers then wait on how the dialog reacts.
        GridPasswordView grid = dialog.findViewById(R.id.pay_password_gridpassword);
        ((EditText) grid.getChildAt(1)).setText(psw);
        return dialog;
    }

    @Test
    public void placeOrderPaidFromBalanceWithPayPassword() throws Exception {
        login();
        // The stored pay password is the lowercase MD5 of 123456, which the app then compares with
        // what is typed.
        me().put("payPassWord", new MD5Utils().getMD5ofStr("123456").toLowerCase());
        ConfirmOrderActivity a = confirm();
        // 120.00 total less 2 × 42.00 cost gives 36.00.
        assertEquals("36.00", ((TextView) a.findViewById(R.id.confirm_order_activity_txt_brokerage)).getText().toString());
        pay(a, R.id.pay_online_select_windows_balance_pay);
        typePassword("123456");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> o = mine("orders").get(0);
        // Expected: payWay 2 for the balance choice, paystatus 1 once paid, and amount 84.00,
        // which is 2 × 42.00 rather than the 120.00 total.
        assertEquals("2", o.get("payWay"));
        assertEquals("1", o.get("paystatus"));
        assertEquals("84.00", o.get("amount"));
        // The newest account entry takes the full 120.00 from the balance.
        Map<String, Object> paid = mine("accountDetails").get(0);
        assertEquals("3", paid.get("type"));
        assertEquals("120.00", paid.get("fee"));
    }

    @Test
    public void threeWrongPayPasswordsLockThePayment() throws Exception {
        login();
        me().put("payPassWord", new MD5Utils().getMD5ofStr("123456").toLowerCase());
        ConfirmOrderActivity a = confirm();
        // Counted before paying, so the last assertion can show that no order was saved.
        int orders = mine("orders").size();
        pay(a, R.id.pay_online_select_windows_balance_pay);
        PayDialog dialog = typePassword("000000");
        TextView error = dialog.findViewById(R.id.pay_password_error_tv);
        // Each wrong entry lowers the tries left shown in the error text (密码不正确, wrong password):
        // two after the first, one after the second.
        waitFor(() -> "密码不正确，您还可以输入2次".equals(error.getText().toString()));
        GridPasswordView grid = dialog.findViewById(R.id.pay_password_gridpassword);
        ((EditText) grid.getChildAt(1)).setText("111111");
        waitFor(() -> "密码不正确，您还可以输入1次".equals(error.getText().toString()));
        ((EditText) grid.getChildAt(1)).setText("222222");
        // The third wrong entry replaces the pay dialog with a LockHintDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LockHintDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(orders, mine("orders").size());
    }

    @Test
    public void alipayLeavesTheScreenOnlyWhenPaid() throws Exception {
        login();
        ConfirmOrderActivity a = confirm();
        int orders = mine("orders").size();
        pay(a, R.id.pay_online_select_windows_aliypay);
        // The Alipay choice saves the order before any payment result comes back, so the count
        // rises by one.
        waitFor(() -> mine("orders").size() == orders + 1);
        // A one-element array lets the lambda count its own calls. The predicate turns true on the
        // 21st poll, giving pending work time to run before checking that the screen stays open
        // and the order unpaid.
        int[] steps = {0};
        waitFor(() -> ++steps[0] > 20);
        assertFalse(a.isFinishing());
        assertEquals("0", mine("orders").get(0).get("paystatus"));

        // Sets the next PayTask result to the status string this test treats as paid. Paying again
        // must then finish the screen with RESULT_OK.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        pay(a, R.id.pay_online_select_windows_aliypay);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The invoice picker that the order screen opens, once it lists the two invoice types. */
    private BillActivity bill(ConfirmOrderActivity a) throws Exception {
        // The need-bill line starts the invoice picker, and its intent is consumed here.
        a.findViewById(R.id.confirm_order_activity_line_need_bill).performClick();
        return bill(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Builds a new picker on every call, even from the same intent, so two calls give two separate
     * screens.
     */
    private BillActivity bill(Intent intent) throws Exception {
        BillActivity bill = Robolectric.buildActivity(BillActivity.class, intent).setup().get();
        // Waits until both invoice types have loaded; populateItems then lays out the rows so
        // tapRow finds child views.
        waitFor(() -> bill.findViewById(R.id.bill_activity_lv_bill_list) != null
                && ((ListView) bill.findViewById(R.id.bill_activity_lv_bill_list)).getCount() == 2);
        shadowOf((ListView) bill.findViewById(R.id.bill_activity_lv_bill_list)).populateItems();
        return bill;
    }

    @Test
    public void invoiceChosenGoesWithTheOrder() throws Exception {
        // a user of his own, whose balance is empty
        newUser("payPassWord", new MD5Utils().getMD5ofStr("123456").toLowerCase());
        ConfirmOrderActivity a = confirm();
        BillActivity bill = bill(a);
        // Row 1 is the type the hint later shows as 增值税专用发票 (VAT special invoice). Confirming it
        // with no title is refused with a toast that the title can't be empty, and the picker
        // stays open.
        tapRow(bill.findViewById(R.id.bill_activity_lv_bill_list), 1);
        bill.getmExtraTv().performClick();
        assertEquals("发票抬头不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) bill.findViewById(R.id.activity_bill_ed_invoice_title)).setText("示例商贸");
        bill.getmExtraTv().performClick();
        // With a title, the picker finishes and the order screen shows the chosen type.
        assertTrue(bill.isFinishing());
        assertEquals("增值税专用发票", ((TextView) a.findViewById(R.id.confirm_order_activity_txt_bill_type_hint)).getText().toString());

        // paying from the balance is refused, then the order goes with payment after delivery
        pay(a, R.id.pay_online_select_windows_balance_pay);
        typePassword("123456");
        // The new user's balance can't cover 120.00, so the payment is refused with a toast asking
        // to top up first.
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // pay clicks confirm again, so the choice dialog reopens, this time for payment after
        // delivery.
        pay(a, R.id.pay_online_select_windows_pay_after);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Map<String, Object> o = mine("orders").get(0);
        // payWay 1 is the after-delivery choice and billId 2 is row 1's type. billInfo is the
        // typed title, a comma, then the billInfo extra.
        assertEquals("1", o.get("payWay"));
        assertEquals("1", o.get("isNeedBill"));
        assertEquals("2", o.get("billId"));
        assertEquals("示例商贸,李四,北京市朝阳区,13900000000", o.get("billInfo"));
    }

    @Test
    public void invoiceReopenedAndConfirmedAsShownKeepsItsType() throws Exception {
        login();
        ConfirmOrderActivity a = confirm();
        TextView type = a.findViewById(R.id.confirm_order_activity_txt_bill_type_hint);
        // The first picker sets the special invoice with a title and confirms it.
        BillActivity first = bill(a);
        tapRow(first.findViewById(R.id.bill_activity_lv_bill_list), 1);
        ((EditText) first.findViewById(R.id.activity_bill_ed_invoice_title)).setText("示例商贸");
        first.getmExtraTv().performClick();
        // reopened, the other type tapped, then left with the back key
        a.findViewById(R.id.confirm_order_activity_line_need_bill).performClick();
        // The intent of the second start; each bill(again) below builds a fresh picker from it.
        Intent again = shadowOf(a).getNextStartedActivity();
        // Row 0 is tapped on a picker that is never confirmed. The confirm comes from another
        // picker built from the same intent, so the order screen keeps the first picker's type.
        tapRow(bill(again).findViewById(R.id.bill_activity_lv_bill_list), 0);
        bill(again).getmExtraTv().performClick();
        assertEquals("增值税专用发票", type.getText().toString());
        // opened with that type and title once more, after a picker has chosen no invoice
        bill(again).findViewById(R.id.activity_bill_line_do_not_need_bill).performClick();
        assertEquals("", type.getText().toString());
        // A picker confirmed just as it opens from that intent restores the special invoice type,
        // so the intent carries the type and title chosen first.
        bill(again).getmExtraTv().performClick();
        assertEquals("增值税专用发票", type.getText().toString());
    }

    @Test
    public void couponChosenIsUsedByTheOrder() throws Exception {
        login();
        ConfirmOrderActivity a = confirm();
        TextView hint = a.findViewById(R.id.confirm_order_activity_txt_coupon_hint);
        // Once the coupons have loaded, the hint reads as a count followed by 张可用 (available).
        waitFor(() -> hint.getText().toString().endsWith("张可用"));
        a.findViewById(R.id.confirm_order_activity_line_coupon).performClick();
        CouponSelectActivity select = open(a, CouponSelectActivity.class);
        // the list is the controller's success page, there once the coupons have loaded
        waitFor(() -> select.findViewById(R.id.coupon_select_activity_lv_coupon) != null);
        ListView list = select.findViewById(R.id.coupon_select_activity_lv_coupon);
        waitFor(() -> list.getCount() > 0);
        // the count on the order screen is what the picker offers
        assertEquals(list.getCount() + "张可用", hint.getText().toString());
        shadowOf(list).populateItems();
        String price = ((TextView) list.getChildAt(0).findViewById(R.id.coupon_select_list_item_txt_amount)).getText().toString();
        // The row's choice image selects the coupon. Confirming closes the picker, and the order
        // screen shows the amount deducted as 已抵用, price, 元.
        list.getChildAt(0).findViewById(R.id.coupon_select_list_item_img_choice).performClick();
        select.findViewById(R.id.coupon_select_activity_btn_confirm).performClick();
        assertTrue(select.isFinishing());
        assertEquals("已抵用" + price + "元", ((TextView) a.findViewById(R.id.confirm_order_activity_txt_coupon_price_hint)).getText().toString());

        pay(a, R.id.pay_online_select_windows_pay_after);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Map<String, Object> o = mine("orders").get(0);
        // The order keeps the same amount string as couponsPrice.
        assertEquals(price, o.get("couponsPrice"));
    }

    @Test
    public void couponPickerGetsAPageThatFailedAndShowsEachCouponsOwnTexts() throws Exception {
        newUser();
        // 12 vouchers, the last of them of no one shop
        for (int i = 0; i < 12; i++) {
            // Each copy is a new map built from the server's first coupon and given its own id, so
            // the 12 coupons don't collide; only the copy at index 11 gets an empty spName.
            Map<String, Object> c = new LinkedHashMap<>(server.list("coupons").get(0));
            c.put("ids", server.newId());
            c.put("spName", i < 11 ? c.get("spName") : "");
            mine("coupons").add(c);
        }
        // The price extra is the order total the coupons are offered against.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CouponSelectActivity.class).putExtra("price", "120.00");
        CouponSelectActivity select = Robolectric.buildActivity(CouponSelectActivity.class, i).setup().get();
        waitFor(() -> select.findViewById(R.id.coupon_select_activity_lv_coupon) != null);
        ListView list = select.findViewById(R.id.coupon_select_activity_lv_coupon);
        nextPageFailsOnce(list, "/api/user/getCouponsInfo", 12);
        // A row made for position 0 is passed back as convertView for position 11. Its shop name
        // must become the empty string rather than keep position 0's text.
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(11, reused, list);
        assertEquals("", text(reused, R.id.coupon_select_list_item_txt_spname));
    }

    @Test
    public void myOrdersGetAPageThatFailedOnTheNextScroll() throws Exception {
        newUser();
        Map<String, Object> o = placeOrder();
        // Eleven copies with new orderIds make twelve orders in all, the count passed below.
        for (int i = 0; i < 11; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(o);
            copy.put("orderIds", server.newId());
            mine("orders").add(copy);
        }
        ListView list = ownOrders(Robolectric.buildActivity(MyOrderActivity.class).setup().get());
        nextPageFailsOnce(list, "/api/order/ListOrder", 12);
        // a pull-down that fails keeps both pages: the next scroll asks for none again
        server.once.put("/api/order/ListOrder", "busy");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout doesn't call its listener when refreshing is set from code. The
        // private mListener is therefore read by reflection and called directly, as a pull-down
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh has ended once the spinner stops, whether the call failed or not.
        waitFor(() -> !swipe.isRefreshing());
        // Clears earlier toasts, so the next one can only come from the scroll.
        ShadowToast.reset();
        scrollToEnd(list);
        // The scroll toasts 没有数据了 (no more data), and the list still holds both pages, 12 rows.
        assertEquals("没有数据了！", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void cashOnDeliveryIsSubmittedWithoutPayment() throws Exception {
        login();
        ConfirmOrderActivity a = confirm();
        // The pay-type line opens its picker. The cod line closes it and sets the hint to 货到付款
        // (cash on delivery).
        a.findViewById(R.id.confirm_order_activity_line_pay_type).performClick();
        PayTypeSelectActivity type = open(a, PayTypeSelectActivity.class);
        type.findViewById(R.id.activity_pay_type_select_line_cod).performClick();
        assertTrue(type.isFinishing());
        assertEquals("货到付款", ((TextView) a.findViewById(R.id.confirm_order_activity_txt_pay_type_hint)).getText().toString());
        // With cash on delivery, confirm submits at once; unlike pay(), no choice dialog is
        // opened.
        a.findViewById(R.id.confirm_order_activity_btn_confirm).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // payWay 3, the same value placeOrder sends as payType.
        assertEquals("3", mine("orders").get(0).get("payWay"));
    }

    @Test
    public void resourceConfirmationAsksForAnOffer() throws Exception {
        login();
        Map<String, Object> contact = new LinkedHashMap<>();
        // Blank strings for the remaining contact fields, so the picker's row has every field it
        // reads.
        for (String f : new String[]{"userPosition", "customerId", "telphone", "email", "isdesign"}) {
            contact.put(f, "");
        }
        contact.put("ids", server.newId());
        contact.put("userName", "赵六");
        contact.put("mobile", "13600000000");
        contact.put("address", "杭州市西湖区");
        // Put first, so it is row 0 in the contact picker.
        mine("contacts").add(0, contact);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        // RESOURCE_CONFIRM switches the screen to resource confirmation; no contact or price
        // extras are given.
        i.putExtra("showType", ConfirmOrderActivity.RESOURCE_CONFIRM);
        i.putExtra("productIds", "201");
        i.putExtra("productDIds", "301");
        i.putExtra("name", "五常有机大米 5kg");
        i.putExtra("num", "50");
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
        assertEquals("资源确认", ((TextView) a.findViewById(R.id.confirm_order_activity_title_tv)).getText().toString());
        a.findViewById(R.id.activity_confirm_resource).performClick();
        // Without a contact, confirm is refused with a toast asking to choose one.
        assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.activity_confirm_order_relative_contact).performClick();
        SelectContactActivity select = open(a, SelectContactActivity.class);
        waitFor(() -> select.findViewById(R.id.activity_select_contact_lv_contact) != null);
        ListView list = select.findViewById(R.id.activity_select_contact_lv_contact);
        shadowOf(list).populateItems();
        // Tapping the row updates the order screen straight away, while the picker is still open.
        tapRow(list, 0);
        assertEquals("赵六", ((TextView) a.findViewById(R.id.activity_confirm_order_txt_contact_name)).getText().toString());
        ((EditText) a.findViewById(R.id.confirm_order_activity_ed_remark)).setText("月底前到货");
        a.findViewById(R.id.activity_confirm_resource).performClick();
        waitFor(a::isFinishing);
        // The order screen starts another screen as it finishes, and that intent is flagged
        // isResource.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isResource", false));
        Map<String, Object> offer = null;
        // Keeps the last intention order whose contactIds matches the new contact's id.
        for (Map<String, Object> o : server.list("intentionOrders")) {
            offer = contact.get("ids").equals(o.get("contactIds")) ? o : offer;
        }
        // Expected: status 0, the 50 units and the typed remark.
        assertEquals("0", offer.get("status"));
        assertEquals("50", offer.get("productNum"));
        assertEquals("月底前到货", offer.get("describe"));
        // closed, the screen takes no more picks
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        // After destroy, the screen is no longer registered on EventBus, so later contact picks
        // don't reach it.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    /** The list of the first tab (my own orders) once it shows rows. */
    private ListView ownOrders(MyOrderActivity orders) throws Exception {
        ViewPager pager = orders.findViewById(R.id.my_order_activity_view_pager);
        // getItem(0) must return the fragment the pager shows, because the wait reads its view.
        // The list also needs rows before populateItems.
        Fragment own = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> own.getView() != null && own.getView().findViewById(R.id.all_order_fragment_lv_all_order_list) != null
                && ((ListView) own.getView().findViewById(R.id.all_order_fragment_lv_all_order_list)).getCount() > 0);
        ListView list = own.getView().findViewById(R.id.all_order_fragment_lv_all_order_list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void myOrdersShowAnOrderWithItsDetailAndProgress() throws Exception {
        login();
        Map<String, Object> o = placeOrder();
        Map<String, Object> worker = new LinkedHashMap<>();
        worker.put("impName", "周工");
        worker.put("impTel", "13500000000");
        worker.put("impremark", "上门安装");
        Map<String, Object> handle = new LinkedHashMap<>();
        // the supplier is handling the order
        handle.put("handleStatus", "2");
        handle.put("csName", "孙客服");
        handle.put("csTel", "4001234567");
        handle.put("impNeed", "1");
        handle.put("impList", java.util.Collections.singletonList(worker));
        handle.put("delNeed", "1");
        handle.put("delName", "顺丰速运");
        handle.put("delNo", "SF1234567890");
        handle.put("billNeed", "0");
        // Attached to the live order map before the list screen loads it.
        o.put("supplierHandleInfo", handle);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = ownOrders(orders);
        View row = list.getChildAt(0);
        assertEquals("压榨花生油 5L", text(row, R.id.order_list_item_txt_product_name));
        // The list shows X3 and the detail shows x3: the two screens format the count differently.
        assertEquals("X3", text(row, R.id.order_list_item_txt_product_amount));
        assertEquals("270.00元", text(row, R.id.order_list_item_txt_order_money));
        // The placed order is unpaid and only submitted, so the row reads 待支付 (to pay) and 已提交
        // (submitted).
        assertEquals("（待支付）", text(row, R.id.order_list_item_txt_pay_state));
        assertEquals("已提交", text(row, R.id.order_list_item_txt_order_state));
        tapRow(list, 0);

        OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.order_detail_activity_txt_order_number) != null);
        View d = detail.getWindow().getDecorView();
        assertEquals(o.get("orderNo"), text(d, R.id.order_detail_activity_txt_order_number));
        assertEquals("x3", text(d, R.id.order_detail_activity_txt_amount));
        // The unit price is 270.00 / 3 = 90.00.
        assertEquals("90.00", text(d, R.id.order_detail_activity_txt_prices));
        assertEquals("货到付款", text(d, R.id.order_detail_activity_txt_pay_way));
        assertEquals("王五", text(d, R.id.order_detail_activity_txt_contact_name));
        // An order with no invoice shows 无 (none).
        assertEquals("无", text(d, R.id.order_detail_activity_txt_bill_info));
        // 270.00 less the cost of 3 × 74.00
        assertEquals("￥48.00", text(d, R.id.order_detail_activity_txt_pay_commission));
        // handleStatus 2 shows 处理中 (processing).
        assertEquals("处理中", text(d, R.id.order_details_bill_state));
        d.findViewById(R.id.order_details_imple_process).performClick();

        ImpleProcessActivity progress = open(detail, ImpleProcessActivity.class);
        View p = progress.getWindow().getDecorView();
        assertEquals("孙客服", text(p, R.id.follow_order_tv_name));
        assertEquals("SF1234567890", text(p, R.id.order_logistics_number));
        // billNeed is 0, so the invoice courier reads 暂无 (none yet). The single worker in impList
        // gives one row.
        assertEquals("暂无", text(p, R.id.bill_logistics_company));
        assertEquals(1, ((ListView) p.findViewById(R.id.imple_people_all_lv)).getCount());
    }

    @Test
    public void confirmingAnImplementedOrderCompletesItAndPaysTheCommission() throws Exception {
        login();
        // one still to pay, and a newer one paid on delivery and implemented by the supplier
        placeOrder();
        Map<String, Object> o = placeOrder();
        o.put("paystatus", "1");
        o.put("status", "6");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = ownOrders(orders);
        // Row 0 is the newer order, which offers the complete button.
        View complete = list.getChildAt(0).findViewById(R.id.order_list_item_btn_complete);
        assertEquals(View.VISIBLE, complete.getVisibility());
        // a row that shows it, reused for the order still to pay, hides it
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.order_list_item_btn_complete).getVisibility());
        complete.performClick();
        // Completing sets the status to 3 and toasts 提交成功 (submitted).
        waitFor(() -> "3".equals(o.get("status")));
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The newest account entry is the commission: 270.00 less 3 × 74.00 = 48.00.
        Map<String, Object> commission = mine("accountDetails").get(0);
        assertEquals("2", commission.get("type"));
        assertEquals("48.00", commission.get("fee"));
    }

    @Test
    public void cancellingAnOrderNeedsAReason() throws Exception {
        login();
        Map<String, Object> o = placeOrder();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        // The detail screen is opened with only the order's id.
        i.putExtra("orderId", (String) o.get("orderIds"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        waitFor(() -> detail.findViewById(R.id.order_detail_activity_txt_cancel) != null);
        detail.findViewById(R.id.order_detail_activity_txt_cancel).performClick();
        CancelOrderActivity cancel = open(detail, CancelOrderActivity.class);
        // An empty reason is refused with a toast that the reason can't be empty.
        cancel.findViewById(R.id.cancel_order_activity_btn_cancel).performClick();
        assertEquals("理由不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.cancel_order_activity_ed_cancel_reason)).setText("客户改期");
        cancel.findViewById(R.id.cancel_order_activity_btn_cancel).performClick();
        // With a reason, the screen closes and toasts that the cancel request awaits review.
        waitFor(cancel::isFinishing);
        assertEquals("撤销申请已提交，等待审核", ShadowToast.getTextOfLatestToast());
        // The order takes status 5 and keeps the typed reason.
        assertEquals("5", o.get("status"));
        assertEquals("客户改期", o.get("reason"));
    }
}
