/*
 * Tests the strategy screens and the plan screens against the stub server: listing, details,
 * sharing, searching, collecting, emailing, and the check marks in plan lists. Small helpers open
 * an Activity with an explicit Intent, find or tap a list row by its text, wait until a view is
 * shown, and read the next started Intent or the latest toast. Several tests change the stub
 * server's data or swap one endpoint's answer for a while. Log-in state comes from the shared
 * setup's login() or newUser(), and the gated tests check the redirects before that is called.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dexafree.materialList.view.MaterialListView;
import com.dorroro.activities.BusinessCardSetActivity;
import com.dorroro.activities.HistoryActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.MakePlanActivity;
import com.dorroro.activities.MyCollectActivity;
import com.dorroro.activities.PlanDetailsActivity;
import com.dorroro.activities.ShareStrategyActivity;
import com.dorroro.activities.SharedOpinionActivity;
import com.dorroro.activities.StrategyDetailsActivity;
import com.dorroro.beans.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Strategies (E1–E5) and plans (E11–E14, B6, B7). */
public class StrategyTest extends AppTest {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Sets the component on the caller's Intent itself, then runs the Activity through create,
        // start and resume, so views and any loads they start already exist on return.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The position of the list row that shows the text, or -1. */
    static int row(ListView list, String shown) {
        // Renders each row anew through the adapter with no convertView, so rows outside the
        // visible area are found too; with no adapter yet the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(shown)) {
                return i;
            }
        }
        return -1;
    }

    static void tapRow(ListView list, String shown) {
        int i = row(list, shown);
        // The position is passed both as the item position and as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The view once the screen has loaded the content that holds it. */
    <T extends View> T shown(Activity a, int id) throws InterruptedException {
        // isShown is only true once the view and all of its ancestors are visible, so this waits
        // until the loaded content has been revealed, not just inflated.
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return a.findViewById(id);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a platform of the share dialog; the ShareSDK stand-in hands the text to Android's chooser. */
    String shareTo(int platform) throws Exception {
        // Waits for a dialog holding the platform's button, taps it, and waits for the success
        // toast before reading the chooser.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(platform) != null);
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        waitFor(() -> "分享成功".equals(toast()));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser Intent wraps the send Intent in EXTRA_INTENT; the shared message is that
        // inner Intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static CheckBox check(View row) {
        return row.findViewById(R.id.item_suppler_check);
    }

    /** Checks the first row, then the list reuses that row for the second plan and makes a new one for the first. */
    static void checkFirstAndReuseItsRow(ListView list) {
        // The row is rendered with no convertView and its box is checked. That same View is then
        // passed as convertView for position 1, and it must come back unchecked. A fresh row 0
        // must still show the check, so the mark follows the plan and not the recycled View.
        View first = list.getAdapter().getView(0, null, list);
        check(first).performClick();
        assertFalse(check(list.getAdapter().getView(1, first, list)).isChecked());
        assertTrue(check(list.getAdapter().getView(0, null, list)).isChecked());
    }

    /** MainActivity on its strategy tab, once the list shows a strategy and the banner its dots. */
    MainActivity strategyTab() throws InterruptedException {
        // Switches to the strategy tab and returns only when a known strategy row exists and the
        // banner has built its dot strip, so callers can count dots and rows at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_strategy).performClick();
        ListView list = shown(main, R.id.controller_strategy_home_lv);
        View banner = main.findViewById(R.id.controller_strategy_banner_view);
        waitFor(() -> row(list, "节日礼盒怎么卖") >= 0 && banner.findViewById(R.id.dotLayout) != null);
        return main;
    }

    static int bannerDots(Activity main) {
        // One dot per banner page, so the count equals the number of ads shown.
        return ((LinearLayout) main.findViewById(R.id.controller_strategy_banner_view).findViewById(R.id.dotLayout)).getChildCount();
    }

    @Test
    public void strategyTabShowsBannerStrategiesAndButtons() throws Exception {
        MainActivity main = strategyTab();
        ListView list = main.findViewById(R.id.controller_strategy_home_lv);
        // Two dots means two banner pages, one for each ad the stub returns.
        assertEquals(2, bannerDots(main));

        tapRow(list, "节日礼盒怎么卖");
        assertEquals("502", next(main).getStringExtra("extra_ids"));
        // The user is not logged in here, so the plan button leads to log-in, while sharing opens
        // the shared-strategies list without one.
        main.findViewById(R.id.strategy_tv_plan).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.strategy_tv_share).performClick();
        assertEquals(ShareStrategyActivity.class.getName(), next(main).getComponent().getClassName());

        // swipe to refresh: a strategy published meanwhile shows
        Map<String, Object> added = new HashMap<>();
        // The added strategy reuses an existing picture path, so only the new title tells the
        // refreshed list apart.
        added.put("ids", "599");
        added.put("title", "新发布的攻略");
        added.put("picPath", "/files/market/501.png");
        server.list("strategies").add(added);
        try {
            SwipeRefreshLayout swipe = main.findViewById(R.id.controller_strategy_home_swipe_ly);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field, so a
            // refresh runs without a swipe gesture; this depends on that field keeping its name.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            waitFor(() -> row(list, "新发布的攻略") >= 0);
        } finally {
            // Removing the entry in finally leaves the strategies list as it was, even when the
            // wait above fails.
            server.list("strategies").remove(added);
        }
    }

    @Test
    public void strategyDetailsAndSharingWithItsGates() throws Exception {
        Intent intent = new Intent().putExtra("extra_ids", "501");
        StrategyDetailsActivity a = open(StrategyDetailsActivity.class, intent);
        TextView title = shown(a, R.id.strategy_details_tv);
        assertEquals("社区团购三步走", title.getText().toString());
        assertEquals("发布者:运营部", ((TextView) a.findViewById(R.id.created_authod)).getText().toString());

        View share = a.findViewById(R.id.strategy_details_share);
        share.performClick();
        // Sharing asks for three things in turn: a log-in first, then a non-empty organisation
        // name (otherwise the business card screen opens), and only then the share dialog.
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        login();
        UserBean.getInstance().setOrgName("");
        share.performClick();
        assertEquals(BusinessCardSetActivity.class.getName(), next(a).getComponent().getClassName());

        // Logs in again before the real share, so the user's profile is filled in and the share
        // dialog opens.
        login();
        // The size before sharing is the index the new share record gets, which is where the lines
        // below read it.
        int shares = server.list("strategyShares").size();
        share.performClick();
        String text = shareTo(R.id.share_dialog_wechat);
        // The shared text must end with the share link carrying the seller's ids and the
        // strategy's ids.
        assertTrue(text, text.endsWith("https://www.shop.example/wap/share/marketProgram?sallerIds=1001&marketIds=501"));
        Map<String, Object> stored = server.list("strategyShares").get(shares);
        assertEquals("501", stored.get("marketIds"));
        assertEquals("1001", stored.get("sellerIds"));
    }

    @Test
    public void sharedStrategyCardsOpenTheirStrategy() throws Exception {
        ShareStrategyActivity a = open(ShareStrategyActivity.class, new Intent());
        MaterialListView cards = shown(a, R.id.share_material_listview);
        waitFor(() -> text(cards).contains("节日礼盒怎么卖"));
        View card = cards.getChildAt(0);
        // Walks the card views until the one showing the wanted title, since the card order is not
        // fixed by this test.
        for (int i = 0; !text(card).contains("节日礼盒怎么卖"); i++) {
            card = cards.getChildAt(i);
        }
        card.findViewById(R.id.item_share_strategy_iv).performClick();
        Intent details = next(a);
        assertEquals(StrategyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("502", details.getStringExtra("extra_ids"));
    }

    @Test
    public void sharedOpinionShowsTheShareAndSharesOn() throws Exception {
        login();
        // Opens share 601 by its ids and the seller's ids; the screen must show the strategy's
        // title, the share's comment and the seller's phone number.
        SharedOpinionActivity a = open(SharedOpinionActivity.class, new Intent().putExtra("ids", "601").putExtra("sellerids", "1001"));
        TextView title = shown(a, R.id.share_strategy_tv);
        assertEquals("节日礼盒怎么卖", title.getText().toString());
        assertEquals("礼盒今年卖得很好，推荐大家试试", ((TextView) a.findViewById(R.id.share_input_show_tv)).getText().toString());
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.share_strategy_call)).getText().toString());

        a.findViewById(R.id.extra_tv).performClick();
        String text = shareTo(R.id.share_dialog_qq);
        // The link names strategy 502, the one behind share 601, not the share's own id.
        assertTrue(text, text.endsWith("/zcst/wap/share/marketProgram?sallerIds=1001&marketIds=502"));
    }

    @Test
    public void makePlanListsStatsAndSearches() throws Exception {
        login();
        MakePlanActivity a = open(MakePlanActivity.class, new Intent());
        TextView plans = shown(a, R.id.hotcakes_plan);
        // The plan counter starts at "0" and changes once the statistics arrive.
        waitFor(() -> !"0".equals(plans.getText().toString()));
        assertEquals(String.valueOf(server.list("plans").size()), plans.getText().toString());
        assertEquals(String.valueOf(server.list("products").size()), ((TextView) a.findViewById(R.id.plan_product_number)).getText().toString());
        ListView list = a.findViewById(R.id.controller_make_plan_lv);
        assertEquals(server.list("plans").size(), list.getAdapter().getCount());

        EditText search = a.findViewById(R.id.view_search_et);
        // A search word can match a plan that does not have it in its title: only one plan stays,
        // and it is the edible-oil one.
        search.setText("花生");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, "食用油团购计划书") == 0);
        // A search with no match keeps the list as it is and only shows the not-found toast.
        search.setText("没有这种");
        waitFor(() -> "没有找到搜索相关的".equals(toast()));

        // Clearing the search must bring back the full list before a row is tapped.
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == server.list("plans").size());
        tapRow(list, "洗衣液门店计划书");
        Intent details = next(a);
        assertEquals("703", details.getStringExtra("ids"));
        // The details screen gets the plan's ids and the current session key as extras.
        assertEquals(UserBean.getInstance().getSessionKey(), details.getStringExtra("sessionKey"));
    }

    @Test
    public void strategyTabWithoutAdsShowsItsStrategies() throws Throwable {
        // the default banner
        answering("/api/adv/getAdvertisementList", r -> StubServer.fail("没有广告"), () -> assertEquals(1, bannerDots(strategyTab())));
    }

    @Test
    public void checkMarksStayWithTheirPlans() throws Exception {
        newUser();
        // Gives a fresh user two collected plans and a copy of every plan as their own, so each of
        // the three lists has at least two rows for the reuse check.
        mine("collectPlans").add(new HashMap<>(Map.of("ids", "701")));
        mine("collectPlans").add(new HashMap<>(Map.of("ids", "703")));
        for (Map<String, Object> plan : server.list("plans")) {
            mine("myPlans").add(new HashMap<>(plan));
        }
        checkFirstAndReuseItsRow(shown(open(MakePlanActivity.class, new Intent()), R.id.controller_make_plan_lv));
        checkFirstAndReuseItsRow(shown(open(HistoryActivity.class, new Intent()), R.id.controller_history_lv));
        checkFirstAndReuseItsRow(shown(open(MyCollectActivity.class, new Intent()), R.id.my_collect_lv));
    }

    @Test
    public void planDetailsCollectAndUncollect() throws Throwable {
        login();
        PlanDetailsActivity a = open(PlanDetailsActivity.class, new Intent().putExtra("ids", "702")
                .putExtra("sessionKey", UserBean.getInstance().getSessionKey()));
        TextView title = shown(a, R.id.plan_details_title);
        assertEquals("食用油团购计划书", title.getText().toString());
        assertEquals("企业福利团购", ((TextView) a.findViewById(R.id.plan_details_subtitle)).getText().toString());
        View collect = a.findViewById(R.id.plan_details_collets);
        // a server error or an unknown code leaves the mark as it was
        String path = "/api/market/updateMyCollectPlan";
        // While the collect endpoint throws, the tap must end with the failure toast, an
        // unselected mark and no progress dialog showing.
        answering(path, r -> {
            throw new IllegalStateException("server error");
        }, () -> {
            collect.performClick();
            waitFor(() -> "收藏失败".equals(toast()));
            assertFalse(collect.isSelected() || ShadowDialog.getLatestDialog().isShowing());
        });

        collect.performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(collect.isSelected());
        assertTrue(collected().contains("ids=702"));
        // A reply code the screen does not accept makes un-collecting fail: the mark stays
        // selected, and the progress dialog is closed again.
        answering(path, r -> Map.of("code", "3", "msg", "?"), () -> {
            collect.performClick();
            waitFor(() -> "取消收藏失败".equals(toast()));
            assertTrue(collect.isSelected() && !ShadowDialog.getLatestDialog().isShowing());
        });
        collect.performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertTrue(!collect.isSelected() && !collected().contains("ids=702"));
    }

    private String collected() {
        // Reads the test user's collectPlans list as text; Map.toString writes entries as
        // key=value, which is why callers look for ids=702.
        return String.valueOf(server.list(server.users.get(USER), "collectPlans"));
    }

    @Test
    public void emailAPlanAndSeeItInHistory() throws Exception {
        login();
        PlanDetailsActivity a = open(PlanDetailsActivity.class, new Intent().putExtra("ids", "701")
                .putExtra("sessionKey", UserBean.getInstance().getSessionKey()));
        shown(a, R.id.plan_details_sends).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email_et);
        // The email field starts with the user's stored email address.
        assertEquals("demo@shop.example", email.getText().toString());
        // A malformed address is rejected on the spot with a toast, without a request.
        email.setText("not-an-email");
        dialog.findViewById(R.id.dialog_send).performClick();
        assertEquals("您输入的邮箱地址格式错误", toast());
        email.setText("plan.reader@shop.example");
        dialog.findViewById(R.id.dialog_send).performClick();
        waitFor(() -> "发送成功".equals(toast()));
        List<Map<String, Object>> sent = server.list(server.users.get(USER), "myPlans");
        // The newest sent plan is first in the user's myPlans list and records the address it went
        // to.
        assertEquals("plan.reader@shop.example", sent.get(0).get("sendEmail"));

        HistoryActivity h = open(HistoryActivity.class, new Intent());
        // The emailed plan appears as row 0 of the history list.
        assertEquals(0, row(shown(h, R.id.controller_history_lv), "五常大米进社区"));
    }

    @Test
    public void collectedPlansOpenAndReloadAfterUncollect() throws Exception {
        login();
        PlanDetailsActivity p = open(PlanDetailsActivity.class, new Intent().putExtra("ids", "703")
                .putExtra("sessionKey", UserBean.getInstance().getSessionKey()));
        shown(p, R.id.plan_details_collets).performClick();
        waitFor(() -> "收藏成功".equals(toast()));

        MyCollectActivity a = open(MyCollectActivity.class, new Intent());
        ListView list = shown(a, R.id.my_collect_lv);
        tapRow(list, "便利店铺货");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The collect list opens the details for a result, with request code 8888 and a my_collect
        // marker, so the details screen knows to report back.
        assertEquals(8888, started.requestCode);
        Intent details = started.intent;
        assertEquals("703", details.getStringExtra("ids"));
        assertEquals("mycollectcontroller", details.getStringExtra("my_collect"));

        PlanDetailsActivity d = open(PlanDetailsActivity.class, details);
        shown(d, R.id.plan_details_collets).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        // Un-collecting a plan opened from the collect list sets RESULT_OK. Handing that result
        // back to the list makes it reload, and with nothing collected any more it shows the empty
        // message.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(a).receiveResult(details, Activity.RESULT_OK, null);
        waitFor(() -> text(a.findViewById(android.R.id.content)).contains("您还没有收藏任何计划书！"));
    }
}
