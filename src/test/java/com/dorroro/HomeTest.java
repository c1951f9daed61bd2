/*
 * Robolectric tests for the home feed of MainActivity, for product search and for the hot products
 * list, run against the test server's data. Lists are read through their adapters, building each
 * row view afresh and taking the text of its title field. This means the checks do not depend on
 * which rows happen to be laid out. Scrolling and pull-to-refresh are driven by synthetic touch
 * events, with the paused main looper advanced between them. Private members are reached by
 * reflection where the screens offer no other handle: the banner's executor, and the end of the
 * refresh spinner's animation.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.HotCakesActivity;
import com.dorroro.activities.SearchProductActivity;
import com.dorroro.activities.WebViewActivity;
import com.dorroro.cons.Zxparam;
import com.dorroro.controller.FragmentHomeController;
import com.dorroro.views.BannerView;
import com.dorroro.views.RefreshLayout;
import com.dorroro.views.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

/** B1–B5: the home feed, its taps, product search and hot products. */
public class HomeTest extends AppTest {

    /** MainActivity of the demo user, its home feed loaded. */
    private Activity home() throws Exception {
        // The home screen counts as ready once the feed shows its first page of 10 rows.
        login();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> rows(main.findViewById(R.id.good_list_view)).size() == 10);
        return main;
    }

    /** The titles the rows of a list show (headers and footers left out). */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        // A missing list or adapter yields an empty list rather than an exception, so a wait on
        // the count can keep polling before the views exist.
        if (list != null && list.getAdapter() != null) {
            // Positions include headers, so the loop skips them at the start and stops before the
            // footers. For example, with 1 header, 10 products and 1 footer, getCount is 12 and i
            // runs from 1 to 10.
            for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView title = row.findViewById(R.id.home_good_list_title);
                // Home rows and hot-product rows use different title ids. The home id is tried
                // first and the hot-product id otherwise; a row with neither throws
                // NullPointerException.
                titles.add((title != null ? title : (TextView) row.findViewById(R.id.item_hotcakes_list_title)).getText().toString());
            }
        }
        return titles;
    }

    /** A finger moving over v from (x, y0) to (x, y1). */
    private void drag(View v, float x, float y0, float y1) throws InterruptedException {
        // All events share one down time t, and the moves follow 10 ms apart, with the up at t +
        // 200.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves. From y0 = 990 to y1 = 10, move i is at 990 - 98i, so the
            // tenth reaches 10 before the up event.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Drags the list up, as often as it takes, until done. */
    private void pullUp(ListView list, BooleanSupplier done) throws InterruptedException {
        // At most 50 drags, stopping as soon as done holds; the assert after the loop fails the
        // test if it never did.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            // From 10 px above the list's bottom to 10 px from its top, so the content is pushed
            // upward toward the end of the list.
            drag(list, 100, list.getHeight() - 10, 10);
            // Advances the main looper by 200 ms so the scroll and posted work run, then sleeps
            // briefly to give work on other threads time to post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the view's centre, 50 ms apart. It is used on the banner pager,
        // whose taps go through its touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static String label(TabLayout tabs, int i) {
        // Each tab has a custom view, so the label is read from the text1 TextView inside it.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void homeFeed() throws Exception {
        Activity main = home();
        ListView list = main.findViewById(R.id.good_list_view);
        // The first product on the first page of the 热门推荐 tab.
        assertEquals("五常有机大米 5kg", rows(list).get(0));
        TabLayout tabs = main.findViewById(R.id.fragment_home_menu_tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("热门推荐", label(tabs, 0));
        assertEquals("家居清洁", label(tabs, 3));
        View banner = main.findViewById(R.id.fragment_home_banner_view);
        // The dots are added later than the feed rows, so the test waits for them. There is one
        // dot per banner ad, three here.
        waitFor(() -> banner.findViewById(R.id.dotLayout) != null);
        assertEquals(3, ((ViewGroup) banner.findViewById(R.id.dotLayout)).getChildCount());

        main.findViewById(R.id.search_product_et).performClick();
        // Tapping the search field starts SearchProductActivity.
        assertEquals(SearchProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsRefreshAndLoadMore() throws Exception {
        Activity main = home();
        ListView list = main.findViewById(R.id.good_list_view);
        RefreshLayout refresh = main.findViewById(R.id.fragment_home_refresh_view);
        // pull up at the bottom: page 2 of 热门推荐 holds its 11th product, page 3 nothing
        pullUp(list, () -> rows(list).size() == 11);
        // The third page is empty, which shows the toast 没有更多数据 and leaves the count at 11.
        pullUp(list, () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(list).size());

        // pull down at the top: page 1 again
        list.setSelection(0);
        // Scrolls back to the top and lets the looper apply it before the drag, because the
        // refresh is pulled from the top.
        shadowOf(main.getMainLooper()).idle();
        drag(refresh, 100, 10, 400);
        // Robolectric plays the spinner's animation but leaves out View.onAnimationEnd, where the
        // refresh is started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // onAnimationEnd is protected on View, so it is reached by reflection and called on the
        // refresh layout's second child, the spinner whose animation the existing comment
        // describes.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(1));
        // After the refresh the list holds page 1 again: 10 rows instead of 11.
        waitFor(() -> rows(list).size() == 10);

        TabLayout tabs = main.findViewById(R.id.fragment_home_menu_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The tab views sit inside the TabLayout's first child. Clicking the second one selects a
        // category whose list holds 4 products.
        waitFor(() -> rows(list).size() == 4);
        assertEquals("五常有机大米 5kg", rows(list).get(0));
        assertEquals("手工挂面 1kg", rows(list).get(3));
    }

    @Test
    public void bannerAndRowTaps() throws Exception {
        Activity main = home();
        ListView list = main.findViewById(R.id.good_list_view);
        // Clicking a feed row starts AskForAgentActivity, carrying the product's two ids as the
        // productIds and ids extras.
        list.performItemClick(null, 2, 0);
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(AskForAgentActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("202", row.getStringExtra("productIds"));
        assertEquals("302", row.getStringExtra("ids"));

        ViewPager pager = main.findViewById(R.id.fragment_home_banner_view).findViewById(R.id.viewPager);
        for (int n = 0; n < 3; n++) {
            // Each round waits until the pager is laid out and settled on its page, so that
            // scrollX equals currentItem times width. For example, page 4 at width 1080 sits at
            // 4320.
            waitFor(() -> pager.getWidth() > 0 && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
            // Page numbers run past the number of ads, so the ad is currentItem modulo 3; page 5
            // shows ad 2.
            int ad = pager.getCurrentItem() % 3;
            tap(pager);
            Intent i = shadowOf(main).getNextStartedActivity();
            assertNotNull(i);
            if (ad == 0) {
                assertEquals(AskForAgentActivity.class.getName(), i.getComponent().getClassName());
                assertEquals("201", i.getStringExtra("productIds"));
                assertEquals("301", i.getStringExtra("ids"));
            } else if (ad == 1) {
                assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
                assertEquals("代理商招募", i.getStringExtra("title"));
                assertEquals("http://www.shop.example/wap/recruit.html", i.getStringExtra("path"));
            } else {
                // The third ad's intent names a specific browser package and carries the page as
                // its data.
                assertEquals("com.android.browser", i.getComponent().getPackageName());
                assertEquals("http://www.shop.example/wap/index.html", i.getDataString());
                // where that browser is missing, any browser opens the page
                shadowOf(main.getApplication()).checkActivities(true);
                shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, i.getData()), new ResolveInfo());
                tap(pager);
                Intent any = shadowOf(main).getNextStartedActivity();
                assertNull(any.getComponent());
                assertEquals("http://www.shop.example/wap/index.html", any.getDataString());
                // Switched off again, so later rounds start activities unchecked.
                shadowOf(main.getApplication()).checkActivities(false);
            }
            // Moves to the next page without animation, so the next round sees the next ad.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
    }

    private static ScheduledExecutorService autoPlay(BannerView banner) throws Exception {
        Field f = BannerView.class.getDeclaredField("scheduledExecutorService");
        f.setAccessible(true);
        // The banner's private executor, which drives its auto-play.
        return (ScheduledExecutorService) f.get(banner);
    }

    @Test
    public void bannerPlaysOnlyWhileShown() throws Exception {
        Activity main = home();
        BannerView banner = main.findViewById(R.id.fragment_home_banner_view);
        waitFor(() -> banner.findViewById(R.id.dotLayout) != null);
        ViewGroup parent = (ViewGroup) banner.getParent();
        int at = parent.indexOfChild(banner);
        parent.removeView(banner);
        // Detaching shuts the executor down. A shut-down executor cannot restart, so after
        // reattaching at the same index the field must hold a new, running one.
        assertTrue(autoPlay(banner).isShutdown());
        parent.addView(banner, at);
        assertFalse(autoPlay(banner).isShutdown());
    }

    @Test
    public void searchAfterLoadingMoreStartsFromPageOne() throws Exception {
        Activity main = home();
        ListView list = main.findViewById(R.id.good_list_view);
        pullUp(list, () -> rows(list).size() == 11);
        View home = list;
        // Walks up the parents from the list to the FragmentHomeController that holds it. The list
        // must sit inside one, or the cast at the root fails.
        while (!(home instanceof FragmentHomeController)) {
            home = (View) home.getParent();
        }
        ((FragmentHomeController) home).getSearchData("示例", "1", "3");
        // Searching after page 2 has been loaded shows page 1 again: 10 rows, not the 11 from
        // before.
        waitFor(() -> rows(list).size() == 10);
    }

    @Test
    public void search() throws Exception {
        login();
        // Clears the static labid, so no label picked in an earlier test narrows this search.
        Zxparam.labid = null;
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        waitFor(() -> search.findViewById(R.id.controller_product_grid) != null);
        GridView labels = search.findViewById(R.id.controller_product_grid);
        // Four labels in the grid.
        assertEquals(4, labels.getAdapter().getCount());
        EditText bar = search.findViewById(R.id.search_product_activity_et);
        View button = search.findViewById(R.id.search_product_activity_btn);
        button.performClick();
        // An empty search is refused with a toast and no request.
        assertEquals("搜索的内容不能为空", ShadowToast.getTextOfLatestToast());

        // every supplier's name holds 示例: 12 products, 10 a page
        bar.setText("示例");
        button.performClick();
        waitFor(() -> rows(search.findViewById(R.id.hotcakes_lv)).size() == 10);
        XListView list = search.findViewById(R.id.hotcakes_lv);
        // The first child of the list's footer is the load-more control, which later shows 已经到底了.
        View more = list.getFootView().getChildAt(0);
        more.performClick();
        waitFor(() -> rows(list).size() == 12);
        more.performClick();
        // The third click finds nothing beyond 12, and the control's text changes to say so.
        waitFor(() -> "已经到底了".equals(((TextView) more).getText().toString()));
        list.performItemClick(null, 12, 0);
        // The clicked product's id comes back as the productIds extra of the started activity.
        assertEquals("212", shadowOf(search).getNextStartedActivity().getStringExtra("productIds"));

        // back to the labels: the history holds the word; a label narrows the search
        bar.performClick();
        waitFor(() -> search.findViewById(R.id.controller_product_list) != null
                && ((ListView) search.findViewById(R.id.controller_product_list)).getCount() == 1);
        ListView history = search.findViewById(R.id.controller_product_list);
        assertEquals("示例", ((TextView) history.getAdapter().getView(0, null, history)).getText().toString());
        ((GridView) search.findViewById(R.id.controller_product_grid)).performItemClick(null, 3, 0);
        history.performItemClick(null, 0, 0);
        waitFor(() -> rows(search.findViewById(R.id.hotcakes_lv)).size() == 4);
        assertEquals("薰衣草洗衣液 3kg", rows(list).get(0));

        bar.performClick();
        waitFor(() -> search.findViewById(R.id.controller_product_grid) != null);
        // A word no product matches shows a message view with 没有搜索到相应的商品！ instead of rows.
        bar.setText("不存在的商品");
        button.performClick();
        waitFor(() -> search.findViewById(R.id.textView) != null
                && "没有搜索到相应的商品！".equals(((TextView) search.findViewById(R.id.textView)).getText().toString()));
    }

    @Test
    public void hotProducts() throws Exception {
        // The test opens the hot list directly, without logging in first.
        Activity hot = Robolectric.buildActivity(HotCakesActivity.class).setup().get();
        // Pages of 5: the list holds 5, then 10, then 12, and a fourth request finds nothing more.
        waitFor(() -> rows(hot.findViewById(R.id.hotcakes_lv)).size() == 5);
        XListView list = hot.findViewById(R.id.hotcakes_lv);
        assertEquals("原木抽纸 24包", rows(list).get(0));
        assertEquals("五常有机大米 5kg", rows(list).get(1));
        TextView more = (TextView) list.getFootView().getChildAt(0);
        more.performClick();
        waitFor(() -> rows(list).size() == 10);
        more.performClick();
        waitFor(() -> rows(list).size() == 12);
        assertEquals("竹纤维毛巾 4条装", rows(list).get(11));
        more.performClick();
        waitFor(() -> "已经到底了".equals(more.getText().toString()));
        list.performItemClick(null, 1, 0);
        // The clicked product's two ids come back as extras of the started activity.
        Intent i = shadowOf(hot).getNextStartedActivity();
        assertEquals("206", i.getStringExtra("productIds"));
        assertEquals("306", i.getStringExtra("ids"));
    }
}
