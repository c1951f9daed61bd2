/*
 * Drives the product screens through Robolectric against the inherited test server. It covers the
 * agency page (AskForAgentActivity) with its prices and similar products, the agency application
 * and its queue, the exam that grants agency, and the owned-product page (ProductDetailActivity),
 * which checks a selling price and hands an order to ConfirmOrderActivity. Screens get their
 * productIds and ids extras through open, and the helpers wait for shown text before asserting
 * because the data arrives after setup. Assertions read both the UI and the server's per-user
 * lists such as myProducts and agentQueue. So the user must be set up through newUser or login
 * before the screen whose requests depend on it is opened.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.ExamActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.ProductDetailActivity;
import com.dorroro.activities.ProductExpActivity;
import com.dorroro.activities.SuperAgentActivity;
import com.dorroro.adapters.ExamListAdapter;
import com.dorroro.beans.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;


/** E7, E8: the product page and the agency application; F8, F9: the exam; B11, B12: my product's page. */
public class ProductTest extends AppTest {

    /** Logs in a new user, a copy of the demo user with the given type, isAuth and isMaster. */
    private Map<String, Object> newUser(String type, String isAuth, String isMaster) throws Exception {
        // Passes the three values as key/value pairs to the inherited varargs newUser; the
        // positional order here is type, isAuth, isMaster, which calls such as newUser("0", "1",
        // "1") below rely on.
        return newUser("type", type, "isAuth", isAuth, "isMaster", isMaster);
    }

    /**
     * Builds the screen with both extras and runs setup(), Robolectric's create/start/resume
     * sequence, so the returned activity is already resumed and its requests may still be under
     * way.
     */
    private Activity open(Class<? extends Activity> screen, String productIds, String ids) {
        Intent intent = new Intent().putExtra("productIds", productIds).putExtra("ids", ids);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of a TextView on the screen, or "" while the screen does not show it. */
    private static String shownText(Activity a, int id) {
        // Returning "" instead of failing on a missing view lets waitFor conditions be evaluated
        // before the layout holding the view exists.
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Returns only once the price line has text, the sign that the product details have been
     * applied to the page.
     */
    private Activity productPage(String productIds, String ids) throws InterruptedException {
        Activity page = open(AskForAgentActivity.class, productIds, ids);
        waitFor(() -> !shownText(page, R.id.ask_for_agent_fragment_txt_prices).isEmpty());
        return page;
    }

    @Test
    public void productPageShowsPricesAndSimilarProducts() throws Exception {
        Activity page = productPage("201", "301");
        assertEquals("五常有机大米 5kg", shownText(page, R.id.ask_for_agent_fragment_txt_product_name));
        assertEquals("￥45.00", shownText(page, R.id.ask_for_agent_fragment_txt_prices));
        assertEquals("建议销售价格：￥48.00--￥68.00", shownText(page, R.id.ask_for_agent_fragment_txt_retail_prices));
        assertEquals("申请代理", shownText(page, R.id.ask_for_agent_fragment_btn_ask_for_agent));
        // The dot row can still be absent when the prices first show, so the test waits for it
        // before counting its two children.
        waitFor(() -> page.findViewById(R.id.dotLayout) != null);
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.dotLayout)).getChildCount());
        ViewGroup banner = page.findViewById(R.id.ask_for_agent_fragment_banner_products);
        // The banner's child count is taken before the tap, so the later wait can tell that the
        // reload rebuilt the banner rather than reading the old one.
        int views = banner.getChildCount();
        ListView similar = page.findViewById(R.id.agent_lv);
        assertEquals(1, similar.getCount());
        // Tapping the single similar entry reloads this page for that spec; the new price is the
        // signal that the reload finished, and only then are the name and retail range checked.
        similar.performItemClick(similar.getAdapter().getView(0, null, similar), 0, 0);
        waitFor(() -> shownText(page, R.id.ask_for_agent_fragment_txt_prices).equals("￥86.00"));
        assertEquals("五常有机大米 10kg", shownText(page, R.id.ask_for_agent_fragment_txt_name));
        assertEquals("建议销售价格：￥92.00--￥128.00", shownText(page, R.id.ask_for_agent_fragment_txt_retail_prices));
        // the reloaded banner sets itself up again (its slide show keeps running after the test)
        waitFor(() -> banner.getChildCount() > views);

