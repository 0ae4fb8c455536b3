/*
 * Robolectric tests of the ticket purchase, lucky draw, direct purchase and prize screens. They
 * run against the server object and helpers inherited from AppTestBase. Each test logs a user in
 * and sets up tickets, orders or addresses through authed API calls. It then starts screens, taps
 * views and waits on list counts, toasts or server state. Started activities are only recorded, so
 * next takes the intent a screen tried to start and the test starts that activity itself. Payment
 * outcomes come from static switches in AlipayUtils and WechatPayUtils.
 */
package com.torritor.zjch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torritor.cube.alipay.AlipayUtils;
import com.torritor.cube.wechatpay.WechatPayUtils;
import com.torritor.zjch.activity.*;
import com.torritor.zjch.model.Goods;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class DrawTest extends AppTestBase {
    /**
     * The text the screens are expected to show for the one address added by address(): province,
     * city, district and street joined with no separators.
     */
    static final String ADDRESS = "浙江省杭州市西湖区文三路1号";

    /**
     * Runs after every test. It turns the Alipay paid answer back off and puts the server's win
     * chance back at 0.1, so a test that forces wins or paid payments cannot change the outcome of
     * the next one.
     */
    @After
    public void reset() {
        AlipayUtils.setAnswerPaid(false);
        server.setWinChance(0.1);
    }

    /** Pays an order as the payment service does. */
    static void paid(String code) throws IOException {
        // Marks the order with this code as paid by posting a TRADE_SUCCESS status with the code
        // as out_trade_no; myPrizesAddressShippingAndReceipt uses it to turn a created order into
        // a listed purchase.
        call("pay/notify", "out_trade_no=" + code + "&trade_status=TRADE_SUCCESS");
    }

    /**
     * Adds one contact address whose parts form ADDRESS and returns the id found in data;
     * updateLuckyDrawLogAddress takes that id as contactAddressId.
     */
    static long address() throws Exception {
        return authed("contactAddress/addContactAddress", "contact=张三&contactPhone=13900000000&province=浙江省"
                + "&city=杭州市&district=西湖区&address=文三路1号").getLong("data");
    }

    /**
     * Returns entry i of the user's order list. In these tests index 0 is the newest order: after
     * a prize and then a purchase, the prize is at index 1.
     */
    static JSONObject order(int i) throws Exception {
        return authed("productOrder/getProductOrders", "").getJSONArray("data").getJSONObject(i);
    }

    /**
     * A list with header or footer views wraps its adapter, so this unwraps it; counts and
     * positions then refer only to data rows.
     */
    static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Rows arrive after the screen starts, so this waits until the unwrapped adapter holds exactly
     * rows items before the list is used.
     */
    static ListView list(Activity a, int id, int rows) {
        ListView lv = a.findViewById(id);
        waitFor(() -> adapter(lv).getCount() == rows);
        return lv;
    }

    /**
     * Builds a new view for item i without a recycled view, so it reads the adapter's current data
     * whatever the list has laid out; later data changes need the view built again.
     */
    static View row(ListView lv, int i) {
        return adapter(lv).getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Fails on a hidden view, and since performClick returns true only when a click listener ran,
     * also on a tap that does nothing.
     */
    static void tap(View v) {
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.performClick());
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * Sets the purchase or draw quantity through the seek bar; 0 is used to check the refusal
     * asking the user to choose a quantity.
     */
    static void count(Activity a, int n) {
        ((SeekBar) a.findViewById(R.id.sb_count)).setProgress(n);
    }

    /**
     * Removes the next recorded started-activity intent, checks that it targets type and returns
     * it so the test can start that screen.
     */
    static Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The first recommended product's detail screen, opened from the home page as the app does. */
    static JiangDetailActivity detail() {
        // The home list must hold 3 recommended goods before the first one is clicked; the detail
        // screen is then started with the intent the click produced.
        HomepageActivity h = start(HomepageActivity.class);
        list(h, R.id.lv_goods, 3).performItemClick(null, 0, 0);
        return start(JiangDetailActivity.class, next(h, JiangDetailActivity.class));
    }

    /** Picks the user's only address in a chooser. */
    static void pick(Activity chooser) {
        // The chooser must list exactly one address; clicking it closes the chooser and shows the
        // success toast, after which tests find the address on the order.
        list(chooser, R.id.lv_address, 1).performItemClick(null, 0, 0);
        waitFor(chooser::isFinishing);
        assertEquals("收货地址设置成功\n可在我的奖品页面查看订单", toast());
    }

    @Test
    public void buyTickets() throws Exception {
        // Ticket count traced: 5 bought; a WeChat request for 3 is only recorded and never paid,
        // so 5 remain; an Alipay payment of 2 is answered paid, so 7; a further unpaid Alipay
        // attempt leaves 7.
        String phone = loggedIn();
        buyTickets(5);
        MyTicketActivity a = start(MyTicketActivity.class);
        waitFor(() -> text(a, R.id.tv_count_detail).equals("5"));
        count(a, 0);
        tap(a, R.id.tv_commit);
        waitForToast("请选择购买数量");
        // Cleared first so the wait below sees only the request made by this tap.
        WechatPayUtils.lastRequest = null;
        count(a, 3);
        tap(a, R.id.tv_commit);
        waitFor(() -> WechatPayUtils.lastRequest != null);
        // Fields checked in order: partner, app id, prepay id, lower-case hex nonce, a timestamp
        // in seconds within 60 of now, the package value and a 32-digit upper-case hex signature.
        String[] wx = WechatPayUtils.lastRequest;
        assertEquals("WECHAT_PARTNER", wx[0]);
        assertEquals("WECHAT_APP_ID", wx[1]);
        assertTrue(wx[2].matches("wxT\\d+"));
        assertTrue(wx[3].matches("[0-9a-f]+"));
        assertTrue(Math.abs(Long.parseLong(wx[4]) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("Sign=WXPay", wx[5]);
        assertTrue(wx[6].matches("[0-9A-F]{32}"));
        assertEquals(5, server.tickets(phone));
        // Choosing Alipay must uncheck WeChat, so only one payment method is selected at a time.
        tap(a, R.id.cb_alipay);
        assertFalse(((CheckBox) a.findViewById(R.id.cb_wechat)).isChecked());
        AlipayUtils.setAnswerPaid(true);
        count(a, 2);
        tap(a, R.id.tv_commit);
        waitForToast("购买成功");
        waitFor(() -> text(a, R.id.tv_count_detail).equals("7"));
        AlipayUtils.setAnswerPaid(false);
        tap(a, R.id.tv_commit);
        // This commit runs with Alipay not answering paid; once the progress bar hides, the server
        // still holds 7 tickets.
        waitFor(() -> a.progressBar.getVisibility() == View.GONE);
        assertEquals(7, server.tickets(phone));
    }

    @Test
    public void ticketRecordsListPaidPurchases() throws Exception {
        // Purchases of 5 and 2 go through buyTickets, while the direct buyLottery call for 9 is
        // never paid. The record screen lists only the 2 paid purchases, newest first.
        loggedIn();
        buyTickets(5);
        authed("clientUser/buyLottery", "boughtLotteryNum=9");
        buyTickets(2);
        MyTicketActivity a = start(MyTicketActivity.class);
        tap(a, R.id.tv_right_btn);
        TicketRecordActivity r = start(TicketRecordActivity.class, next(a, TicketRecordActivity.class));
        ListView lv = list(r, R.id.lv_notice, 2);
        assertEquals("购买抽奖券", text(row(lv, 0), R.id.tv_name));
        assertEquals("2张", text(row(lv, 0), R.id.tv_detail));
        assertEquals("5张", text(row(lv, 1), R.id.tv_detail));
    }

    @Test
    public void luckyDrawWinPutsAddressOnThePrize() throws Exception {
        String phone = loggedIn();
        buyTickets(3);
        address();
        JiangDetailActivity d = detail();
        tap(d, R.id.tv_chou);
        LijichouActivity l = start(LijichouActivity.class, next(d, LijichouActivity.class));
        // Forces a win for the draw below; reset restores 0.1 afterwards.
        server.setWinChance(1);
        count(l, 2);
        // Drawing with 2 of the 3 tickets leaves 1, and the prize text names the product followed
        // by the quantity 2.
        tap(l, R.id.tv_commit);
        waitFor(() -> l.findViewById(R.id.rl_yes_jiang).getVisibility() == View.VISIBLE);
        assertEquals("赣南脐橙 5斤装 * 2", text(l, R.id.tv_text_yes_jiang2));
        assertEquals(1, server.tickets(phone));
        // The address link closes the draw screen and opens the chooser. The chooser receives, as
        // a numeric orderCode, the first of the user's prize orders on the server.
        tap(l, R.id.tv_text_yes_jiang_address);
        assertTrue(l.isFinishing());
        Intent i = next(l, ChooseAddressActivity.class);
        long prize = server.prizeOrders(phone).get(0);
        assertEquals(prize, i.getLongExtra("orderCode", 0));
        pick(start(ChooseAddressActivity.class, i));
        assertEquals(ADDRESS, order(0).getString("receiverAddress"));
        assertEquals("张三", order(0).getString("receiver"));
        assertEquals(2, order(0).getInt("productAmount"));
    }

    @Test
    public void luckyDrawRefusalsAndLosses() throws Exception {
        // Ticket trace: 2 bought; a request for 3 is refused with rl_gif still hidden; then two
        // losing draws of 1 leave 1 and then 0, with no prize order created.
        String phone = loggedIn();
        buyTickets(2);
        JiangDetailActivity d = detail();
        tap(d, R.id.tv_chou);
        LijichouActivity l = start(LijichouActivity.class, next(d, LijichouActivity.class));
        count(l, 0);
        tap(l, R.id.tv_commit);
        waitForToast("请选择购买数量");
        count(l, 3);
        tap(l, R.id.tv_commit);
        waitForToast("抽奖券不足，您只有2张");
        assertEquals(View.GONE, l.findViewById(R.id.rl_gif).getVisibility());
        server.setWinChance(0);
        count(l, 1);
        tap(l, R.id.tv_commit);
        View lost = l.findViewById(R.id.rl_no_jiang);
        waitFor(() -> lost.getVisibility() == View.VISIBLE);
        assertEquals(1, server.tickets(phone));
        // Continue hides the loss panel and draws again with the same count of 1. That shows the
        // panel again and spends the last ticket.
        tap(l, R.id.tv_text_no_jiang_jixu);
        assertEquals(View.GONE, lost.getVisibility());
        waitFor(() -> lost.getVisibility() == View.VISIBLE);
        assertEquals(0, server.tickets(phone));
        assertTrue(server.prizeOrders(phone).isEmpty());
        // This button finishes both the draw screen and the detail screen beneath it.
        tap(l, R.id.tv_text_no_jiang_lookother);
        assertTrue(l.isFinishing());
        assertTrue(d.isFinishing());
    }

    @Test
    public void drawRecordsListWonAndLostDraws() throws Exception {
        // 6 tickets are spent: 3 on a win for product 2, then 1 on product 1 and 2 on product 4 as
        // losses. The won tab has 1 row and the lost tab 2, newest first, so the product 4 draw is
        // row 0 and the 1-ticket draw row 1.
        loggedIn();
        buyTickets(6);
        server.setWinChance(1);
        authed("clientUser/executeLuckyDraw", "productId=2&lotteryNum=3");
        server.setWinChance(0);
        authed("clientUser/executeLuckyDraw", "productId=1&lotteryNum=1");
        authed("clientUser/executeLuckyDraw", "productId=4&lotteryNum=2");
        ChouRecordActivity c = start(ChouRecordActivity.class);
        ListView lv = list(c, R.id.lv_goods, 1);
        assertEquals("西湖龙井 250克", text(row(lv, 0), R.id.tv_name));
        assertEquals("使用奖券：3张", text(row(lv, 0), R.id.tv_count));
        // Switching tabs reloads the same ListView, so lv stays the list to read once the new
        // count is reached.
        tap(c, R.id.iv_nojiang);
        list(c, R.id.lv_goods, 2);
        assertEquals("电饭煲 3升", text(row(lv, 0), R.id.tv_name));
        assertEquals("使用奖券：1张", text(row(lv, 1), R.id.tv_count));
        tap(c, R.id.iv_jiang);
        list(c, R.id.lv_goods, 1);
        assertEquals("西湖龙井 250克", text(row(lv, 0), R.id.tv_name));
    }

    @Test
    public void directPurchasePaidAsksForAnAddress() throws Exception {
        String phone = loggedIn();
        address();
        JiangDetailActivity d = detail();
        tap(d, R.id.tv_zhijiebuy);
        // The captured intent is started unchanged here; directPurchaseShowsTheServersRefusal
        // alters its extra instead.
        Intent buy = next(d, TuhaoActivity.class);
        TuhaoActivity t = start(TuhaoActivity.class, buy);
        assertEquals("直接购买该商品每件只需¥39.9元哦~，太便宜了！", text(t, R.id.tv_count_detail));
        count(t, 0);
        tap(t, R.id.tv_commit);
        waitForToast("请选择购买数量");
        WechatPayUtils.lastRequest = null;
        count(t, 2);
        tap(t, R.id.tv_commit);
        // Paying for 2 by WeChat only records the request. Its prepay id starts wxB, where ticket
        // purchases give wxT, and no prize order exists yet.
        waitFor(() -> WechatPayUtils.lastRequest != null);
        assertTrue(WechatPayUtils.lastRequest[2].matches("wxB\\d+"));
        assertTrue(server.prizeOrders(phone).isEmpty());
        tap(t, R.id.cb_alipay);
        // The quantity stays at 2 for the paid Alipay purchase. The screen then closes and opens
        // ChooseAddressActivity2 with the order code as a string, unlike the numeric id used for
        // prizes.
        AlipayUtils.setAnswerPaid(true);
        tap(t, R.id.tv_commit);
        waitForToast("购买成功,请选择收货地址");
        assertTrue(t.isFinishing());
        Intent i = next(t, ChooseAddressActivity2.class);
        // The paid order is marked buy, holds 2 items and has no receiver until an address is
        // picked; afterwards the server counts it among the prize orders.
        JSONObject o = order(0);
        assertEquals(o.getString("code"), i.getStringExtra("orderCode"));
        assertTrue(o.getBoolean("buy"));
        assertEquals(2, o.getInt("productAmount"));
        assertTrue(o.isNull("receiverAddress"));
        pick(start(ChooseAddressActivity2.class, i));
        assertEquals(ADDRESS, order(0).getString("receiverAddress"));
        assertEquals(1, server.prizeOrders(phone).size());
    }

    @Test
    public void directPurchaseShowsTheServersRefusal() throws Exception {
        loggedIn();
        JiangDetailActivity d = detail();
        tap(d, R.id.tv_zhijiebuy);
        Intent buy = next(d, TuhaoActivity.class);
        // The product in the extra is replaced by one with id 99 so that the server rejects the
        // order; the toast then carries the server's message.
        Goods g = (Goods) buy.getSerializableExtra("data");
        g.setId(99);
        TuhaoActivity t = start(TuhaoActivity.class, buy.putExtra("data", g));
        tap(t, R.id.tv_commit);
        waitForToast("商品不存在");
    }

    @Test
    public void myPrizesAddressShippingAndReceipt() throws Exception {
        String phone = loggedIn();
        buyTickets(1);
        server.setWinChance(1);
        // The label field of the draw result is used as the luckyDrawLogId for the address and as
        // the order passed to ship.
        long won = authed("clientUser/executeLuckyDraw", "productId=2&lotteryNum=1").getJSONObject("data").getLong("label");
        // The direct order is created through the API and then marked paid; being newer, it
        // becomes row 0 and the prize row 1.
        String code = authed("productOrder/addProductOrder", "productId=4&productAmount=2").getString("data");
        paid(code);
        MyjiangActivity m = start(MyjiangActivity.class);
        ListView lv = list(m, R.id.lv_goods, 2);
        View bought = row(lv, 0), prize = row(lv, 1);
        assertTrue(text(bought, R.id.tv_time).endsWith("直接购买"));
        assertEquals("电饭煲 3升", text(bought, R.id.tv_name));
        assertEquals("x2", text(bought, R.id.tv_count));
        assertTrue(text(prize, R.id.tv_time).endsWith("中奖"));
        assertEquals("未发货", text(prize, R.id.tv_status));
        assertEquals("发货地址待确认", text(prize, R.id.tv_status2));
        // Each row's address button leads to a different chooser: the purchase passes its string
        // code, the prize its numeric id.
        tap(bought.findViewById(R.id.tv_inputaddress));
        assertEquals(code, next(m, ChooseAddressActivity2.class).getStringExtra("orderCode"));
        tap(prize.findViewById(R.id.tv_inputaddress));
        assertEquals(won, next(m, ChooseAddressActivity.class).getLongExtra("orderCode", 0));

        // The address and then the shipping are set on the server, and a new MyjiangActivity is
        // started so that the changed data is loaded.
        authed("clientUser/updateLuckyDrawLogAddress", "contactAddressId=" + address() + "&luckyDrawLogId=" + won);
        server.ship(won, "顺丰", "SF1001");
        MyjiangActivity m2 = start(MyjiangActivity.class);
        ListView lv2 = list(m2, R.id.lv_goods, 2);
        prize = row(lv2, 1);
        assertEquals("已发货", text(prize, R.id.tv_status));
        // Carrier and tracking number are joined by two spaces; the unshipped purchase row shows
        // empty text there.
        assertEquals("顺丰  SF1001", text(prize, R.id.tv_post));
        assertEquals(View.GONE, prize.findViewById(R.id.tv_inputaddress).getVisibility());
        assertEquals(ADDRESS, text(prize, R.id.tv_saddress_detail));
        assertEquals("张三", text(prize, R.id.tv_sname_detail));
        assertEquals("", text(row(lv2, 0), R.id.tv_post));
        // A one-element array lets the anonymous observer count data changes; the wait ends once
        // confirming receipt has made the adapter report new data.
        int[] changes = {0};
        adapter(lv2).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        tap(prize.findViewById(R.id.tv_get));
        waitFor(() -> changes[0] > 0);
        // The row is built again from the refreshed data; order index 1 is the prize because the
        // purchase is newer.
        assertEquals("交易已完成", text(row(lv2, 1), R.id.tv_status2));
        assertEquals("FINISH", order(1).getString("status"));
    }
}
