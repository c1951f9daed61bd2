/*
 * Exercises the agent screens through Robolectric against the test's server: the product shelf
 * with paging and pull-to-refresh, sample products, sales records, managing and pricing products,
 * sharing the shop, and choosing a city. Data is set up by posting forms straight to the server
 * with post, or by changing the maps the server returns from server.list, and then the screens are
 * built and read. answering and editing change how one server path replies for the length of a
 * block, so failures and missing fields can be tried. Rows are read by asking the adapter to draw
 * them, so rows that are not laid out can be checked too.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.EditMyProductActivity;
import com.dorroro.activities.ManageMyProductActivity;
import com.dorroro.activities.MasterMakePriceActivity;
import com.dorroro.activities.OrderDetailActivity;
import com.dorroro.activities.ProductDetailActivity;
import com.dorroro.activities.SalesAreaActivity;
import com.dorroro.activities.SalesRecordsActivity;
import com.dorroro.activities.SampleProductActivity;
import com.dorroro.activities.SuperAgentActivity;
import com.dorroro.activities.WebViewActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.views.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** E6, B9, B10, B13–B16, B18: the super agent's shelf, samples, sales records, products and prices, city. */
public class AgentTest extends AppTest {

    /** Posts a form to the stand-in server and returns its reply. */
    private static String post(String path, String... kv) throws Exception {
        // Arguments go in key, value pairs; an odd count throws on the last key because kv[i + 1]
        // is past the end.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // Calls GeneralProtocol directly and synchronously, so the data exists before any screen
        // is built.
        return new GeneralProtocol(RuntimeEnvironment.getApplication(), "https://www.shop.example" + path).executeSyncNetwork(params, "post");
    }

    /** A new master agent of an organisation, logged in, who has become agent of these products (pids). */
    private Map<String, Object> agent(String... pids) throws Exception {
        // type, orgType and isMaster "1" make the user a master agent of an organisation.
        Map<String, Object> u = newUser("type", "1", "orgType", "1", "isMaster", "1");
        for (String p : pids) {
            // Each product's detail id is "3" followed by the product id less its first digit:
            // "201" gives "301", the pair ProductDetailActivity is later opened with.
            post("/api/exam/saveExamResult", "sessionKey", UserBean.getInstance().getSessionKey(), "productIds", p,
                    "productDIds", "3" + p.substring(1), "result", "1");
        }
        return u;
    }

    private List<Map<String, Object>> shelf(Map<String, Object> agent) {
        // The user's shelf as the server holds it; the tests change or read these maps directly.
        return server.list(agent, "myProducts");
    }

