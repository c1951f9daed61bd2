/*
 * Exercises the customer screens (list, detail, add and edit with pickers, delete, communication
 * history and the invoice-title picker) against the test server. Static helpers seed server lists
 * in the shape the app's save calls produce, then tests start activities from captured intents,
 * tap list rows and complete picker round trips through receiveResult. Every test logs in first so
 * that mine(...) holds the logged-in user's data and the app's requests are accepted. Data is
 * seeded before a screen opens because screens load their lists when they open.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.BankNameActivity;
import com.dorroro.activities.CommuHistoryActivity;
import com.dorroro.activities.CustomerChoiceList;
import com.dorroro.activities.CustomerData;
import com.dorroro.activities.CustomerLevelActivity;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.activities.EditCustomerData;
import com.dorroro.activities.IndustyActivity;
import com.dorroro.base.BaseController;
import com.dorroro.views.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;


/** Customers: list, detail, add/edit with the pickers, delete, communication records, the invoice-title picker. */
public class CustomerTest extends AppTest {

    /** A customer of the logged-in user, stored as saveCustomer stores one. */
    static Map<String, Object> customer(String name) {
        // Every field starts as an empty string so each key the app reads is present. Insertion at
        // index 0 makes the newest customer come first.
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ids", server.newId());
        for (String f : new String[]{"type", "industry", "address", "telphone", "remark", "cFullName", "taxNo",
                "bankName", "bankAccountName", "bankAccount"}) {
            c.put(f, "");
        }
        c.put("cName", name);
        // Type "1" is the level the detail test expects to show as 重要客户, and
        // listShowsCustomersAndLoadsMore sets "0" to get 普通客户.
        c.put("type", "1");
        mine("customers").add(0, c);
        return c;
    }

