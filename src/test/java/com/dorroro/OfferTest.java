/*
 * Robolectric tests for intention orders and their offers: the list under my orders, the offer
 * screen, picking a contact, downloading an offer's file, accepting, refusing, cancelling and the
 * offer history, plus picking a supplier. Each test adds its own order to the server's
 * intentionOrders list. It copies a seed order, gives the order and its offers fresh ids, and
 * keeps the map so that later status and offer changes can be read from it. The order screen is
 * opened with the order's ids and status. Downloads reuse DownloadTest's helpers, which is why
 * every test starts on Wi-Fi with a fresh DownloadManager.
 */
package com.dorroro;

import static com.dorroro.DownloadTest.downloaded;
import static com.dorroro.DownloadTest.runStartedService;
import static com.dorroro.StrategyTest.next;
import static com.dorroro.StrategyTest.open;
import static com.dorroro.StrategyTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.HistoryOfferActivity;
import com.dorroro.activities.MyOrderActivity;
import com.dorroro.activities.RefuseOfferActivity;
import com.dorroro.activities.ResourceOrderActivity;
import com.dorroro.activities.SelectContactActivity;
import com.dorroro.activities.SupplierSelectActivity;
import com.dorroro.beans.ContactBean;
import com.dorroro.fragments.ResourceFragment;
import com.dorroro.manager.DownloadManager;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Intention orders and their offers (E16–E19), and the supplier picker (E10). */
public class OfferTest extends AppTest {

    @Before
    public void onWifi() throws Exception {
        DownloadTest.wifiAndFreshManager();
    }