        // a spec whose page has no similar products keeps none of the old ones to tap
        editing("/api/product/ProductDetails", reply -> {
            // The reply is altered only while the block below runs; the tapped entry still leads
            // back to the first spec, and with similarProduct empty the list must drop its old
            // entry instead of keeping it.
            reply.put("similarProduct", new ArrayList<>());
            return reply;
        }, () -> {
            similar.performItemClick(similar.getAdapter().getView(0, null, similar), 0, 0);
            waitFor(() -> shownText(page, R.id.ask_for_agent_fragment_txt_prices).equals("￥45.00"));
            assertEquals(0, similar.getCount());
        });
    }

    @Test
    public void applyingForAgencyPutsTheProductOnTheShelfOrInTheQueue() throws Exception {
        // spec 3041 takes one agent: the first applicant gets it, the next one waits
        Map<String, Object> first = newUser("1", "1", "1");
        // Spec 3041 takes one agent; the first user's success shows in the toast, in the
        // SuperAgentActivity start and in the server's myProducts list for that user.
        Activity page = productPage("204", "3041");
        Button apply = page.findViewById(R.id.ask_for_agent_fragment_btn_ask_for_agent);
        apply.performClick();
        waitFor(() -> "申请代理成功".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        assertEquals(SuperAgentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("购买", apply.getText().toString());
        assertEquals("3041", server.list(first, "myProducts").get(0).get("ids"));
        // After a successful application the same button reads as buying and opens the
        // owned-product page for the spec instead of applying again.
        apply.performClick();
        Intent mine = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("3041", mine.getStringExtra("ids"));

        // A fresh second user finds the single slot taken: the application lands in agentQueue,
        // nothing goes to myProducts and the button is disabled.
        Map<String, Object> second = newUser("1", "1", "1");
        Activity queued = productPage("204", "3041");
        apply = queued.findViewById(R.id.ask_for_agent_fragment_btn_ask_for_agent);
        apply.performClick();
        waitFor(() -> "申请代理人数已满，目前处于等待排队中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apply.isEnabled());
        assertTrue(server.list(second, "myProducts").isEmpty());
        assertEquals("3041", server.list(second, "agentQueue").get(0).get("ids"));
        // reopened, the page knows the application waits
        apply = productPage("204", "3041").findViewById(R.id.ask_for_agent_fragment_btn_ask_for_agent);
        // A new page object is used here, so the refusal toast rests on what the server reports
        // for this user, not on state held by the earlier page.
        apply.performClick();
        assertEquals("该商品可能已经在你的货架，或是申请代理人数已满", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingChecksLoginAuthenticationExamAndTeamRole() throws Exception {
        // With nobody logged in, the first tap only shows a toast and starts LoginActivity.
        Activity page = productPage("201", "301");
        Button apply = page.findViewById(R.id.ask_for_agent_fragment_btn_ask_for_agent);
        apply.performClick();
        assertEquals("您当前未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The checks run against the live UserBean in order: isAuth 0 opens an alert dialog, 2
        // reports a pending review, and 1 sends the user to the exam with productIds and with the
        // page's ids passed as productDIds.
        newUser("0", "0", "1");
        apply.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        UserBean.getInstance().setIsAuth("2");
        apply.performClick();
        assertEquals("认证申请正在审核！", ShadowToast.getTextOfLatestToast());
        UserBean.getInstance().setIsAuth("1");
        apply.performClick();
        Intent exam = shadowOf(page).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("201", exam.getStringExtra("productIds"));
        assertEquals("301", exam.getStringExtra("productDIds"));
        // A type 1 user with isMaster 0 is refused even though isAuth is 1, and the button stays
        // disabled afterwards.
        UserBean.getInstance().setType("1");
        UserBean.getInstance().setIsMaster("0");
        apply.performClick();
        assertEquals("团员不能参与代理", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isEnabled());
    }

    /** Answers the exam's questions (A to D; anything else leaves it blank) and hands it in. */
    private Activity takeExam(String answers) throws InterruptedException {
        // The exam receives the product and spec as productIds and productDIds, the same extras
        // the agency page passes.
        Activity exam = Robolectric.buildActivity(ExamActivity.class,
                new Intent().putExtra("productIds", "201").putExtra("productDIds", "301")).setup().get();
        waitFor(() -> exam.findViewById(R.id.exam_activity_lv_exam) != null);
        ListView questions = exam.findViewById(R.id.exam_activity_lv_exam);
        ExamListAdapter adapter = (ExamListAdapter) questions.getAdapter();
        // Five questions are expected, which is why the answer strings in the tests have five
        // characters.
        assertEquals(5, adapter.getCount());
        int[] options = {R.id.exam_activity_list_item_txt_option_a, R.id.exam_activity_list_item_txt_option_b,
                R.id.exam_activity_list_item_txt_option_c, R.id.exam_activity_list_item_txt_option_d};
        for (int i = 0; i < answers.length(); i++) {
            TextView question = adapter.getView(i, null, questions).findViewById(R.id.exam_activity_list_item_txt_question);
            assertFalse(question.getText().toString().isEmpty());
            // Maps A to 0 through D to 3; any other character, such as '-' giving a negative
            // value, fails the range check and leaves that question unanswered.
            int choice = answers.charAt(i) - 'A';
            if (choice >= 0 && choice < 4) {
                // The tap goes to the item view the adapter keeps in getViews(), not to the one
                // just built by getView, which only serves the non-empty question check.
                RadioGroup group = adapter.getViews().get(i).findViewById(R.id.exam_activity_list_item_radio_group);
                group.findViewById(options[choice]).performClick();
            }
        }
        // Commit is pressed whatever was answered, so a short or partly blank answer string is
        // still handed in.
        exam.findViewById(R.id.exam_activity_btn_commit).performClick();
        return exam;
    }

    @Test
    public void examBelow80FailsAndAPassIsReported() throws Exception {
        // Type 0, isAuth 1, isMaster 1: a user who gets past the gates that the agency page
        // applies.
        Map<String, Object> user = newUser("0", "1", "1");
        // three right of five (one left blank): 60
        Activity failed = takeExam("ACB-B");
        assertEquals("对不起，你考试不及格！", ShadowToast.getTextOfLatestToast());
        // A failed exam closes the screen and adds nothing to the user's myProducts.
        assertTrue(failed.isFinishing());
        assertTrue(server.list(user, "myProducts").isEmpty());

        // All five answered: the pass shows a toast, opens SuperAgentActivity, sets RESULT_OK,
        // finishes the exam and puts spec 301 in the user's myProducts.
        Activity passed = takeExam("ACBDA");
        waitFor(() -> "考试通过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SuperAgentActivity.class.getName(), shadowOf(passed).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(passed).getResultCode());
        assertTrue(passed.isFinishing());
        assertEquals("301", server.list(user, "myProducts").get(0).get("ids"));
    }

    private Activity myProduct(String productIds, String ids) throws Exception {
        // The login comes first because the price the page shows depends on the logged-in user.
        login();
        Activity page = open(ProductDetailActivity.class, productIds, ids);
        waitFor(() -> !shownText(page, R.id.good_fragment_txt_prices).isEmpty());
        return page;
    }

    @Test
    public void myProductChecksThePriceAndHandsTheOrderOn() throws Exception {
        Activity page = myProduct("202", "302");
        // the demo user is a company: he sees the team price
        assertEquals("￥74.00", shownText(page, R.id.good_fragment_txt_prices));
        assertEquals("建议销售价格：￥82.00--￥109.00", shownText(page, R.id.good_fragment_txt_retail_prices));
        assertEquals("109.00", shownText(page, R.id.fragment_good_ed_selling_price));
        EditText price = page.findViewById(R.id.fragment_good_ed_selling_price);
        EditText amount = page.findViewById(R.id.fragment_good_txt_amount);
        Button buy = page.findViewById(R.id.fragment_good_btn_purchase_immediately);
        assertEquals("立即下单", buy.getText().toString());
        // Each refusal is checked in turn: no price, a lone point, a price outside the suggested
        // range, then an amount under one.
        price.setText("");
        buy.performClick();
        assertEquals("您目前尚未定价", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no price yet
        price.setText(".");
        page.findViewById(R.id.fragment_good_txt_plus).performClick();
        buy.performClick();
        assertEquals("您目前尚未定价", ShadowToast.getTextOfLatestToast());
        // 120 is above the 109.00 top of the suggested range and is refused; 90 lies between 82.00
        // and 109.00 and passes.
        price.setText("120");
        buy.performClick();
        assertEquals("定价不能高于市场价，也不能低于平台价！", ShadowToast.getTextOfLatestToast());
        price.setText("90");
        // Amount 0 is refused; the two plus taps then raise it to 2, so the order carries num 2
        // and a total of 90 × 2 = 180.00, while settlePrice keeps the 74.00 team price.
        amount.setText("0");
        buy.performClick();
        assertEquals("购买数量不少于一个", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.fragment_good_txt_plus).performClick();
        page.findViewById(R.id.fragment_good_txt_plus).performClick();
        buy.performClick();
        // This is the first started activity since the page opened, which shows that none of the
        // refused attempts started one.
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("/files/product/202.png", order.getStringExtra("path"));
        assertEquals("压榨花生油 5L", order.getStringExtra("name"));
        assertEquals("202", order.getStringExtra("productIds"));
        assertEquals("302", order.getStringExtra("productDIds"));
        assertEquals("302", order.getStringExtra("detailIds"));
        assertEquals("2", order.getStringExtra("num"));
        assertEquals("180.00", order.getCharSequenceExtra("totalPrice").toString());
        assertEquals("74.00", order.getStringExtra("settlePrice"));
        // The priced order goes out with showType 8; the resource confirmation below sends 4.
        assertEquals(8, order.getIntExtra("showType", 0));
    }

    @Test
    public void resourceConfirmationHandsTheOrderOnWithoutPricing() throws Exception {
        // Spec 3031 is a resource item: the retail line shows a commission rate, and the button
        // confirms without asking for a selling price.
        Activity page = myProduct("203", "3031");
        assertEquals("佣金比例：8%", shownText(page, R.id.good_fragment_txt_retail_prices));
        Button confirm = page.findViewById(R.id.fragment_good_btn_purchase_immediately);
        assertEquals("资源确认", confirm.getText().toString());
        confirm.performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("3031", order.getStringExtra("productDIds"));
        // At the starting amount the total is 90.00 against an 85.00 settle price; after typing 3
        // the total is 3 × 90.00 = 270.00.
        assertEquals("90.00", order.getCharSequenceExtra("totalPrice").toString());
        assertEquals("85.00", order.getStringExtra("settlePrice"));
        assertEquals(4, order.getIntExtra("showType", 0));
        // an amount typed in counts as the plus button's does
        ((EditText) page.findViewById(R.id.fragment_good_txt_amount)).setText("3");
        confirm.performClick();
        assertEquals("270.00", shadowOf(page).getNextStartedActivity().getCharSequenceExtra("totalPrice").toString());
    }

    @Test
    public void aProductWithoutPriceOrdersNothing() throws Exception {
        // Blanks the price of spec 3031 and of product 302 directly in the server's data maps; put
        // returns the old values, and the finally block writes them back so later tests see the
        // original prices.
        Map<String, Object> resource = server.list("productSpecs").stream().filter(m -> "3031".equals(m.get("ids"))).findFirst().get();
        Map<String, Object> oil = server.list("products").stream().filter(m -> "302".equals(m.get("ids"))).findFirst().get();
        Object had = resource.put("price", ""), hadOil = oil.put("price", "");
        try {
            newUser("0", "1", "1");
            Activity page = open(ProductDetailActivity.class, "203", "3031");
            waitFor(() -> "资源确认".equals(shownText(page, R.id.fragment_good_btn_purchase_immediately)));
            // With no price, the hint stays 0.00 even after the plus tap raises the amount.
            assertEquals("0.00", shownText(page, R.id.fragment_good_txt_hint_price));
            page.findViewById(R.id.fragment_good_txt_plus).performClick();
            assertEquals("0.00", shownText(page, R.id.fragment_good_txt_hint_price));

            Activity mine = open(ProductDetailActivity.class, "202", "302");
            // The owned-product page shows "￥-" for the missing price; a valid selling price then
            // still fails with the no-settlement-price toast, and no order screen starts.
            waitFor(() -> "￥-".equals(shownText(mine, R.id.good_fragment_txt_prices)));
            ((EditText) mine.findViewById(R.id.fragment_good_ed_selling_price)).setText("90");
            mine.findViewById(R.id.fragment_good_btn_purchase_immediately).performClick();
            assertEquals("该产品没有结算价格", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(mine).getNextStartedActivity());
        } finally {
            resource.put("price", had);
            oil.put("price", hadOil);
        }
    }

    @Test
    public void productExperience() throws Exception {
        // Tapping the selling row opens ProductExpActivity with needMoney 50; the experience
        // screen is built from that same intent, and its deposit field must show the same 50.
        Activity page = myProduct("202", "302");
        page.findViewById(R.id.fragment_good_ed_selling_ll).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductExpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("50", intent.getStringExtra("needMoney"));
        Activity experience = Robolectric.buildActivity(ProductExpActivity.class, intent).setup().get();
        assertEquals("50", shownText(experience, R.id.controller_product_exp_deposit));
        experience.findViewById(R.id.controller_apply_proxy_btn).performClick();
        assertEquals("申请体验", ShadowToast.getTextOfLatestToast());
    }
}
