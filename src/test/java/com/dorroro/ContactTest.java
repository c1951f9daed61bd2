package com.dorroro;

import static com.dorroro.CustomerTest.controllerOf;
import static com.dorroro.CustomerTest.customer;
import static com.dorroro.CustomerTest.open;
import static com.dorroro.CustomerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.AddContactActivity;
import com.dorroro.activities.ContactActivity;
import com.dorroro.activities.ContactDetailActivity;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.activities.EditContactActivity;
import com.dorroro.activities.PhonebookActivity;
import com.dorroro.activities.SelectContactActivity;
import com.dorroro.base.BaseController;
import com.dorroro.beans.ContactBean;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ThreadPoolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/** Contacts: list, detail, add, edit, delete, import from the phone book, pick one for an order. */
public class ContactTest extends AppTest {

    /**
     * Set by EventBus when the picker posts a ContactBean.Item and null until then, which
     * pickContactForOrder checks first; JUnit makes a new instance for each test, so a value never
     * carries over from one test to the next.
     */
    private ContactBean.Item picked;

    /** A contact of the logged-in user, stored as saveContact stores one. */
    static Map<String, Object> contact(String name, String mobile, Object customerId) {
        // The map is added at index 0, so the newest contact comes first in mine("contacts"). The
        // map returned is the one the server holds, so tests read edits made through the screens
        // straight from it.
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ids", server.newId());
        c.put("userName", name);
        c.put("userPosition", "采购经理");
        // Tests pass an empty customerId for a contact with no company.
        c.put("customerId", customerId);
        c.put("mobile", mobile);
        c.put("telphone", "");
        c.put("email", "");
        c.put("address", "上海");
        c.put("isdesign", "1");
        mine("contacts").add(0, c);
        return c;
    }

