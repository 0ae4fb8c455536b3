// Stands for the shop's own server (not to be had): accounts, catalogue, tickets, draws, orders, addresses, messages, feedback, in memory.
package shopserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    public static final String DEFAULT_CATALOGUE = "stubs/server/catalogue/catalogue.json";
    static final String BASE = "http://203.0.113.10:9080/zhengjingchouhuo/";
    static final String THIRD_PARTY_PASSWORD = "YOUR_THIRD_PARTY_PASSWORD";
    static final Object NULL = JSONObject.NULL;

    private static class Refusal extends Exception {
        final int status;
        final String key;

        Refusal(String message) {
            this(200, "error_description", message);
        }

        Refusal(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    private static class User {
        final String username;
        String password, deviceToken;
        final JSONObject profile = new JSONObject();
        boolean seen;
        int tickets;
        final Set<Long> favourites = new LinkedHashSet<>();
        final List<JSONObject> addresses = new ArrayList<>(), messages = new ArrayList<>(), records = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();

        User(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private static class Order {
        String code, user;
        long productId;
        int amount;
        double price;
        boolean paid;
    }

    private static class Draw {
        long id, productId, time;
        String user;
        int tickets, prizes;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "shop-server");
        t.setDaemon(true);
        return t;
    });
    private final Path folder;
    private final JSONObject catalogue;
    private final Map<Long, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Draw> draws = new ArrayList<>();
    private final List<JSONObject> prizes = new ArrayList<>();
    private final Random random = new Random();
    private double winChance = 0.1;
    private long seq = 1000;

    /** Loads the catalogue (null: the default one) and listens on 127.0.0.1:port (0: any free port). */
    public ShopServer(int port, String cataloguePath) throws IOException {
        Path file = Paths.get(cataloguePath == null ? DEFAULT_CATALOGUE : cataloguePath).toAbsolutePath().normalize();
        folder = file.getParent();
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(file), UTF_8));
            JSONArray list = catalogue.getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                products.put(list.getJSONObject(i).getLong("productId"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad catalogue " + file, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 9080, args.length > 1 ? args[1] : null);
        System.out.println("shop server on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for that phone, or null. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The chance that one ticket of a draw wins (0 never, 1 always). */
    public synchronized void setWinChance(double chance) {
        winChance = chance;
    }

    /** The shop ships a prize order: it becomes SHIPPED and its owner gets a message. */
    public synchronized void ship(long orderId, String company, String awb) {
        for (JSONObject o : prizes) {
            if (o.optLong("productOrderId") == orderId) {
                try {
                    o.put("status", "SHIPPED").put("logisticsCompany", company).put("awb", awb);
                    message(user(o.optString("username")), "订单已发货",
                            "您的「" + o.optString("productName") + "」已由" + company + "发出，运单号" + awb + "。");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no prize order " + orderId);
    }

    /** The ids of the user's prize orders, newest first. */
    public synchronized List<Long> prizeOrders(String username) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject o : newestFirst(prizes)) {
            if (o.optString("username").equals(username)) {
                ids.add(o.optLong("productOrderId"));
            }
        }
        return ids;
    }

    public synchronized int tickets(String username) {
        return user(username).tickets;
    }

    /** The user's messages as "title: body", newest first. */
    public synchronized List<String> messages(String username) {
        List<String> list = new ArrayList<>();
        for (JSONObject m : newestFirst(user(username).messages)) {
            list.add(m.optString("title") + ": " + m.optString("body"));
        }
        return list;
    }

    public synchronized List<String> feedback(String username) {
        return new ArrayList<>(user(username).feedback);
    }

    /** Makes every token of the user unknown, as an expired one is. */
    public synchronized void expire(String username) {
        tokens.values().removeIf(username::equals);
    }

    private User user(String username) {
        User u = users.get(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/?[^/]*/", "");
            Map<String, String> q = params(ex);
            if (route.equals("photos/getPhoto")) {
                Path f = folder.resolve(q.getOrDefault("key", "")).normalize();
                if (!f.startsWith(folder) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(ex, 200, f.toString().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
                }
                return;
            }
            int status = 200;
            String body;
            synchronized (this) {
                Object answer;
                try {
                    answer = route(route, q, ex.getRequestHeaders().getFirst("Authorization"));
                } catch (Refusal r) {
                    status = r.status;
                    answer = status == 401 ? new JSONObject().put("error", r.getMessage())
                            : new JSONObject().put("success", false).put(r.key, r.getMessage());
                }
                body = answer.toString();
            }
            send(ex, status, body.startsWith("{") ? "application/json;charset=UTF-8" : "text/plain", ascii(body).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ascii("{\"success\":false,\"error_description\":\"服务器错误\"}").getBytes(UTF_8));
        }
    }

    private Object route(String r, Map<String, String> q, String auth) throws Exception {
        User u = null;
        if (r.matches("(clientUser|contactAddress|productOrder|pay|feedback)/.*") && !r.equals("pay/notify")) {
            if (auth == null || !auth.startsWith("Bearer ")) {
                throw new Refusal(401, "error", "unauthorized");
            }
            u = users.get(tokens.get(auth.substring(7).trim()));
            if (u == null) {
                throw new Refusal(401, "error", "invalid_token");
            }
        }
        switch (r) {
            case "anonymous/verifyPhoneNo": {
                String phone = need(q, "username");
                boolean known = users.containsKey(phone), validate = "true".equals(q.get("validate"));
                if (validate && known) {
                    throw new Refusal("该手机号已注册");
                }
                if (!validate && !known) {
                    throw new Refusal("该手机号未注册");
                }
                // This stub sends no SMS. The code is only stored in codes and printed to standard
                // output, and it can be read back with code(phone).
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("code for " + phone + ": " + code);
                return ok(NULL);
            }
            case "anonymous/register": {
                String phone = need(q, "username");
                if (users.containsKey(phone)) {
                    throw new Refusal("该手机号已注册");
                }
                checkCode(phone, q.get("vCode"));
                newUser(phone, need(q, "password"));
                codes.remove(phone);
                return ok(NULL);
            }
            case "anonymous/resetPassword": {
                String phone = need(q, "username");
                if (!users.containsKey(phone)) {
                    throw new Refusal("该手机号未注册");
                }
                checkCode(phone, q.get("vCode"));
                users.get(phone).password = need(q, "newPassword");
                codes.remove(phone);
                return ok(NULL);
            }
            case "oauth/token": {
                User x = users.get(q.get("username"));
                if (x == null || !x.password.equals(q.get("password")) || !"password".equals(q.get("grant_type"))) {
                    return new JSONObject().put("error", "invalid_grant").put("error_description", "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, x.username);
                // Tokens here never lapse on their own: expires_in announces 43199 seconds, but a
                // token stays valid until expire(username) removes it.
                return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 43199);
            }
            case "anonymous/loginByThirdParty": {
                String id = need(q, "openId");
                User x = users.containsKey(id) ? users.get(id) : newUser(id, THIRD_PARTY_PASSWORD);
                x.password = THIRD_PARTY_PASSWORD;
                x.profile.put("realName", opt(q, "name")).put("avatarUrl", opt(q, "avatarUrl")).put("sex", opt(q, "sex"));
                return ok(NULL);
            }
            case "clientUser/registerToken": {
                u.deviceToken = q.get("deviceToken");
                JSONObject p = new JSONObject(u.profile.toString()).put("firstLogin", !u.seen);
                u.seen = true;
                return ok(p);
            }
            case "clientUser/changePassword":
                if (!u.password.equals(q.get("oldPassword"))) {
                    throw new Refusal("原密码错误");
                }
                u.password = need(q, "newPassword");
                return ok(NULL);
            case "appResource/getAppResources": {
                JSONArray b = catalogue.getJSONArray("banners");
                return ok(new JSONArray().put(new JSONObject().put("images", join(b, "image")).put("urls", join(b, "url"))
                        .put("ids", join(b, "id")).put("types", join(b, "type"))));
            }
            case "product/getProducts": {
                String param = opt(q, "param"), category = q.get("secondCategoryId");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : products.values()) {
                    if (p.getString("name").contains(param) && (!"true".equals(q.get("recommend")) || p.optBoolean("recommend"))
                            && (category == null || category.equals(p.optString("secondCategoryId")))) {
                        list.add(p);
                    }
                }
                if ("true".equals(q.get("hot"))) {
                    list.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("joinNumber")).reversed());
                } else if ("false".equals(q.get("hot"))) {
                    list.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("productId")).reversed());
                }
                JSONArray a = new JSONArray();
                for (JSONObject p : page(list, q)) {
                    a.put(product(p, users.get(q.get("username"))));
                }
                return ok(a);
            }
            case "product/getProduct":
                return ok(product(product(q), users.get(q.get("username"))));
            case "product/getLuckyDrawLogs": {
                long id = num(q, "productId");
                JSONArray a = new JSONArray();
                for (Draw d : newestFirst(draws)) {
                    if (d.productId == id && d.prizes > 0) {
                        a.put(new JSONObject().put("username", d.user).put("creationTimeStr", time(d.time))
                                .put("avatarUrl", users.get(d.user).profile.optString("avatarUrl")));
                    }
                }
                return ok(a);
            }
            case "productCategory/getProductCategorys": {
                JSONArray cats = catalogue.getJSONArray("categories"), a = new JSONArray();
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    if (q.get("parentId") == null) {
                        a.put(new JSONObject().put("productCategoryId", c.get("productCategoryId")).put("name", c.get("name")));
                    } else if (q.get("parentId").equals(c.optString("productCategoryId"))) {
                        JSONArray children = c.getJSONArray("children");
                        for (int j = 0; j < children.length(); j++) {
                            a.put(children.getJSONObject(j));
                        }
                    }
                }
                return ok(a);
            }
            case "informationCategory/getInformationCategorys": {
                JSONArray cats = catalogue.getJSONArray("informationCategories"), a = new JSONArray();
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    a.put(new JSONObject().put("informationCategoryId", c.get("informationCategoryId")).put("name", c.get("name")));
                }
                return ok(a);
            }
            case "information/getInformations": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : informationCategories()) {
                    if (c.optString("informationCategoryId").equals(q.get("categoryId"))) {
                        list = items(c);
                    }
                }
                return ok(new JSONArray(page(list, q)));
            }
            case "information/getInformation":
                for (JSONObject c : informationCategories()) {
                    for (JSONObject item : items(c)) {
                        if (item.optString("informationId").equals(q.get("informationId"))) {
                            return ok(item);
                        }
                    }
                }
                throw new Refusal("资讯不存在");
            case "clientUser/getProductFavorites": {
                JSONArray a = new JSONArray();
                List<JSONObject> list = new ArrayList<>();
                for (long id : u.favourites) {
                    if (products.get(id).getString("name").contains(opt(q, "param"))) {
                        list.add(products.get(id));
                    }
                }
                for (JSONObject p : page(newestFirst(list), q)) {
                    a.put(new JSONObject().put("productResponse", product(p, u)));
                }
                return ok(a);
            }
            case "clientUser/addProductFavorite":
                u.favourites.add(product(q).getLong("productId"));
                return ok(NULL);
            case "clientUser/deleteProductFavorite":
                u.favourites.remove(num(q, "productId"));
                return ok(NULL);
            case "clientUser/getLotteryCount":
                return ok(u.tickets);
            case "clientUser/buyLottery": {
                int n = (int) num(q, "boughtLotteryNum");
                if (n <= 0) {
                    throw new Refusal("请选择购买数量");
                }
                return ok(order("T", u, 0, n, n * catalogue.optDouble("ticketPrice", 1)).code);
            }
            case "productOrder/addProductOrder":
                try {
                    JSONObject p = product(q);
                    int n = (int) num(q, "productAmount");
                    if (n <= 0) {
                        throw new Refusal("请选择购买数量");
                    }
                    return ok(order("B", u, p.getLong("productId"), n, n * p.getDouble("normalPrice")).code);
                } catch (Refusal e) {
                    throw new Refusal(200, "error", e.getMessage());
                }
            case "pay/getAlipayParamByOrder": {
                Order o = payable(u, q);
                return ok(new JSONObject().put("orderCode", o.code).put("title", title(o)).put("description", title(o) + " × " + o.amount)
                        .put("price", o.price).put("partner", "ALIPAY_PARTNER").put("seller_email", "seller@shop.example")
                        .put("notify_url", BASE + "pay/notify").put("key", "ALIPAY_KEY"));
            }
            case "pay/getWechatParamByOrder": {
                Order o = payable(u, q);
                String nonce = Long.toHexString(random.nextLong()), stamp = String.valueOf(now() / 1000), prepay = "wx" + o.code;
                // WeChat Pay's standard sign appends the merchant API key as "&key=..." to the
                // sorted fields before hashing. This stub hashes the sorted fields with no key and
                // uses the fixed ids WECHAT_APP_ID and WECHAT_PARTNER.
                byte[] sign = MessageDigest.getInstance("MD5").digest(("appid=WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay"
                        + "&partnerid=WECHAT_PARTNER&prepayid=" + prepay + "&timestamp=" + stamp).getBytes(UTF_8));
                return ok(new JSONObject().put("appId", "WECHAT_APP_ID").put("partnerId", "WECHAT_PARTNER").put("prepayId", prepay)
                        .put("nonceStr", nonce).put("timeStamp", stamp).put("packageValue", "Sign=WXPay")
                        .put("sign", String.format("%032X", new BigInteger(1, sign))));
            }
            case "pay/notify": {
                Order o = orders.get(q.get("out_trade_no"));
                if (o == null || !"TRADE_SUCCESS".equals(q.get("trade_status"))) {
                    return "fail";
                }
                if (!o.paid) {
                    o.paid = true;
                    User x = users.get(o.user);
                    if (o.productId == 0) {
                        x.tickets += o.amount;
                        x.records.add(new JSONObject().put("creationTime", now()).put("description", "购买抽奖券").put("lotteryCount", o.amount));
                    } else {
                        prize(++seq, o.code, x, products.get(o.productId), o.amount, true);
                    }
                }
                return "success";
            }
            case "clientUser/getLotteryRecords":
                return ok(new JSONArray(newestFirst(u.records)));
            case "clientUser/executeLuckyDraw": {
                JSONObject p = product(q);
                int n = (int) num(q, "lotteryNum");
                if (n <= 0) {
                    throw new Refusal("请选择抽奖券数量");
                }
                if (n > u.tickets) {
                    throw new Refusal("抽奖券不足，您只有" + u.tickets + "张");
                }
                u.tickets -= n;
                Draw d = new Draw();
                d.id = ++seq;
                d.user = u.username;
                d.productId = p.getLong("productId");
                d.tickets = n;
                d.time = now();
                for (int i = 0; i < n; i++) {
                    d.prizes += random.nextDouble() < winChance ? 1 : 0;
                }
                draws.add(d);
                p.put("joinNumber", p.optInt("joinNumber") + 1);
                if (d.prizes > 0) {
                    p.put("winnerNumber", p.optInt("winnerNumber") + 1);
                    prize(d.id, "D" + d.id, u, p, d.prizes, false);
                    message(u, "恭喜中奖", "您抽中了「" + p.getString("name") + "」× " + d.prizes + "，请填写收货地址。");
                }
                return ok(new JSONObject().put("label", d.id).put("value", d.prizes));
            }
            case "clientUser/getLuckyDrawLogs": {
                boolean lucky = "true".equals(q.get("lucky"));
                JSONArray a = new JSONArray();
                for (Draw d : newestFirst(draws)) {
                    if (d.user.equals(u.username) && (d.prizes > 0) == lucky) {
                        JSONObject p = products.get(d.productId);
                        a.put(new JSONObject().put("productName", p.getString("name")).put("ticketNumber", d.tickets)
                                .put("creationTimeStr", time(d.time)).put("productImage", p.optString("images")));
                    }
                }
                return ok(a);
            }
            case "clientUser/updateLuckyDrawLogAddress":
                return deliverTo(prize(u, "productOrderId", need(q, "luckyDrawLogId"), false), address(u, q));
            case "pay/updateOrderAddress":
                return deliverTo(prize(u, "code", need(q, "orderCode"), true), address(u, q));
            case "productOrder/getProductOrders": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : newestFirst(prizes)) {
                    if (o.getString("username").equals(u.username)) {
                        list.add(o);
                    }
                }
                return ok(new JSONArray(page(list, q)));
            }
            case "productOrder/confirmProductOrder": {
                JSONObject o = prize(u, "productOrderId", need(q, "ids"), "true".equals(q.get("buy")));
                if (!"SHIPPED".equals(o.getString("status"))) {
                    throw new Refusal("订单尚未发货");
                }
                o.put("status", "FINISH");
                return ok(NULL);
            }
            case "contactAddress/getContactAddresses":
                return ok(new JSONArray(page(u.addresses, q)));
            case "contactAddress/addContactAddress": {
                JSONObject a = fill(new JSONObject().put("contactAddressId", ++seq), q);
                u.addresses.add(a);
                return ok(a.get("contactAddressId"));
            }
            case "contactAddress/editContactAddress":
                fill(address(u, q), q);
                return ok(NULL);
            case "contactAddress/deleteContactAddress":
                u.addresses.remove(address(u, q));
                return ok(NULL);
            case "clientUser/getNotificationMessages":
                return ok(new JSONArray(page(newestFirst(u.messages), q)));
            case "clientUser/deleteAllNotificationMessage":
                u.messages.clear();
                return ok(NULL);
            case "feedback/addFeedback":
                u.feedback.add(need(q, "suggestion"));
                return ok(NULL);
            default:
                throw new Refusal(404, "error_description", "接口不存在");
        }
    }

    private User newUser(String username, String password) throws JSONException {
        User x = new User(username, password);
        for (String key : new String[] {"realName", "city", "avatarUrl", "sex", "birthday", "email"}) {
            x.profile.put(key, "");
        }
        x.profile.put("username", username);
        users.put(username, x);
        message(x, "注册成功", "欢迎加入，每张抽奖券都有机会赢取好礼！");
        return x;
    }

    private void message(User u, String title, String body) throws JSONException {
        u.messages.add(new JSONObject().put("notificationMessageId", ++seq).put("title", title).put("body", body).put("creationTime", now()));
    }

    private void checkCode(String phone, String code) throws Refusal {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Refusal("验证码错误");
        }
    }

    private JSONObject product(Map<String, String> q) throws Refusal {
        JSONObject p = products.get(num(q, "productId"));
        if (p == null) {
            throw new Refusal("商品不存在");
        }
        return p;
    }

    private JSONObject product(JSONObject p, User viewer) throws JSONException {
        return new JSONObject(p.toString()).put("inFavorite", viewer != null && viewer.favourites.contains(p.getLong("productId")));
    }

    private Order order(String prefix, User u, long productId, int amount, double price) {
        Order o = new Order();
        o.code = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date(now())) + (++seq);
        o.user = u.username;
        o.productId = productId;
        o.amount = amount;
        o.price = Math.round(price * 100) / 100.0;
        orders.put(o.code, o);
        return o;
    }

    private Order payable(User u, Map<String, String> q) throws Refusal {
        Order o = orders.get(need(q, "orderCode"));
        if (o == null || !o.user.equals(u.username)) {
            throw new Refusal("订单不存在");
        }
        if (o.paid) {
            throw new Refusal("订单已支付");
        }
        return o;
    }

    private String title(Order o) throws JSONException {
        return o.productId == 0 ? "抽奖券" : products.get(o.productId).getString("name");
    }

    private void prize(long id, String code, User u, JSONObject p, int amount, boolean buy) throws JSONException {
        prizes.add(new JSONObject().put("productOrderId", id).put("code", code).put("productId", p.getLong("productId"))
                .put("productName", p.getString("name")).put("productAmount", amount).put("images", p.optString("images"))
                .put("buy", buy).put("status", "NEW").put("creationTime", time(now())).put("receiver", NULL)
                .put("receiverPhone", NULL).put("receiverAddress", NULL).put("logisticsCompany", NULL).put("awb", NULL)
                .put("username", u.username));
    }

    private JSONObject prize(User u, String key, String value, boolean buy) throws Refusal {
        for (JSONObject o : prizes) {
            if (o.optString("username").equals(u.username) && o.optString(key).equals(value) && o.optBoolean("buy") == buy) {
                return o;
            }
        }
        throw new Refusal("订单不存在");
    }

    private JSONObject address(User u, Map<String, String> q) throws Refusal {
        for (JSONObject a : u.addresses) {
            if (a.optString("contactAddressId").equals(q.get("contactAddressId"))) {
                return a;
            }
        }
        throw new Refusal("地址不存在");
    }

    private JSONObject fill(JSONObject a, Map<String, String> q) throws JSONException {
        for (String key : new String[] {"contact", "contactPhone", "province", "city", "district", "address"}) {
            a.put(key, opt(q, key));
        }
        return a;
    }

    private JSONObject deliverTo(JSONObject o, JSONObject a) throws JSONException {
        o.put("receiver", a.getString("contact")).put("receiverPhone", a.getString("contactPhone")).put("receiverAddress",
                a.getString("province") + a.getString("city") + a.getString("district") + a.getString("address"));
        return ok(NULL);
    }

    private List<JSONObject> informationCategories() throws JSONException {
        return items(catalogue, "informationCategories");
    }

    private static List<JSONObject> items(JSONObject category) throws JSONException {
        return items(category, "informations");
    }

    private static List<JSONObject> items(JSONObject o, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static String join(JSONArray a, String key) throws JSONException {
        StringJoiner j = new StringJoiner(",");
        for (int i = 0; i < a.length(); i++) {
            j.add(a.getJSONObject(i).optString(key));
        }
        return j.toString();
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> q) throws Refusal {
        int limit = q.containsKey("limit") ? (int) num(q, "limit") : items.size();
        int from = Math.min(items.size(), Math.max(0, (q.containsKey("page") ? (int) num(q, "page") - 1 : 0) * limit));
        return items.subList(from, Math.max(from, Math.min(items.size(), from + limit)));
    }

    private static String need(Map<String, String> q, String name) throws Refusal {
        String v = q.get(name);
        if (v == null || v.isEmpty()) {
            throw new Refusal("缺少参数：" + name);
        }
        return v;
    }

    private static String opt(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    private static long num(Map<String, String> q, String name) throws Refusal {
        try {
            return Long.parseLong(need(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("参数有误：" + name);
        }
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Non-ASCII as \\uXXXX, so that the answer reads the same whatever charset the app decodes it with. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) {
            decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
        }
        return q;
    }

    private static void decode(String s, Map<String, String> q) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