    /** Row i of a list as its adapter draws it. */
    private static View row(ListView list, int i) {
        // Passing null as the old view makes the adapter draw a fresh row for position i, even one
        // off screen.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void superAgentShelf() throws Exception {
        // Twelve products, while a page holds ten, so a second page exists.
        agent("201", "202", "203", "204", "205", "206", "207", "208", "209", "210", "211", "212");
        Activity a = Robolectric.buildActivity(SuperAgentActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.super_agent_activity_lv_my_storage_rack) != null);
        XListView list = a.findViewById(R.id.super_agent_activity_lv_my_storage_rack);
        // The count includes the header and footer rows: 12 is 10 products plus 2.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 12);
        // load more: page 2 holds the last 2 products
        View more = list.getFootView().getChildAt(0);
        more.performClick();
        waitFor(() -> list.getCount() == 14);
        // Position 12 is the twelfth product, since the header takes position 0.
        assertEquals("厨房湿巾 80抽", text(row(list, 12), R.id.home_good_list_title));
        list.performItemClick(null, 12, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        // The screen opens product 212 with its detail id 312.
        assertEquals("212", open.getStringExtra("productIds"));
        assertEquals("312", open.getStringExtra("ids"));

        // pull down: page 1 again
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 50 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 510, 0));
        // The refresh replaces both pages with page 1 again, 10 products plus 2.
        waitFor(() -> list.getCount() == 12);

        a.findViewById(R.id.extra_tv).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("代理规则", rules.getStringExtra("title"));
        // The extra header button opens the agent rules page in WebViewActivity.
        assertEquals("https://www.market.example/wap/viewAgentRules", rules.getStringExtra("path"));
    }

    @Test
    public void superAgentShelfWithoutPaging() throws Exception {
        agent("201");
        // The product list answers without its splitPage field while the screen loads.
        editing("/api/product/getMyProductList", without("splitPage"), () -> {
            Activity a = Robolectric.buildActivity(SuperAgentActivity.class).setup().get();
            // one product between the list's header and footer
            waitFor(() -> a.findViewById(R.id.super_agent_activity_lv_my_storage_rack) != null
                    && ((XListView) a.findViewById(R.id.super_agent_activity_lv_my_storage_rack)).getCount() == 3);
        });
    }

    @Test
    public void sampleProducts() throws Exception {
        // Uses the app's default test user, whose sample products the server already holds.
        login();
        Activity a = Robolectric.buildActivity(SampleProductActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.controller_sample_product_lv) != null);
        ListView list = a.findViewById(R.id.controller_sample_product_lv);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals("物理压榨，浓香花生，家庭炒菜必备", text(first, R.id.item_sample_product_title));
        assertEquals("申请日期：2025-03-01", text(first, R.id.item_sample_product_date));
        assertEquals("体验洽谈中", text(first, R.id.item_sample_product_result));
        // The first row shows the sample with its title, date and "in talks" state; the second row
        // is done.
        assertEquals("体验完成", text(row(list, 1), R.id.item_sample_product_result));
    }

    @Test
    public void salesRecords() throws Exception {
        agent();
        // The session key returned by agent() lets the posted orders belong to this new agent.
        String key = UserBean.getInstance().getSessionKey();
        // one order for himself, one sold to a customer: only the sale is a sales record
        post("/api/order/saveOrder", "sessionKey", key, "productIds", "201", "detailIds", "301", "num", "1", "totalPrice", "60", "payType", "0");
        String sold = new JSONObject(post("/api/order/saveOrder", "sessionKey", key, "productIds", "202", "detailIds", "302",
                "num", "2", "totalPrice", "200", "payType", "0", "customerId", "7001")).getJSONArray("item").getJSONObject(0).getString("orderIds");
        Activity a = Robolectric.buildActivity(SalesRecordsActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.sales_records_activity_lv_records) != null);
        ListView list = a.findViewById(R.id.sales_records_activity_lv_records);
        // This ListView has no header or footer, so the count is the number of records.
        assertEquals(1, list.getCount());
        assertEquals("压榨花生油 5L", text(row(list, 0), R.id.order_list_item_txt_product_name));
        assertEquals("x2", text(row(list, 0), R.id.order_list_item_txt_product_amount));
        assertEquals("200.00", text(row(list, 0), R.id.order_list_item_txt_order_money));
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // A click on the record opens its order by that id.
        assertEquals(sold, open.getStringExtra("orderId"));

        // six sales, five a page: the second page fails and nothing is added twice
        for (int i = 0; i < 5; i++) {
            post("/api/order/saveOrder", "sessionKey", key, "productIds", "202", "detailIds", "302",
                    "num", "1", "totalPrice", "100", "payType", "0", "customerId", "7001");
        }
        Activity b = Robolectric.buildActivity(SalesRecordsActivity.class).setup().get();
        waitFor(() -> b.findViewById(R.id.sales_records_activity_lv_records) != null);
        ListView records = b.findViewById(R.id.sales_records_activity_lv_records);
        // Five sales of six are shown: one page.
        assertEquals(5, records.getCount());
        answering("/api/order/ListOrder", r -> {
            // Every request to the order list throws while the block runs, so loading the next
            // page fails.
            throw new IllegalStateException("down");
        }, () -> {
            scrollToEnd(records);
            // a task queued after the page's has run its last step: so has the page's
            AtomicBoolean after = new AtomicBoolean();
            // The test's task runs after the page's task, so by the time its onPostExecute sets
            // the flag, the page's result has been handled.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    after.set(true);
                }
            }.execute();
            waitFor(after::get);
            // After the failed page, the list still shows the first five and nothing was added
            // twice.
            assertEquals(5, records.getCount());
        });
    }

    @Test
    public void manageMyProducts() throws Exception {
        Map<String, Object> agent = agent("201", "205");
        ActivityController<ManageMyProductActivity> c = Robolectric.buildActivity(ManageMyProductActivity.class).setup();
        Activity a = c.get();
        waitFor(() -> a.findViewById(R.id.activity_manage_my_product_lv_product) != null);
        ListView list = a.findViewById(R.id.activity_manage_my_product_lv_product);
        // Two products, no header rows.
        waitFor(() -> list.getCount() == 2);
        View first = row(list, 0);
        assertEquals("五常有机大米 5kg", text(first, R.id.manage_product_activity_list_item_txt_pname));
        assertEquals("48.00", text(first, R.id.manage_product_activity_list_item_txt_suggest_prices_min));
        assertEquals("68.00", text(first, R.id.manage_product_activity_list_item_txt_suggest_prices_max));
        // Before any sale price is set, the shown price is 68.00, the same as the upper suggested
        // price.
        assertEquals("68.00", text(first, R.id.manage_product_activity_list_item_txt_price));
        // an organisation's agent buys at the team price
        assertEquals("42.00", text(first, R.id.manage_product_activity_list_item_txt_cost));

        // back on the screen, it shows the prices as the server has them now
        shelf(agent).get(0).put("salePrice", "55");
        // Pause and resume reloads the list, which must then show the new 55.
        c.pause().resume();
        waitFor(() -> "55".equals(text(row(list, 0), R.id.manage_product_activity_list_item_txt_price)));

        a.findViewById(R.id.activity_manage_my_product_btn_edit_product).performClick();
        assertEquals(EditMyProductActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareMyShop() throws Exception {
        Map<String, Object> agent = agent("201", "205");
        // Only the second product, 205, is marked as shared stock.
        shelf(agent).get(1).put("isShareStock", "1");
        Activity a = Robolectric.buildActivity(ManageMyProductActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.activity_manage_my_product_lv_product) != null
                && ((ListView) a.findViewById(R.id.activity_manage_my_product_lv_product)).getCount() == 2);
        a.findViewById(R.id.extra_tv).performClick();
        // The started activity is a chooser, and the send intent is held in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // the first shared product speaks for the shop
        assertEquals("薰衣草洗衣液 3kg", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The message is the shared product's description followed by the share link for this
        // agent's ids.
        assertEquals("低泡易漂，持久留香，护色护衣 https://www.shop.example/wap/share?salerIds=" + agent.get("ids"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editSalePricesAndSharing() throws Exception {
        Map<String, Object> agent = agent("201", "205");
        Activity a = Robolectric.buildActivity(EditMyProductActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.activity_edit_my_product_lv_product) != null
                && ((ListView) a.findViewById(R.id.activity_edit_my_product_lv_product)).getChildCount() == 2);
        ListView list = a.findViewById(R.id.activity_edit_my_product_lv_product);
        EditText price = list.getChildAt(0).findViewById(R.id.edit_product_activity_list_item_ed_price);
        View save = a.findViewById(R.id.activity_edit_my_product_btn_save);
        price.setText("70");
        save.performClick();
        // 70 is outside the allowed range for the first product, so saving is refused with that
        // product's name in the message.
        assertEquals("五常有机大米 5kg价格应该在平台价和市场价之间", ShadowToast.getTextOfLatestToast());

        price.setText("50");
        ((EditText) list.getChildAt(0).findViewById(R.id.edit_product_activity_list_item_txt_team_price)).setText("55");
        // Toggles sharing on the second row only.
        list.getChildAt(1).findViewById(R.id.edit_product_activity_list_item_img_share).performClick();
        save.performClick();
        // The save finishes the screen, and the first product's team price becomes 55.00 as typed.
        waitFor(() -> a.isFinishing() && "55.00".equals(shelf(agent).get(0).get("teamPrice")));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The second row was not edited, so it keeps its own team price 26.00 and sale price
        // 45.00, and only its share flag changed.
        assertEquals("26.00", shelf(agent).get(1).get("teamPrice"));
        assertEquals("50", shelf(agent).get(0).get("salePrice"));
        assertEquals("0", shelf(agent).get(0).get("isShareStock"));
        assertEquals("45.00", shelf(agent).get(1).get("salePrice"));
        assertEquals("1", shelf(agent).get(1).get("isShareStock"));
    }

    @Test
    public void editPricesStayWithTheirRows() throws Exception {
        // Twelve products, ten to a page.
        agent("201", "202", "203", "204", "205", "206", "207", "208", "209", "210", "211", "212");
        Activity a = Robolectric.buildActivity(EditMyProductActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.activity_edit_my_product_lv_product) != null
                && ((ListView) a.findViewById(R.id.activity_edit_my_product_lv_product)).getChildCount() > 0);
        ListView list = a.findViewById(R.id.activity_edit_my_product_lv_product);
        // drawn again, a row whose team price was not typed still costs its team price
        assertEquals("42.00", text(row(list, 0), R.id.edit_product_activity_list_item_txt_cost));
        assertEquals("", text(row(list, 0), R.id.edit_product_activity_list_item_txt_team_price));
        // a lone "." is no price; with no team price typed the dialog closes at once
        ((EditText) list.getChildAt(0).findViewById(R.id.edit_product_activity_list_item_ed_price)).setText(".");
        a.findViewById(R.id.activity_edit_my_product_btn_save).performClick();
        // A lone "." fails the price check with this product's name in the message.
        assertEquals("五常有机大米 5kg价格必须大于零或不能为空", ShadowToast.getTextOfLatestToast());
        // A refused save must not leave the dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) list.getChildAt(0).findViewById(R.id.edit_product_activity_list_item_txt_team_price)).setText("55");
        // Loading the second page redraws the rows, and the typed team price of row 0 must still
        // be there afterwards.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 12);
        assertEquals("55", text(row(list, 0), R.id.edit_product_activity_list_item_txt_team_price));
        // pulled down: the shelf as the server has it, without the prices typed before
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(a.findViewById(R.id.activity_edit_my_product_refresh_view))).onRefresh();
        // After the refresh only page 1 is listed again, 10 products, and the typed team price is
        // gone.
        waitFor(() -> list.getCount() == 10);
        assertEquals("", text(row(list, 0), R.id.edit_product_activity_list_item_txt_team_price));
    }

    @Test
    public void masterPricing() throws Exception {
        // the price it sends is what is added to the settle price; the stand-in stores their sum as the team price
        Map<String, Object> agent = agent("201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterMakePriceActivity.class)
                .putExtra("productIds", "201").putExtra("ids", "301");
        // saved without the details (here refused): nothing to check the price against, nothing happens
        answering("/api/product/ProductDetails", r -> StubServer.fail("商品已下架"), () -> {
            Activity early = Robolectric.buildActivity(MasterMakePriceActivity.class, intent).setup().get();
            waitFor(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) early.findViewById(R.id.fragment_master_make_ed_custom_price)).setText("5");
            early.findViewById(R.id.fragment_master_make_price_btn_save_price).performClick();
            // Without details the save does nothing at all: the screen neither finishes nor sends.
            assertFalse(early.isFinishing());
        });
        Activity a = Robolectric.buildActivity(MasterMakePriceActivity.class, intent).setup().get();
        // prefilled with team price 42 less price 45
        waitFor(() -> a.findViewById(R.id.fragment_master_make_ed_custom_price) != null
                && "-3.0".equals(text(a, R.id.fragment_master_make_ed_custom_price)));
        EditText custom = a.findViewById(R.id.fragment_master_make_ed_custom_price);
        View save = a.findViewById(R.id.fragment_master_make_price_btn_save_price);
        custom.setText(".");
        save.performClick();
        // A lone "." counts as an empty price.
        assertEquals("价格不能为空！", ShadowToast.getTextOfLatestToast());
        custom.setText("30");
        save.performClick();
        // 30 would make 45 + 30 = 75, above the 68.00 upper price shown for product 201, so it is
        // refused.
        assertEquals("价格不能低于平台价格或高于市场价格！", ShadowToast.getTextOfLatestToast());
        custom.setText("10");
        save.performClick();
        // 10 is accepted, and the server stores 45 + 10 = 55.00 as the team price.
        waitFor(() -> a.isFinishing() && "55.00".equals(shelf(agent).get(0).get("teamPrice")));
        assertEquals("定价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citySelect() throws Exception {
        // With the permission granted, the screen tries the location; no fix is set here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity a = Robolectric.buildActivity(SalesAreaActivity.class).setup().get();
        // with no GPS fix the app asks for its default place, which lies in 深圳
        waitFor(() -> a.findViewById(R.id.sales_area_activity_txt_location_area) != null);
        assertEquals("深圳市", text(a, R.id.sales_area_activity_txt_location_area));
        ListView list = a.findViewById(R.id.sales_area_activity_lv_area);
        int hz = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // The loop keeps the last matching row; Hangzhou must appear at least once.
            if ("杭州市".equals(((TextView) row(list, i)).getText().toString())) {
                hz = i;
            }
        }
        assertTrue(hz >= 0);
        list.performItemClick(null, hz, 0);
        assertTrue(a.isFinishing());
        // Picking a city ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        SharedPreferences prefs = a.getSharedPreferences("salesArea", Context.MODE_PRIVATE);
        assertEquals("杭州市", prefs.getString("currentAreaName", null));
        assertEquals("330100", prefs.getString("currentAreaId", null));
        // The choice is saved as current area name and id, and also as the previous area name.
        assertEquals("杭州市", prefs.getString("preAreaName", null));
    }

    @Test
    public void citySelectAtAFixOrWithoutAnArea() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix near Hangzhou, so the located city shown is Hangzhou and not the default.
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity a = Robolectric.buildActivity(SalesAreaActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.sales_area_activity_txt_location_area) != null);
        assertEquals("杭州市", text(a, R.id.sales_area_activity_txt_location_area));

        // the server knows no area there: the list still comes, with no current area to pick
        List<Map<String, Object>> centers = new ArrayList<>(server.list("areaCenters"));
        server.list("areaCenters").clear();
        try {
            Activity b = Robolectric.buildActivity(SalesAreaActivity.class).setup().get();
            waitFor(() -> b.findViewById(R.id.sales_area_activity_lv_area) != null);
            // With no area centers, the located city is empty but the city list still fills.
            assertEquals("", text(b, R.id.sales_area_activity_txt_location_area));
            assertTrue(((ListView) b.findViewById(R.id.sales_area_activity_lv_area)).getCount() > 0);
            b.findViewById(R.id.sales_area_activity_txt_location_area).performClick();
            // Clicking the empty located city does nothing, so the screen stays open.
            assertFalse(b.isFinishing());
        } finally {
            // The centers are restored even if an assertion fails, so later requests to the server
            // see them again.
            server.list("areaCenters").addAll(centers);
        }
    }
}