    /**
     * Opens a screen for one contact, named by the same ids extra that the detail screen passes on
     * in listOpensDetail.
     */
    static Intent intent(Class<?> type, String ids) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ids", ids);
    }

    /** The phone's contacts provider, as PhonebookController queries it: name and number columns. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for, but each row has two
            // values, so a projection of any other width fails in addRow. The screen lists three
            // of these four rows, and the second row's number is marked as already imported in
            // importFromPhoneBook.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"王导入", "13911110001"});
            c.addRow(new Object[]{"李已导", "13911110002"});
            c.addRow(new Object[]{"短号", "12"});
            c.addRow(new Object[]{"", "13911110003"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread; the instance is
     * registered only during pickContactForOrder.
     */
    @Subscribe
    public void onContactSelected(ContactBean.Item item) {
        picked = item;
    }

    @Test
    public void listOpensDetail() throws Exception {
        login();
        Map<String, Object> firm = customer("联系公司");
        Map<String, Object> c = contact("张列表", "13900000001", firm.get("ids"));
        CustomerManagerActivity m = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        ((ViewPager) m.findViewById(R.id.controller_customer_manager_view_pager)).setCurrentItem(1);
        // The list is on the ViewPager's second page and may not exist until the switch takes
        // effect; the contact is read from row 1, so at least two rows must be showing.
        waitFor(() -> m.findViewById(R.id.contact_activity_list_view) != null
                && ((ListView) m.findViewById(R.id.contact_activity_list_view)).getChildCount() > 1);
        ListView list = m.findViewById(R.id.contact_activity_list_view);
        assertEquals("采购经理", ((TextView) list.getChildAt(1).findViewById(R.id.my_customer_activity_list_item_txt_duties)).getText().toString());
        assertEquals("联系公司", ((TextView) list.getChildAt(1).findViewById(R.id.my_customer_activity_list_item_txt_company)).getText().toString());
        tap(list, "张列表");

        ContactDetailActivity d = open(ContactDetailActivity.class, shadowOf(m).getNextStartedActivity());
        waitFor(() -> d.findViewById(R.id.activity_contact_detail_txt_name) != null
                && text(d, R.id.activity_contact_detail_txt_name).equals("张列表"));
        assertEquals("13900000001", text(d, R.id.activity_contact_detail_txt_phone));
        assertEquals("联系公司", text(d, R.id.activity_contact_detail_txt_company));
        assertEquals("是", text(d, R.id.activity_contact_detail_txt_decide));
        // The title bar's extra button must start the next screen with this contact's ids.
        d.getmExtraTv().performClick();
        assertEquals(c.get("ids"), shadowOf(d).getNextStartedActivity().getStringExtra("ids"));
    }

    /** A refresh reply without its paging, then one without its item list, as the first load allows. */
    @Test
    public void listRefreshesWithoutPagingOrItems() throws Exception {
        // A fresh user, so the list holds exactly the contacts seeded in this test.
        newUser();
        contact("郑刷新", "13900000007", "");
        ActivityController<CustomerManagerActivity> m = Robolectric.buildActivity(CustomerManagerActivity.class).setup();
        waitFor(() -> m.get().findViewById(R.id.contact_activity_list_view) != null);
        ListView list = m.get().findViewById(R.id.contact_activity_list_view);
        // Kept now so that the state check at the end reaches the page controller after the
        // reloads.
        BaseController page = controllerOf(list);
        // Added after the first load, so only a reload can show it.
        contact("郑新增", "13900000008", "");
        editing("/api/customer/getContactsList", without("splitPage"), () -> {
            // Pausing and resuming reloads the list. The expected 2 + 2 is the two contacts plus
            // two rows that are not contacts, and they must show even when the reply has no
            // splitPage.
            m.pause().resume();
            waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        });
        editing("/api/customer/getContactsList", without("item"), () -> {
            m.pause().resume();
            // Without an item list, the page controller must end in its load-empty state.
            waitFor(() -> page.getCurrentState() == BaseController.STATE_PAGER_LOAD_EMPTY);
        });
    }

    @Test
    public void deleteContact() throws Exception {
        login();
        Map<String, Object> c = contact("赵删除", "13900000002", "");
        // Marks this number as imported, the same key importFromPhoneBook sets. The last assertion
        // reads it with true as the default, so deleting must store false; removing the key would
        // not pass.
        SharePrefUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("13900000002", true);
        ContactDetailActivity d = open(ContactDetailActivity.class, intent(ContactDetailActivity.class, (String) c.get("ids")));
        waitFor(() -> d.findViewById(R.id.activity_contact_detail_btn_delete_contact) != null
                && text(d, R.id.activity_contact_detail_txt_name).equals("赵删除"));
        d.findViewById(R.id.activity_contact_detail_btn_delete_contact).performClick();
        waitFor(d::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // contains compares maps by content, so this holds only once the server has dropped the
        // record.
        assertFalse(mine("contacts").contains(c));
        assertFalse(SharePrefUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("13900000002", true));
    }

    @Test
    public void editContact() throws Exception {
        login();
        Map<String, Object> firm = customer("编辑公司");
        Map<String, Object> c = contact("钱编辑", "13900000003", firm.get("ids"));
        EditContactActivity a = open(EditContactActivity.class, intent(EditContactActivity.class, (String) c.get("ids")));
        waitFor(() -> a.findViewById(R.id.activity_edit_contact_ed_name) != null
                && text(a, R.id.activity_edit_contact_ed_name).equals("钱编辑"));
        // the screen loads twice (create and resume): let both finish before typing
        waitFor(() -> ((ThreadPoolExecutor) ThreadPoolUtils.getInstance().getService()).getActiveCount() == 0);
        // Runs the results those loads posted, so they cannot overwrite the name typed next.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = a.findViewById(R.id.activity_edit_contact_ed_name);
        name.setText("");
        a.findViewById(R.id.activity_edit_contact_txt_save).performClick();
        // An empty name is refused on the screen with a field error.
        assertEquals("姓名不能为空！", name.getError().toString());

        // A name of spaces gets past the empty check, but the save ends in the failure toast, and
        // the save button must be usable again afterwards.
        name.setText("  ");
        a.findViewById(R.id.activity_edit_contact_txt_save).performClick();
        waitFor(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.activity_edit_contact_txt_save).isEnabled());

        name.setText("钱改名");
        ((EditText) a.findViewById(R.id.activity_edit_contact_ed_duties)).setText("总经理");
        // R.id.no sets isdesign to "0", checked below; the company is not touched and must keep
        // the firm's ids.
        a.findViewById(R.id.no).performClick();
        a.findViewById(R.id.activity_edit_contact_txt_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("钱改名", c.get("userName"));
        assertEquals("总经理", c.get("userPosition"));
        assertEquals("0", c.get("isdesign"));
        assertEquals(firm.get("ids"), c.get("customerId"));
    }

    @Test
    public void addContactFromManager() throws Exception {
        login();
        CustomerManagerActivity m = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        // The extra button opens a chooser dialog. Its contact entry starts AddContactActivity for
        // a result, and that intent is kept so the result can be handed back later.
        m.getmExtraTv().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_contact).performClick();
        Intent started = shadowOf(m).getNextStartedActivityForResult().intent;
        AddContactActivity a = open(AddContactActivity.class, started);
        waitFor(() -> a.findViewById(R.id.activity_add_contact_txt_save) != null);
        EditText name = a.findViewById(R.id.activity_add_contact_ed_name);
        EditText phone = a.findViewById(R.id.activity_add_contact_ed_phone);
        EditText address = a.findViewById(R.id.activity_add_contact_ed_address);
        name.setText("孙新增");
        // A seven-digit number fails the phone check. The address is checked only once the phone
        // is valid, so the errors appear one at a time, in that order.
        phone.setText("1390000");
        a.findViewById(R.id.activity_add_contact_txt_save).performClick();
        assertEquals("手机号不合法！", phone.getError().toString());
        phone.setText("13900000004");
        a.findViewById(R.id.activity_add_contact_txt_save).performClick();
        assertEquals("地址不能为空！", address.getError().toString());
        address.setText("北京");
        // R.id.yes makes the new contact's isdesign "1".
        a.findViewById(R.id.yes).performClick();
        a.findViewById(R.id.activity_add_contact_txt_save).performClick();
        waitFor(a::isFinishing);

        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> c = mine("contacts").get(0);
        assertEquals("孙新增", c.get("userName"));
        assertEquals("13900000004", c.get("mobile"));
        assertEquals("1", c.get("isdesign"));
        // Hands the add screen's result back to the manager, which must then switch its pager to
        // the contacts page at index 1.
        shadowOf(m).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(1, ((ViewPager) m.findViewById(R.id.controller_customer_manager_view_pager)).getCurrentItem());
    }

    @Test
    public void importFromPhoneBook() throws Exception {
        login();
        // Registers PhoneContacts under the contacts authority so the screen's query reaches it;
        // the permission is granted so the screen does not stop to ask for it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // This number counts as already imported, so tapping its row gives the already-exists
        // toast and does not select it.
        SharePrefUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("13911110002", true);
        CustomerManagerActivity m = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        m.getmExtraTv().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_import).performClick();
        Intent started = shadowOf(m).getNextStartedActivityForResult().intent;
        PhonebookActivity a = open(PhonebookActivity.class, started);
        waitFor(() -> a.findViewById(R.id.controller_phone_book_lv) != null
                && ((ListView) a.findViewById(R.id.controller_phone_book_lv)).getChildCount() == 3);
        ListView list = a.findViewById(R.id.controller_phone_book_lv);

        // Importing with nothing ticked is refused with a toast.
        a.getmExtraTv().performClick();
        assertEquals("请选择需要导入的联系人", ShadowToast.getTextOfLatestToast());
        tap(list, "李已导");
        assertEquals("此联系人已经存在，无需导入！", ShadowToast.getTextOfLatestToast());
        tap(list, "王导入");
        ((EditText) a.findViewById(R.id.search_et)).setText("王");
        a.findViewById(R.id.search_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_contact_check)).isChecked());
        a.getmExtraTv().performClick();
        waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The imported contact comes first in the server's list, and its number is now marked as
        // imported on the device.
        Map<String, Object> c = mine("contacts").get(0);
        assertEquals("王导入", c.get("userName"));
        assertEquals("13911110001", c.get("mobile"));
        assertTrue(SharePrefUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("13911110001", false));
    }

    @Test
    public void pickContactForOrder() throws Exception {
        login();
        contact("周选择", "13900000005", "");
        // Registered for this test only and unregistered in finally, so a failing assertion does
        // not leave the instance subscribed to the default bus.
        EventBus.getDefault().register(this);
        try {
            SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
            waitFor(() -> a.findViewById(R.id.activity_select_contact_lv_contact) != null
                    && ((ListView) a.findViewById(R.id.activity_select_contact_lv_contact)).getChildCount() > 0);
            assertNull(picked);
            tap(a.findViewById(R.id.activity_select_contact_lv_contact), "周选择");
            // One tap both posts the item and closes the picker; the item carries the contact's
            // mobile and address.
            assertTrue(a.isFinishing());
            assertEquals("13900000005", picked.getMobile());
            assertEquals("上海", picked.getAddress());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The picker: a contact without position or company in a reused row; a next page that failed is asked again. */
    @Test
    public void pickerRowsAndNextPage() throws Exception {
        newUser();
        Object firm = customer("选择公司").get("ids");
        // With the contact added after the screen opens there are 12 in all, the count the list
        // must reach once the next page loads.
        for (int i = 0; i < 11; i++) {
            contact("翻页" + i, newMobile(), firm);
        }
        SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.activity_select_contact_lv_contact) != null);
        ListView list = a.findViewById(R.id.activity_select_contact_lv_contact);
        // Added after the first load with an empty position and no customerId, so its row must
        // show an empty position and an empty company.
        contact("无职位", newMobile(), "").put("userPosition", "");
        a.getmExtraTv().performClick();
        // The extra button starts another screen for a result. Returning RESULT_OK makes the
        // picker load again, and the newest contact must then show in row 0.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.select_contact_list_item_txt_name)).getText().toString().equals("无职位"));
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.select_contact_list_item_txt_duties)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.select_contact_list_item_txt_company)).getText().toString());

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // While this handler is in place every request on the path fails, so the next page fails
        // and the picker must show its load-more failure toast.
        answering("/api/customer/getContactsList", r -> StubServer.fail("网络异常"), () -> {
            scroll.onScroll(list, 0, 10, 10);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> "加载更多联系人失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // With the real handler back, the same scroll must ask for the failed page again and bring
        // the list to all 12 contacts.
        scroll.onScroll(list, 0, 10, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void contactActivityListsAndAdds() throws Exception {
        login();
        contact("吴独立", "13900000006", "");
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.contact_activity_list_view) != null
                && ((ListView) a.findViewById(R.id.contact_activity_list_view)).getChildCount() > 1);
        // The contact must appear in a row after the first.
        assertTrue(shadowOf((ListView) a.findViewById(R.id.contact_activity_list_view)).findIndexOfItemContainingText("吴独立") > 0);
        a.getmExtraTv().performClick();
        // Here the extra button opens a menu, and its add entry must start AddContactActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_select_windows_add).performClick();
        assertEquals(AddContactActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
