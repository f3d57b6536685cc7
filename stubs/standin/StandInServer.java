/*
 * Stands in for: the app's backend (http://api.example/ and the other hosts the code names:
 * the Tuling chat bot www.tuling123.com, the ad report host reports.example), which can't be had.
 *
 * A plain HTTP server on loopback (JDK com.sun.net.httpserver, a port of its choosing). The app reaches
 * it through the JVM proxy properties (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so requests
 * arrive in proxy form (absolute URI) and are answered by host and path.
 *
 * All replies are computed from the one data file it ships (data.json: one city, its lines and stations,
 * news, products, ...) and from what the app has posted so far (users, SMS codes, tokens, collections,
 * history routes, sign-ins, cart, addresses, orders, coupons), kept in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the app's HTTP requests from memory. handle turns each exchange into a Req (lower-cased
 * host, decoded path, query, form or multipart fields, raw body), serves uploaded images and band
 * firmware zips directly, and passes everything else to route, which picks a method by host and
 * path and returns a JSON string, or null for a 404. route and every method it calls run while
 * holding the server's lock, so the per-user records and the shared token, SMS-code, reminder,
 * wallet and transfer tables change one request at a time. A user is found by looking up the
 * access_token parameter in accessTokens, which gives a phone, and then looking up that phone in
 * usersByPhone.
 */
public final class StandInServer {

    private static final String API_HOST = "api.example";
    private static final String TULING_HOST = "www.tuling123.com";
    private static final String REPORTS_HOST = "reports.example";
    private static final String IMG_HOST = "img.example";
    /** the smart-band SDK's firmware server (its URLs come from the SDK's native-library stand-in) */
    private static final String OTA_HOST = "ota.bsband.example";
    private static final String OTA_TEST_HOST = "ota-test.bsband.example";
    private static final int TOKEN_INVALID = 40001;
    private static final int SMS_CODE_WRONG = 10000;   // RegisterActivity: 10000 → login_error_sms_code_error
    private static final int NEEDS_BIND = 40006;       // LoginActivity Weibo/QQ: 40006 → bind a phone
    private static final double REGEO_STATION_METERS = 3000;
    private static final String HOT_NEWS = "热点";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, JsonObject> stations = new LinkedHashMap<>();
    private final Map<String, JsonObject> lines = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Random random = new Random(7);
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong ids = new AtomicLong(1000);

    // ---- state kept from what the app posts ----
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();   // token -> phone
    private final Map<String, String> refreshTokens = new HashMap<>();  // token -> phone
    private final Map<String, String> smsCodes = new HashMap<>();       // sendType:phone -> code
    private final Map<String, JsonObject> reminds = new LinkedHashMap<>();
    private final List<JsonObject> appLogs = new ArrayList<>();
    private final Map<String, Wallet> wallets = new LinkedHashMap<>();   // address -> wallet on its chain
    private final List<JsonObject> transfers = new ArrayList<>();        // every transfer made, newest last

    /** A wallet on a chain (btc/eth/ela): its keys, the password it was made or imported with, its coins. */
    private static final class Wallet {
        String chain, address, pwd, mnemonic, privateKey;
        final Map<String, Double> coins = new LinkedHashMap<>();        // chain coin (BTC/ETH/ELA) and tokens -> amount
    }
    private final Map<String, byte[]> uploads = new HashMap<>();         // img.example path -> uploaded bytes

    private static final class User {
        String userId, phone, password, nickName, avatar = "", idCard = "", openid;
        String ethAddress = "", btcAddress = "", elaAddress = "";
        List<String> labelIds = new ArrayList<>();
        double totalScore, totalMetrocoin, totalKilometre, totalStation;
        final TreeMap<LocalDate, Integer> signins = new TreeMap<>();
        final Map<LocalDate, Integer> randomSignins = new HashMap<>();
        final LinkedHashMap<String, Long> collectedStations = new LinkedHashMap<>();
        final List<JsonObject> collectRoutes = new ArrayList<>();
        final List<JsonObject> historyRoutes = new ArrayList<>();
        final List<JsonObject> scores = new ArrayList<>();
        final List<JsonObject> metroRecords = new ArrayList<>();   // exchanges of METRO points into tokens
        final List<JsonObject> messages = new ArrayList<>();
        final Map<String, JsonObject> addresses = new LinkedHashMap<>();
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final Set<String> cartPromotions = new HashSet<>();   // cart lines added under the flash sale's promotion
        final Map<String, JsonObject> orders = new LinkedHashMap<>();
        final List<JsonObject> coupons = new ArrayList<>();
        final Set<String> openedSurveys = new HashSet<>();
        LocalDate problemAnswered;
        int problemScore;
        LocalDate minedDay;
        int healthStatus;   // the health code: 0 not authorised yet, 1 green, 2 red, 3 yellow
    }

    private static final class Req {
        String host, path;
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.isEmpty() && !"null".equals(v);
        }

        long l(String k, long def) {
            try {
                return has(k) ? (long) Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }
    }

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json not found next to standin.StandInServer on the classpath");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("stations")) {
            stations.put(str(e.getAsJsonObject(), "sid"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("lines")) {
            lines.put(str(e.getAsJsonObject(), "ls"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("chainWallets")) {
            JsonObject o = e.getAsJsonObject();
            Wallet w = new Wallet();
            w.chain = str(o, "chain");
            w.address = str(o, "address");
            w.mnemonic = str(o, "mnemonic");
            w.privateKey = str(o, "privateKey");
            for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("coins").entrySet()) w.coins.put(c.getKey(), c.getValue().getAsDouble());
            wallets.put(w.address, w);
        }
        for (JsonElement e : data.getAsJsonArray("chainTransfers")) transfers.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.getAsJsonArray("seedUsers")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "phone"), str(o, "password"));
            u.nickName = str(o, "nickName");
            if (o.has("totalMetrocoin")) u.totalMetrocoin = o.get("totalMetrocoin").getAsDouble();
            if (o.has("healthStatus")) u.healthStatus = o.get("healthStatus").getAsInt();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a new stand-in server on 127.0.0.1 at a free port. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued to this phone (any send type); null if none. For tests and the launcher. */
    public synchronized String smsCodeFor(String phone) {
        for (String t : new String[]{"register", "forget", "bind", "cancel"}) {
            String c = smsCodes.get(t + ":" + phone);
            if (c != null) return c;
        }
        return null;
    }

