/*
 * Exercises the browsing screens against the default four-product catalogue: home list and banner,
 * categories, search and its orderings, prize and product details, favourites, information and the
 * mine tab. Tests start activities directly, wait on adapters until server answers are applied,
 * and read started intents to check navigation. The static helpers unwrap header and footer
 * adapters, build row views and replay touch drags, and BrowsePagingTest imports them. Tests
 * needing a user call loggedIn, and buyTickets and setWinChance prepare ticket and draw state on
 * the server.
 */
package com.torritor.zjch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.SwipeListView;
import com.torritor.zjch.activity.*;
import com.torritor.zjch.model.Goods;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BrowseTest extends AppTestBase {

    /**
     * Lists with header or footer views wrap their adapter, and unwrapping makes row numbers count
     * data items only. performItemClick positions still count the header, so on the search list
     * position 1 is inner row 0.
     */
    static ListAdapter inner(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Inflates a new row from the inner adapter with no view to reuse, so the result does not
     * depend on what is laid out on screen.
     */
    static String text(ListView lv, int row, int id) {
        return ((TextView) inner(lv).getView(row, null, lv).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric hands out each started intent once, so consecutive calls see consecutive starts,
     * and null means none is left.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The XListView footer's label, which showFooter hides. */
    static View footer(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
    }

    /**
     * Takes x, y pairs: the first becomes DOWN, the last UP and the rest MOVE, stamped 2 ms apart
     * from one start time. For example, 250,20 200,20 100,20 100,20 gives DOWN, two MOVEs and UP,
     * a 150 pixel swipe left. At least two pairs are needed to end on UP.
     */
    static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /** Starts the search screen and taps a row: the Intent it starts (catalogue order, row 1 is 赣南脐橙). */
    static Intent searchRow(int row) {
        SearchActivity s = start(SearchActivity.class);
        ListView lv = s.findViewById(R.id.my_collect);
        // Four rows is the whole default catalogue, so the search answer has arrived.
        waitFor(() -> inner(lv).getCount() == 4);
        lv.performItemClick(null, row, row);
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void homeShowsRecommendedGoodsBannerAndOpensScreens() {
        HomepageActivity h = start(HomepageActivity.class);
        ListView lv = h.findViewById(R.id.lv_goods);
        ViewPager pager = h.findViewById(R.id.adv_pager);
        // Three recommended goods and two banners; the indicator group holds one child per banner.
        waitFor(() -> inner(lv).getCount() == 3 && pager.getAdapter().getCount() == 2);
        assertEquals(2, ((ViewGroup) h.findViewById(R.id.viewGroup)).getChildCount());
        assertEquals("赣南脐橙 5斤装", text(lv, 0, R.id.tv_name));
        assertEquals("¥39.9元", text(lv, 0, R.id.tv_price2_detail));
        assertEquals("¥59元", text(lv, 0, R.id.tv_price_detail));
        assertEquals("江西赣州", text(lv, 0, R.id.tv_from_detail));
        assertEquals("电饭煲 3升", text(lv, 2, R.id.tv_name));
        // Position 2 opens 电饭煲 3升, id 4, with the Goods passed as the data extra.
        lv.performItemClick(null, 2, 2);
        Goods g = (Goods) shadowOf(h).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(4, g.getId());
        assertEquals("电饭煲 3升", g.getName());
        h.findViewById(R.id.iv_right_btn).performClick();
        assertEquals(SearchActivity.class.getName(), next(h));
        h.findViewById(R.id.tv_showall).performClick();
        assertEquals(SearchActivity.class.getName(), next(h));
        h.findViewById(R.id.title_left_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(h));
    }

    @Test
    public void bannerTapOpensProductOrInformationById() {
        HomepageActivity h = start(HomepageActivity.class);
        ViewPager pager = h.findViewById(R.id.adv_pager);
        // Waiting for two pager children as well ensures both banner pages are laid out and
        // clickable; results are keyed by screen class, so child order does not matter.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        Map<String, String> opened = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            pager.getChildAt(i).performClick();
            Intent in = shadowOf(h).getNextStartedActivity();
            opened.put(in.getComponent().getClassName(), in.getStringExtra("id"));
        }
        assertEquals("3", opened.get(ProductDetailActivity.class.getName()));
        assertEquals("1", opened.get(MessageDetailActivity.class.getName()));
    }

    @Test
    public void categoriesSelectFirstLoadChildrenAndSearchOne() {
        ClassActivity c = start(ClassActivity.class);
        ListView first = c.findViewById(R.id.lv_class1), second = c.findViewById(R.id.lv_class2);
        // Both lists load together: the first holds two top categories and the second holds the
        // children of the first one.
        waitFor(() -> first.getAdapter().getCount() == 2 && second.getAdapter().getCount() == 2);
        // text_1e7 marks the selected top category; the checks before and after the tap prove the
        // highlight moves from row 0 to row 1.
        int red = c.getResources().getColor(R.color.text_1e7);
        assertEquals(red, color(first, 0));
        assertNotEquals(red, color(first, 1));
        assertEquals("水果", text(second, 0, R.id.tv_name));
        first.performItemClick(null, 1, 1);
        waitFor(() -> text(second, 0, R.id.tv_name).equals("手机"));
        assertEquals(red, color(first, 1));
        assertNotEquals(red, color(first, 0));
        second.performItemClick(null, 0, 0);
        Intent in = shadowOf(c).getNextStartedActivity();
        // The second-level row passes its id as secondCategoryId, and starting search with that
        // intent narrows the results to the single product in category 21.
        assertEquals(21, in.getLongExtra("secondCategoryId", 0));
        SearchActivity s = start(SearchActivity.class, in);
        ListView lv = s.findViewById(R.id.my_collect);
        waitFor(() -> inner(lv).getCount() == 1);
        assertEquals("智能手机 64G", text(lv, 0, R.id.tv_name));
    }

    private static int color(ListView lv, int row) {
        return ((TextView) inner(lv).getView(row, null, lv).findViewById(R.id.tv_name)).getCurrentTextColor();
    }

    @Test
    public void searchKeywordOrdersAndRow() {
        SearchActivity s = start(SearchActivity.class);
        ListView lv = s.findViewById(R.id.my_collect);
        waitFor(() -> inner(lv).getCount() == 4);
        assertEquals(View.GONE, footer(lv).getVisibility());
        assertEquals("赣南脐橙 5斤装", text(lv, 0, R.id.tv_name));
        assertEquals("¥59元", text(lv, 0, R.id.tv_price_detail));
        ((TextView) s.findViewById(R.id.et_search)).setText("龙井");
        s.findViewById(R.id.tv_search).performClick();
        waitFor(() -> inner(lv).getCount() == 1);
        assertEquals("西湖龙井 250克", text(lv, 0, R.id.tv_name));
        ((TextView) s.findViewById(R.id.et_search)).setText("");
        s.findViewById(R.id.tv_search).performClick();
        waitFor(() -> inner(lv).getCount() == 4);
        s.findViewById(R.id.tv_renqi).performClick();
        waitFor(() -> inner(lv).getCount() == 4);
        // tv_renqi orders by join count, which is checked pairwise as non-increasing across all
        // four rows.
        for (int i = 1; i < 4; i++) {
            assertTrue(joined(lv, i - 1) >= joined(lv, i));
        }
        assertEquals("智能手机 64G", text(lv, 0, R.id.tv_name));
        // tv_zuinew puts 电饭煲 3升 first and 赣南脐橙 5斤装 last; tv_default then restores catalogue order.
        s.findViewById(R.id.tv_zuinew).performClick();
        waitFor(() -> inner(lv).getCount() == 4);
        assertEquals("电饭煲 3升", text(lv, 0, R.id.tv_name));
        assertEquals("赣南脐橙 5斤装", text(lv, 3, R.id.tv_name));
        s.findViewById(R.id.tv_default).performClick();
        waitFor(() -> inner(lv).getCount() == 4);
        assertEquals("赣南脐橙 5斤装", text(lv, 0, R.id.tv_name));
        // Position 2 counts the header, so it opens inner row 1, 西湖龙井 250克, on the prize detail
        // screen.
        lv.performItemClick(null, 2, 2);
        Intent in = shadowOf(s).getNextStartedActivity();
        assertEquals(JiangDetailActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("西湖龙井 250克", ((Goods) in.getSerializableExtra("data")).getName());
    }

    private static int joined(ListView lv, int row) {
        return Integer.parseInt(text(lv, row, R.id.tv_count2_detail));
    }

    @Test
    public void prizeDetailShowsServerCountsWinnersTicketsAndDescription() throws Exception {
        String phone = loggedIn();
        // Position 4 is inner row 3, product 4, the same id the draw below uses.
        Intent row = searchRow(4);
        // Three tickets are bought and paid for. A win chance of 1 makes the one-ticket draw win,
        // and the finally block restores 0.1 even if the call fails, so later tests see the usual
        // odds.
        buyTickets(3);
        server.setWinChance(1);
        try {
            authed("clientUser/executeLuckyDraw", "productId=4&lotteryNum=1");
        } finally {
            server.setWinChance(0.1);
        }
        // Winner and join counts come straight from the server, so the expectations follow
        // whatever it holds at this point.
        JSONObject p = new JSONObject(call("product/getProduct", "productId=4")).getJSONObject("data");
        String won = "已中奖人数：" + p.getInt("winnerNumber");
        JiangDetailActivity d = start(JiangDetailActivity.class, row);
        ListView winners = d.findViewById(R.id.lv_record);
        // 3 bought minus 1 drawn leaves 2 tickets, and the winners list shows this user's phone as
        // its first row.
        waitFor(() -> text(d, R.id.tv_count).equals("奖券数量:2张") && winners.getAdapter().getCount() > 0
                && text(d, R.id.tv8).equals(won));
        assertEquals("已参与人数：" + p.getInt("joinNumber"), text(d, R.id.tv4));
        assertEquals(phone, text(winners, 0, R.id.tv_name));
        assertEquals("电饭煲 3升", text(d, R.id.tv_name));
        assertEquals("¥199元", text(d, R.id.tv_price2_detail));
        assertEquals("市场价：¥299元", text(d, R.id.tv1));
        assertEquals("产地：广东佛山", text(d, R.id.tv2));
        assertEquals("", text(d, R.id.tv3));
        d.findViewById(R.id.tv_more).performClick();
        PicDetailActivity pic = start(PicDetailActivity.class, shadowOf(d).getNextStartedActivity());
        assertEquals("<p>智能预约，一键煮饭。</p>", shadowOf((WebView) pic.findViewById(R.id.webview)).getLastLoadData().data);
    }

    @Test
    public void productDetailLoadsByIdAlone() throws Exception {
        JSONObject p = new JSONObject(call("product/getProduct", "productId=2")).getJSONObject("data");
        // Only the id string is passed and the screen fetches the rest, so the name appearing
        // marks the end of the load.
        ProductDetailActivity d = start(ProductDetailActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> text(d, R.id.tv_name).equals("西湖龙井 250克"));
        assertEquals("¥128元", text(d, R.id.tv_price2_detail));
        assertEquals("市场价：¥198元", text(d, R.id.tv1));
        assertEquals("产地：浙江杭州", text(d, R.id.tv2));
        assertEquals("已参与人数：" + p.getInt("joinNumber"), text(d, R.id.tv4));
        d.findViewById(R.id.tv_more).performClick();
        assertEquals("<p>明前新茶，罐装。</p>",
                ((Goods) shadowOf(d).getNextStartedActivity().getSerializableExtra("data")).getDescription());
        // An unknown id shows a toast, and with no product loaded neither the favourite button nor
        // the more button starts a screen. next checks both taps at once because it returns any
        // pending start.
        ProductDetailActivity gone = start(ProductDetailActivity.class, new Intent().putExtra("id", "999"));
        waitForToast("商品不存在");
        gone.findViewById(R.id.iv_collect).performClick();
        gone.findViewById(R.id.tv_more).performClick();
        assertNull(next(gone));
    }

    @Test
    public void favouriteAsksLoginThenAddsAndRemovesOnBothDetailScreens() throws Exception {
        // The product screen is opened before login, so its favourite tap sends the user to login;
        // the same screen is reused afterwards.
        ProductDetailActivity p = start(ProductDetailActivity.class, new Intent().putExtra("id", "1"));
        waitFor(() -> text(p, R.id.tv_name).length() > 0);
        p.findViewById(R.id.iv_collect).performClick();
        assertEquals(LoginActivity.class.getName(), next(p));
        loggedIn();
        // searchRow(1) is product 1, the same product as p, so both screens toggle one favourite;
        // the zero ticket count shows the logged-in detail has loaded.
        JiangDetailActivity j = start(JiangDetailActivity.class, searchRow(1));
        waitFor(() -> text(j, R.id.tv_count).equals("奖券数量:0张"));
        for (Activity a : new Activity[] {p, j}) {
            ImageView fav = a.findViewById(R.id.iv_collect);
            fav.performClick();
            waitForToast("已收藏");
            // The icon is checked by the drawable resource it was created from, and the server's
            // favourites list is searched for the product id.
            assertEquals(R.drawable.icon_collection_pressed, shadowOf(fav.getDrawable()).getCreatedFromResId());
            assertTrue(authed("clientUser/getProductFavorites", "").toString().contains("\"productId\":1"));
            fav.performClick();
            waitForToast("已取消收藏");
            assertEquals(R.drawable.icon_collection_normal, shadowOf(fav.getDrawable()).getCreatedFromResId());
            assertFalse(authed("clientUser/getProductFavorites", "").toString().contains("\"productId\":1"));
        }
    }

    @Test
    public void favouritesTabAsksLoginOnceListsAndSwipedRowRemoves() throws Exception {
        ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class).setup();
        // Opening the tab logged out starts login once; backing out of login and resuming must not
        // start it again.
        assertEquals(LoginActivity.class.getName(), next(c.get()));
        start(LoginActivity.class).findViewById(R.id.title_left_btn).performClick();
        c.pause().resume();
        assertNull(next(c.get()));
        loggedIn();
        authed("clientUser/addProductFavorite", "productId=1");
        authed("clientUser/addProductFavorite", "productId=2");
        // Favourites are added directly on the server, and the tab is then resumed to show them.
        c.pause().resume();
        SwipeListView lv = c.get().findViewById(R.id.my_collect);
        // Two laid-out children are needed as well, because the swipe acts on row views on screen.
        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        assertEquals("西湖龙井 250克", text(lv, 0, R.id.tv_name));
        assertEquals("浙江杭州", text(lv, 0, R.id.tv_from_detail));
        View row = lv.getChildAt(0);
        // A 150 pixel leftward drag on row 0 must scroll it open by exactly the width of its
        // right-hand view, whose tap removes the favourite, product 2, listed first.
        drag(lv, 250, 20, 200, 20, 100, 20, 100, 20);
        assertEquals(lv.getRightViewWidth(), row.getScrollX());
        row.findViewById(R.id.rl_right).performClick();
        waitForToast("已取消收藏");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("赣南脐橙 5斤装", text(lv, 0, R.id.tv_name));
        assertFalse(authed("clientUser/getProductFavorites", "").toString().contains("\"productId\":2"));
    }

    @Test
    public void informationTabCategoriesAllGridAndItem() {
        InforActivity a = start(InforActivity.class);
        ViewGroup nav = a.findViewById(R.id.hsv_content);
        ListView lv = a.findViewById(R.id.lv_goods);
        // Two category tabs and two items in the all view; the first tab starts highlighted.
        waitFor(() -> nav.getChildCount() == 2 && inner(lv).getCount() == 2);
        int red = a.getResources().getColor(R.color.text_1e7);
        assertEquals(red, ((TextView) ((ViewGroup) nav.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
        assertEquals("春茶上市", text(lv, 0, R.id.tv_title));
        nav.getChildAt(1).performClick();
        waitFor(() -> inner(lv).getCount() == 1);
        assertEquals("抽奖规则", text(lv, 0, R.id.tv_title));
        assertEquals(red, ((TextView) ((ViewGroup) nav.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
        View all = a.findViewById(R.id.rl2);
        // iv_all1 reveals the category grid; choosing its first cell reloads all items and hides
        // the grid again.
        a.findViewById(R.id.iv_all1).performClick();
        assertEquals(View.VISIBLE, all.getVisibility());
        ((GridView) a.findViewById(R.id.gv)).performItemClick(null, 0, 0);
        waitFor(() -> inner(lv).getCount() == 2);
        assertEquals(View.GONE, all.getVisibility());
        lv.performItemClick(null, 2, 2);
        InforWebActivity w = start(InforWebActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("<p>赣南脐橙今年产量创新高。</p>", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadData().data);
    }

    @Test
    public void informationByIdShowsItsBody() {
        MessageDetailActivity m = start(MessageDetailActivity.class, new Intent().putExtra("id", "3"));
        WebView wb = m.findViewById(R.id.webview);
        waitFor(() -> shadowOf(wb).getLastLoadData() != null);
        assertEquals("<p>每张抽奖券可参与一次抽奖，中奖后请填写收货地址。</p>", shadowOf(wb).getLastLoadData().data);
    }

    @Test
    public void mineTabRowsBehindLoginNameAndTicketCount() throws Exception {
        // rows and screens pair up by index: once logged in, each row opens its screen, and tv_buy
        // and rl_chou both open the ticket screen.
        int[] rows = {R.id.rl_user, R.id.tv_buy, R.id.rl_chou, R.id.rl_record, R.id.rl_jiang, R.id.rl_address,
                R.id.title_left_btn, R.id.rl_setting};
        Class<?>[] screens = {UserInforActivity.class, MyTicketActivity.class, MyTicketActivity.class,
                ChouRecordActivity.class, MyjiangActivity.class, AddressListActivity.class, NewsActivity.class,
                SettingActivity.class};
        MineActivity m = start(MineActivity.class);
        assertEquals("请登录", text(m, R.id.tv_buy));
        assertEquals(View.GONE, m.findViewById(R.id.tv_count).getVisibility());
        // Logged out, every row except the last one, settings, leads to login.
        for (int i = 0; i < rows.length; i++) {
            m.findViewById(rows[i]).performClick();
            assertEquals(i == rows.length - 1 ? SettingActivity.class.getName() : LoginActivity.class.getName(), next(m));
        }
        loggedIn();
        buyTickets(2);
        // The name line is expected to show the realname stored in the shared user info.
        MyApplication.getSharedUserInfo().edit().putString("realname", "小明").commit();
        // MainActivity is built first, and the collect row tap is expected to switch its tab host
        // to tab 2.
        MainActivity main = start(MainActivity.class);
        MineActivity n = start(MineActivity.class);
        waitFor(() -> text(n, R.id.tv_count).equals("抽奖券：2张"));
        assertEquals("小明", text(n, R.id.tv_name));
        assertEquals(View.VISIBLE, n.findViewById(R.id.tv_count).getVisibility());
        for (int i = 0; i < rows.length; i++) {
            n.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(n));
        }
        n.findViewById(R.id.rl_collect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.getTabHost().getCurrentTab());
    }
}
