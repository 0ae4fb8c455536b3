/*
 * Robolectric tests of the message list, message detail and feedback screens, run against the
 * server object from AppTestBase. Messages are produced by winning draws and shipping one prize.
 * The list is read through the adapter inside XListView, and paging is driven by synthetic drag
 * gestures: pulling up loads more and pulling down refreshes.
 */
package com.torritor.zjch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torritor.newproject.widget.XListView;
import com.torritor.zjch.activity.NewsActivity;
import com.torritor.zjch.activity.NewsDetailActivity;
import com.torritor.zjch.activity.SuggestionActivity;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest extends AppTestBase {

    /** A new user with the server's messages of its registration, `wins` prizes won and one shipping. */
    static String userWithMessages(int wins) throws Exception {
        // Message count traced: one for registration, one per win and one for the shipping, so 1
        // win gives 3 messages and 26 wins give 28.
        String user = loggedIn();
        buyTickets(wins);
        server.setWinChance(1);
        // The finally block puts the win chance back at 0.1 even when a draw call throws.
        try {
            for (int i = 0; i < wins; i++) {
                authed("clientUser/executeLuckyDraw", "productId=1&lotteryNum=1");
            }
        } finally {
            server.setWinChance(0.1);
        }
        server.ship(server.prizeOrders(user).get(0), "顺丰", "SF100");
        return user;
    }

    static ListAdapter rows(XListView lv) {
        // The cast assumes XListView wraps its data adapter together with header and footer views;
        // the wrapped adapter holds only message rows.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    static String title(XListView lv, int i) {
        return ((TextView) rows(lv).getView(i, null, lv).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Scrolls to the top (pulling down) or the bottom (pulling up), then pulls by dy. */
    static void drag(XListView lv, float dy) {
        // Each pass scrolls 300 pixels toward the end the pull starts from until the first or last
        // row is visible. A down at y 200, a move to 200 plus dy and an up then form the pull, so
        // a negative dy pulls up from the bottom.
        waitFor(() -> {
            lv.scrollListBy(dy > 0 ? -300 : 300);
            return dy > 0 ? lv.getFirstVisiblePosition() == 0 : lv.getLastVisiblePosition() == lv.getCount() - 1;
        });
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
    }

    @Test
    public void messagesListedOpenedAndCleared() throws Exception {
        String user = userWithMessages(1);
        NewsActivity a = start(NewsActivity.class);
        XListView lv = a.findViewById(R.id.lv_notice);
        // Messages are listed newest first.
        waitFor(() -> rows(lv).getCount() == 3);
        assertEquals("订单已发货 恭喜中奖 注册成功", title(lv, 0) + " " + title(lv, 1) + " " + title(lv, 2));
        // Position 1 is the first message because the header view takes position 0, so this opens
        // the shipping message.
        lv.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        WebView web = start(NewsDetailActivity.class, detail).findViewById(R.id.webview);
        // The server's newest message is its title, a colon and a space, followed by the text the
        // detail page loads into the web view.
        assertEquals(server.messages(user).get(0), "订单已发货: " + shadowOf(web).getLastLoadData().data);

        a.findViewById(R.id.tv_right_btn).performClick();
        waitForToast("清空成功");
        assertEquals(0, rows(lv).getCount());
        assertEquals(0, server.messages(user).size());
    }

    @Test
    public void loadMoreAsksForNextPageAndRefreshReloadsFirst() throws Exception {
        // 28 messages: the first page shows 25; pulling up at the bottom loads the last 3, ending
        // with the oldest; pulling down reloads only the first 25, with the newest on top.
        userWithMessages(26);
        NewsActivity a = start(NewsActivity.class);
        XListView lv = a.findViewById(R.id.lv_notice);
        waitFor(() -> rows(lv).getCount() == 25);
        drag(lv, -200);
        waitFor(() -> rows(lv).getCount() == 28);
        assertEquals("注册成功", title(lv, 27));
        drag(lv, 200);
        waitFor(() -> rows(lv).getCount() == 25);
        assertEquals("订单已发货", title(lv, 0));
    }

    @Test
    public void feedbackRefusesEmptyThenSendsAndCloses() throws Exception {
        String user = loggedIn();
        SuggestionActivity s = start(SuggestionActivity.class);
        // Sending an empty field is refused and keeps the screen open. Entered text is then sent,
        // the screen closes, and the server stores exactly that one entry.
        s.findViewById(R.id.tv_commit).performClick();
        waitForToast("说点什么吧");
        ((TextView) s.findViewById(R.id.et)).setText("希望多上新品");
        s.findViewById(R.id.tv_commit).performClick();
        waitForToast("反馈成功");
        assertTrue(s.isFinishing());
        assertEquals(Arrays.asList("希望多上新品"), server.feedback(user));
    }
}