    /** A new intention order of the demo user, copied from one of the data file's (0 none, 1 one offer, 2 two offers). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> order(int like, String status) {
        // The order map is copied, and below each offer map is copied too. New ids and later
        // status changes then land on the copy, not the seed; deeper values stay shared.
        Map<String, Object> o = new LinkedHashMap<>(server.list("intentionOrders").get(like));
        List<Map<String, Object>> offers = new ArrayList<>();
        for (Map<String, Object> offer : (List<Map<String, Object>>) o.get("offerMap")) {
            offers.add(new LinkedHashMap<>(offer));
            // Each copied offer gets a new offerIds, so accepting or refusing it touches only this
            // order's offer.
            offers.get(offers.size() - 1).put("offerIds", server.newId());
        }
        o.put("offerMap", offers);
        o.put("orderIds", server.newId());
        o.put("status", status);
        // Appended to the server's list, where the server's handlers find and change this same
        // map.
        server.list("intentionOrders").add(o);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> offer(Map<String, Object> order, int i) {
        // Offer i of the order, the same map the server updates.
        return ((List<Map<String, Object>>) order.get("offerMap")).get(i);
    }

    private ResourceOrderActivity detail(Map<String, Object> o) throws Exception {
        ResourceOrderActivity a = open(ResourceOrderActivity.class, new Intent()
                .putExtra("orderIds", (String) o.get("orderIds")).putExtra("status", (String) o.get("status")));
        // The price view only shows once the order's details are in, so the helper waits until it
        // is shown.
        waitFor(() -> a.findViewById(R.id.resource_tv_price) != null && a.findViewById(R.id.resource_tv_price).isShown());
        return a;
    }

    /** The intention order list, the last tab of my orders, once it shows rows. */
    private ListView intentionOrders(MyOrderActivity a) throws Exception {
        Fragment tab = null;
        // Keeps the last ResourceFragment among the fragments. If there is none, tab stays null
        // and getView throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ResourceFragment ? f : tab;
        }
        View page = tab.getView();
        waitFor(() -> page.findViewById(R.id.all_order_fragment_lv_all_order_list) != null);
        ListView list = page.findViewById(R.id.all_order_fragment_lv_all_order_list);
        // Rows exist once the first page has arrived.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void intentionOrderListIsTheLastTabOfMyOrders() throws Exception {
        login();
        Map<String, Object> o = order(1, "5");
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("isResource", true));
        ListView list = intentionOrders(a);
        View newest = list.getAdapter().getView(0, null, list);
        String shown = text(newest);
        // text(newest) holds all of the row's text; the assert's message shows it if any part is
        // missing.
        assertTrue(shown, shown.contains("接受报价") && shown.contains("3600.00元") && shown.contains("X50"));

        // On an accepted order, the pay button starts ConfirmOrderActivity with showType 8, the
        // offer amount and the bill info.
        newest.findViewById(R.id.order_list_item_btn_pay_immediately).performClick();
        Intent confirm = next(a);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(8, confirm.getIntExtra("showType", 0));
        assertEquals("3600.00", confirm.getStringExtra("totalPrice"));
        assertEquals(o.get("orderIds"), confirm.getStringExtra("orderIds"));
        assertEquals("李四,北京市东城区示例路1号,13900000000", confirm.getStringExtra("billInfo"));

        // Clicking the row opens the detail screen with the order's ids and status.
        list.performItemClick(newest, 0, 0);
        Intent detail = next(a);
        assertEquals(ResourceOrderActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(o.get("orderIds"), detail.getStringExtra("orderIds"));
        assertEquals("5", detail.getStringExtra("status"));
    }

    @Test
    public void intentionOrdersGetAPageThatFailedOnTheNextScroll() throws Exception {
        newUser();
        for (int i = 0; i < 12; i++) {
            // Twelve orders of a new user fill more than one page; nextPageFailsOnce then checks
            // the behaviour the test name describes.
            order(1, "1").put("userIds", me().get("ids"));
        }
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("isResource", true));
        nextPageFailsOnce(intentionOrders(a), "/api/intentionOrder/getOrderList", 12);
    }

    @Test
    public void anAcceptedOrderWithoutAnOfferAmountOpensTheOrderScreen() throws Exception {
        login();
        // Seed 0 has no offer, so every confirm screen shows a total of 0.00.
        Map<String, Object> o = order(0, "5");
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("isResource", true));
        ListView list = intentionOrders(a);
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_list_item_btn_pay_immediately).performClick();
        Intent fromList = next(a);
        ResourceOrderActivity d = detail(o);
        d.findViewById(R.id.resource_tv_accept).performClick();
        // Both paths to confirmation, the list's pay button and the detail's accept button, must
        // give the same 0.00 total.
        for (Intent confirm : new Intent[]{fromList, next(d)}) {
            ConfirmOrderActivity c = open(ConfirmOrderActivity.class, confirm);
            TextView coupons = c.findViewById(R.id.confirm_order_activity_txt_coupon_hint);
            // Waits until the coupon hint ends with 可用 before reading the total.
            waitFor(() -> coupons.getText().toString().endsWith("可用"));
            assertEquals("0.00", ((TextView) c.findViewById(R.id.confirm_order_activity_txt_total_price)).getText().toString());
        }
    }

    @Test
    public void offerDetailPickContactDownloadOpenAndAccept() throws Exception {
        login();
        Map<String, Object> o = order(1, "1");
        String url = "https://www.shop.example" + offer(o, 0).get("url");
        // An earlier finished copy is removed, so the tap below really downloads.
        downloaded(RuntimeEnvironment.getApplication(), url).delete();
        ResourceOrderActivity a = detail(o);
        assertEquals("¥3600.00", ((TextView) a.findViewById(R.id.resource_tv_price)).getText().toString());
        assertEquals("¥240.00", ((TextView) a.findViewById(R.id.resource_tv_emploee)).getText().toString());

        a.findViewById(R.id.resource_rl_contact).performClick();
        // Picking a contact starts SelectContactActivity. Its answer comes back as an EventBus
        // post of a ContactBean.Item, which the screen shows right away.
        assertEquals(SelectContactActivity.class.getName(), next(a).getComponent().getClassName());
        EventBus.getDefault().post(new Gson().fromJson("{\"ids\":\"9003\",\"userName\":\"赵六\",\"mobile\":\"13600000000\"}", ContactBean.Item.class));
        assertEquals("赵六", ((TextView) a.findViewById(R.id.resourct_tv_name)).getText().toString());

        ImageView file = a.findViewById(R.id.resource_iv_download);
        file.performClick();
        runStartedService();
        // The icon turns to the open_bj image when the download has finished.
        waitFor(() -> shadowOf(file.getDrawable()).getCreatedFromResId() == R.mipmap.open_bj);
        file.performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file shared for viewing holds the downloaded bytes.
        assertArrayEquals(Files.readAllBytes(downloaded(a, url).toPath()), sharedFile(view));

        a.findViewById(R.id.resource_tv_accept).performClick();
        // Accepting shows the toast, sets the order's status to 5 and the offer's state to 1. The
        // confirm intent carries the picked contact.
        waitFor(() -> "您已接收报价".equals(toast()));
        Intent confirm = next(a);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("3600.00", confirm.getStringExtra("totalPrice"));
        assertEquals(8, confirm.getIntExtra("showType", 0));
        assertEquals("9003", confirm.getStringExtra("contactIds"));
        // The empty middle field is the address the posted contact lacks; compare the three-part
        // bill info of the list test.
        assertEquals("赵六,,13600000000", confirm.getStringExtra("billInfo"));
        assertEquals("5", o.get("status"));
        assertEquals("1", offer(o, 0).get("state"));
        // closed, the screen takes no more picks
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        // The view registered on EventBus is the first child of base_activity_content. Destroying
        // the activity must unregister it.
        assertFalse(EventBus.getDefault().isRegistered(((ViewGroup) a.findViewById(R.id.base_activity_content)).getChildAt(0)));
    }

    @Test
    public void refuseAnOfferWithAReason() throws Exception {
        login();
        Map<String, Object> o = order(1, "3");
        ResourceOrderActivity a = detail(o);
        // For status 3, the refuse button starts RefuseOfferActivity with the offer's id and
        // finishes the detail screen.
        a.findViewById(R.id.resource_tv_refuse).performClick();
        Intent refuse = next(a);
        assertEquals(offer(o, 0).get("offerIds"), refuse.getStringExtra("offerIds"));
        assertTrue(a.isFinishing());

        RefuseOfferActivity r = open(RefuseOfferActivity.class, refuse);
        r.findViewById(R.id.refuse_bt).performClick();
        // Refusing without a reason is rejected with a toast.
        assertEquals("请填写拒绝理由", toast());
        ((EditText) r.findViewById(R.id.refuse_reason)).setText("价格太高");
        // a failure that comes without its message: the page is left for another try
        server.once.put("/api/intentionOrder/saveOfferAgain", "{\"code\":\"1\"}");
        r.findViewById(R.id.refuse_bt).performClick();
        waitFor(() -> "系统繁忙，请稍后重试".equals(toast()));
        // The dialog shown during the request is closed again, so the button can be pressed once
        // more.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        r.findViewById(R.id.refuse_bt).performClick();
        waitFor(() -> "您已成功拒绝报价".equals(toast()));
        assertTrue(r.isFinishing());
        // A successful refusal sets the order's status to 2 and saves the reason on the offer.
        assertEquals("2", o.get("status"));
        assertEquals("价格太高", offer(o, 0).get("reasons"));
    }

    @Test
    public void cancellingAnOrderThatCannotBeCancelledCanBeTriedAgain() throws Exception {
        login();
        Map<String, Object> o = order(1, "5");
        ResourceOrderActivity a = detail(o);
        // For status 5 the same button leads to CancelOrderActivity.
        a.findViewById(R.id.resource_tv_refuse).performClick();
        CancelOrderActivity c = open(CancelOrderActivity.class, next(a));
        ((EditText) c.findViewById(R.id.cancel_order_activity_ed_cancel_reason)).setText("客户改期");
        View button = c.findViewById(R.id.cancel_order_activity_btn_cancel);
        // meanwhile the order has been placed
        o.put("status", "6");
        button.performClick();
        waitFor(() -> "该订单不能取消".equals(toast()));
        // After the refusal the button stays enabled, so the cancel can be retried.
        assertTrue(button.isEnabled());
        o.put("status", "5");
        button.performClick();
        waitFor(c::isFinishing);
        // A successful cancel sets the status to 7 and finishes the screen.
        assertEquals("7", o.get("status"));
    }

    @Test
    public void offerHistoryShowsOffersAndDownloadsTheirFiles() throws Exception {
        login();
        Map<String, Object> o = order(2, "3");
        String url = "https://www.shop.example" + offer(o, 0).get("url");
        downloaded(RuntimeEnvironment.getApplication(), url).delete();
        ResourceOrderActivity a = detail(o);
        // The noAccept entry opens the offer history. With seed 2 it lists two offers, the second
        // of them refused.
        a.findViewById(R.id.resource_rl_noAccept).performClick();
        HistoryOfferActivity h = open(HistoryOfferActivity.class, next(a));
        ListView list = h.findViewById(R.id.history_lv);
        waitFor(() -> list.getChildCount() == 2);
        String refused = text(list.getChildAt(1));
        // The refused row's text names the refusal, its reason and the offered price.
        assertTrue(refused, refused.contains("(拒绝报价)") && refused.contains("价格偏高") && refused.contains("¥2400.00"));

        ImageView file = list.getChildAt(0).findViewById(R.id.item_iv_open);
        // a download the service paused: the next tap resumes it
        h.sendBroadcast(new Intent(DownloadManager.EXTRA_ACTION).putExtra("type", 2).putExtra("url", url));
        h.sendBroadcast(new Intent(DownloadManager.EXTRA_ACTION).putExtra("type", 5).putExtra("url", url));
        // Idles the main looper so the receivers handle both broadcasts before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        file.performClick();
        runStartedService();
        waitFor(() -> shadowOf(file.getDrawable()).getCreatedFromResId() == R.mipmap.open_bj);
        file.performClick();
        // The second tap opens the file, and its shared bytes match the download.
        assertArrayEquals(Files.readAllBytes(downloaded(h, url).toPath()), sharedFile(next(h)));
    }

    @Test
    public void pickASupplier() throws Exception {
        login();
        SupplierSelectActivity a = open(SupplierSelectActivity.class, new Intent());
        ListView list = a.findViewById(R.id.sp_select_activity_lv_sp_list);
        // Waits until every supplier on the server is listed.
        waitFor(() -> list.getAdapter().getCount() == server.list("suppliers").size());
        StrategyTest.tapRow(list, "示例日化有限公司");
        // Picking a row returns RESULT_OK with the supplier's ids and name, then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("402", shadowOf(a).getResultIntent().getStringExtra("ids"));
        assertEquals("示例日化有限公司", shadowOf(a).getResultIntent().getStringExtra("spName"));
        assertTrue(a.isFinishing());
    }
}