    /** For tests: every access token issued so far runs out, as when its expires_in has passed (refresh tokens stay). */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** For tests: the payment service's notice that this order was paid (payment is not rebuilt: only a test says so). */
    public synchronized void orderPaid(String orderID) {
        for (User u : usersByPhone.values()) if (u.orders.containsKey(orderID)) u.orders.get(orderID).addProperty("state", "paid");
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            Req r = parse(ex);
            byte[] file;
            synchronized (this) {
                file = IMG_HOST.equals(r.host) ? uploads.get(r.path) : null;
            }
            if (file != null) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file);
                }
                return;
            }
            if ((OTA_HOST.equals(r.host) || OTA_TEST_HOST.equals(r.host)) && r.path.startsWith("firmware/")) {
                byte[] zip = bandFirmwarePackage(r.path.substring("firmware/".length()));
                if (zip != null) {
                    ex.getResponseHeaders().set("Content-Type", "application/zip");
                    ex.sendResponseHeaders(200, zip.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(zip);
                    }
                    return;
                }
            }
            String out;
            synchronized (this) {
                out = route(r);
            }
            if (out == null) {
                status = 404;
                reply = err(404, "no such path: " + r.host + "/" + r.path);
            } else {
                reply = out;
            }
        } catch (Exception e) {
            status = 500;
            reply = err(500, String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = API_HOST;
            int c = host.indexOf(':');
            if (c >= 0) host = host.substring(0, c);
        }
        r.host = host.toLowerCase();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        path = path.replaceAll("/{2,}", "/");
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = URLDecoder.decode(path, "UTF-8");
        addForm(r.p, uri.getRawQuery());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String body = bo.toString("UTF-8");
        r.body = bo.toByteArray();
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            addMultipart(r.p, body, ct);
        } else if (!body.isEmpty()) {
            addForm(r.p, body);
        }
        return r;
    }

    private static void addForm(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            if (k.endsWith("[]")) p.merge(k, v, (a, b) -> a + "," + b); // a list such as shopcart[]: all its values
            else p.put(k, v);
        }
    }

    private static void addMultipart(Map<String, String> p, String body, String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + ct.substring(b + 9).trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int sep = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || sep < 0 || part.contains("filename=")) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String v = part.substring(sep + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            p.put(name, v);
        }
    }

    // =====================================================================================
    // routing
    // =====================================================================================

    private String route(Req r) {
        if (TULING_HOST.equals(r.host)) {
            return "openapi/api".equals(r.path) ? tuling(r) : null;
        }
        if (REPORTS_HOST.equals(r.host)) {
            return reports(r);
        }
        if (OTA_HOST.equals(r.host) || OTA_TEST_HOST.equals(r.host)) {
            return "api/ota".equals(r.path) ? bandFirmware(r) : null;
        }
        if (!API_HOST.equals(r.host) && !"127.0.0.1".equals(r.host) && !"localhost".equals(r.host)) {
            return null;
        }
        String p = r.path;
        String[] seg = p.split("/");
        switch (p) {
            // ---- start path and first screens ----
            case "privacy": return ok(data.get("privacy"));
            case "start": return ok(data.get("startAds"));
            case "sys/params": return sysParams();
            case "url/img": return ok(data.get("imgUrl"));
            case "user/news/top": return newsTop();
            case "home": return home(r);
            case "home/modules": return homeModules();
            case "news/category": return ok(data.get("newsCategories"));
            case "news": return news(r);
            case "default/station": return defaultStation();
            case "map/regeo": return regeo(r);
            case "metro/cities": return ok(data.get("cities"));
            case "user/info": return userInfo(r);
            // ---- metro ----
            case "metro/lines": return metroLines();
            case "metro/stations": return metroStations();
            case "metro/station/nextstop": return nextStop(r);
            case "map/routes": return routes(r);
            case "station/remind": return remind(r);
            case "station/remind_close": return remindClose(r);
            case "station/remind/log": return remindLog(r);
            case "user/collect/stations": return collectStations(r, false);
            case "user/collect/stations/more": return collectStations(r, true);
            case "user/collect/station/check": return checkCollectStation(r);
            case "user/collect/station": return collectStation(r);
            case "user/collect/route/check": return checkCollectRoute(r);
            case "user/collect/route": return collectRoute(r);
            case "user/collect/routes": return routeList(r, true);
            case "user/collect/route/delete": return deleteRoute(r, true);
            case "user/history/routes": return routeList(r, false);
            case "user/history/routes/recent": return recentHistory(r);
            case "user/history/routes/clear": return clearHistory(r);
            case "user/history/route/delete": return deleteRoute(r, false);
            // ---- account ----
            case "oauth/token": return oauthToken(r);
            case "captcha": return captcha(r);
            case "user/check": return userCheck(r);
            case "user": return register(r);
            case "user/password/reset": return resetPassword(r);
            case "api/user/password/change": return changePassword(r);
            case "api/logout": return logout(r);
            case "autologin": return autologin(r);
            case "user/account/bind": return bind(r);
            case "oauth/qq/callback":
            case "oauth/weibo/callback":
            case "oauth/weixin/callback": return thirdCallback(r);
            case "articles/register": return ok(data.get("articles"));
            case "labels": return ok(data.get("labels"));
            case "app/android": return ok(data.get("appVersion"));
            case "app/log": appLogs.add(paramsJson(r)); return okBool(true);
            case "user/cancel/agreement": return ok(data.get("cancelAgreement"));
            case "user/cancel": return cancelAccount(r);
            case "user/info/update": return updateUserInfo(r);
            case "api/uploadimage": return uploadImage(r);
            case "user/labels": return saveLabels(r);
            // ---- points, sign-in, tasks, survey, messages ----
            case "user/signin/check": return checkSignIn(r);
            case "user/signin": return signIn(r);
            case "user/signin/random": return signInRandom(r);
            case "user/signin/rank": return signInRank();
            case "user/scores": return scoreList(r);
            case "user/score/ride": return rideScore(r);
            case "user/ridinglog": return ridingLog(r);
            case "user/mining": return mining(r);
            case "user/tasks": return tasks(r);
            case "user/surveys": return surveys(r);
            case "user/survey/open": return surveyOpen(r);
            case "user/problem/today": return problemToday(r);
            case "user/problem/score": return problemScore(r);
            case "user/news": return messages(r);
            case "user/news/check": return checkMessages(r);
            case "api/greenpass/userInfo": return greenPass(r);
            case "api/user/chatlog/save": return okBool(true);
            // ---- ads ----
            case "adtype": return ok(data.get("adTypes"));
            case "common/ad/showed": return okBool(true);
            case "curperiod/ad": return adPeriod();
            case "lastperiod/ad": return lastAds(r);
            case "adbytype": return adsByType(r);
            // ---- mall ----
            case "mall/cart": return cart(r);
            case "mall/cart/num": return cartNum(r);
            case "mall/cart/add": return cartAdd(r);
            case "mall/cart/update": return cartUpdate(r);
            case "mall/cart/remove": return cartRemove(r);
            case "mall/order/trade": return orderTrade(r);
            case "mall/order/save": return orderSave(r);
            case "mall/order/coupon": return orderCoupon(r);
            case "mall/order/address": return orderAddress(r);
            case "mall/addresses": return addressList(r);
            case "mall/address/save": return addressSave(r);
            case "mall/address/remove": return addressRemove(r);
            case "mall/regions": return mallOk("obj", regions(r.s("parentID")));
            case "mall/coupons": return couponList(r);
            case "mall/tickets": return ticketList(r);
            case "mall/coupon/detail": return couponDetail(r);
            case "mall/seckill": return seckill();
            case "mall/campaign/coupon": return campaignCoupon(r);
            case "mall/merchant": return merchant(r);
            // ---- wallet ----
            case "api/wallet/create": return walletCreate(r);
            case "starrywallet/balance": return walletBalance(r);
            case "api/user/walletexchangeapply": return walletExchange(r);
            case "starrywallet/token/transfers":
            case "starrywallet/adderss/transfers": return walletTransfers(r);
            case "api/getNews": return walletNews(r);
            case "api/wallet/import": return walletImport(r);
            case "api/wallet/exportprivatekey": return walletExport(r, false);
            case "api/wallet/exportkeystore": return walletExport(r, true);
            case "api/wallet/updatepwd": return walletUpdatePwd(r);
            case "api/getgasfee": return walletGasFee(r);
            case "api/wallet/transaction": return walletTransaction(r);
            case "starrywallet/transactioninfo": return walletTransactionInfo(r);
            case "api/user/metro/scores/more": return metroScores(r);
            default:
                break;
        }
        // parameterised paths
        if (seg.length == 4 && p.startsWith("metro/line/") && "stations".equals(seg[3])) return lineStations(seg[2]);
        if (seg.length == 4 && p.startsWith("metro/line/") && "fltimes".equals(seg[3])) return lineFlTimes(seg[2], r);
        if (seg.length == 6 && p.startsWith("metro/line/") && "station".equals(seg[3]) && "times".equals(seg[5])) {
            return stationTimes(seg[2], seg[4]);
        }
        if (seg.length == 4 && p.startsWith("metro/station/")) {
            switch (seg[3]) {
                case "trans": return stationTrans(seg[2]);
                case "lpics": return stationPics(seg[2], "lpics", false);
                case "streetpic": return stationPics(seg[2], "streetpics", true);
                default: return null;
            }
        }
        if (seg.length == 4 && p.startsWith("station/") && p.endsWith("/intro/exists")) return introExists(seg[1]);
        if (seg.length == 4 && (p.startsWith("news/ad/") || p.startsWith("common/ad/")) && "detail".equals(seg[3])) {
            return adDetail(seg[2]);
        }
        return null;
    }

    // =====================================================================================
    // JSON helpers
    // =====================================================================================

    private String ok(Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
        return gson.toJson(o);
    }

    private String okBool(boolean b) {
        return ok(new com.google.gson.JsonPrimitive(b));
    }

    private String err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        return gson.toJson(o);
    }

    private String mallOk(String key, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        if (key != null) o.add(key, payload);
        return gson.toJson(o);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject paramsJson(Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** A strictly increasing millisecond clock, so list paging by time never sees two equal stamps. */
    private long now() {
        long t = System.currentTimeMillis();
        return clock.updateAndGet(prev -> Math.max(prev + 1, t));
    }

    private String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    private User user(Req r) {
        String token = r.s("access_token");
        String phone = accessTokens.get(token);
        return phone == null ? null : usersByPhone.get(phone);
    }

    private String needLogin() {
        return err(TOKEN_INVALID, "登录已失效，请重新登录");
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.userId = "U" + (10000 + usersByPhone.size() + 1);
        u.phone = phone;
        u.password = password;
        u.nickName = "";
        usersByPhone.put(phone, u);
        u.messages.add(obj("id", newId("SN"), "title", "欢迎加入", "content",
                "欢迎使用" + str(data.getAsJsonObject("city"), "name") + "地铁", "sendTime", now()));
        for (JsonElement e : data.getAsJsonArray("sysNews")) u.messages.add(e.getAsJsonObject().deepCopy());
        return u;
    }

    private void addScore(User u, double score, String description) {
        u.totalScore += score;
        u.scores.add(obj("description", description, "score", score, "createTime", now()));
    }

    // =====================================================================================
    // (1) start path and first screens
    // =====================================================================================

    private String sysParams() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("sysParams").entrySet()) {
            a.add(obj("configKey", e.getKey(), "configValue", e.getValue().getAsString()));
        }
        return ok(a);
    }

    private List<JsonObject> newsSorted() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) all.add(e.getAsJsonObject());
        all.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        return all;
    }

    private String newsTop() {
        List<JsonObject> all = newsSorted();
        return ok(new com.google.gson.JsonPrimitive(all.isEmpty() ? "" : str(all.get(0), "title")));
    }

    private JsonObject newsItem(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("category");
        o.remove("adId");
        if (o.has("image")) {
            JsonArray imgs = new JsonArray();
            imgs.add(str(n, "image"));
            o.add("imgIds", imgs);
        }
        if ("METROAD".equals(str(n, "state"))) o.addProperty("id", str(n, "adId"));
        return o;
    }

    private String news(Req r) {
        String c = r.s("c");
        int page = Math.max(1, r.i("p", 1));
        int size = 10;
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject n : newsSorted()) {
            // "热点" (the app's first, default tab) is not a category of its own: the newest of all
            if (c.isEmpty() || HOT_NEWS.equals(c) || c.equals(str(n, "category"))) hit.add(n);
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hit.size(), page * size); i++) a.add(newsItem(hit.get(i)));
        return ok(a);
    }

    private JsonObject station(String sid) {
        return stations.get(sid);
    }

    private List<JsonObject> linesAt(String sid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lines.values()) {
            for (JsonElement s : l.getAsJsonArray("stations")) {
                if (s.getAsString().equals(sid)) {
                    out.add(l);
                    break;
                }
            }
        }
        return out;
    }

    private static List<String> stationIds(JsonObject line) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : line.getAsJsonArray("stations")) ids.add(e.getAsString());
        return ids;
    }

    /** Nearest station to "lng,lat", or null when the location can't be read. */
    private JsonObject nearest(String location) {
        if (location == null || !location.contains(",")) return null;
        try {
            String[] ll = location.split(",");
            double lng = Double.parseDouble(ll[0].trim()), lat = Double.parseDouble(ll[1].trim());
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonObject s : stations.values()) {
                double d = meters(lng, lat, s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
                if (d < bestD) {
                    bestD = d;
                    best = s;
                }
            }
            return best;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double meters(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private String defaultStation() {
        JsonObject s = station(str(data, "defaultStation"));
        return ok(obj("name", str(s, "name"), "sid", str(s, "sid")));
    }

    private String regeo(Req r) {
        JsonObject s = nearest(r.s("location"));
        if (s == null) return err(1, "无法识别的位置");
        // farther than REGEO_STATION_METERS from every station: the place, without a station
        String[] ll = r.s("location").split(",");
        if (meters(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()),
                s.get("lng").getAsDouble(), s.get("lat").getAsDouble()) > REGEO_STATION_METERS) {
            return ok(obj("name", str(data.getAsJsonObject("city"), "name")));
        }
        return ok(obj("name", str(s, "name"), "sid", str(s, "sid"), "zhName", str(s, "zhName")));
    }

    private String homeModules() {
        return ok(obj("carousel", data.get("carousel"), "modules", data.get("modules")));
    }

    private String home(Req r) {
        JsonObject s = r.has("sid") ? station(r.s("sid")) : null;
        if (s == null) s = nearest(r.s("location"));
        if (s == null) s = station(str(data, "defaultStation"));
        String sid = str(s, "sid");
        JsonObject d = new JsonObject();
        d.addProperty("stationName", str(s, "name"));
        JsonArray fac = new JsonArray();
        for (JsonElement f : s.getAsJsonArray("facilities")) fac.add(obj("facility", f.getAsJsonObject().deepCopy()));
        d.add("facilities", fac);
        d.add("sFacilities", fac.deepCopy());
        JsonArray ents = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("entrances")) {
            JsonObject en = e.getAsJsonObject();
            ents.add(obj("metroStationEntrance", obj("name", str(en, "name"), "commercialDesc", str(en, "commercialDesc")),
                    "distance", str(en, "distance"), "description", str(en, "description"),
                    "naviUrl", "http://map.example/walk?sid=" + sid + "&to=" + str(en, "name")));
        }
        d.add("sEntrances", ents);
        d.add("ads", data.get("ads").deepCopy());
        JsonArray news = new JsonArray();
        List<JsonObject> ns = newsSorted();
        for (int i = 0; i < Math.min(3, ns.size()); i++) news.add(newsItem(ns.get(i)));
        d.add("news", news);
        d.add("parks", s.get("parks").deepCopy());
        d.add("seckill", seckillCard());
        JsonArray rec = new JsonArray();
        for (JsonObject p : products.values()) {
            rec.add(obj("ID", p.get("ID").getAsLong(), "name", str(p, "name"), "logoUrl_300", str(p, "logoUrl_300"),
                    "skuMinPrice", str(p, "skuMinPrice"), "point", str(p, "point"), "awardToken", str(p, "awardToken")));
        }
        d.add("recommendProducts", rec);
        JsonArray fl = new JsonArray();
        for (JsonObject l : linesAt(sid)) {
            List<String> ids = stationIds(l);
            JsonObject first = new JsonObject(), last = new JsonObject();
            int idx = ids.indexOf(sid);
            // towards the last station, then towards the first
            if (idx < ids.size() - 1) {
                String dest = str(station(ids.get(ids.size() - 1)), "name");
                first.addProperty(dest, hhmm(arrival(l, idx, true)));
                last.addProperty(dest, hhmm(arrival(l, idx, false)));
            }
            if (idx > 0) {
                String dest = str(station(ids.get(0)), "name");
                first.addProperty(dest, hhmm(arrival(l, ids.size() - 1 - idx, true)));
                last.addProperty(dest, hhmm(arrival(l, ids.size() - 1 - idx, false)));
            }
            fl.add(obj("line", str(l, "ln"), "color", str(l, "cl"), "first", first, "last", last));
        }
        d.add("sFltimes", fl);
        return ok(d);
    }

    private JsonObject seckillCard() {
        JsonObject k = data.getAsJsonObject("seckill");
        long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (System.currentTimeMillis() >= day + k.get("endHour").getAsLong() * 3600000L) {
            day = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); // today's is over: tomorrow's
        }
        return obj("ID", str(k, "ID"), "title", str(k, "title"), "price", str(k, "price"),
                "marketPrice", str(k, "marketPrice"), "beginTime", day + k.get("beginHour").getAsLong() * 3600000L,
                "endTime", day + k.get("endHour").getAsLong() * 3600000L, "thumbUrl", str(k, "thumbUrl"),
                "awardToken", str(k, "awardToken"));
    }

    // =====================================================================================
    // (2) metro: lines, stations, timetables, routes, reminders, collections, history
    // =====================================================================================

    /** Minutes after midnight of the first (or last) train leaving its terminal. */
    private static int minutes(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        return t.getHour() * 60 + t.getMinute();
    }

    /**
     * Minutes after midnight at which the first/last train of a direction reaches the station that lies
     * {@code hops} stops after the direction's starting terminal.
     */
    private static int arrival(JsonObject line, int hops, boolean first) {
        int base = minutes(str(line, first ? "first" : "last"));
        return base + hops * line.get("hop").getAsInt();
    }

    private static String hhmm(int minutes) {
        minutes = Math.floorMod(minutes, 24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static long todayMs(int minutes) {
        long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return day + minutes * 60000L;
    }

    private JsonObject lineBrief(JsonObject l) {
        return obj("ls", str(l, "ls"), "kn", str(l, "kn"), "cl", str(l, "cl"));
    }

    private JsonObject lineStation(String sid, String exceptLs) {
        JsonObject s = station(sid);
        JsonArray trans = new JsonArray();
        for (JsonObject l : linesAt(sid)) {
            if (!str(l, "ls").equals(exceptLs)) trans.add(lineBrief(l));
        }
        return obj("stationId", sid, "stationName", str(s, "name"), "transLine", trans);
    }

    private JsonArray directions(JsonObject l) {
        List<String> ids = stationIds(l);
        String a = ids.get(0), b = ids.get(ids.size() - 1);
        JsonArray d = new JsonArray();
        d.add(obj("startStationId", a, "endStationId", b, "startStationName", str(station(a), "name"),
                "endStationName", str(station(b), "name"), "name", str(station(b), "name") + "方向"));
        d.add(obj("startStationId", b, "endStationId", a, "startStationName", str(station(b), "name"),
                "endStationName", str(station(a), "name"), "name", str(station(a), "name") + "方向"));
        return d;
    }

    private String metroLines() {
        JsonArray a = new JsonArray();
        for (JsonObject l : lines.values()) {
            JsonObject o = obj("ls", str(l, "ls"), "ln", str(l, "ln"), "kn", str(l, "kn"), "cl", str(l, "cl"));
            JsonArray nodes = new JsonArray();
            // parseLinesJson fills nodeStations field by field, with no special case for transLine: leave it out
            for (String sid : stationIds(l)) nodes.add(obj("stationId", sid, "stationName", str(station(sid), "name")));
            o.add("nodeStations", nodes);
            o.add("directionStations", directions(l));
            a.add(o);
        }
        return ok(a);
    }

    private String lineStations(String ls) {
        JsonObject l = lines.get(ls);
        if (l == null) return err(1, "线路不存在");
        JsonArray a = new JsonArray();
        for (String sid : stationIds(l)) a.add(lineStation(sid, ls));
        return ok(obj("line", lineBrief(l), "stations", a));
    }

    private String lineFlTimes(String ls, Req r) {
        JsonObject l = lines.get(ls);
        if (l == null) return err(1, "线路不存在");
        List<String> ids = stationIds(l);
        String startsid = r.s("startsid"), endsid = r.s("endsid");
        boolean forward = true;
        if (ids.contains(startsid) && ids.contains(endsid)) forward = ids.indexOf(startsid) < ids.indexOf(endsid);
        List<String> order = new ArrayList<>(ids);
        if (!forward) Collections.reverse(order);
        JsonArray a = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            String sid = order.get(i);
            a.add(obj("stationId", sid, "currentStationName", str(station(sid), "name"),
                    "firstArriveTime", todayMs(arrival(l, i, true)),
                    "lastArriveTime", todayMs(arrival(l, i, false))));
        }
        return ok(a);
    }

    private String stationTimes(String ls, String sid) {
        JsonObject l = lines.get(ls);
        if (l == null || station(sid) == null) return err(1, "线路或站点不存在");
        List<String> ids = stationIds(l);
        int idx = ids.indexOf(sid);
        if (idx < 0) return err(1, "该站不在此线路上");
        JsonArray a = new JsonArray();
        for (int dir = 0; dir < 2; dir++) {
            boolean forward = dir == 0;
            int hops = forward ? idx : ids.size() - 1 - idx;
            String dest = str(station(forward ? ids.get(ids.size() - 1) : ids.get(0)), "name");
            JsonArray times = new JsonArray();
            boolean terminal = forward ? idx == ids.size() - 1 : idx == 0;
            if (!terminal) {
                int first = arrival(l, hops, true), last = arrival(l, hops, false);
                for (int t = first; t <= last; t += l.get("interval").getAsInt()) times.add(todayMs(t));
                if ((last - first) % l.get("interval").getAsInt() != 0) times.add(todayMs(last));
            }
            a.add(obj("direction", dest + "方向", "times", times));
        }
        return ok(a);
    }

    private String metroStations() {
        JsonArray a = new JsonArray();
        for (JsonObject s : stations.values()) a.add(obj("si", str(s, "sid"), "n", str(s, "name")));
        return ok(a);
    }

    private String stationTrans(String sid) {
        if (station(sid) == null) return err(1, "站点不存在");
        JsonArray a = new JsonArray();
        for (JsonObject l : linesAt(sid)) a.add(lineBrief(l));
        return ok(a);
    }

    private String stationPics(String sid, String key, boolean withImgs) {
        JsonObject s = station(sid);
        if (s == null) return err(1, "站点不存在");
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", s.get(key).deepCopy());
        if (withImgs) o.add("imgs", s.get("lpics").deepCopy());
        return gson.toJson(o);
    }

    private String introExists(String sid) {
        JsonObject s = station(sid);
        if (s == null) return err(1, "站点不存在");
        return ok(obj("hasInfo", s.get("hasIntro").getAsBoolean()));
    }

    /** Next stop from an iBeacon code "<uuid> <minor> <fdata> <major>": major = line number, minor = station number on it, from 1 (the app drops a 0). */
    private String nextStop(Req r) {
        String[] c = r.s("codes").trim().split("\\s+");
        if (c.length < 4) return err(1, "无法识别的信标");
        try {
            List<JsonObject> ls = new ArrayList<>(lines.values());
            JsonObject l = ls.get(Math.floorMod(Integer.parseInt(c[3]) - 1, ls.size()));
            List<String> ids = stationIds(l);
            int cur = Math.floorMod(Integer.parseInt(c[1]) - 1, ids.size());
            boolean forward = !"1".equals(c[2]);
            String start = forward ? ids.get(0) : ids.get(ids.size() - 1);
            String dest = forward ? ids.get(ids.size() - 1) : ids.get(0);
            List<String> order = new ArrayList<>(ids);
            if (!forward) Collections.reverse(order);
            JsonArray sts = new JsonArray();
            for (String sid : order) sts.add(lineStation(sid, str(l, "ls")));
            JsonObject line = obj("ls", str(l, "ls"), "ln", str(l, "ln"), "kn", str(l, "kn"), "cl", str(l, "cl"));
            String curSid = ids.get(cur);
            return ok(obj("content", "本次列车开往" + str(station(dest), "name") + "，当前到站：" + str(station(curSid), "name"),
                    "currentStationId", curSid, "currentStationName", str(station(curSid), "name"),
                    "startStationName", str(station(start), "name"), "destStationName", str(station(dest), "name"),
                    "line", line, "stations", sts));
        } catch (NumberFormatException e) {
            return err(1, "无法识别的信标");
        }
    }

    // ---- route planning ----

    private static final int TRANSFER_MIN = 5;

    private static final class Node implements Comparable<Node> {
        final String sid, ls;
        final int cost;
        final Node prev;

        Node(String sid, String ls, int cost, Node prev) {
            this.sid = sid;
            this.ls = ls;
            this.cost = cost;
            this.prev = prev;
        }

        public int compareTo(Node o) {
            return Integer.compare(cost, o.cost);
        }
    }

    /** Cheapest path over (station, line) states: riding costs the line's hop minutes, changing line costs 5. */
    private Node plan(String from, String to) {
        PriorityQueue<Node> q = new PriorityQueue<>();
        Map<String, Integer> best = new HashMap<>();
        for (JsonObject l : linesAt(from)) q.add(new Node(from, str(l, "ls"), 0, null));
        while (!q.isEmpty()) {
            Node n = q.poll();
            String key = n.sid + "|" + n.ls;
            if (best.containsKey(key) && best.get(key) <= n.cost) continue;
            best.put(key, n.cost);
            if (n.sid.equals(to)) return n;
            JsonObject l = lines.get(n.ls);
            List<String> ids = stationIds(l);
            int i = ids.indexOf(n.sid);
            int hop = l.get("hop").getAsInt();
            if (i > 0) q.add(new Node(ids.get(i - 1), n.ls, n.cost + hop, n));
            if (i < ids.size() - 1) q.add(new Node(ids.get(i + 1), n.ls, n.cost + hop, n));
            for (JsonObject other : linesAt(n.sid)) {
                if (!str(other, "ls").equals(n.ls)) q.add(new Node(n.sid, str(other, "ls"), n.cost + TRANSFER_MIN, n));
            }
        }
        return null;
    }

    private String routes(Req r) {
        String ssid = r.s("ssid"), esid = r.s("esid");
        JsonObject s = station(ssid), e = station(esid);
        if (s == null || e == null) return err(1, "起终点设置有误");
        if (ssid.equals(esid)) return err(1, "请选择不同的起点和终点");
        Node end = plan(ssid, esid);
        if (end == null) return err(1, "没有找到可用的路线");
        List<Node> path = new ArrayList<>();
        for (Node n = end; n != null; n = n.prev) path.add(0, n);
        // split the path into rides on one line
        JsonArray segs = new JsonArray();
        List<String> lineIds = new ArrayList<>();
        int stops = 0;
        double meters = 0;
        int i = 0;
        while (i < path.size()) {
            String ls = path.get(i).ls;
            int j = i;
            while (j + 1 < path.size() && path.get(j + 1).ls.equals(ls) && !path.get(j + 1).sid.equals(path.get(j).sid)) j++;
            if (j > i) {
                JsonObject l = lines.get(ls);
                List<String> ids = stationIds(l);
                boolean forward = ids.indexOf(path.get(j).sid) > ids.indexOf(path.get(i).sid);
                String terminal = str(station(forward ? ids.get(ids.size() - 1) : ids.get(0)), "name");
                StringBuilder pass = new StringBuilder();
                for (int k = i + 1; k < j; k++) {
                    if (pass.length() > 0) pass.append(' ');
                    pass.append(str(station(path.get(k).sid), "name"));
                }
                for (int k = i; k < j; k++) {
                    JsonObject a = station(path.get(k).sid), b = station(path.get(k + 1).sid);
                    meters += meters(a.get("lng").getAsDouble(), a.get("lat").getAsDouble(),
                            b.get("lng").getAsDouble(), b.get("lat").getAsDouble());
                }
                stops += j - i;
                lineIds.add(ls);
                segs.add(obj("metro_line", str(l, "ln"), "direction", terminal + "方向",
                        "startname", str(station(path.get(i).sid), "name"), "endname", str(station(path.get(j).sid), "name"),
                        "busname", terminal, "color", str(l, "cl"), "passdepotname", pass.toString(),
                        "passdepotcount", String.valueOf(j - i - 1), "metro_li", ls, "bus_key_name", "地铁" + str(l, "ln")));
            }
            i = j + 1;
        }
        int minutes = end.cost;
        double km = meters / 1000.0;
        int fare = km <= 6 ? 3 : 3 + (int) Math.ceil((km - 6) / 10.0);
        JsonObject d = obj("spoi", obj("name", str(s, "name"), "sid", ssid, "location", s.get("lng") + "," + s.get("lat")),
                "epoi", obj("name", str(e, "name"), "sid", esid, "location", e.get("lng") + "," + e.get("lat")),
                "expense", fare + ".0", "expensetime", String.valueOf(minutes * 60),
                "allLength", String.valueOf(Math.round(meters)), "sitecount", String.valueOf(stops), "segmentlist", segs);
        User u = user(r);
        if (u != null) {
            recordHistory(u, ssid, esid, lineIds);
        }
        return ok(d);
    }

    private JsonObject routeEntry(String id, String ssid, String esid, List<String> lineIds, long time) {
        JsonArray ml = new JsonArray();
        for (String ls : lineIds) if (lines.containsKey(ls)) ml.add(lineBrief(lines.get(ls)));
        return obj("id", id, "startStationId", ssid, "startStationName", str(station(ssid), "name"),
                "endStationId", esid, "endStationName", str(station(esid), "name"), "metroLineList", ml, "createTime", time);
    }

    private void recordHistory(User u, String ssid, String esid, List<String> lineIds) {
        u.historyRoutes.removeIf(h -> str(h, "startStationId").equals(ssid) && str(h, "endStationId").equals(esid));
        u.historyRoutes.add(0, routeEntry(newId("H"), ssid, esid, lineIds, now()));
    }

    private String remind(Req r) {
        String s = r.s("startStationId"), e = r.s("endStationId");
        if ((!s.isEmpty() && station(s) == null) || station(e) == null) return err(1, "站点不存在");
        String id = newId("R");
        reminds.put(id, obj("id", id, "startStationId", s, "endStationId", e, "userID", r.s("userID"),
                "transferStationNames", r.s("transferStationNames"), "open", true, "log", new JsonArray()));
        return ok(new com.google.gson.JsonPrimitive(id));
    }

    private String remindClose(Req r) {
        JsonObject m = reminds.get(r.s("id"));
        if (m == null) return okBool(false);
        m.addProperty("open", false);
        return okBool(true);
    }

    private String remindLog(Req r) {
        JsonObject m = reminds.get(r.s("remindId"));
        if (m == null) return err(1, "提醒不存在");
        m.getAsJsonArray("log").add(obj("remindType", r.s("remindType"), "stationId", r.s("stationId"),
                "stationName", r.s("stationName"), "time", now()));
        return ok(new com.google.gson.JsonPrimitive(r.s("remindId")));
    }

    // ---- collections and history ----

    private JsonArray collectedStationArray(User u) {
        List<Map.Entry<String, Long>> es = new ArrayList<>(u.collectedStations.entrySet());
        es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : es) {
            a.add(obj("userID", u.userId, "stationId", e.getKey(), "stationName", str(station(e.getKey()), "name"),
                    "createTime", e.getValue()));
        }
        return a;
    }

    /** One page of items sorted newest first, older than {@code time} (none/<=0: from the newest). */
    private static JsonObject page(JsonArray items, long time, int n, String listKey) {
        JsonArray out = new JsonArray();
        int taken = 0;
        boolean more = false;
        for (JsonElement e : items) {
            long t = e.getAsJsonObject().get("createTime").getAsLong();
            if (time > 0 && t >= time) continue;
            if (taken == n) {
                more = true;
                break;
            }
            out.add(e);
            taken++;
        }
        JsonObject o = new JsonObject();
        o.add(listKey, out);
        if (more) o.addProperty("last_time", out.get(out.size() - 1).getAsJsonObject().get("createTime").getAsLong());
        return o;
    }

    private String collectStations(Req r, boolean paged) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray all = collectedStationArray(u);
        if (!paged) return ok(all);
        return ok(page(all, r.l("time", -1), r.i("n", 10), "stations"));
    }

    private String checkCollectStation(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        return okBool(u.collectedStations.containsKey(r.s("sid")));
    }

    private String collectStation(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String sid = r.s("sid");
        if (station(sid) == null) return err(1, "站点不存在");
        // iscollect is the state the app shows now: collected (true) is undone, not collected (false) collects
        if (!(Boolean.parseBoolean(r.s("iscollect")) || "1".equals(r.s("iscollect")))) {
            if (!u.collectedStations.containsKey(sid)) u.collectedStations.put(sid, now());
        } else {
            u.collectedStations.remove(sid);
        }
        return okBool(true);
    }

    private JsonObject findRoute(List<JsonObject> list, String ssid, String esid) {
        for (JsonObject o : list) {
            if (str(o, "startStationId").equals(ssid) && str(o, "endStationId").equals(esid)) return o;
        }
        return null;
    }

    private String checkCollectRoute(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        return okBool(findRoute(u.collectRoutes, r.s("ssid"), r.s("esid")) != null);
    }

    private String collectRoute(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String ssid = r.s("startStationId"), esid = r.s("endStationId");
        if (station(ssid) == null || station(esid) == null) return err(1, "站点不存在");
        JsonObject existing = findRoute(u.collectRoutes, ssid, esid);
        boolean collect = !r.has("iscollect") || !(Boolean.parseBoolean(r.s("iscollect")) || "1".equals(r.s("iscollect")));
        if (collect) {
            if (existing == null) {
                List<String> ls = new ArrayList<>();
                for (String x : r.s("metroLis").split(",")) if (!x.trim().isEmpty()) ls.add(x.trim());
                u.collectRoutes.add(0, routeEntry(newId("CR"), ssid, esid, ls, now()));
            }
        } else if (existing != null) {
            u.collectRoutes.remove(existing);
        }
        return okBool(true);
    }

    private String routeList(Req r, boolean collected) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray all = new JsonArray();
        for (JsonObject o : collected ? u.collectRoutes : u.historyRoutes) all.add(o);
        return ok(page(all, r.l("time", -1), r.i("n", 10), "lines"));
    }

    private String deleteRoute(Req r, boolean collected) {
        User u = user(r);
        if (u == null) return needLogin();
        String id = r.s("id");
        boolean removed = (collected ? u.collectRoutes : u.historyRoutes).removeIf(o -> str(o, "id").equals(id));
        return okBool(removed);
    }

    private String recentHistory(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(5, u.historyRoutes.size()); i++) {
            // parseNewHistroryRouteJson fills every field as is, with no special case for metroLineList: leave it out
            JsonObject h = u.historyRoutes.get(i).deepCopy();
            h.remove("metroLineList");
            a.add(h);
        }
        return ok(a);
    }

    private String clearHistory(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        u.historyRoutes.clear();
        return okBool(true);
    }

    // =====================================================================================
    // (3) account
    // =====================================================================================

    private static String phoneOf(String username) {
        int at = username.indexOf('@');
        return at >= 0 ? username.substring(0, at) : username;
    }

    private String issueTokens(User u) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, u.phone);
        refreshTokens.put(refresh, u.phone);
        // expires_in is only reported, and as a string: nothing here times a token out, so an
        // access token stays valid until expireAccessTokens, logout or cancelAccount removes it.
        // Under OAuth 2.0 (RFC 6749), expires_in is a number of seconds, and the server rejects
        // the access token once that time has passed.
        JsonObject o = obj("access_token", access, "refresh_token", refresh, "expires_in", "7200", "token_type", "bearer",
                "scope", "read write");
        return gson.toJson(o);
    }

    private String oauthError(String desc) {
        // handle sends this body with HTTP status 200, because route's non-null results always go
        // out as 200. RFC 6749 answers an invalid_grant token error with HTTP 400.
        return gson.toJson(obj("error", "invalid_grant", "error_description", desc));
    }

    private String oauthToken(Req r) {
        if ("refresh_token".equals(r.s("grant_type"))) {
            String phone = refreshTokens.get(r.s("refresh_token"));
            User u = phone == null ? null : usersByPhone.get(phone);
            return u == null ? oauthError("refresh_token无效") : issueTokens(u);
        }
        User u = usersByPhone.get(phoneOf(r.s("username")));
        if (u == null) return oauthError("帐号不存在");
        if (!u.password.equals(r.s("password"))) return oauthError("用户名密码错误");
        return issueTokens(u);
    }

    private String captcha(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) return err(1, "手机号码有误");
        if (!phone.equals(tokenPhone(r.s("token")))) return err(6, "请求无效");
        String type = r.has("sendType") ? r.s("sendType") : "register";
        if ("register".equals(type) && usersByPhone.containsKey(phone)) return err(2, "此手机号已注册");
        if ("forget".equals(type) && !usersByPhone.containsKey(phone)) return err(3, "此手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + phone, code);
        // No text message goes out: the code is only printed to standard output and kept in
        // smsCodes, where smsCodeFor can read it. Because random is seeded with 7, the codes come
        // in the same sequence on every run.
        System.out.println("[standin] SMS code for " + phone + " (" + type + "): " + code);
        return okBool(true);
    }

    /** The phone in a captcha token: DES/CBC (key = iv = "drarolia"), Base64, of "phone_ip_android_ms", as common/DES writes it. */
    private static String tokenPhone(String token) {
        try {
            byte[] key = "drarolia".getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec(key)), new javax.crypto.spec.IvParameterSpec(key));
            String plain = new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8);
            String[] parts = plain.split("_");
            return parts.length == 4 && "android".equals(parts[2]) ? parts[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean takeCode(String type, String phone, String code) {
        String want = smsCodes.get(type + ":" + phone);
        if (want == null || !want.equals(code)) return false;
        smsCodes.remove(type + ":" + phone);
        return true;
    }

    private String userCheck(Req r) {
        return ok(obj("exist", usersByPhone.containsKey(r.s("phone"))));
    }

    private String register(Req r) {
        String phone = r.s("phone"), pwd = r.s("password");
        if (usersByPhone.containsKey(phone)) return err(2, "此手机号已注册");
        if (pwd.length() < 6) return err(4, "密码不能少于6位");
        if (!takeCode("register", phone, r.s("captcha"))) return err(SMS_CODE_WRONG, "验证码错误");
        newUser(phone, pwd);
        return okBool(true);
    }

    private String resetPassword(Req r) {
        String phone = r.s("phone");
        User u = usersByPhone.get(phone);
        if (u == null) return err(3, "此手机号未注册");
        if (r.s("password").length() < 6) return err(4, "密码不能少于6位");
        if (!takeCode("forget", phone, r.s("captcha"))) return err(SMS_CODE_WRONG, "验证码错误");
        u.password = r.s("password");
        return okBool(true);
    }

    private String changePassword(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        if (!u.password.equals(r.s("oldPwd"))) return err(5, "原密码错误");
        if (r.s("newPwd").length() < 6) return err(4, "密码不能少于6位");
        u.password = r.s("newPwd");
        return okBool(true);
    }

    private String logout(Req r) {
        String phone = accessTokens.remove(r.s("access_token"));
        return okBool(phone != null);
    }

    private User byOpenid(String openid) {
        if (openid.isEmpty()) return null;
        for (User u : usersByPhone.values()) if (openid.equals(u.openid)) return u;
        return null;
    }

    private String thirdEnvelope(User u) {
        JsonObject t = JsonParser.parseString(issueTokens(u)).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", t);
        return gson.toJson(o);
    }

    private String autologin(Req r) {
        User u = byOpenid(r.s("openid"));
        return u == null ? err(40004, "该账号未绑定手机号") : thirdEnvelope(u);
    }

    private String thirdCallback(Req r) {
        // WeChat sends the code its app gave (SendAuth.Resp): here that code names the WeChat account
        String openid = r.has("openid") ? r.s("openid") : r.has("code") ? r.s("code") : r.s("uid");
        User u = byOpenid(openid);
        if (u == null) {
            JsonObject o = obj("code", NEEDS_BIND, "msg", "请绑定手机号", "data", obj("openid", openid));
            return gson.toJson(o);
        }
        return thirdEnvelope(u);
    }

    private String bind(Req r) {
        String phone = r.s("phone"), openid = r.s("openid");
        if (!takeCode("bind", phone, r.s("captcha")) && !r.has("password")) return err(SMS_CODE_WRONG, "验证码错误");
        User u = usersByPhone.get(phone);
        if (u == null) {
            if (!r.has("password")) {
                smsCodes.put("bind:" + phone, r.s("captcha")); // keep the code for the password step
                return err(40005, "请设置登录密码");
            }
            smsCodes.remove("bind:" + phone);
            u = newUser(phone, r.s("password"));
        }
        u.openid = openid;
        return thirdEnvelope(u);
    }

    private JsonObject userInfoJson(User u) {
        JsonArray labels = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("labels")) {
            for (JsonElement l : t.getAsJsonObject().getAsJsonArray("labels")) {
                if (u.labelIds.contains(str(l.getAsJsonObject(), "id"))) labels.add(l.getAsJsonObject().deepCopy());
            }
        }
        // a chain without a wallet: its key left out (WalletActivity tests isNull)
        JsonObject extra = obj("address", orNull(u.ethAddress), "btcAddress", orNull(u.btcAddress), "elaAddress", orNull(u.elaAddress));
        return obj("userId", u.userId, "account", u.phone, "nickName", u.nickName, "avatar", u.avatar,
                "idCard", u.idCard, "totalScore", u.totalScore, "totalStation", u.totalStation,
                "totalKilometre", u.totalKilometre, "totalMetrocoin", u.totalMetrocoin,
                "walletStatus", u.ethAddress.isEmpty() && u.btcAddress.isEmpty() && u.elaAddress.isEmpty() ? "0" : "1",
                "json", gson.toJson(extra), "address", orNull(u.ethAddress), "btcAddress", orNull(u.btcAddress),
                "elaAddress", orNull(u.elaAddress), "checkInScore", String.valueOf(sevenDayScore(u)),
                "labels", gson.toJson(labels));
    }

    private static String orNull(String s) {
        return s.isEmpty() ? null : s;
    }

    private String userInfo(Req r) {
        User u = user(r);
        return u == null ? needLogin() : ok(userInfoJson(u));
    }

    private String updateUserInfo(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        if (r.has("idCard")) {
            // the same rule as the app's own check
            if (!com.drarolia.metroshare.common.AppTools.isIdCard(r.s("idCard"))) return err(1, "身份证号码有误");
            u.idCard = r.s("idCard");
        }
        if (r.has("nickName")) u.nickName = r.s("nickName");
        if (r.has("avatar")) u.avatar = r.s("avatar");
        return okBool(true);
    }

    /** A multipart image upload: keeps the file part's bytes, served back at the returned url; folder "face" is the user's avatar. */
    private String uploadImage(Req r) {
        String raw = new String(r.body, StandardCharsets.ISO_8859_1);
        int f = raw.indexOf("filename=\"");
        if (f < 0) return err(1, "没有上传文件");
        int start = raw.indexOf("\r\n\r\n", f) + 4;
        int end = raw.indexOf("\r\n--", start);
        if (start < 4 || end < 0) return err(1, "没有上传文件");
        String folder = r.has("folder") ? r.s("folder") : "temp";
        String path = "upload/" + folder + "/" + newId("IMG") + ".png";
        uploads.put(path, raw.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        String url = "http://" + IMG_HOST + "/" + path;
        User u = user(r);
        if (u == null) u = usersByPhone.get(accessTokens.get(r.s("_token")));
        if (u == null) {
            for (User x : usersByPhone.values()) if (x.userId.equals(r.s("userID"))) u = x;
        }
        if ("face".equals(folder) && u != null) u.avatar = url;
        return ok(obj("url", url, "size", end - start));
    }

    private String saveLabels(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        u.labelIds.clear();
        for (String id : r.s("labelIds").split(",")) if (!id.trim().isEmpty()) u.labelIds.add(id.trim());
        return okBool(true);
    }

    private String cancelAccount(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        if (!u.password.equals(r.s("password"))) return err(1, "密码错误");
        usersByPhone.remove(u.phone);
        accessTokens.values().removeIf(p -> p.equals(u.phone));
        refreshTokens.values().removeIf(p -> p.equals(u.phone));
        return okBool(true);
    }

    // =====================================================================================
    // (4) points, sign-in, tasks, survey, messages, ads, mall, wallet
    // =====================================================================================

    private static int streak(User u, LocalDate upTo) {
        int n = 0;
        for (LocalDate d = upTo; u.signins.containsKey(d); d = d.minusDays(1)) n++;
        return n;
    }

    private static int sevenDayScore(User u) {
        LocalDate today = LocalDate.now();
        int sum = 0;
        for (Map.Entry<LocalDate, Integer> e : u.signins.entrySet()) {
            if (!e.getKey().isBefore(today.minusDays(6))) sum += e.getValue();
        }
        return sum;
    }

    private String checkSignIn(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        LocalDate today = LocalDate.now();
        boolean done = u.signins.containsKey(today);
        int days = done ? streak(u, today) : streak(u, today.minusDays(1));
        return ok(obj("result", done, "totalSignDay", days, "manualScore", done ? u.signins.get(today) : 0,
                "randomScore", u.randomSignins.getOrDefault(today, 0)));
    }

    private String signIn(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        LocalDate today = LocalDate.now();
        if (u.signins.containsKey(today)) return err(1, "今天已签到");
        int days = streak(u, today.minusDays(1)) + 1;
        int score = Math.min(days, 7);
        u.signins.put(today, score);
        addScore(u, score, "签到第" + days + "天");
        return ok(obj("score", score, "totalSignDay", days, "7dayScore", sevenDayScore(u)));
    }

    private String signInRank() {
        List<User> ranked = new ArrayList<>(usersByPhone.values());
        LocalDate today = LocalDate.now();
        ranked.sort((a, b) -> Integer.compare(streak(b, today), streak(a, today)));
        JsonArray out = new JsonArray();
        for (User u : ranked) {
            if (u.signins.isEmpty()) continue;
            out.add(obj("nickName", u.nickName, "account", u.phone, "avatar", u.avatar, "totalSignDay", String.valueOf(streak(u, today))));
        }
        return ok(out);
    }

    /** Regions under parentID; without it, the top level (regions whose parent is not a region). */
    private JsonArray regions(String parentID) {
        JsonArray all = data.getAsJsonArray("regions");
        Set<String> ids = new HashSet<>();
        for (JsonElement e : all) ids.add(e.getAsJsonObject().get("ID").getAsString());
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            String parent = e.getAsJsonObject().get("parentID").getAsString();
            if (parentID == null || parentID.isEmpty() ? !ids.contains(parent) : parent.equals(parentID)) out.add(e);
        }
        return out;
    }

    private String signInRandom(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        LocalDate today = LocalDate.now();
        if (!u.signins.containsKey(today)) return err(1, "请先签到");
        if (u.randomSignins.containsKey(today)) return err(2, "今天已领取");
        int score = Math.max(1, Math.min(10, r.i("score", 1)));
        u.randomSignins.put(today, score);
        addScore(u, score, "签到随机奖励");
        return okBool(true);
    }

    private String scoreList(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray all = new JsonArray();
        for (int i = u.scores.size() - 1; i >= 0; i--) all.add(u.scores.get(i));
        return ok(page(all, r.l("time", -1), r.i("n", 10), "scores"));
    }

    private String rideScore(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        int n = Math.max(0, r.i("stationNumber", 0));
        u.totalStation += n;
        u.totalKilometre += Math.max(0, r.l("kilometre", 0));
        addScore(u, n, "乘车" + n + "站");
        return okBool(true);
    }

    private String ridingLog(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        List<String> sids = new ArrayList<>();
        for (String s : r.s("sids").split(",")) if (station(s.trim()) != null) sids.add(s.trim());
        if (sids.size() < 2) return err(1, "乘车记录不完整");
        Node n = plan(sids.get(0), sids.get(sids.size() - 1));
        int stationCount = 0;
        if (n != null) for (Node x = n; x.prev != null; x = x.prev) if (!x.sid.equals(x.prev.sid)) stationCount++;
        u.totalStation += stationCount;
        addScore(u, stationCount, "乘车" + stationCount + "站");
        return ok(obj("id", newId("RL"), "stationNumber", stationCount, "score", stationCount, "metrocoin", "0", "startStationId", sids.get(0),
                "endStationId", sids.get(sids.size() - 1), "totalminite", r.s("totalminite"), "offtime", r.s("offtime")));
    }

    private String mining(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        // info: DES of "<amount>_<count>_<time>" (WkDetailFragment)
        String info = r.has("info") ? des(r.s("info"), false) : null;
        if (info == null || !info.matches("\\d[\\d.E-]*_.*")) return err(1, "参数错误");
        LocalDate today = LocalDate.now();
        if (today.equals(u.minedDay)) return err(2, "今天已领取");
        u.minedDay = today;
        u.totalMetrocoin += Double.parseDouble(info.substring(0, info.indexOf('_')));
        return okBool(true);
    }

    private String tasks(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String action = str(t, "action");
            boolean done;
            switch (action) {
                case "SIGNIN": done = u.signins.containsKey(LocalDate.now()); break;
                case "ADD_NICKNAME": done = !u.nickName.isEmpty(); break;
                case "ADD_IDCARD": done = !u.idCard.isEmpty(); break;
                case "ADD_LABEL": done = !u.labelIds.isEmpty(); break;
                case "COLLECT_STATION": done = !u.collectedStations.isEmpty(); break;
                case "COLLECT_LINE": done = !u.collectRoutes.isEmpty(); break;
                case "ADD_SHIPPING_ADDRESS": done = !u.addresses.isEmpty(); break;
                default: done = false;
            }
            t.addProperty("finished", done);
            a.add(t);
        }
        return ok(a);
    }

    private String surveys(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        int pageNo = Math.max(1, r.i("pageNo", 1)), size = 10;
        JsonArray all = data.getAsJsonArray("surveys"), rows = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) rows.add(all.get(i));
        return ok(obj("rows", rows, "pageNo", pageNo, "toltal", all.size()));
    }

    private String surveyOpen(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        for (JsonElement e : data.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "surveyId").equals(r.s("surveyId")) && str(s, "surveyChannelId").equals(r.s("surveyChannelId"))) {
                u.openedSurveys.add(r.s("surveyId"));
                return okBool(true);
            }
        }
        return okBool(false);
    }

    private JsonObject problemOfToday() {
        JsonArray ps = data.getAsJsonArray("problems");
        return ps.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) ps.size())).getAsJsonObject();
    }

    private String problemToday(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonObject p = problemOfToday();
        JsonObject ep = obj("id", str(p, "id"), "question", str(p, "question"),
                "options", gson.toJson(p.get("options")), "answer", str(p, "answer"));
        // isanswer: today's question may still be answered (the app shows it only then); score: what today's answer earned
        boolean answered = LocalDate.now().equals(u.problemAnswered);
        return ok(obj("isanswer", !answered, "score", answered ? u.problemScore
                : Integer.parseInt(data.getAsJsonObject("sysParams").get("everydayProblemTrue").getAsString()),
                "everydayProblem", ep));
    }

    private String problemScore(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonObject p = problemOfToday();
        if (!str(p, "id").equals(r.s("pid"))) return err(1, "题目已过期");
        if (LocalDate.now().equals(u.problemAnswered)) return err(2, "今天已答题");
        u.problemAnswered = LocalDate.now();
        JsonObject sp = data.getAsJsonObject("sysParams");
        // the app checks the choice itself and sends answer=true|false
        boolean right = "true".equalsIgnoreCase(r.s("answer"));
        int score = Integer.parseInt(sp.get(right ? "everydayProblemTrue" : "everydayProblemFalse").getAsString());
        u.problemScore = score;
        addScore(u, score, "每日一题");
        return okBool(true);
    }

    private String messages(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        List<JsonObject> ms = new ArrayList<>(u.messages);
        ms.sort((a, b) -> Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        JsonArray all = new JsonArray();
        for (JsonObject m : ms) {
            JsonObject c = m.deepCopy();
            c.addProperty("createTime", m.get("sendTime").getAsLong());
            all.add(c);
        }
        return ok(page(all, r.l("time", -1), r.i("n", 10), "news"));
    }

    private String checkMessages(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        long since = r.l("time", 0);
        for (JsonObject m : u.messages) if (m.get("sendTime").getAsLong() > since) return okBool(true);
        return okBool(false);
    }

    private String greenPass(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        return gson.toJson(obj("code", 0, "healthStatus", u.healthStatus, "uid", u.userId));
    }

    private JsonObject ad(String id) {
        for (JsonElement e : data.getAsJsonArray("ads")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String adDetail(String id) {
        JsonObject a = ad(id);
        return a == null ? err(1, "活动不存在") : ok(a);
    }

    /** The current period: the week from the day of the newest ad. */
    private long adPeriodStart() {
        long newest = 0;
        for (JsonElement e : data.getAsJsonArray("ads")) newest = Math.max(newest, e.getAsJsonObject().get("createTime").getAsLong());
        return java.time.Instant.ofEpochMilli(newest).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private String adPeriod() {
        long start = adPeriodStart();
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("createTime").getAsLong() >= start) a.add(e);
        }
        return ok(obj("startTime", start, "endTime", start + 7 * 86400000L - 1, "adList", a));
    }

    /** Ads of the periods before the current one, newest first, ten a page before {time} (the last page's last_time). */
    private String lastAds(Req r) {
        long before = r.l("time", -1) > 0 ? r.l("time", -1) : adPeriodStart();
        List<JsonObject> older = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("createTime").getAsLong() < before) older.add(e.getAsJsonObject());
        }
        older.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(10, older.size()); i++) a.add(older.get(i));
        return ok(obj("list", a, "last_time", a.size() == 0 ? -1 : older.get(a.size() - 1).get("createTime").getAsLong()));
    }

    private String adsByType(Req r) {
        JsonArray a = new JsonArray();
        String type = r.s("type");
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonArray t = e.getAsJsonObject().getAsJsonArray("adTypeIds");
            if (type.isEmpty() || t.contains(new com.google.gson.JsonPrimitive(type))) a.add(e);
        }
        return ok(obj("list", a));
    }

    private String reports(Req r) {
        String[] seg = r.path.split("/");
        if (seg.length < 3 || !"ad".equals(seg[0]) || !"report_face".equals(seg[2])) return null;
        String sid = seg[1];
        if (station(sid) == null) return err(1, "站点不存在");
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonArray("stations").contains(new com.google.gson.JsonPrimitive(sid))) {
                a.add(obj("sourceCampaignId", str(c, "campaignID"), "name", str(c, "couponName"),
                        "merchantName", str(c, "merchantName"), "logoUrl", str(c, "logoUrl"), "brief", str(c, "brief")));
            }
        }
        if (seg.length == 3 && a.size() > 1) {
            JsonArray one = new JsonArray();
            one.add(a.get(0));
            a = one;
        }
        return ok(a);
    }

    /** The chat bot: answers first/last-train and route questions from the line data. */
    /**
     * The band SDK's firmware check (POST JSON, op f10501): the app must be known and the request signed
     * (sign = md5(ct + op + appid + token + appkey)); answers the newest firmware of the band's type when it is newer
     * than the band's version: {result: 0 | 107 bad app/sign | 502 unknown band | 201 up to date, data}.
     */
    private String bandFirmware(Req r) {
        JsonObject q;
        try {
            q = com.google.gson.JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return gson.toJson(obj("result", 400, "data", "bad request"));
        }
        JsonObject fw = data.getAsJsonObject("bandFirmware");
        String appid = q.has("appid") ? q.get("appid").getAsString() : "";
        String key = null;
        for (JsonElement e : fw.getAsJsonArray("apps")) {
            if (appid.equals(str(e.getAsJsonObject(), "appid"))) key = str(e.getAsJsonObject(), "appkey");
        }
        String sign;
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((q.get("ct").getAsString() + q.get("op").getAsString()
                    + appid + q.get("token").getAsString() + key).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) sb.append(String.format("%02x", b & 0xFF));
            sign = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (key == null || !"f10501".equals(q.get("op").getAsString()) || !sign.equals(q.get("sign").getAsString())) {
            return gson.toJson(obj("result", 107, "data", "invalid appid or sign"));
        }
        int type = q.get("beacontype").getAsInt();
        for (JsonElement e : fw.getAsJsonArray("firmware")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("beacontype").getAsInt() != type) continue;
            int major = f.get("fmajorversion").getAsInt(), minor = f.get("fminorversion").getAsInt();
            int haveMajor = q.get("fmajorversion").getAsInt(), haveMinor = q.get("fminorversion").getAsInt();
            if (major < haveMajor || major == haveMajor && minor <= haveMinor) {
                return gson.toJson(obj("result", 201, "data", "firmware is new"));
            }
            return gson.toJson(obj("result", 0, "data", f));
        }
        return gson.toJson(obj("result", 502, "data", "unsupported device"));
    }

    /**
     * A band firmware package as the SDK downloads it (YiChip layout): YC1021_EEPROM.dat, the image of the firmware
     * entry in data.json as one hex byte a line, and manifest.json with that file's MD5.
     */
    private byte[] bandFirmwarePackage(String name) throws IOException {
        for (JsonElement e : data.getAsJsonObject("bandFirmware").getAsJsonArray("firmware")) {
            JsonObject f = e.getAsJsonObject();
            if (!str(f, "download").endsWith("/firmware/" + name)) continue;
            StringBuilder dat = new StringBuilder();
            for (String b : str(f, "image").trim().split("\\s+")) dat.append(b).append('\n');
            byte[] datBytes = dat.toString().getBytes(StandardCharsets.US_ASCII);
            StringBuilder md5 = new StringBuilder();
            try {
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(datBytes)) md5.append(String.format("%02x", b & 0xFF));
            } catch (java.security.NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
            JsonObject manifest = obj("manifest", obj("application", obj("bin_file", "YC1021_EEPROM.dat",
                    "init_packet_data", obj("firmware_md5", md5.toString()))));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bo)) {
                z.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
                z.write(gson.toJson(manifest).getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new java.util.zip.ZipEntry("YC1021_EEPROM.dat"));
                z.write(datBytes);
            }
            return bo.toByteArray();
        }
        return null;
    }

    private String tuling(Req r) {
        String info = r.s("info").trim();
        if (!r.has("key")) return gson.toJson(obj("code", 40001, "text", "参数key错误"));
        if (info.isEmpty()) return gson.toJson(obj("code", 40002, "text", "请求内容info为空"));
        List<JsonObject> named = new ArrayList<>();
        for (int i = 0; i < info.length(); i++) {
            for (JsonObject s : stations.values()) {
                if (info.startsWith(str(s, "name"), i) && !named.contains(s)) named.add(s);
            }
        }
        String text;
        if (named.size() >= 2) {
            Node n = plan(str(named.get(0), "sid"), str(named.get(1), "sid"));
            if (n == null) {
                text = "没有找到路线。";
            } else {
                StringBuilder b = new StringBuilder();
                List<Node> path = new ArrayList<>();
                for (Node x = n; x != null; x = x.prev) path.add(0, x);
                String ls = null;
                for (Node x : path) {
                    if (!x.ls.equals(ls)) {
                        if (b.length() > 0) b.append("，在").append(str(station(x.sid), "name")).append("换乘");
                        else b.append("从").append(str(station(x.sid), "name")).append("乘坐");
                        b.append(str(lines.get(x.ls), "ln"));
                        ls = x.ls;
                    }
                }
                b.append("，到").append(str(named.get(1), "name")).append("下车，约").append(n.cost).append("分钟。");
                text = b.toString();
            }
        } else if (named.size() == 1) {
            StringBuilder b = new StringBuilder(str(named.get(0), "name")).append("：");
            for (JsonObject l : linesAt(str(named.get(0), "sid"))) {
                b.append(str(l, "ln")).append("首班").append(str(l, "first")).append("，末班").append(str(l, "last")).append("；");
            }
            text = b.toString();
        } else if (info.contains("新闻") || info.contains("资讯")) {
            // the bot's news answer (code 302000): the app's news whose title holds the rest of the message, else all
            String q = info.replace("新闻", "").replace("资讯", "").replace("的", "").trim();
            JsonArray list = new JsonArray();
            for (JsonObject n : newsSorted()) {
                if (q.isEmpty() || str(n, "title").contains(q) || str(n, "contentSummary").contains(q)) {
                    list.add(obj("article", str(n, "title"), "source", str(n, "site"), "icon", str(n, "image"),
                            "detailurl", "http://news-app.example/news/detail.html?id=" + str(n, "id")));
                }
            }
            if (list.size() == 0) return gson.toJson(obj("code", 100000, "text", str(data.getAsJsonObject("tuling"), "fallback")));
            JsonObject o = obj("code", 302000, "text", "亲，已帮你找到" + list.size() + "条相关新闻");
            o.add("list", list);
            return gson.toJson(o);
        } else if (info.contains("线路图") || info.contains("地图")) {
            // the bot's link answer (code 200000): the city's metro map page
            return gson.toJson(obj("code", 200000, "text", "亲，已帮你找到线路图",
                    "url", "http://map.example/metro?city=" + str(data.getAsJsonObject("city"), "code")));
        } else if (info.contains("你好") || info.contains("帮助")) {
            text = str(data.getAsJsonObject("tuling"), "greeting");
        } else {
            text = str(data.getAsJsonObject("tuling"), "fallback");
        }
        return gson.toJson(obj("code", 100000, "text", text));
    }

    // ---- mall ----

    private JsonObject merchantById(String id) {
        for (JsonElement e : data.getAsJsonArray("merchants")) if (str(e.getAsJsonObject(), "ID").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String merchant(Req r) {
        JsonObject m = merchantById(r.s("merchantID"));
        if (m == null) return err(1, "商户不存在");
        return mallOk("obj", m.deepCopy());
    }

    private String cart(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        Map<String, JsonArray> byMerchant = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            JsonObject p = products.get(e.getKey());
            if (p == null) continue;
            // ShoppingCartBean.Goods; the cart line's id is the product's id (one line a product)
            byMerchant.computeIfAbsent(str(p, "merchantID"), k -> new JsonArray()).add(obj("shopCartID", e.getKey(),
                    "productID", e.getKey(), "title", str(p, "name"), "price", String.format("%.2f", cartPrice(u, e.getKey())),
                    "num", e.getValue(), "delivery", p.get("delivery").getAsInt()));
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byMerchant.entrySet()) {
            JsonObject m = merchantById(e.getKey());
            a.add(obj("merchantID", e.getKey(), "merchantName", m == null ? "" : str(m, "name"), "total", "0.00",
                    "deliveryMode", m == null ? null : m.get("deliveryMode"), "goods", e.getValue()));
        }
        return mallOk("obj", a);
    }

    private String cartNum(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        int n = 0;
        for (int q : u.cart.values()) n += q;
        return gson.toJson(obj("code", 0, "num", n));
    }

    private String cartAdd(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String id = r.s("skuID").isEmpty() ? r.s("ID") : r.s("skuID");
        if (!products.containsKey(id)) return err(1, "商品不存在");
        int q = Math.max(1, r.i("quantity", 1));
        u.cart.merge(id, q, Integer::sum);
        // the flash sale's page sends its promotionID: the line is priced by the sale
        JsonObject k = data.getAsJsonObject("seckill");
        if (str(k, "ID").equals(id) && str(k, "promotionID").equals(r.s("promotionID"))) u.cartPromotions.add(id);
        else u.cartPromotions.remove(id);
        return mallOk(null, null);
    }

    private String cartUpdate(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        if (!u.cart.containsKey(r.s("ID"))) return err(1, "购物车中没有该商品");
        u.cart.put(r.s("ID"), Math.max(1, r.i("quantity", 1)));
        return mallOk(null, null);
    }

    private String cartRemove(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        u.cartPromotions.remove(r.s("ID"));
        return u.cart.remove(r.s("ID")) == null ? err(1, "购物车中没有该商品") : mallOk(null, null);
    }

    /** A cart line's unit price: the flash sale's when it was added under the sale's promotion, else the product's. */
    private double cartPrice(User u, String id) {
        return u.cartPromotions.contains(id) ? Double.parseDouble(str(data.getAsJsonObject("seckill"), "price"))
                : products.get(id).get("price").getAsDouble();
    }

    /** An order of the cart lines named by shopcart[] ("sku_{shopCartID}|{merchantID}|0", joined by ","). */
    private JsonObject orderFromCart(User u, List<String> lines, String delivery) {
        String orderID = newId("O");
        double amount = 0, point = 0;
        String merchantID = "";
        JsonArray shopCart = new JsonArray();
        for (String id : lines) {
            JsonObject p = products.get(id);
            Integer q = u.cart.get(id);
            if (p == null || q == null) continue;
            merchantID = str(p, "merchantID");
            amount += cartPrice(u, id) * q;
            point += Double.parseDouble(str(p, "point")) * q;
            shopCart.add(obj("ID", str(p, "ID"), "title", str(p, "name"), "quantity", (double) q, "promotionID", 0.0,
                    "price", cartPrice(u, id), "logoUrl", str(p, "logoUrl_300"), "point", Double.parseDouble(str(p, "point"))));
        }
        if (shopCart.size() == 0) return null;
        JsonObject m = merchantById(merchantID);
        JsonObject ot = obj("orderID", orderID, "amount", amount, "total", amount, "cashPay", amount, "shippingFee", 0.0,
                "couponDiscount", 0.0, "payMode", 2.0, "delivery", delivery, "holdTimestr", "",
                "shopCartList", shopCart, "userinfo", obj("point", u.totalScore, "pointAmount", point));
        JsonObject order = obj("ID", orderID, "userID", u.userId, "mobile", u.phone, "realName", u.nickName,
                "merchantID", merchantID, "merchantName", m == null ? "" : str(m, "name"), "ordertradeJson", ot,
                "state", "new", "couponlist", usableCoupons(u, merchantID));
        JsonArray stores = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "merchantID").equals(merchantID)) stores.add(obj("ID", str(s, "ID"), "storeName", str(s, "storeName")));
        }
        order.add("storelist", stores);
        JsonObject major = null;
        for (JsonObject a : u.addresses.values()) if (a.get("major").getAsInt() == 1) major = a;
        if (major != null) order.add("userAddress", major.deepCopy());
        u.orders.put(orderID, order);
        return order;
    }

    private JsonArray usableCoupons(User u, String merchantID) {
        JsonArray a = new JsonArray();
        for (JsonObject c : u.coupons) {
            if (c.get("state").getAsInt() == 0 && (merchantID.isEmpty() || str(c, "mid").equals(merchantID))) {
                a.add(c.deepCopy());
            }
        }
        return a;
    }

    private String orderTrade(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String given = r.has("orderID") ? r.s("orderID") : r.s("orderid"); // the JS bridge's "ordering" sends orderid
        JsonObject order = u.orders.get(given);
        if (order == null) {
            List<String> lines = new ArrayList<>();
            for (String line : r.s("shopcart[]").split(",")) {
                String first = line.split("\\|")[0];
                if (first.contains("_")) lines.add(first.substring(first.indexOf('_') + 1));
            }
            order = orderFromCart(u, lines, r.s("delivery"));
            if (order == null) return err(1, "请选择商品");
        }
        return mallOk("obj", order);
    }

    private JsonObject storeOf(JsonObject order, String id) {
        for (JsonElement e : order.getAsJsonArray("storelist")) if (str(e.getAsJsonObject(), "ID").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String orderSave(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonObject order = u.orders.get(r.s("orderID"));
        if (order == null) return err(1, "订单不存在");
        if (!"new".equals(str(order, "state"))) return err(2, "订单已提交");
        String delivery = r.s("delivery");
        if ("2".equals(delivery) && !u.addresses.containsKey(r.s("addressID"))) return err(3, "请选择收货地址");
        if ("3".equals(delivery) && storeOf(order, r.s("storeID")) == null) return err(4, "请选择门店");
        if ("11".equals(delivery) && storeOf(order, r.s("id")) == null) return err(4, "请选择门店");
        double pointUsed = Math.min(u.totalScore, Math.max(0, r.l("point", 0)));
        u.totalScore -= pointUsed;
        order.addProperty("state", "unpaid");
        order.addProperty("delivery", delivery);
        if ("2".equals(delivery)) order.add("userAddress", u.addresses.get(r.s("addressID")).deepCopy());
        if (r.has("storeID")) order.addProperty("storeID", r.s("storeID"));
        order.addProperty("contact", r.s("realName") + " " + r.s("mobile"));
        for (JsonElement e : order.getAsJsonObject("ordertradeJson").getAsJsonArray("shopCartList")) {
            u.cart.remove(str(e.getAsJsonObject(), "ID"));
        }
        for (JsonObject c : u.coupons) if (str(c, "ID").equals(str(order, "couponID"))) c.addProperty("state", 1);
        JsonObject ot = order.getAsJsonObject("ordertradeJson");
        double cash = Math.max(0, ot.get("total").getAsDouble() - ot.get("couponDiscount").getAsDouble() - pointUsed / 100.0);
        ot.addProperty("cashPay", cash);
        if (cash <= 0) order.addProperty("state", "paid");
        // payMode 2: paid online through the payment screen; payState "1": paid
        return gson.toJson(obj("code", 0, "message", "下单成功", "id", str(order, "ID"), "payMode", cash > 0 ? 2 : 1,
                "payState", cash > 0 ? "0" : "1"));
    }

    private String orderCoupon(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonObject order = u.orders.get(r.s("orderID"));
        if (order == null) return err(1, "订单不存在");
        JsonObject ot = order.getAsJsonObject("ordertradeJson");
        if ("get_order_trade".equals(r.s("act"))) {
            // a delivery address (addressID) or a store (id) chosen for the order
            if (r.has("addressID")) {
                if (!u.addresses.containsKey(r.s("addressID"))) return err(3, "地址不存在");
            } else if (storeOf(order, r.s("id")) == null) {
                return err(4, "门店不存在");
            }
        } else {
            double discount = 0;
            order.remove("couponID");
            if (!"0".equals(r.s("cancle")) && r.has("id")) {
                JsonObject c = null;
                for (JsonObject x : u.coupons) if (str(x, "ID").equals(r.s("id")) && x.get("state").getAsInt() == 0) c = x;
                if (c == null) return err(2, "卡券不可用");
                discount = c.has("discount") ? c.get("discount").getAsDouble() : 0;
                order.addProperty("couponID", str(c, "ID"));
            }
            discount = Math.min(discount, ot.get("total").getAsDouble());
            ot.addProperty("couponDiscount", discount);
            ot.addProperty("cashPay", ot.get("total").getAsDouble() - discount);
        }
        JsonObject uc = obj("couponDiscount", String.valueOf(ot.get("couponDiscount").getAsDouble()),
                "cashPay", String.valueOf(ot.get("cashPay").getAsDouble()),
                "shippingFee", String.valueOf(ot.get("shippingFee").getAsDouble()), "couponlist", usableCoupons(u, str(order, "merchantID")));
        return gson.toJson(obj("code", 0, "message", "", "obj", uc));
    }

    private String orderAddress(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String err = addressError(r);
        if (err != null) return err(1, err);
        JsonObject a = saveAddress(u, r);
        return mallOk("obj", a.deepCopy());
    }

    private String addressError(Req r) {
        if (!r.has("consigneeName")) return "请填写收货人";
        if (!r.s("consigneeMobile").matches("1\\d{10}")) return "手机号码有误";
        if (!r.has("consigneeAddress")) return "请填写详细地址";
        return null;
    }

    private JsonObject saveAddress(User u, Req r) {
        String id = r.has("ID") ? r.s("ID").replace(".0", "") : String.valueOf(ids.incrementAndGet());
        int major = r.i("major", u.addresses.isEmpty() ? 1 : 0);
        if (major == 1) for (JsonObject a : u.addresses.values()) a.addProperty("major", 0);
        JsonObject a = obj("ID", Double.parseDouble(id), "regionID", r.s("regionID"), "regionName", r.s("regionName"),
                "consigneeName", r.s("consigneeName"), "consigneeAddress", r.s("consigneeAddress"),
                "consigneeZipcode", r.s("consigneeZipcode"), "consigneeMobile", r.s("consigneeMobile"), "major", major);
        u.addresses.put(id, a);
        return a;
    }

    private String addressList(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray a = new JsonArray();
        for (JsonObject x : u.addresses.values()) a.add(x);
        return mallOk("obj", a);
    }

    private String addressSave(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String err = addressError(r);
        if (err != null) return err(1, err);
        if (r.has("ID") && !u.addresses.containsKey(r.s("ID").replace(".0", ""))) return err(2, "地址不存在");
        saveAddress(u, r);
        return mallOk(null, null);
    }

    private String addressRemove(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        return u.addresses.remove(r.s("ID").replace(".0", "")) == null ? err(2, "地址不存在") : mallOk(null, null);
    }

    private String campaignCoupon(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonObject c = null;
        for (JsonElement e : data.getAsJsonArray("coupons")) if (str(e.getAsJsonObject(), "campaignID").equals(r.s("campaignID"))) c = e.getAsJsonObject();
        if (c == null) return err(1, "活动不存在");
        for (JsonObject x : u.coupons) if (str(x, "campaignID").equals(str(c, "campaignID"))) return err(2, "您已领取过该卡券");
        long deadline = System.currentTimeMillis() + c.get("validDays").getAsLong() * 86400000L;
        String id = newId("UC");
        String code = String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L);
        JsonObject uc = obj("ID", id, "campaignID", str(c, "campaignID"), "userID", Long.parseLong(u.userId.substring(1)),
                "couponID", c.get("couponID").getAsLong(), "merchantID", numeric(str(c, "merchantID")), "mid", str(c, "merchantID"), "codeID", id, "code", code,
                "canUseNum", 1, "usedNum", 0, "state", 0, "isStore", 1, "merchantName", str(c, "merchantName"),
                "couponName", str(c, "couponName"), "couponPriceName", str(c, "couponPriceName"), "brief", str(c, "brief"),
                "deadline", deadline, "logoUrl", str(c, "logoUrl"), "periodTimeView", "领取后" + c.get("validDays").getAsInt() + "天内有效",
                "periodDateView", "有效期至" + LocalDate.now().plusDays(c.get("validDays").getAsInt()),
                "discount", str(c, "couponPriceName").endsWith("元") ? Double.parseDouble(str(c, "couponPriceName").replace("元", "")) : 0.0);
        u.coupons.add(uc);
        return gson.toJson(obj("code", 0, "message", "领取成功"));
    }

    /** The digits of an id such as "MC2" (UserCouponCode.merchantID is a Long). */
    private static long numeric(String id) {
        String d = id.replaceAll("\\D", "");
        return d.isEmpty() ? 0L : Long.parseLong(d);
    }

    private static String paged(Gson gson, List<JsonObject> rows, Req r) {
        int size = Math.max(1, r.i("rows", 10)), page = Math.max(1, r.i("page", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) a.add(rows.get(i));
        return gson.toJson(obj("code", 0, "message", "", "total", rows.size(), "rows", a));
    }

    private String couponList(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        List<JsonObject> rows = new ArrayList<>();
        long nowMs = System.currentTimeMillis();
        for (JsonObject c : u.coupons) {
            boolean expired = c.get("deadline").getAsLong() < nowMs;
            int state = c.get("state").getAsInt();
            String want = r.s("state");
            // deadlineSearch 1: the expired ones; 2: those still valid
            if (want.isEmpty() || ("0".equals(want) && state == 0 && expired == "1".equals(r.s("deadlineSearch"))) || ("1".equals(want) && state == 1)
                    || ("2".equals(want) && expired)) {
                JsonObject copy = c.deepCopy();
                copy.remove("mid");
                copy.remove("campaignID");
                copy.remove("discount");
                rows.add(copy);
            }
        }
        if ("Deadline".equals(r.s("orderBy"))) rows.sort(java.util.Comparator.comparingLong(c -> c.get("deadline").getAsLong()));
        return paged(gson, rows, r);
    }

    private String ticketList(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : u.orders.values()) {
            if (!"paid".equals(str(o, "state"))) continue; // an unpaid order gives no ticket
            for (JsonElement e : o.getAsJsonObject("ordertradeJson").getAsJsonArray("shopCartList")) {
                JsonObject s = e.getAsJsonObject();
                rows.add(obj("title", str(s, "title"), "periodTimeView", "长期有效", "merchantName", str(o, "merchantName"),
                        "logoUrl", str(s, "logoUrl"), "deliveryMode", str(o, "delivery").matches("\\d+") ? Integer.parseInt(str(o, "delivery")) : 0,
                        "codeID", str(o, "ID") + "-" + str(s, "ID"), "virtualProductID", "13".equals(str(o, "delivery")) ? str(s, "ID") : "",
                        "code", str(o, "ID")));
            }
        }
        return paged(gson, rows, r);
    }

    private String couponDetail(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String codeID = r.s("codeID");
        for (JsonObject c : u.coupons) {
            if (str(c, "codeID").equals(codeID)) {
                return gson.toJson(obj("code", 0, "qrcodestr", str(c, "code"),
                        "qrcodeurl", "http://qrcode.example/q?data=" + str(c, "code")));
            }
        }
        for (JsonObject o : u.orders.values()) {
            if (codeID.startsWith(str(o, "ID") + "-") && "paid".equals(str(o, "state"))) {
                return gson.toJson(obj("code", 0, "qrcodestr", codeID, "qrcodeurl", "http://qrcode.example/q?data=" + codeID));
            }
        }
        return gson.toJson(obj("code", 1, "message", "卡券不存在"));
    }

    private String seckill() {
        JsonObject k = seckillCard();
        long nowMs = System.currentTimeMillis();
        JsonObject p = products.get(str(k, "ID"));
        JsonArray skus = new JsonArray();
        skus.add(obj("ID", p.get("ID").getAsLong(), "title", str(k, "title"), "logoUrl", str(k, "thumbUrl"),
                "price", Double.parseDouble(str(k, "price")), "marketPrice", Double.parseDouble(str(k, "marketPrice")),
                "beginTime", k.get("beginTime").getAsLong(), "endTime", k.get("endTime").getAsLong(), "awardToken", str(k, "awardToken")));
        JsonObject child = obj("startTime", k.get("beginTime").getAsLong(), "endTime", k.get("endTime").getAsLong(), "skuList", skus);
        boolean running = nowMs >= k.get("beginTime").getAsLong() && nowMs < k.get("endTime").getAsLong();
        boolean before = nowMs < k.get("beginTime").getAsLong();
        JsonObject d = obj("startingPromotionID", running ? str(data.getAsJsonObject("seckill"), "promotionID") : null, "starting", running ? child : null,
                "notBegin", before ? child : null);
        return gson.toJson(obj("code", 0, "msg", "", "data", d));
    }

    // ---- wallet ----

    private static String hex(Random rnd, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("0123456789abcdef".charAt(rnd.nextInt(16)));
        return b.toString();
    }

    /** The app's DES (DES/CBC/PKCS5Padding, key = iv = "drarolia", Base64), shared with the backend for passwords, mnemonics, keys. */
    private static String des(String text, boolean encrypt) {
        try {
            byte[] key = "drarolia".getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    javax.crypto.SecretKeyFactory.getInstance("DES").generateSecret(new javax.crypto.spec.DESKeySpec(key)),
                    new javax.crypto.spec.IvParameterSpec(key));
            if (encrypt) return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base58Check of version byte + 20 random bytes: BTC (version 0, "1…") and ELA (version 33, "E…") addresses. */
    private String base58Address(int version) {
        // The 20 bytes after the version byte are random and no key produces them, so privateKey
        // and mnemonic have no tie to the address. In Bitcoin, the bytes of a P2PKH address are
        // the HASH160 of a public key. Only the encoding follows Base58Check: a double SHA-256
        // checksum of 4 bytes, then one leading '1' for each leading zero byte.
        byte[] payload = new byte[21];
        random.nextBytes(payload);
        payload[0] = (byte) version;
        byte[] full = new byte[25];
        try {
            java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
            byte[] h = sha.digest(sha.digest(payload));
            System.arraycopy(payload, 0, full, 0, 21);
            System.arraycopy(h, 0, full, 21, 4);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
        StringBuilder b = new StringBuilder();
        java.math.BigInteger n = new java.math.BigInteger(1, full);
        while (n.signum() > 0) {
            java.math.BigInteger[] qr = n.divideAndRemainder(java.math.BigInteger.valueOf(58));
            b.append(alphabet.charAt(qr[1].intValue()));
            n = qr[0];
        }
        for (int i = 0; i < full.length && full[i] == 0; i++) b.append('1');
        return b.reverse().toString();
    }

    private String chainAddress(User u, String chain) {
        return "btc".equals(chain) ? u.btcAddress : "ela".equals(chain) ? u.elaAddress : u.ethAddress;
    }

    private void setChainAddress(User u, String chain, String address) {
        if ("btc".equals(chain)) u.btcAddress = address;
        else if ("ela".equals(chain)) u.elaAddress = address;
        else u.ethAddress = address;
    }

    private static String addressKey(String chain) {
        return "btc".equals(chain) ? "btcAddress" : "ela".equals(chain) ? "elaAddress" : "address";
    }

    /** The user's wallet on the chain the request names (linktype, default eth), or null. */
    private Wallet userWallet(User u, Req r) {
        String chain = r.has("linktype") ? r.s("linktype") : "eth";
        return wallets.get(chainAddress(u, chain));
    }

    private String walletCreate(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String pwd = r.has("pwd") ? des(r.s("pwd"), false) : null;
        if (pwd == null || pwd.isEmpty()) return err(1, "请输入密码");
        // linktype is one chain or several joined by "_" (WalletActivity: "btc_eth_ela_")
        List<String> chains = new ArrayList<>();
        for (String c : (r.has("linktype") ? r.s("linktype") : "eth").split("_")) {
            if (c.equals("btc") || c.equals("eth") || c.equals("ela")) chains.add(c);
        }
        if (chains.isEmpty()) return err(1, "请选择类别");
        for (String c : chains) if (!chainAddress(u, c).isEmpty()) return err(2, c.toUpperCase() + "钱包已存在");
        String[] dict = data.getAsJsonArray("mnemonicWords").toString().replaceAll("[\\[\\]\"]", "").split(",");
        StringBuilder words = new StringBuilder();
        // The twelve words are picked independently, and duplicates are possible. Unlike a BIP-39
        // phrase, no word carries a checksum and no seed or key is derived from them. import only
        // matches the phrase as stored, after collapsing whitespace.
        for (int i = 0; i < 12; i++) words.append(i == 0 ? "" : " ").append(dict[random.nextInt(dict.length)]);
        JsonObject d = new JsonObject();
        for (String c : chains) {
            Wallet w = new Wallet();
            w.chain = c;
            // An eth address here is "0x" and 40 random lowercase hex digits, with no EIP-55
            // mixed-case checksum. Unlike Ethereum, where the address is the last 20 bytes of the
            // Keccak-256 hash of the public key, it is not derived from privateKey.
            w.address = c.equals("btc") ? base58Address(0) : c.equals("ela") ? base58Address(33) : "0x" + hex(random, 40);
            w.pwd = pwd;
            w.mnemonic = words.toString();
            w.privateKey = hex(random, 64);
            w.coins.put(c.toUpperCase(), 0d);
            wallets.put(w.address, w);
            setChainAddress(u, c, w.address);
            d.addProperty(addressKey(c), w.address);
        }
        d.addProperty("mnemonic", des(words.toString(), true));
        return ok(d);
    }

    private String walletImport(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String words = r.has("mnemonic") ? des(r.s("mnemonic"), false) : null;
        String pwd = r.has("pwd") ? des(r.s("pwd"), false) : null;
        if (words == null || pwd == null || pwd.isEmpty()) return err(1, "参数错误");
        String chain = r.has("linktype") ? r.s("linktype") : "eth";
        String typed = words.trim().replaceAll("\\s+", " ");
        for (Wallet w : wallets.values()) {
            if (w.chain.equals(chain) && (typed.equals(w.mnemonic) || typed.equalsIgnoreCase(w.privateKey))) {
                w.pwd = pwd;
                setChainAddress(u, chain, w.address);
                return ok(obj(addressKey(chain), w.address));
            }
        }
        return err(3, "助记词或私钥不正确");
    }

    private String walletExport(Req r, boolean keystore) {
        User u = user(r);
        if (u == null) return needLogin();
        Wallet w = userWallet(u, r);
        if (w == null) return err(3, "钱包不存在");
        if (!w.pwd.equals(des(r.s("pwd"), false))) return err(4, "密码错误");
        if (!keystore) return ok(new com.google.gson.JsonPrimitive(des(w.privateKey, true)));
        // The keystore only imitates the Web3 Secret Storage v3 layout. Its ciphertext is the
        // DES/Base64 text of the private key, under the label aes-128-ctr, and it has no
        // cipherparams, kdfparams or mac. The id is a name-based (version 3) UUID of the address
        // rather than a random one. substring(2) drops the "0x" of an eth address.
        JsonObject ks = obj("address", w.address.substring(2), "version", 3, "id", UUID.nameUUIDFromBytes(w.address.getBytes(StandardCharsets.UTF_8)).toString(),
                "crypto", obj("cipher", "aes-128-ctr", "ciphertext", des(w.privateKey, true), "kdf", "scrypt"));
        return ok(new com.google.gson.JsonPrimitive(gson.toJson(ks)));
    }

    private String walletUpdatePwd(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        Wallet w = wallets.get(r.s("address"));
        if (w == null || !w.address.equals(chainAddress(u, w.chain))) return err(3, "钱包不存在");
        String newPwd = des(r.s("newPwd"), false);
        if (!w.pwd.equals(des(r.s("oldPwd"), false))) return err(4, "原密码错误");
        if (newPwd == null || newPwd.isEmpty()) return err(1, "请输入新密码");
        w.pwd = newPwd;
        return gson.toJson(obj("code", 0, "msg", "修改成功"));
    }

    private double price(String coin) {
        JsonElement p = data.getAsJsonObject("coinPrices").get(coin);
        return p == null ? 0 : p.getAsDouble();
    }

    private String walletBalance(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        Wallet w = wallets.get(r.s("address"));
        JsonArray a = new JsonArray();
        if (w != null && w.address.equals(chainAddress(u, w.chain))) {
            // first the chain's own coin (WalletActivity shows the list only when its first name is the chain), then tokens; worth in USD
            for (Map.Entry<String, Double> c : w.coins.entrySet()) {
                boolean token = !c.getKey().equalsIgnoreCase(w.chain);
                // tokenAddress is the coin name's UTF-8 bytes read as one number and written as 40
                // hex digits. For example, "METRO" gives 0x followed by 30 zeros and 4d4554524f.
                // walletTransaction and walletTransfers compute the same value to find the token
                // again. A real ERC-20 token's address is the address of its deployed contract.
                a.add(obj("name", c.getKey(), "balance", String.valueOf(c.getValue()), "worth", c.getValue() * price(c.getKey()),
                        "tokenAddress", token ? "0x" + String.format("%040x", new java.math.BigInteger(1, c.getKey().getBytes(StandardCharsets.UTF_8))) : ""));
            }
        }
        return ok(a);
    }

    private String walletGasFee(Req r) {
        JsonElement fee = data.getAsJsonObject("gasFees").get(r.has("linktype") ? r.s("linktype") : "eth");
        return fee == null ? err(1, "不支持的类型") : ok(fee);
    }

    /** Sends value of the chain's coin (or of the token named by its tokenAddress) from the user's wallet, behind its password. */
    private String walletTransaction(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        Wallet w = userWallet(u, r);
        if (w == null) return err(3, "钱包不存在");
        if (!w.pwd.equals(des(r.s("pwd"), false))) return err(4, "密码错误");
        String to = r.s("to");
        double value;
        try {
            value = Double.parseDouble(r.s("value"));
        } catch (NumberFormatException e) {
            return err(1, "金额有误");
        }
        if (to.isEmpty() || to.equals(w.address) || value <= 0) return err(1, "收款地址或金额有误");
        String coin = w.chain.toUpperCase();
        for (String c : w.coins.keySet()) {
            if (!c.equals(coin) && r.s("token").equalsIgnoreCase("0x" + String.format("%040x", new java.math.BigInteger(1, c.getBytes(StandardCharsets.UTF_8))))) coin = c;
        }
        double fee = data.getAsJsonObject("gasFees").get(w.chain).getAsDouble();
        double own = w.coins.getOrDefault(w.chain.toUpperCase(), 0d);
        double have = w.coins.getOrDefault(coin, 0d);
        boolean native_ = coin.equals(w.chain.toUpperCase());
        if (own < fee + (native_ ? value : 0) || have < value) return err(5, "余额不足");
        // The fee and the value leave the wallet at once and are credited to the receiver in
        // memory. Nothing is signed or broadcast, and there is no pending state waiting for a
        // block as on a real chain.
        w.coins.put(w.chain.toUpperCase(), own - fee);
        w.coins.put(coin, w.coins.get(coin) - value);
        Wallet dest = wallets.get(to);
        if (dest == null) {   // an address the stand-in has not seen: a new account on the same chain
            dest = new Wallet();
            dest.chain = w.chain;
            dest.address = to;
            dest.pwd = "";
            wallets.put(to, dest);
        }
        dest.coins.merge(coin, value, Double::sum);
        // The hash is 64 random hex digits, not the Keccak-256 hash of a signed transaction.
        // walletTransactionInfo finds the transfer again only through its entry in transfers.
        String hash = "0x" + hex(random, 64);
        transfers.add(obj("txHash", hash, "from", w.address, "to", to, "value", r.s("value"), "token", coin,
                "linktype", w.chain, "age", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now())),
                "isError", "0", "remarks", r.s("remarks")));
        return ok(obj("txHash", hash));
    }

    private JsonObject transfer(String hash) {
        for (JsonObject t : transfers) if (str(t, "txHash").equals(hash)) return t;
        return null;
    }

    private String walletTransactionInfo(Req r) {
        JsonObject t = transfer(r.s("txHash"));
        return t == null ? err(3, "交易不存在") : ok(t.deepCopy());
    }

    /** The transfers in or out of an address, newest first, 10 a page (pageNo from 1); a token narrows them to that token. */
    private String walletTransfers(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        String addr = r.s("address");
        Wallet w = wallets.get(addr);
        String coin = null;
        if (w != null && r.has("token")) {
            for (String c : w.coins.keySet()) {
                if (r.s("token").equalsIgnoreCase("0x" + String.format("%040x", new java.math.BigInteger(1, c.getBytes(StandardCharsets.UTF_8))))) coin = c;
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            JsonObject t = transfers.get(i);
            if ((str(t, "from").equals(addr) || str(t, "to").equals(addr)) && (coin == null || coin.equals(str(t, "token")))) mine.add(t);
        }
        int page = Math.max(1, r.i("pageNo", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * 10; i < mine.size() && i < page * 10; i++) a.add(mine.get(i).deepCopy());
        return ok(a);
    }

    /** Wallet notices for an address (alias): each transfer into it after sendtime, as {title, sendTime, json, alias, read}. */
    private String walletNews(Req r) {
        String alias = r.s("alias");
        long since = r.l("sendtime", 0);
        JsonArray a = new JsonArray();
        for (int i = transfers.size() - 1; i >= 0; i--) {   // newest first
            JsonObject t = transfers.get(i);
            if (!str(t, "to").equals(alias)) continue;
            long at;
            try {
                at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(t, "age")).getTime();
            } catch (java.text.ParseException e) {
                continue;
            }
            if (at <= since) continue;
            // the notice's json as WalletMessageListActivity reads it: eth tokenName/transferValue, btc btcValue, ela elaValue
            String chain = str(t, "linktype");
            JsonObject j = obj("txHash", str(t, "txHash"), "fromAddress", str(t, "from"), "toAddress", str(t, "to"), "isError", str(t, "isError"));
            if (chain.equals("eth")) {
                j.addProperty("tokenName", str(t, "token"));
                j.addProperty("transferValue", str(t, "value"));
            } else {
                j.addProperty(chain + "Value", str(t, "value"));
            }
            a.add(obj("title", "收到 " + str(t, "value") + " " + str(t, "token"), "sendTime", at, "json", gson.toJson(j),
                    "alias", alias, "read", false));
        }
        return ok(a);
    }

    /** Exchanges METRO points (totalMetrocoin) into METRO tokens on the user's eth wallet, by the app's quota rule. */
    private String walletExchange(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        double quota = Double.parseDouble(data.getAsJsonObject("sysParams").get("exchangeQuota").getAsString());
        long coins = r.l("metrocoin", 0);
        Wallet w = wallets.get(u.ethAddress);
        if (w == null || !u.ethAddress.equals(r.s("address"))) return okBool(false);
        if (quota > u.totalMetrocoin || quota > coins || coins > u.totalMetrocoin) return okBool(false);
        u.totalMetrocoin -= coins;
        w.coins.merge("METRO", (double) coins, Double::sum);
        u.metroRecords.add(obj("description", "圈存" + coins + "积分", "metrocoin", String.valueOf(coins), "createTime", now()));
        return okBool(true);
    }

    private String metroScores(Req r) {
        User u = user(r);
        if (u == null) return needLogin();
        JsonArray a = new JsonArray();
        for (int i = u.metroRecords.size() - 1; i >= 0 && a.size() < r.i("n", 50); i--) a.add(u.metroRecords.get(i).deepCopy());
        return ok(obj("metrocoin", a));
    }
}
