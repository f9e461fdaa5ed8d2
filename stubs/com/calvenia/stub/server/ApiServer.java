// Stand-in for the app's API server, used by the start run and the tests; not shipped in the app.
package com.calvenia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps every user, order, code and log in memory and computes each answer from the requests
 * (the wire format is the one HttpBuilder sends and parses). API
 * answers use the envelope {code, msg, data}: code 0 is success; any other code carries the
 * server's message in msg. Params come from the query and/or a JSON (or form) body. The session
 * token travels as "Authorization: Bearer <token>" (a "token" header or parameter is taken too).
 * Besides /api/..., it serves the remote config (/config), placeholder images (/img/*.png), the
 * upgrade package (/download/app.apk), web pages (/pages/*.html) and log uploads (/upload/log).
 */
public final class ApiServer {

    public static final int OK = 0;
    public static final int ERROR = 1;
    /** Envelope code for a missing or outdated session token. */
    public static final int NOT_LOGGED_IN = 401;

    static final long DAY = 24L * 3600 * 1000;
    static final BigDecimal MIN_WITHDRAW = BigDecimal.TEN;
    static final BigDecimal REBATE = new BigDecimal("0.2");
    static final BigDecimal FIRST_REBATE = new BigDecimal("0.3");
    /** Envelope code of a login that found no user: data {ticket} lets the app register. */
    public static final int NEEDS_REGISTER = 1001;
    static final long GB = 1024L * 1024 * 1024;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    // ---- state ----
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Login tickets: what an unregistered login verified (phone) or a quick-login link's user. */
    private final Map<String, String> tickets = new HashMap<>();
    private final List<String> installs = new ArrayList<>();
    private final List<byte[]> uploadedLogs = new ArrayList<>();
    private final Map<String, CardKey> cardKeys = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Prize> prizes = new ArrayList<>();
    private boolean lotteryNotDuring;
    private boolean lotteryCompleted;
    private int nextId = 1000;
    /** 0 VIP time, 1 traffic, 2 both (the config's and every user's billing type). */
    private int billingType = 2;
    private boolean exchangeEnabled = true;
    private final Map<String, Object> configOverrides = new HashMap<>();
    private boolean buyVipPromotion = true;
    private boolean invitePromotion = true;
    private int upgradeVersionCode;
    private String upgradeVersionName;
    private boolean upgradeMust;
    private boolean upgradeDownload = true;
    private volatile boolean downloadFails;
    private boolean accountInfoFails;

    public ApiServer() {
        plans.add(new Plan("time_month", "time", "1 Month", "9.99", "12.99", "Hot", 30, 0));
        plans.add(new Plan("time_year", "time", "1 Year", "59.99", "119.88", "Best value", 365, 0));
        plans.get(1).giftDays = 30;
        plans.add(new Plan("traffic_100", "traffic", "100 GB", "4.99", null, "", 0, 100));
        plans.add(new Plan("traffic_500", "traffic", "500 GB", "14.99", "19.99", "Popular", 0, 500));
        prizes.add(new Prize("1 day VIP", 5, 1, 0));
        prizes.add(new Prize("7 days VIP", 2, 7, 0));
        prizes.add(new Prize("0.50 USDT", 3, 0, 50));
        notices.add(obj("id", 1L, "title", "Welcome", "content", "<p>Welcome to the service.</p>",
                "notify_time", System.currentTimeMillis(), "click_url", "", "popup", false));
        registerRoutes();
    }

    // ---- lifecycle ----

    /** Starts listening on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** This server's own address, e.g. http://127.0.0.1:12345 (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Address of the remote config that the app starts from. */
    public String getConfigUrl() {
        return getBaseUrl() + "/config";
    }

    // ---- hooks for tests and the start run ----

    /** The last code sent to a phone number or an email address, or null. */
    public synchronized String getLastCode(String target) {
        return lastCodes.get(target);
    }

    /**
     * Marks an unpaid order paid (the gateway part paid outside, the balance part taken from the
     * balance) and delivers the plan; false when it is not unpaid or the balance is short.
     */
    public synchronized boolean markOrderPaid(String invoiceId) {
        Order o = orders.get(invoiceId);
        if (o == null || !"unpaid".equals(o.status)) {
            return false;
        }
        User u = users.get(o.userId);
        if (u.balance.compareTo(o.balancePay) < 0) {
            return false;
        }
        if (o.balancePay.signum() > 0) {
            addBalance(u, o.balancePay.negate(), "Order " + o.tradeNo);
        }
        o.status = o.gatewayPay.signum() > 0 ? "paid_gateway" : "paid_balance";
        o.payTime = System.currentTimeMillis();
        deliver(u, o.plan, o.price);
        return true;
    }

    /** Issues a new card key for a plan; it can be redeemed once. */
    public synchronized String issueCardKey(String productId) {
        String no = "CK" + Long.toString(Math.abs(random.nextLong()) % 10_000_000_000L);
        cardKeys.put(no, new CardKey(no, plan(productId)));
        return no;
    }

    public synchronized void setLotteryNotDuring(boolean notDuring) {
        lotteryNotDuring = notDuring;
    }

    public synchronized void setLotteryCompleted(boolean completed) {
        lotteryCompleted = completed;
    }

    /** Remaining count of each lottery prize, by name. */
    public synchronized Map<String, Integer> getPrizeCounts() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Prize p : prizes) {
            m.put(p.name, p.count);
        }
        return m;
    }

    /** Creates a user with an account (email, phone or name) and password; returns its id. */
    public synchronized int addUser(String account, String password) {
        if (byAccount(account) != null) {
            throw new IllegalArgumentException("account exists: " + account);
        }
        return createUser(account, password, false, null).id;
    }

    public synchronized void setBalance(String account, String amount) {
        User u = byAccount(account);
        addBalance(u, new BigDecimal(amount).subtract(u.balance), "Adjustment");
    }

    public synchronized String getBalance(String account) {
        return money(byAccount(account).balance);
    }

    /** The user's own invite code (what an invitee binds). */
    public synchronized String getInviteCode(String account) {
        return byAccount(account).inviteCode;
    }

    /** Sets a user's entitlement: expiry (ms since epoch, 0 = none) and traffic quota/used. */
    public synchronized void setEntitlement(String account, long expireTime, long transferEnable, long used) {
        User u = byAccount(account);
        u.expireTime = expireTime;
        u.transferEnable = transferEnable;
        u.download = used;
        u.upload = 0;
    }

    public synchronized void addMessage(String account, String title, String content) {
        byAccount(account).messages.add(0, new Msg(nextId++, title, content));
    }

    /** Adds a notice (HTML content); popup ones are shown as a dialog by the app. */
    public synchronized void addNotice(String title, String content, String clickUrl, boolean popup) {
        notices.add(0, obj("id", (long) nextId++, "title", title, "content", content,
                "notify_time", System.currentTimeMillis(), "click_url", clickUrl, "popup", popup));
    }

    /** Records traffic the user used (bytes): it counts against the quota and shows in the log. */
    public synchronized void addTraffic(String account, long bytes) {
        User u = byAccount(account);
        u.download += bytes;
        u.trafficLogs.add(0, obj("id", nextId++, "time", System.currentTimeMillis(), "traffic", bytes));
    }

    /** Whether the user is an agent (agent info carries rebate ratios only for agents). */
    public synchronized void setAgent(String account, boolean agent) {
        byAccount(account).agent = agent;
    }

    public synchronized void setLifelong(String account, boolean lifelong) {
        byAccount(account).lifelong = lifelong;
    }

    /** Bodies of the log uploads received, oldest first. */
    public synchronized List<byte[]> getUploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    /** The device id of each installation report, in order. */
    public synchronized List<String> getInstalls() {
        return new ArrayList<>(installs);
    }

    /** Status of an order: unpaid, paid_balance, paid_gateway or cancelled; null if unknown. */
    public synchronized String getOrderStatus(String invoiceId) {
        Order o = orders.get(invoiceId);
        return o == null ? null : o.status;
    }

    /** Invoice ids of a user's orders, newest first. */
    public synchronized List<String> getOrderIds(String account) {
        List<String> ids = new ArrayList<>();
        int userId = byAccount(account).id;
        for (Order o : orders.values()) {
            if (o.userId == userId) {
                ids.add(0, o.invoiceId);
            }
        }
        return ids;
    }

    /**
     * Offers a release: version, forced or not, and whether it has a download address. No release
     * is offered until this is called; a versionCode of 0 or less withdraws the offer.
     */
    public synchronized void setUpgrade(int versionCode, String versionName, boolean must, boolean withDownload) {
        upgradeVersionCode = versionCode;
        upgradeVersionName = versionName;
        upgradeMust = must;
        upgradeDownload = withDownload;
    }

    /** While set, the download answers HTTP 500 (for the failure and retry path). */
    public synchronized void setDownloadFails(boolean fails) {
        downloadFails = fails;
    }

    /** While set, the account info request fails (the app then has no entitlement to check). */
    public synchronized void setAccountInfoFails(boolean fails) {
        accountInfoFails = fails;
    }

    /** Whether the buy-VIP promotion (gift days on some plans) runs. */
    public synchronized void setBuyVipPromotion(boolean on) {
        buyVipPromotion = on;
    }

    /** Whether users take part in the invite promotion (the invite screen's promotion layout). */
    public synchronized void setInvitePromotion(boolean on) {
        invitePromotion = on;
    }

    /**
     * Overrides a field of the API config (ConfigBean JSON name, e.g. "is_phone_code_login",
     * "is_invite_force", "shop"); the server's own checks follow the value too.
     */
    public synchronized void setApiConfig(String field, Object value) {
        configOverrides.put(field, value);
    }

    public synchronized void setBillingType(int type) {
        billingType = type;
    }

    public synchronized void setExchangeEnabled(boolean enabled) {
        exchangeEnabled = enabled;
    }

    // ---- HTTP plumbing ----

    interface Route {
        Object handle(Req r) throws ApiError;
    }

    static final class ApiError extends Exception {
        final int code;
        Object data;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        ApiError(int code, String msg, Object data) {
            this(code, msg);
            this.data = data;
        }

        ApiError(String msg) {
            this(ERROR, msg);
        }
    }

    final class Req {
        final Map<String, String> params;
        final String token;

        Req(Map<String, String> params, String token) {
            this.params = params;
            this.token = token;
        }

        String str(String k) {
            String v = params.get(k);
            return v == null ? null : v.trim();
        }

        String need(String k) throws ApiError {
            String v = str(k);
            if (v == null || v.isEmpty()) {
                throw new ApiError("Missing parameter: " + k);
            }
            return v;
        }

        int num(String k, int def) throws ApiError {
            String v = str(k);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return new BigDecimal(v).intValue();
            } catch (NumberFormatException e) {
                throw new ApiError("Invalid parameter: " + k);
            }
        }

        User user() throws ApiError {
            User u = token == null ? null : tokens.get(token);
            if (u == null) {
                throw new ApiError(NOT_LOGGED_IN, "Please log in");
            }
            return u;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path);
            } else if (path.equals("/") || path.equals("/config") || path.equals("/config.json")) {
                send(ex, 200, "application/json; charset=utf-8",
                        gson.toJson(remoteConfig()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.equals("/download/app.apk") && downloadFails) {
                send(ex, 500, "text/plain", "Download failed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/pages/")) {
                String page = page(path.substring(7), ex.getRequestURI().getRawQuery());
                if (page == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/upload/log")) {
                byte[] log = readAll(ex.getRequestBody());
                synchronized (this) {
                    uploadedLogs.add(log);
                }
                sendJson(ex, envelope(OK, "success", null));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ((type != null && type.contains("json")) || text.trim().startsWith("{")) {
                JsonElement el = JsonParser.parseString(text);
                if (el.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonNull() ? null
                                : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                parseForm(text, params);
            }
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
            }
        }
        if (token == null || token.isEmpty()) {
            token = params.get("token");
        }
        Route route = routes.get(path);
        String json;
        // Answers are built and written out under the lock, so they never see a half-made change.
        synchronized (this) {
            Map<String, Object> out;
            if (route == null) {
                out = envelope(404, "No such API: " + path, null);
            } else {
                try {
                    out = envelope(OK, "success", route.handle(new Req(params, token)));
                } catch (ApiError e) {
                    out = envelope(e.code, e.getMessage(), e.data);
                }
            }
            json = gson.toJson(out);
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static double dbl(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- model ----

    static final class User {
        int id;
        String account;
        String email;
        String phone;
        String password;
        String deviceId;
        String googleId;
        boolean guest;
        boolean agent = true;
        int paidOrders;
        boolean lifelong;
        String userName;
        String inviteCode;
        Integer parentId;
        long registerTime = System.currentTimeMillis();
        long expireTime;
        long transferEnable;
        long upload;
        long download;
        int nodeClass;
        BigDecimal balance = BigDecimal.ZERO;
        String walletAddress;
        final List<Msg> messages = new ArrayList<>();
        final List<Map<String, Object>> balanceLogs = new ArrayList<>();
        final List<Map<String, Object>> withdrawOrders = new ArrayList<>();
        final List<Map<String, Object>> cardLogs = new ArrayList<>();
        final List<Map<String, Object>> trafficLogs = new ArrayList<>();
        final List<Map<String, Object>> rebateLogs = new ArrayList<>();
    }

    static final class Msg {
        final int id;
        final String title;
        final String content;
        final long createTime = System.currentTimeMillis();
        boolean read;

        Msg(int id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    static final class Plan {
        final String productId;
        final String shop;
        final String name;
        final BigDecimal price;
        final BigDecimal originalPrice;
        final String label;
        final int days;
        final int trafficGb;
        /** Extra days given by the buy-VIP promotion. */
        int giftDays;

        Plan(String productId, String shop, String name, String price, String originalPrice, String label,
             int days, int trafficGb) {
            this.productId = productId;
            this.shop = shop;
            this.name = name;
            this.price = new BigDecimal(price);
            this.originalPrice = originalPrice == null ? null : new BigDecimal(originalPrice);
            this.label = label;
            this.days = days;
            this.trafficGb = trafficGb;
        }
    }

    static final class Order {
        String invoiceId;
        String tradeNo;
        int userId;
        Plan plan;
        BigDecimal price;
        BigDecimal couponPay = BigDecimal.ZERO;
        BigDecimal balancePay = BigDecimal.ZERO;
        BigDecimal gatewayPay = BigDecimal.ZERO;
        String status = "unpaid";
        long createTime = System.currentTimeMillis();
        Long payTime;
    }

    static final class CardKey {
        final String cardNo;
        final Plan plan;
        boolean used;

        CardKey(String cardNo, Plan plan) {
            this.cardNo = cardNo;
            this.plan = plan;
        }
    }

    static final class Prize {
        final String name;
        int count;
        final int days;
        final int cents;

        Prize(String name, int count, int days, int cents) {
            this.name = name;
            this.count = count;
            this.days = days;
            this.cents = cents;
        }
    }

    // ---- helpers on state ----

    private User createUser(String account, String password, boolean guest, String inviteCode) {
        User u = new User();
        u.id = nextId++;
        u.account = account;
        u.password = password;
        u.guest = guest;
        if (account != null && account.contains("@")) {
            u.email = account;
        } else if (account != null && account.matches("\\+?\\d{5,}")) {
            u.phone = account;
        }
        u.userName = account != null && !account.isEmpty() ? account : "Guest" + u.id;
        u.inviteCode = Integer.toString(u.id * 7919 % 1_000_000 + 100_000, 36).toUpperCase();
        // New users get the registration reward as time.
        u.expireTime = System.currentTimeMillis() + DAY;
        u.transferEnable = 10 * GB;
        users.put(u.id, u);
        if (inviteCode != null && !inviteCode.isEmpty()) {
            User parent = byInviteCode(inviteCode);
            if (parent != null && parent != u) {
                bindParent(u, parent);
            }
        }
        u.messages.add(new Msg(nextId++, "Welcome", "Your account " + u.userName + " is ready."));
        return u;
    }

    private void bindParent(User u, User parent) {
        u.parentId = parent.id;
        // The invite reward (invite_reward_time of the config, and 1 GB for the traffic shop).
        parent.expireTime = Math.max(parent.expireTime, System.currentTimeMillis()) + DAY;
        parent.transferEnable += GB;
        parent.messages.add(0, new Msg(nextId++, "New invitee", u.userName + " joined with your code."));
    }

    private User byAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.account) || account.equalsIgnoreCase(u.email)
                    || account.equals(u.phone) || account.equalsIgnoreCase(u.userName)) {
                return u;
            }
        }
        return null;
    }

    private User byInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    private Plan plan(String productId) {
        for (Plan p : plans) {
            if (p.productId.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private Map<String, Object> session(User u) {
        return obj("token", login(u), "info", userInfo(u));
    }

    private void addBalance(User u, BigDecimal amount, String desc) {
        u.balance = u.balance.add(amount);
        u.balanceLogs.add(0, obj("id", nextId++, "desc", desc, "amount", dbl(amount),
                "create_time", System.currentTimeMillis()));
    }

    /** Gives the plan to the user; a paid amount (null for a card key) earns the inviter a rebate. */
    private void deliver(User u, Plan p, BigDecimal paid) {
        long now = System.currentTimeMillis();
        if (p.days > 0) {
            int gift = paid != null && buyVipPromotion ? p.giftDays : 0;
            u.expireTime = Math.max(u.expireTime, now) + (p.days + gift) * DAY;
            u.nodeClass = Math.max(u.nodeClass, 1);
        }
        if (p.trafficGb > 0) {
            u.transferEnable += p.trafficGb * GB;
            u.nodeClass = Math.max(u.nodeClass, 1);
        }
        if (paid != null && paid.signum() > 0 && u.parentId != null && users.get(u.parentId).agent) {
            User parent = users.get(u.parentId);
            BigDecimal ratio = u.paidOrders++ == 0 ? FIRST_REBATE : REBATE;
            BigDecimal rebate = paid.multiply(ratio).setScale(2, RoundingMode.HALF_UP);
            addBalance(parent, rebate, "Rebate from " + u.userName);
            parent.rebateLogs.add(0, obj("id", nextId++, "account", u.userName, "create_time", now,
                    "amount", dbl(paid), "rebate_amount", dbl(rebate), "rebate_ratio", ratio.doubleValue()));
        }
    }

    private String newCode(String target) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(target, code);
        return code;
    }

    private void checkCode(String target, String code) throws ApiError {
        if (code == null || !code.equals(lastCodes.get(target))) {
            throw new ApiError("Verification code is wrong or expired");
        }
        lastCodes.remove(target);
    }

    private static void checkPassword(String password) throws ApiError {
        if (password == null || password.length() < 6) {
            throw new ApiError("Password must have at least 6 characters");
        }
    }

    private static List<Map<String, Object>> pageAfter(List<Map<String, Object>> list, Req r) throws ApiError {
        int lastId = r.num("last_id", 0);
        int num = r.num("num", 20);
        List<Map<String, Object>> out = new ArrayList<>();
        boolean after = lastId == 0;
        for (Map<String, Object> m : list) {
            if (after && out.size() < num) {
                out.add(m);
            }
            if (!after && ((Integer) m.get("id")) == lastId) {
                after = true;
            }
        }
        return out;
    }

    // ---- answers ----

    private Map<String, Object> apiConfig() {
        Map<String, Object> config = obj("billing_type", billingType,
                "available_routes", List.of(0, 1),
                "is_guest_register", true,
                "is_email_register", true,
                "is_phone_register", true,
                "is_account_login", true,
                "is_phone_code_login", true,
                "is_google_login", true,
                "is_email_verify", true,
                "is_phone_verify", true,
                "is_invite_force", false,
                "mail_filter_mode", 0,
                "mail_filter_list", List.of(),
                "common_problem_url", getBaseUrl() + "/pages/help.html",
                "upload_url", getBaseUrl() + "/upload/log",
                "invite_url", getBaseUrl() + "/pages/invite.html",
                "register_reward_time", 86400,
                "invite_reward_time", 86400,
                "min_withdraw_amount", MIN_WITHDRAW.doubleValue(),
                "shop", obj("time", true, "traffic", true, "desc", "Log in to see the plans."));
        config.putAll(configOverrides);
        return config;
    }

    /** The remote config (ServerConfigBean): its data points the app's API at this server. */
    private Map<String, Object> remoteConfig() {
        String base = getBaseUrl();
        return obj("data", obj("apiUrl", base,
                "officialWebsite", base + "/pages/website.html",
                "userAgreement", base + "/pages/agreement.html",
                "privacyPolicy", base + "/pages/privacy.html",
                "salesiq", obj("wc", "local-service"),
                "android", upgradeInfo()));
    }

    /** The Android release on offer (AndroidBean), downloaded from this server; null when none. */
    private Map<String, Object> upgradeInfo() {
        if (upgradeVersionCode <= 0) {
            return null;
        }
        return obj("versionCode", upgradeVersionCode, "versionName", upgradeVersionName, "must", upgradeMust,
                "content", "Faster connections and fixes.",
                "downloadUrls", upgradeDownload ? List.of(getBaseUrl() + "/download/app.apk") : List.of());
    }

    private Map<String, Object> userInfo(User u) {
        return obj("user_id", u.id, "user_name", u.userName, "account", u.guest || u.account == null ? "" : u.account,
                "is_guest", u.guest, "set_password", u.password != null, "is_bind_parent", u.parentId != null,
                "node_class", u.nodeClass, "billing_type", billingType, "expire_time_v2", u.expireTime);
    }

    private Map<String, Object> accountInfo(User u) {
        return obj("billing_type", billingType, "expire_time_v2", u.expireTime, "lifelong_vip", u.lifelong,
                "transfer_enable", u.transferEnable, "u", u.upload, "d", u.download,
                "server_time", System.currentTimeMillis());
    }

    private static Map<String, Object> planJson(Plan p) {
        return obj("product_id", p.productId, "name", p.name, "price", dbl(p.price),
                "original_price", p.originalPrice == null ? null : dbl(p.originalPrice), "label", p.label);
    }

    private Map<String, Object> order(Order o) {
        return obj("invoice_id", o.invoiceId, "trade_no", o.tradeNo,
                "plan", planJson(o.plan), "shop", o.plan.shop, "price", dbl(o.price),
                "coupon_pay_price", dbl(o.couponPay), "balance_pay_price", dbl(o.balancePay),
                "gateway_pay_price", dbl(o.gatewayPay), "invoice_status", o.status,
                "status", o.status.startsWith("paid") ? "carried" : "pending",
                "create_time", o.createTime, "invoice_pay_time", o.payTime);
    }

    private BigDecimal discount(Plan p, String coupon) throws ApiError {
        if (coupon == null || coupon.isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (coupon.equalsIgnoreCase("SAVE5")) {
            return p.price.min(new BigDecimal("5"));
        }
        if (coupon.equalsIgnoreCase("HALF")) {
            return p.price.divide(new BigDecimal(2), 2, RoundingMode.HALF_UP);
        }
        throw new ApiError("The coupon is invalid");
    }

    private void registerRoutes() {
        // base
        routes.put("/api/base/config", r -> apiConfig());
        routes.put("/api/hall/install", r -> {
            installs.add(r.need("device_id"));
            return null;
        });

        // codes
        routes.put("/api/user/passport/sendSmsCode", r -> {
            newCode(r.need("phone"));
            return obj("sent", true);
        });
        routes.put("/api/user/passport/sendEmailCode", r -> {
            newCode(r.need("email"));
            return obj("sent", true);
        });

        // passport
        routes.put("/api/user/passport/login", r -> {
            User u = byAccount(r.need("account"));
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
                throw new ApiError("Wrong account or password");
            }
            return session(u);
        });
        routes.put("/api/user/passport/loginByPhoneCode", r -> {
            String phone = r.need("phone");
            checkCode(phone, r.str("verify_code"));
            User u = byAccount(phone);
            if (u == null) {
                String ticket = "T" + UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, phone);
                throw new ApiError(NEEDS_REGISTER, "This phone number is not registered", obj("ticket", ticket));
            }
            return session(u);
        });
        routes.put("/api/user/passport/registerByPhoneCode", r -> {
            String phone = tickets.get(r.need("ticket"));
            if (phone == null) {
                throw new ApiError("The verification has expired, please try again");
            }
            if (byAccount(phone) != null) {
                throw new ApiError("This phone number is already registered");
            }
            User u = createUser(phone, null, false, checkInvite(r.str("invite_code")));
            tickets.remove(r.str("ticket"));
            return session(u);
        });
        routes.put("/api/user/passport/loginByDypns", r -> {
            // The one-click auth token stands for the phone number the carrier verified.
            String token = r.need("token");
            String phone = "1" + String.format("%010d", Math.abs((long) token.hashCode()) % 10_000_000_000L);
            User u = byAccount(phone);
            if (u == null) {
                u = createUser(phone, null, false, checkInvite(r.str("invite_code")));
            }
            return session(u);
        });
        routes.put("/api/user/passport/googleLogin", r -> {
            String idToken = r.need("id_token");
            User u = byGoogle(idToken);
            if (u == null) {
                throw new ApiError(NEEDS_REGISTER, "This Google account is not registered", obj("ticket", idToken));
            }
            return session(u);
        });
        routes.put("/api/user/passport/registerByGoogle", r -> {
            String idToken = r.need("id_token");
            if (byGoogle(idToken) != null) {
                throw new ApiError("This Google account is already registered");
            }
            String email = googleEmail(idToken);
            User u = createUser(email != null && byAccount(email) == null ? email : null, null, false,
                    checkInvite(r.str("invite_code")));
            u.googleId = googleSubject(idToken);
            if (u.account == null) {
                u.userName = "Google" + u.id;
            }
            return session(u);
        });
        routes.put("/api/user/passport/guestLogin", r -> {
            String device = r.need("device_id");
            User u = null;
            for (User x : users.values()) {
                if (x.guest && device.equals(x.deviceId)) {
                    u = x;
                }
            }
            if (u == null) {
                u = createUser(null, null, true, null);
                u.deviceId = device;
            }
            return session(u);
        });
        routes.put("/api/user/passport/registerByPhone", r -> register(r, r.need("phone"), true));
        routes.put("/api/user/passport/registerByEmail", r -> register(r, r.need("email"), false));
        routes.put("/api/user/passport/findPassword", r -> resetPassword(r, r.need("email")));
        routes.put("/api/user/passport/findPasswordByPhone", r -> resetPassword(r, r.need("phone")));
        routes.put("/api/user/passport/quickLoginInfo", r -> {
            User u = r.user();
            String ticket = "Q" + UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, String.valueOf(u.id));
            String redirect = r.str("redirect");
            return obj("url", getBaseUrl() + "/pages/website.html?ticket=" + ticket
                    + (redirect == null ? "" : "&redirect=" + java.net.URLEncoder.encode(redirect, StandardCharsets.UTF_8)));
        });
        routes.put("/api/user/passport/logout", r -> {
            r.user();
            tokens.remove(r.token);
            return null;
        });

        // user
        routes.put("/api/user/info", r -> userInfo(r.user()));
        routes.put("/api/user/account/info", r -> {
            if (accountInfoFails) {
                throw new ApiError("The account info is not available");
            }
            return accountInfo(r.user());
        });
        routes.put("/api/user/updatePassword", r -> {
            User u = r.user();
            if (u.password == null || !u.password.equals(r.str("old_password"))) {
                throw new ApiError("The old password is wrong");
            }
            checkPassword(r.str("new_password"));
            u.password = r.str("new_password");
            return null;
        });
        routes.put("/api/user/setPassword", r -> {
            User u = r.user();
            if (u.password != null) {
                throw new ApiError("A password is already set");
            }
            checkPassword(r.str("password"));
            u.password = r.str("password");
            return null;
        });
        routes.put("/api/user/bindAccount", r -> {
            User u = r.user();
            String account = r.need("account");
            User other = byAccount(account);
            if (other != null && other != u) {
                throw new ApiError("This account is already in use");
            }
            checkPassword(r.str("password"));
            u.account = account;
            u.email = account.contains("@") ? account : u.email;
            u.phone = account.matches("\\+?\\d{5,}") ? account : u.phone;
            u.userName = account;
            u.password = r.str("password");
            u.guest = false;
            return userInfo(u);
        });
        routes.put("/api/user/cancel", r -> {
            User u = r.user();
            users.remove(u.id);
            tokens.values().removeIf(x -> x == u);
            return null;
        });

        // messages
        routes.put("/api/user/message/list", r -> {
            User u = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Msg m : u.messages) {
                list.add(obj("id", m.id, "title", m.title, "content", m.content, "create_time", m.createTime));
                m.read = true;
            }
            return obj("messages", list);
        });
        routes.put("/api/user/message/unreadNum", r -> {
            int n = 0;
            for (Msg m : r.user().messages) {
                n += m.read ? 0 : 1;
            }
            return obj("unread_num", n);
        });

        // hall
        routes.put("/api/hall/notices", r -> obj("notices", notices));
        routes.put("/api/hall/bannersV2", r -> {
            String base = getBaseUrl();
            return obj("banners", List.of(
                    obj("cover", base + "/img/banner1.png", "url", base + "/pages/website.html"),
                    obj("cover", base + "/img/banner2.png", "url", "")));
        });
        routes.put("/api/hall/servers", r -> servers(r.num("route", 0)));
        routes.put("/api/hall/activity/6", r -> {
            String shop = r.need("shop");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Plan p : plans) {
                if (p.shop.equals(shop) && p.giftDays > 0) {
                    list.add(obj("product_id", p.productId, "purchase", p.name,
                            "reward", "+" + p.giftDays + " days free"));
                }
            }
            return obj("enabled", buyVipPromotion && !list.isEmpty(), "activities", list);
        });
        routes.put("/api/hall/activity/7", r -> {
            String shop = r.need("shop");
            r.user();
            String reward = "time".equals(shop) ? "1 day of VIP" : "1 GB of traffic";
            return obj("has_joined", invitePromotion, "contents", List.of(
                    obj("name", "Invite a friend", "desc", "You get " + reward + " for each friend who joins."),
                    obj("name", "Friend buys a plan", "desc", "You get " + REBATE.movePointRight(2).intValue()
                            + "% of what your friend pays to your balance.")));
        });
        routes.put("/api/hall/activity/lottery/desc", r -> lotteryDesc());
        routes.put("/api/hall/activity/lottery/start", r -> {
            User u = r.user();
            Map<String, Object> desc = lotteryDesc();
            if (lotteryNotDuring) {
                return obj("state", 2, "prize", null, "rule", desc.get("rule"),
                        "text", "The lottery is not running now.");
            }
            int left = 0;
            for (Prize p : prizes) {
                left += p.count;
            }
            if (lotteryCompleted || left == 0) {
                return obj("state", 1, "prize", null, "rule", desc.get("rule"),
                        "text", "All prizes have been drawn.");
            }
            int pick = random.nextInt(left);
            Prize won = null;
            for (Prize p : prizes) {
                if (pick < p.count) {
                    won = p;
                    break;
                }
                pick -= p.count;
            }
            won.count--;
            if (won.days > 0) {
                u.expireTime = Math.max(u.expireTime, System.currentTimeMillis()) + won.days * DAY;
            }
            if (won.cents > 0) {
                addBalance(u, BigDecimal.valueOf(won.cents, 2), "Lottery prize");
            }
            return obj("state", 0, "prize", won.name, "rule", desc.get("rule"), "text", won.name);
        });

        // shop
        routes.put("/api/trans/shop/plans", r -> {
            String shop = r.need("shop");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Plan p : plans) {
                if (p.shop.equals(shop)) {
                    list.add(planJson(p));
                }
            }
            return obj("plans", list);
        });
        routes.put("/api/trans/shop/verifyCoupon", r -> {
            r.user();
            Plan p = plan(r.need("product_id"));
            if (p == null) {
                throw new ApiError("No such plan");
            }
            BigDecimal d = discount(p, r.need("coupon_code"));
            return obj("discount", dbl(d));
        });
        routes.put("/api/trans/shop/submitOrder", r -> {
            User u = r.user();
            Plan p = plan(r.need("product_id"));
            if (p == null) {
                throw new ApiError("No such plan");
            }
            Order o = new Order();
            o.invoiceId = "INV" + (nextId++);
            o.tradeNo = "T" + System.currentTimeMillis() + o.invoiceId.substring(3);
            o.userId = u.id;
            o.plan = p;
            o.couponPay = discount(p, r.str("coupon_code"));
            o.price = p.price.subtract(o.couponPay);
            o.balancePay = o.price.min(u.balance.max(BigDecimal.ZERO));
            o.gatewayPay = o.price.subtract(o.balancePay);
            orders.put(o.invoiceId, o);
            return order(o);
        });
        routes.put("/api/trans/shop/payTypesV2", r -> {
            r.user();
            r.need("amount");
            return obj("pay_methods", List.of(
                    obj("pay_type", "usdt", "pay_type_name", "USDT (TRC20)", "pay_type_title", "USDT",
                            "pay_type_icon", ""),
                    obj("pay_type", "alipay", "pay_type_name", "Alipay", "pay_type_title", "Alipay",
                            "pay_type_icon", ""),
                    obj("pay_type", "wechat", "pay_type_name", "WeChat Pay", "pay_type_title", "WeChat",
                            "pay_type_icon", "")));
        });
        routes.put("/api/trans/shop/pay", r -> {
            User u = r.user();
            Order o = orders.get(r.need("invoice_id"));
            if (o == null || o.userId != u.id) {
                throw new ApiError("No such order");
            }
            if (!"unpaid".equals(o.status)) {
                throw new ApiError("The order is not waiting for payment");
            }
            String type = r.str("pay_type");
            if (o.gatewayPay.signum() <= 0) {
                if (!markOrderPaid(o.invoiceId)) {
                    throw new ApiError("The balance is not enough");
                }
                return obj("need_out_pay", false, "open_pay_type", 0,
                        "pay_session", null);
            }
            String base = getBaseUrl();
            if ("usdt".equals(type)) {
                return obj("need_out_pay", true, "open_pay_type", 4,
                        "pay_session", "usdt:TLocalStandInAddress?amount=" + money(o.gatewayPay)
                                + "&invoice=" + o.invoiceId);
            }
            if ("alipay".equals(type)) {
                return obj("need_out_pay", true, "open_pay_type", 2,
                        "pay_session", base + "/pages/pay.html?invoice_id=" + o.invoiceId);
            }
            if ("wechat".equals(type)) {
                return obj("need_out_pay", true, "open_pay_type", 5,
                        "pay_session", base + "/img/qr-" + o.invoiceId + ".png");
            }
            throw new ApiError("Unknown payment method");
        });
        routes.put("/api/trans/shop/orders", r -> {
            User u = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userId == u.id) {
                    list.add(0, order(o));
                }
            }
            return obj("orders", list);
        });
        routes.put("/api/trans/shop/cancelOrder", r -> {
            User u = r.user();
            Order o = orders.get(r.str("invoice_id"));
            for (Order x : orders.values()) {
                if (o == null && x.tradeNo.equals(r.str("trade_no"))) {
                    o = x;
                }
            }
            if (o == null || o.userId != u.id) {
                throw new ApiError("No such order");
            }
            if (!"unpaid".equals(o.status)) {
                throw new ApiError("Only an unpaid order can be cancelled");
            }
            o.status = "cancelled";
            return order(o);
        });
        routes.put("/api/trans/shop/card/exchangeInfo", r -> obj("enabled", exchangeEnabled));
        routes.put("/api/trans/shop/card/exchange", r -> {
            User u = r.user();
            CardKey c = cardKeys.get(r.need("card_no"));
            if (c == null) {
                throw new ApiError("The card key does not exist");
            }
            if (c.used) {
                throw new ApiError("The card key has already been used");
            }
            c.used = true;
            deliver(u, c.plan, null);
            u.cardLogs.add(0, obj("id", nextId++, "trade_no", c.cardNo, "plan", planJson(c.plan),
                    "status", "carried", "create_time", System.currentTimeMillis()));
            return obj("plan", planJson(c.plan));
        });
        routes.put("/api/trans/shop/card/exchangeLogs", r -> obj("logs", pageAfter(r.user().cardLogs, r)));

        // wallet
        routes.put("/api/user/account/balance", r -> obj("balance", dbl(r.user().balance)));
        routes.put("/api/user/account/logs", r -> obj("logs", pageAfter(r.user().balanceLogs, r)));
        routes.put("/api/user/account/wallet", r -> {
            User u = r.user();
            return obj("wallet_address", u.walletAddress == null ? "" : u.walletAddress);
        });
        routes.put("/api/user/account/bindWallet", r -> {
            User u = r.user();
            String address = r.need("wallet_address");
            if (u.walletAddress != null) {
                throw new ApiError("A wallet address is already bound");
            }
            u.walletAddress = address;
            return obj("wallet_address", address);
        });
        routes.put("/api/user/account/withdraw", r -> {
            User u = r.user();
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount"));
            } catch (NumberFormatException e) {
                throw new ApiError("The amount is not a number");
            }
            BigDecimal min = new BigDecimal(String.valueOf(apiConfig().get("min_withdraw_amount")));
            if (amount.compareTo(min) < 0) {
                throw new ApiError("The amount is below the minimum of " + min.stripTrailingZeros().toPlainString());
            }
            if (u.walletAddress == null) {
                throw new ApiError("Bind a wallet address first");
            }
            if (amount.compareTo(u.balance) > 0) {
                throw new ApiError("The balance is not enough");
            }
            addBalance(u, amount.negate(), "Withdraw");
            Map<String, Object> o = obj("trade_no", "W" + System.currentTimeMillis() + (nextId++),
                    "amount", dbl(amount), "time", System.currentTimeMillis(), "state", 0);
            u.withdrawOrders.add(0, o);
            return obj("trade_no", o.get("trade_no"));
        });
        routes.put("/api/user/account/withdrawOrders", r -> obj("orders", r.user().withdrawOrders));

        // agent
        routes.put("/api/user/agent/info", r -> {
            User u = r.user();
            String intro = "Invite friends with your code: you get " + FIRST_REBATE.movePointRight(2).intValue()
                    + "% of their first order and " + REBATE.movePointRight(2).intValue() + "% of every later one.";
            return u.agent ? obj("rebate_ratio", REBATE.doubleValue(), "first_rebate_ratio", FIRST_REBATE.doubleValue(),
                    "intro", intro) : obj("rebate_ratio", null, "first_rebate_ratio", null, "intro", "");
        });
        routes.put("/api/user/agent/rebateLogs", r -> obj("logs", pageAfter(r.user().rebateLogs, r)));

        // invite
        routes.put("/api/user/invite/info", r -> {
            User u = r.user();
            int n = 0;
            for (User x : users.values()) {
                n += Integer.valueOf(u.id).equals(x.parentId) ? 1 : 0;
            }
            return obj("invite_code", u.inviteCode, "invite_num", n);
        });
        routes.put("/api/user/invite/list", r -> {
            User u = r.user();
            List<Map<String, Object>> all = new ArrayList<>();
            for (User x : users.values()) {
                if (Integer.valueOf(u.id).equals(x.parentId)) {
                    all.add(0, obj("account", x.userName, "register_time", x.registerTime));
                }
            }
            int num = r.num("num", 20);
            int from = (Math.max(r.num("page", 1), 1) - 1) * num;
            return obj("users", from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + num)));
        });
        routes.put("/api/user/invite/bind", r -> {
            User u = r.user();
            if (u.parentId != null) {
                throw new ApiError("An inviter is already bound");
            }
            User parent = byInviteCode(r.need("invite_code"));
            if (parent == null || parent == u) {
                throw new ApiError("The invite code is invalid");
            }
            bindParent(u, parent);
            return obj("is_bind_parent", true);
        });

        // traffic
        routes.put("/api/user/traffic/logs", r -> {
            User u = r.user();
            return obj("logs", pageAfter(u.trafficLogs, r));
        });
    }

    private Object register(Req r, String target, boolean phone) throws ApiError {
        String password = r.str("password");
        checkPassword(password);
        if (byAccount(target) != null) {
            throw new ApiError("This " + (phone ? "phone number" : "email") + " is already registered");
        }
        String code = r.str("verify_code");
        if (Boolean.TRUE.equals(apiConfig().get(phone ? "is_phone_verify" : "is_email_verify"))
                || (code != null && !code.isEmpty())) {
            checkCode(target, code);
        }
        String invite = r.str("invite_code");
        if (Boolean.TRUE.equals(apiConfig().get("is_invite_force")) && (invite == null || invite.isEmpty())) {
            throw new ApiError("An invite code is required");
        }
        User u = createUser(target, password, false, checkInvite(invite));
        return session(u);
    }

    /** An invite code as given when it is empty or belongs to a user; otherwise refused. */
    private String checkInvite(String code) throws ApiError {
        if (code != null && !code.isEmpty() && byInviteCode(code) == null) {
            throw new ApiError("The invite code is invalid");
        }
        return code;
    }

    /**
     * The e-mail a Google ID token vouches for. The sign-in stand-in's tokens read
     * "standin-google:<server client id>:<email>"; any other token is its own identity.
     */
    private static String googleEmail(String idToken) {
        String[] parts = idToken.split(":");
        return parts.length == 3 && parts[0].equals("standin-google") && parts[2].contains("@") ? parts[2] : null;
    }

    private static String googleSubject(String idToken) {
        String email = googleEmail(idToken);
        return email != null ? email : idToken;
    }

    private User byGoogle(String idToken) {
        String sub = googleSubject(idToken);
        for (User u : users.values()) {
            if (sub.equals(u.googleId)) {
                return u;
            }
        }
        return null;
    }

    private Object resetPassword(Req r, String target) throws ApiError {
        User u = byAccount(target);
        if (u == null) {
            throw new ApiError("This account is not registered");
        }
        checkCode(target, r.str("verify_code"));
        checkPassword(r.str("password"));
        u.password = r.str("password");
        tokens.values().removeIf(x -> x == u);
        return null;
    }

    private Map<String, Object> lotteryDesc() {
        return obj("status", !lotteryNotDuring, "rule", "Each draw wins one prize while prizes last.");
    }

    /** The server list of a route (0 overseas, 1 domestic): labels holding groups holding nodes. */
    private Map<String, Object> servers(int route) {
        String base = getBaseUrl();
        String[][] regions = route == 1
                ? new String[][]{{"cn", "Beijing"}, {"cn", "Shanghai"}}
                : new String[][]{{"us", "United States"}, {"jp", "Japan"}, {"de", "Germany"}};
        List<Map<String, Object>> filters = new ArrayList<>();
        for (String[] rg : regions) {
            List<Map<String, Object>> nodes = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                String name = rg[1] + " " + i;
                nodes.add(obj("name", name, "flag_url", base + "/img/flag-" + rg[0] + ".png", "country_code", rg[0],
                        "access_level", i == 1 ? 1 : 0,
                        "proxy", obj("name", name, "type", "socks5", "server", http.getAddress().getHostString(),
                                "port", port)));
            }
            filters.add(obj("name", rg[1], "nodes", nodes));
        }
        return obj("labels", List.of(
                obj("key", "none", "name", "All", "icon_url", "", "filters", filters),
                obj("key", "stream", "name", "Streaming", "icon_url", base + "/img/label-stream.png",
                        "filters", filters.subList(0, 1))));
    }

    // ---- static content ----

    private String page(String name, String query) {
        String title;
        switch (name) {
            case "website.html": title = "Official website"; break;
            case "agreement.html": title = "User agreement"; break;
            case "privacy.html": title = "Privacy policy"; break;
            case "help.html": title = "Help"; break;
            case "invite.html": title = "Join with an invite"; break;
            case "pay.html": title = "Payment"; break;
            default: return null;
        }
        String body = "<p>" + title + " page served by this machine.</p>";
        if (name.equals("website.html") && query != null && query.contains("ticket=")) {
            Map<String, String> q = new HashMap<>();
            parseForm(query, q);
            synchronized (this) {
                String ticket = q.get("ticket");
                String id = ticket.startsWith("Q") ? tickets.remove(ticket) : null;
                User u = id == null ? null : users.get(Integer.valueOf(id));
                body = u == null ? "<p>This login link has expired.</p>"
                        : "<p>Logged in as " + escape(u.userName) + ".</p>";
            }
        } else if (name.equals("pay.html") || name.equals("invite.html")) {
            Map<String, String> q = new HashMap<>();
            parseForm(query, q);
            synchronized (this) {
                Order o = orders.get(q.get("invoice_id"));
                if (name.equals("pay.html")) {
                    body = o == null ? "<p>No such order.</p>"
                            : "<p>Order " + o.tradeNo + ": " + money(o.gatewayPay) + " due, status " + o.status + ".</p>";
                } else {
                    body = "<p>Invite code: " + escape(q.getOrDefault("code", "")) + "</p>";
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small solid-colour PNG whose colour follows the seed. */
    static byte[] png(int seed) {
        int w = 32, h = 16;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = (byte) (seed >> 16);
                raw[o + 2 + x * 3] = (byte) (seed >> 8);
                raw[o + 3 + x * 3] = (byte) seed;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr, ihdr.length);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(len >>> 24);
        out.write(len >>> 16);
        out.write(len >>> 8);
        out.write(len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, len);
        out.writeBytes(t);
        out.write(data, 0, len);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }

    /** The upgrade package it serves: a zip archive large enough for progress to show. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            byte[] block = new byte[64 * 1024];
            new Random(1).nextBytes(block);
            for (int i = 0; i < 4; i++) {
                zip.write(block);
            }
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
