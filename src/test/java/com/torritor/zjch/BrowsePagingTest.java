/*
 * Checks paging on the home and search lists against a second server whose catalogue holds 40
 * generated recommended products. bigCatalogue runs after the base class has started the default
 * server; it builds the catalogue and moves the proxy port to the new server, and defaultCatalogue
 * stops that server and points the app back. The waits expect pages of 15 rows, so counts go 15,
 * 30, then 40, with a short last page of 10.
 */
package com.torritor.zjch;

import static com.torritor.zjch.BrowseTest.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.torritor.newproject.widget.CustomScrollView;
import com.torritor.zjch.activity.HomepageActivity;
import com.torritor.zjch.activity.SearchActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import shopserver.ShopServer;

/** Paging on a catalogue of 40 recommended goods, served by a second server. */
public class BrowsePagingTest extends AppTestBase {
    private static ShopServer big;

    @BeforeClass
    public static void bigCatalogue() throws Exception {
        // The default catalogue is read so every other section stays as it is and only products is
        // replaced.
        JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get(ShopServer.DEFAULT_CATALOGUE)), UTF_8));
        JSONArray products = new JSONArray();
        // Product i is named 商品i, with price and join number both i.
        for (int i = 1; i <= 40; i++) {
            products.put(new JSONObject().put("productId", i).put("name", "商品" + i).put("normalPrice", i)
                    .put("images", "red.png").put("recommend", true).put("joinNumber", i).put("tags", "[]"));
        }
        Path file = Files.createTempDirectory("catalogue").resolve("catalogue.json");
        Files.write(file, c.put("products", products).toString().getBytes(UTF_8));
        // red.png is copied beside the new catalogue file, under the name every product's images
        // field gives.
        Files.copy(Paths.get("stubs/server/catalogue/red.png"), file.resolveSibling("red.png"));
        big = new ShopServer(0, file.toString());
        // The app reaches servers through the proxy setting, so changing the port moves its
        // traffic to the big catalogue.
        System.setProperty("http.proxyPort", "" + big.port());
    }

    @AfterClass
    public static void defaultCatalogue() {
        big.stop();
        System.setProperty("http.proxyPort", "" + server.port());
    }

    @Test
    public void homeLoadMoreAppendsAndRefreshReloadsFirstPage() {
        HomepageActivity h = start(HomepageActivity.class);
        ListView lv = h.findViewById(R.id.lv_goods);
        CustomScrollView csv = h.findViewById(R.id.csv);
        waitFor(() -> inner(lv).getCount() == 15 && csv.getChildAt(0).getHeight() > csv.getHeight());
        csv.scrollTo(0, csv.getChildAt(0).getHeight());
        waitFor(() -> inner(lv).getCount() == 30);
        assertEquals("商品16", text(lv, 15, R.id.tv_name));
        csv.scrollTo(0, 0);
        // Down at y 20, a move, and up at y 300: a 280 pixel pull from the top, which refreshes
        // back to the first page.
        drag(csv, 0, 20, 0, 300, 0, 300);
        waitFor(() -> inner(lv).getCount() == 15);
        assertEquals("商品1", text(lv, 0, R.id.tv_name));
    }

    @Test
    public void searchLoadMoreAppendsUntilAShortPageHidesTheFooter() {
        SearchActivity s = start(SearchActivity.class);
        ListView lv = s.findViewById(R.id.my_collect);
        for (int n : new int[] {15, 30}) {
            waitFor(() -> inner(lv).getCount() == n && footer(lv).getVisibility() == View.VISIBLE);
            footer(lv).performClick();
        }
        waitFor(() -> inner(lv).getCount() == 40 && footer(lv).getVisibility() == View.GONE);
        assertEquals("商品40", text(lv, 39, R.id.tv_name));
        drag(lv, 0, 20, 0, 150, 0, 300, 0, 300);
        waitFor(() -> inner(lv).getCount() == 15 && footer(lv).getVisibility() == View.VISIBLE);
    }
}
