package com.torritor.zjch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.newproject.application.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Starts the shop server stand-in once, points the app at it through the proxy setting, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ShopServer server;
    private static long phones = System.currentTimeMillis() % 100000000L;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = new ShopServer(0, null);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
        }
    }

    /** Idles the paused main looper until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast, the app's own custom ones included, or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", ++phones % 100000000L);
    }

    /** Registers a new user on the server and stores its token as a login does; answers the phone. */
    protected static String loggedIn() throws Exception {
        String phone = newPhone();
        call("anonymous/verifyPhoneNo", "username=" + phone + "&validate=true");
        call("anonymous/register", "username=" + phone + "&password=secret1&vCode=" + server.code(phone));
        String token = new JSONObject(call("oauth/token", "grant_type=password&username=" + phone
                + "&password=secret1")).getString("access_token");
        MyApplication.getSharedUserInfo().edit().putString("token", token).putString("username", phone).commit();
        return phone;
    }

    /** Posts a form straight to the server, as a direct client of the shop would. */
    protected static String call(String path, String form) throws IOException {
        return send(path, form, null);
    }

    /** Posts a form straight to the server as the logged-in user, with the stored token. */
    protected static JSONObject authed(String path, String form) throws Exception {
        return new JSONObject(send(path, form, MyApplication.getSharedUserInfo().getString("token", "")));
    }

    /** Buys n tickets and pays for them, as the payment service tells the server. */
    protected static void buyTickets(int n) throws Exception {
        call("pay/notify", "out_trade_no=" + authed("clientUser/buyLottery", "boughtLotteryNum=" + n).getString("data")
                + "&trade_status=TRADE_SUCCESS");
    }

    private static String send(String path, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/zhengjingchouhuo/" + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