    /** A communication record of the customer, stored as saveCommunication stores one (newest first). */
    static void record(Map<String, Object> c, String summary) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ids", server.newId());
        r.put("cIds", c.get("ids"));
        // Every record has the same date, so the display order comes only from the insertion
        // position.
        r.put("date", "2024-01-01 10:00:00");
        r.put("summary", summary);
        // Adding at index 0 keeps the newest first: after 拜访1…拜访4, 拜访4 is at the top.
        mine("communications").add(0, r);
    }

    /** The Activity that the intent starts, started. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the intent's target first makes a wrong target fail here with a clear message
        // instead of building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row of a list (with header rows, if any) whose text holds the given text. */
    static void tap(ListView list, String text) {
        // The found index counts header rows as positions, but getChildAt expects an index among
        // visible children, so the first visible position is subtracted. The same index is passed
        // as both position and id.
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        assertTrue(text + " not in list", i >= 0);
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
    }

    /** Picks a row in a picker started for a result by from, and hands the result back to from. */
    static void pick(Activity from, Class<? extends Activity> picker, String row) {
        // Taking the start-for-result consumes it. BankNameActivity has its own list id, and the
        // other pickers used here (level and industry) use industy_lv.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity p = open(picker, started);
        tap((ListView) p.findViewById(picker == BankNameActivity.class
                ? R.id.bank_name_activity_lv_bank_list : R.id.industy_lv), row);
        // A tap must finish the picker. Its result code and intent are then handed to from as the
        // reply to the same intent it started.
        assertTrue(p.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** The page controller that shows the view (while it shows it). */
    static BaseController controllerOf(View v) {
        // Walks up the parents until a BaseController is found. If none is found, the walk reaches
        // the root, whose parent is not a View, and fails.
        while (!(v instanceof BaseController)) {
            v = (View) v.getParent();
        }
        return (BaseController) v;
    }

    @Test
    public void listShowsCustomersAndLoadsMore() throws Exception {
        login();
        // Seeds at least eleven customers so that loading more has rows to add.
        while (mine("customers").size() < 11) {
            customer("客户" + mine("customers").size());
        }
        Map<String, Object> c = customer("列表公司");
        c.put("type", "0");
        // An order in status "3" worth 25000.00 for customer c is expected to show as one deal and
        // 2.5 万元 (25000 / 10000 = 2.5).
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("customerId", c.get("ids"));
        order.put("status", "3");
        order.put("orderMoney", "25000.00");
        mine("orders").add(order);
        CustomerManagerActivity a = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        try {
            waitFor(() -> a.findViewById(R.id.customer_pager_lv) != null
                    && ((ListView) a.findViewById(R.id.customer_pager_lv)).getChildCount() > 1);
        } finally {
            mine("orders").remove(order); // a bare order that other areas' calls must not meet
        }
        XListView list = a.findViewById(R.id.customer_pager_lv);
        // Child 0 is the list's header, so child 1 is the first customer, which is c because it
        // was added last.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("列表公司", ((TextView) row.findViewById(R.id.customer_adress)).getText().toString());
        assertEquals("普通客户", ((TextView) row.findViewById(R.id.customer_level)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.order_transaction_num)).getText().toString());
        assertEquals("2.5", ((TextView) row.findViewById(R.id.order_transaction_money)).getText().toString());
        assertEquals("万元", ((TextView) row.findViewById(R.id.order_transaction_yuan)).getText().toString());

        int total = mine("customers").size();
        ((ViewGroup) list.getFootView()).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == Math.min(total, 20) + 2);

        tap(list, "列表公司");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerData.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the customer's ids under the extra "id".
        assertEquals(c.get("ids"), detail.getStringExtra("id"));
    }

    /** A list or detail reply without its item: the lists stop or show their empty page, as for an empty one. */
    @Test
    public void repliesWithoutItemList() throws Exception {
        login();
        while (mine("customers").size() < 11) {
            customer("客户" + mine("customers").size());
        }
        ActivityController<CustomerManagerActivity> m = Robolectric.buildActivity(CustomerManagerActivity.class).setup();
        CustomerChoiceList c = Robolectric.buildActivity(CustomerChoiceList.class).setup().get();
        waitFor(() -> m.get().findViewById(R.id.customer_pager_lv) != null && c.findViewById(R.id.choice_lv) != null);
        XListView list = m.get().findViewById(R.id.customer_pager_lv), choice = c.findViewById(R.id.choice_lv);
        // Found now, while the list is attached, because the climb needs the view to still be on
        // screen.
        BaseController page = controllerOf(list);
        // While list replies lack their item, the manager's footer ends with 已经到底了, the choice
        // list toasts 没有更多客户, and a pause and resume leaves the page controller in
        // STATE_PAGER_LOAD_EMPTY.
        editing("/api/customer/getCustomerList", without("item"), () -> {
            ((ViewGroup) list.getFootView()).getChildAt(0).performClick();
            waitFor(() -> ((TextView) ((ViewGroup) list.getFootView()).getChildAt(0)).getText().toString().equals("已经到底了"));
            ((ViewGroup) choice.getFootView()).getChildAt(0).performClick();
            waitFor(() -> "没有更多客户".equals(ShadowToast.getTextOfLatestToast()));
            m.pause().resume();
            waitFor(() -> page.getCurrentState() == BaseController.STATE_PAGER_LOAD_EMPTY);
        });
        // A detail reply without its item shows 暂无数据 instead of customer fields.
        editing("/api/customer/viewCustomer", without("item"), () -> {
            CustomerData d = open(CustomerData.class, new Intent(RuntimeEnvironment.getApplication(), CustomerData.class)
                    .putExtra("id", (String) mine("customers").get(0).get("ids")));
            waitFor(() -> d.findViewById(R.id.textView) != null && text(d, R.id.textView).equals("暂无数据"));
        });
    }

    @Test
    public void addCustomerWithPickers() throws Exception {
        login();
        CustomerManagerActivity m = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        m.getmExtraTv().performClick();
        // The extra button opens a dialog whose customer button starts the edit screen in add
        // mode, labelled 保存.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_constomer).performClick();
        EditCustomerData a = open(EditCustomerData.class, shadowOf(m).getNextStartedActivity());
        assertEquals("保存", a.getCompleteBt().getText().toString());

        // Saving with no name is rejected at once with a toast.
        a.getCompleteBt().performClick();
        assertEquals("对不起，客户名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.costomer_tv_company)).setText("新建公司 A+B 100%");
        a.findViewById(R.id.customer_rl_level).performClick();
        // Picking 重要客户 is expected to store type "1".
        pick(a, CustomerLevelActivity.class, "重要客户");
        a.findViewById(R.id.customer_rl_industy).performClick();
        pick(a, IndustyActivity.class, "金融业");
        a.findViewById(R.id.customer_rl_bank).performClick();
        pick(a, BankNameActivity.class, "招商银行");
        assertEquals("招商银行", text(a, R.id.customer_tv_bank));
        ((EditText) a.findViewById(R.id.customer_et_account)).setText("6225880012345678");
        a.getCompleteBt().performClick();
        // Saving is asynchronous, so the wait lets the reply arrive and close the screen before
        // the stored fields are checked.
        waitFor(a::isFinishing);

        assertEquals("添加客户成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> c = mine("customers").get(0);
        assertEquals("新建公司 A+B 100%", c.get("cName"));
        assertEquals("1", c.get("type"));
        assertEquals("金融业", c.get("industry"));
        assertEquals("招商银行", c.get("bankName"));
        assertEquals("6225880012345678", c.get("bankAccount"));
    }

    @Test
    public void detailShowsCustomerAndItsLatestRecords() throws Exception {
        login();
        Map<String, Object> c = customer("详情公司");
        c.put("taxNo", "91110000TAX");
        for (int i = 1; i <= 4; i++) {
            record(c, "拜访" + i);
        }
        CustomerData a = open(CustomerData.class, new Intent(RuntimeEnvironment.getApplication(), CustomerData.class)
                .putExtra("id", (String) c.get("ids")));
        waitFor(() -> a.findViewById(R.id.customer_tv_company) != null);
        assertEquals("详情公司", text(a, R.id.customer_tv_company));
        assertEquals("重要客户", text(a, R.id.customer_tv_important));
        assertEquals("91110000TAX", text(a, R.id.customer_tv_feeTal));
        // No orders were seeded for this customer, so the deal count shows 0笔.
        assertEquals("0笔", text(a, R.id.customer_tv_dealNum));
        ListView records = a.findViewById(R.id.customer_lv_data);
        // Four records are seeded but the detail shows only three, newest first, which is why 拜访4
        // is at the top.
        assertEquals(3, records.getAdapter().getCount());
        assertEquals("拜访4", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.item_tv_content)).getText().toString());
    }

    @Test
    public void editCustomerFromDetail() throws Exception {
        login();
        Map<String, Object> c = customer("旧名公司");
        CustomerData d = open(CustomerData.class, new Intent(RuntimeEnvironment.getApplication(), CustomerData.class)
                .putExtra("id", (String) c.get("ids")));
        waitFor(() -> d.findViewById(R.id.customer_rl_edit) != null);
        d.findViewById(R.id.customer_rl_edit).performClick();
        EditCustomerData a = open(EditCustomerData.class, shadowOf(d).getNextStartedActivity());
        assertEquals("旧名公司", text(a, R.id.costomer_tv_company));
        assertEquals("重要客户", text(a, R.id.customer_tv_level));

        ((EditText) a.findViewById(R.id.costomer_tv_company)).setText("新名公司");
        a.findViewById(R.id.customer_rl_level).performClick();
        pick(a, CustomerLevelActivity.class, "普通客户");
        a.getCompleteBt().performClick();
        waitFor(a::isFinishing);

        assertEquals("修改客户信息成功", ShadowToast.getTextOfLatestToast());
        // The server is expected to edit the seeded map in place, so c shows the new values. The
        // industry was seeded empty and never picked, yet it is expected as 其它.
        assertEquals("新名公司", c.get("cName"));
        assertEquals("0", c.get("type"));
        assertEquals("其它", c.get("industry"));
    }

    @Test
    public void deleteCustomer() throws Exception {
        login();
        Map<String, Object> c = customer("删除公司");
        CustomerData d = open(CustomerData.class, new Intent(RuntimeEnvironment.getApplication(), CustomerData.class)
                .putExtra("id", (String) c.get("ids")));
        waitFor(() -> d.findViewById(R.id.customer_bt_del) != null);
        d.findViewById(R.id.customer_bt_del).performClick();
        waitFor(d::isFinishing);
        assertEquals("客户删除成功", ShadowToast.getTextOfLatestToast());
        // Deletion removes the same map object from the user's customer list.
        assertFalse(mine("customers").contains(c));
    }

    @Test
    public void communicationHistoryAndNewRecord() throws Exception {
        login();
        Map<String, Object> c = customer("沟通公司");
        // Ten records fill the first load: 10 rows plus header and footer make 12. After one new
        // record, loading more gives 11 + 2.
        for (int i = 0; i < 10; i++) {
            record(c, "旧记录" + i);
        }
        CustomerData d = open(CustomerData.class, new Intent(RuntimeEnvironment.getApplication(), CustomerData.class)
                .putExtra("id", (String) c.get("ids")));
        waitFor(() -> d.findViewById(R.id.customer_tv_more) != null);
        d.findViewById(R.id.customer_tv_more).performClick();
        CommuHistoryActivity a = open(CommuHistoryActivity.class, shadowOf(d).getNextStartedActivity());
        waitFor(() -> a.findViewById(R.id.commu_bt_send) != null);

        a.findViewById(R.id.commu_bt_send).performClick();
        assertEquals("对不起，沟通内容不能为空", ShadowToast.getTextOfLatestToast());

        EditText content = a.findViewById(R.id.commu_et_content);
        content.setText("电话回访，下周下单");
        a.findViewById(R.id.commu_bt_send).performClick();
        XListView list = a.findViewById(R.id.communicate_lv);
        // The new record appears at index 1, right after the header, because records are kept
        // newest first.
        waitFor(() -> shadowOf(list).findIndexOfItemContainingText("电话回访，下周下单") == 1);
        // A successful send clears the input.
        assertEquals("", content.getText().toString());
        assertEquals("电话回访，下周下单", mine("communications").get(0).get("summary"));
        assertEquals(10 + 2, list.getAdapter().getCount());
        ((ViewGroup) list.getFootView()).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 11 + 2);
    }

    @Test
    public void pickCustomerForInvoiceTitle() throws Exception {
        login();
        Map<String, Object> c = customer("抬头公司");
        while (mine("customers").size() < 11) {
            customer("客户" + mine("customers").size());
        }
        int total = mine("customers").size();
        CustomerChoiceList a = Robolectric.buildActivity(CustomerChoiceList.class).setup().get();
        // The choice list loads on open, so the wait holds until it shows at least one customer
        // row besides the header.
        waitFor(() -> a.findViewById(R.id.choice_lv) != null && ((ListView) a.findViewById(R.id.choice_lv)).getChildCount() > 1);
        XListView list = a.findViewById(R.id.choice_lv);
        ((ViewGroup) list.getFootView()).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == Math.min(total, 20) + 2);
        tap(list, "抬头公司");
        // Tapping a customer finishes the picker with RESULT_OK and returns its name as cName and
        // its ids as cid.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("抬头公司", result.getStringExtra("cName"));
        assertEquals(c.get("ids"), result.getStringExtra("cid"));
    }
}
