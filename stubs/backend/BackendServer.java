// Stand-in for the game's backend server (not rebuilt): answers the paths the app's remote layer calls (com.yc.klct.remote.report) and the ad middleware's (AdRoutes) from state kept in memory for the run, serves the H5 pages, and records every request.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Every answer is the envelope {"code":0,"message":"ok","result":...}; a failure has a code other
 * than 0 and a message. The caller is the account whose accessKey the common parameters carry.
 */
public class BackendServer {
    static final int RED_BAG = 3000;          // new-user red bag, once
    static final int INVITE_REWARD = 1000;    // credited to who binds an inviter
    static final int TASK_REWARD = 200;       // a daily task's reward, once a day per task
    static final int VIDEO_REWARD = 50;       // a task video, up to VIDEO_LIMIT a day per task
    static final int VIDEO_LIMIT = 10;
    static final int AWARD = 100;             // an ad slot's reward, once a day per task
    static final int SETTING_REWARD = 100;    // notifications on / battery optimisation off, once
    static final int PRENTICE_RATE = 20;      // % of an apprentice's earnings credited to the inviter
    static final int DISCIPLE_RATE = 10;      // % of a second-level apprentice's earnings
    static final int FRUIT_GOLD = 10000;      // gold for one fruit (a bonus)
    static final float FRUIT_MONEY = 0.3f;    // money paid out with a fruit

    /** One received request: query, form and top-level JSON body fields as strings in params. */
    public static class Request {
        public String method, path;
        public Map<String, String> params = new LinkedHashMap<>();
        public String body;
        Headers headers;

        public String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }
    }

    static class Account {
        String userId, accessKey, wxCode, nickName, photoUrl = "", mobile = "";
        long createTime = System.currentTimeMillis();
        double lat, lng;
        String masterId;
        long gold, ecpm;
        boolean redBag;
        final Set<String> flags = new HashSet<>();                // rewards taken once: setting types
        final Map<String, Integer> daily = new HashMap<>();       // "day:kind:taskId" -> times
        final List<long[]> earnings = new ArrayList<>();          // {epochDay, amount}
        final List<Map<String, Object>> incomes = new ArrayList<>(); // apprentices' contributions, newest first
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Function<Request, String>> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by user id
    private final List<Map<String, Object>> bonuses = new ArrayList<>();   // fruits given out, newest first
    private long nextUserId = 100001;

    /** The app version under store review: openApp answers isAndroidPass false to it. */
    public volatile String reviewVersion;
    /** The latest app version code, e.g. 102 for 1.0.2. */
    public volatile int latestVersion = 102;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        installRoutes();
        AdRoutes.install(this);
    }

    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.server.start();
            System.setProperty("klct.api.url", s.url());
            System.setProperty("klct.ad.url", s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        if (url().equals(System.getProperty("klct.api.url"))) System.clearProperty("klct.api.url");
        if (url().equals(System.getProperty("klct.ad.url"))) System.clearProperty("klct.ad.url");
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Registers or overrides a path; the handler returns the whole response body. */
    public void route(String path, Function<Request, String> handler) {
        routes.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    public static void main(String[] args) {
        BackendServer s = start();
        System.out.println("Backend stand-in listening at " + s.url());
    }

    // ---- envelope and helpers, for these routes and AdRoutes

    public String ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "ok");
        m.put("result", result);
        return gson.toJson(m);
    }

    public String fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return gson.toJson(m);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int intParam(Request r, String name, int def) {
        try {
            return Integer.parseInt(r.params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static <T> List<T> page(List<T> all, Request r) {
        int page = Math.max(1, intParam(r, "page", 1)), size = Math.max(1, intParam(r, "size", 15));
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Account caller(Request r) {
        String key = r.params.get("accessKey");
        if (key == null) return null;
        for (Account a : accounts.values()) if (key.equals(a.accessKey)) return a;
        return null;
    }

    /** A route for a signed-in caller; anyone else gets code 401. */
    private void userRoute(String path, BiFunction<Request, Account, String> handler) {
        route(path, r -> {
            Account a = caller(r);
            return a == null ? fail(401, "登录已失效，请重新登录") : handler.apply(r, a);
        });
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.accessKey = "klct_" + a.userId + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        a.nickName = "用户" + a.userId;
        accounts.put(a.userId, a);
        return a;
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Counts one more use of a daily reward; returns the uses before this one. */
    private static int useDaily(Account a, String kind, String taskId) {
        String key = today() + ":" + kind + ":" + taskId;
        int used = a.daily.getOrDefault(key, 0);
        a.daily.put(key, used + 1);
        return used;
    }

    /** Adds gold to an account, a fruit per FRUIT_GOLD crossed, and the inviters' shares. */
    private void credit(Account a, long amount) {
        addGold(a, amount);
        Account m = accounts.get(String.valueOf(a.masterId));
        if (m == null) return;
        long prentice = amount * PRENTICE_RATE / 100;
        addGold(m, prentice);
        m.incomes.add(0, map("createTime", System.currentTimeMillis(), "prenticeMoney", prentice, "discipleMoney", 0, "total", prentice));
        Account g = accounts.get(String.valueOf(m.masterId));
        if (g == null) return;
        long disciple = amount * DISCIPLE_RATE / 100;
        addGold(g, disciple);
        g.incomes.add(0, map("createTime", System.currentTimeMillis(), "prenticeMoney", 0, "discipleMoney", disciple, "total", disciple));
    }

    private void addGold(Account a, long amount) {
        long fruitsBefore = a.gold / FRUIT_GOLD;
        a.gold += amount;
        a.earnings.add(new long[]{today(), amount});
        for (long f = fruitsBefore; f < a.gold / FRUIT_GOLD; f++) {
            bonuses.add(0, map("name", a.nickName, "picture", a.photoUrl, "money", FRUIT_MONEY, "user", a.nickName, "time", now()));
        }
    }

    private static long earnedOn(Account a, long day) {
        long sum = 0;
        for (long[] e : a.earnings) if (e[0] == day) sum += e[1];
        return sum;
    }

    private static long incomeSum(Account a, String field, long sinceMillis) {
        long sum = 0;
        for (Map<String, Object> i : a.incomes) {
            if ((Long) i.get("createTime") >= sinceMillis) sum += ((Number) i.get(field)).longValue();
        }
        return sum;
    }

    private static int grade(Account a) {
        return 1 + (int) (a.gold / 5000);
    }

    private List<Account> apprentices(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account p : accounts.values()) if (a.userId.equals(p.masterId)) list.add(p);
        return list;
    }

    private List<Account> tusun(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account p : apprentices(a)) list.addAll(apprentices(p));
        return list;
    }

    private static List<Map<String, Object>> indexOf(List<Account> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Account p : list) {
            out.add(map("prenticeName", p.nickName, "currentGrade", grade(p), "prenticeImg", p.photoUrl, "createTime", p.createTime));
        }
        return out;
    }

    private static List<Account> active(List<Account> list, boolean active) {
        List<Account> out = new ArrayList<>();
        for (Account p : list) if ((p.wxCode != null) == active) out.add(p);
        return out;
    }

    private static int versionCode(String version) {
        String digits = version == null ? "" : version.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Looks the invite code (an inviter's user id) up for the caller, or answers why it is no good. */
    private String checkInviter(Account a, Account m) {
        if (m == null) return "邀请码无效";
        if (m == a) return "不能填写自己的邀请码";
        if (a.userId.equals(m.masterId)) return "不能绑定自己邀请的好友";
        return null;
    }

    // ---- the app's paths

    private void installRoutes() {
        route("user/register", r -> {
            Account a = newAccount();
            return ok(map("accessKey", a.accessKey, "isRegistered", false));
        });
        route("user/bindWechat", r -> {
            String code = r.params.get("code");
            if (code == null || code.isEmpty()) return fail(1, "微信授权失败");
            for (Account a : accounts.values()) {
                if (code.equals(a.wxCode)) return ok(map("accessKey", a.accessKey, "isRegistered", true));
            }
            Account a = caller(r);
            if (a == null || a.wxCode != null) a = newAccount();
            a.wxCode = code;
            a.nickName = "微信用户" + a.userId;
            return ok(map("accessKey", a.accessKey, "isRegistered", false));
        });
        userRoute("user/info", (r, a) -> ok(map("photoUrl", a.photoUrl, "nickName", a.nickName, "mobile", a.mobile,
                "createTime", a.createTime, "isAnonymous", a.wxCode == null, "isRestricted", false)));
        userRoute("user/lbs", (r, a) -> {
            try {
                a.lat = Double.parseDouble(r.params.get("lat"));
                a.lng = Double.parseDouble(r.params.get("lng"));
            } catch (RuntimeException e) {
                return fail(1, "位置无效");
            }
            return ok(map("result", true));
        });
        userRoute("user/homepage", (r, a) -> ok(map("photoUrl", a.photoUrl, "nickName", a.nickName, "userId", a.userId,
                "goldAmount", a.gold, "amount3", incomeSum(a, "total", 0), "hashRate", a.ecpm,
                "todayAmount", earnedOn(a, today()),
                "bonusDragonVo", map("schedule", (a.gold % FRUIT_GOLD) * 100000 / FRUIT_GOLD))));
        userRoute("user/version", (r, a) -> {
            String dotted = String.join(".", String.valueOf(latestVersion).split(""));
            return ok(map("version", String.valueOf(latestVersion), "versionDot", dotted,
                    "updateFlag", versionCode(r.params.get("appVersion")) < latestVersion ? 0 : -1,
                    "url", url() + "apk/klct-" + dotted + ".apk", "desc", "新版本 " + dotted));
        });
        userRoute("user/apprentices", (r, a) ->
                ok(page(indexOf(active(apprentices(a), intParam(r, "status", 1) == 1)), r)));
        userRoute("user/tusun", (r, a) -> ok(page(indexOf(tusun(a)), r)));

        route("income/config", r -> {
            Account a = caller(r);
            return ok(map("hotTime", 150, "splashAdTimeOut", 2200, "isShowAd", 1, "qq", "123456789",
                    "newUser", a == null || !a.redBag, "isShow", a != null && a.masterId == null));
        });
        userRoute("income/redBag", (r, a) -> {
            if (a.redBag) return ok(map("result", 0));
            a.redBag = true;
            credit(a, RED_BAG);
            return ok(map("result", RED_BAG));
        });
        userRoute("income/records", (r, a) -> ok(page(a.incomes, r)));
        userRoute("income/page", (r, a) -> {
            long dayStart = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            long yearStart = LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            Account m = accounts.get(String.valueOf(a.masterId));
            Map<String, Object> income = map(
                    "yearIncome", incomeSum(a, "total", yearStart),
                    "friendList", indexOf(apprentices(a)),
                    "today", map("prenticeMoney", incomeSum(a, "prenticeMoney", dayStart),
                            "discipleMoney", incomeSum(a, "discipleMoney", dayStart), "total", incomeSum(a, "total", dayStart)),
                    "countDay", map("prenticeCount", incomeSum(a, "prenticeMoney", 0),
                            "discipleCount", incomeSum(a, "discipleMoney", 0), "total", incomeSum(a, "total", 0)),
                    "validFriendNum", active(apprentices(a), true).size());
            if (m != null) {
                income.put("master", map("photoUrl", m.photoUrl, "nickName", m.nickName, "userId", m.userId, "goldAmount", m.gold));
                income.put("masterCount", map("prenticeCount", apprentices(m).size(), "discipleCount", tusun(m).size(),
                        "total", incomeSum(m, "total", 0)));
                income.put("masterValidPrentice", active(apprentices(m), true).size());
            }
            return ok(income);
        });
        userRoute("income/bonusList", (r, a) -> ok(page(bonuses, r)));
        userRoute("income/systemMessage", (r, a) -> {
            int type = intParam(r, "type", 0);
            if (type != 1 && type != 2) return fail(1, "未知类型");
            if (!a.flags.add("setting" + type)) return ok(map("result", false));
            credit(a, SETTING_REWARD);
            return ok(map("result", true));
        });

        userRoute("friend/master", (r, a) -> {
            Account m = accounts.get(String.valueOf(r.params.get("inviteCode")).trim());
            String why = checkInviter(a, m);
            return why != null ? fail(1, why) : ok(map("photoUrl", m.photoUrl, "nickName", m.nickName));
        });
        userRoute("friend/bindMaster", (r, a) -> {
            Account m = accounts.get(String.valueOf(r.params.get("inviteCode")).trim());
            String why = checkInviter(a, m);
            if (why != null) return fail(1, why);
            if (a.masterId != null) return fail(2, "已绑定邀请人");
            a.masterId = m.userId;
            credit(a, INVITE_REWARD);
            return ok(map("success", true, "amount", INVITE_REWARD));
        });
        userRoute("friend/invitePage", (r, a) -> {
            Account m = accounts.get(String.valueOf(a.masterId));
            Map<String, Object> page = map("validPrenticeNum", active(apprentices(a), true).size(),
                    "validDiscipleNum", active(tusun(a), true).size(),
                    "prenticeRate", PRENTICE_RATE, "discipleRate", DISCIPLE_RATE, "userRate", 100);
            if (m != null) {
                page.put("myMaster", map("masterImg", m.photoUrl, "masterName", m.nickName, "currentGrade", grade(m),
                        "yesterdayGold", earnedOn(m, today() - 1)));
            }
            return ok(page);
        });
        route("friend/carousel", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account p : accounts.values()) {
                long total = incomeSum(p, "total", 0);
                if (total > 0) {
                    list.add(0, map("id", p.userId, "photoUrl", p.photoUrl, "nickName", p.nickName,
                            "money", java.math.BigDecimal.valueOf(total).movePointLeft(2).stripTrailingZeros().toPlainString(), "friendNum", apprentices(p).size()));
                }
            }
            return ok(list.size() > 10 ? list.subList(0, 10) : list);
        });

        route("app/open", r -> {
            String version = r.params.get("appVersion");
            boolean pass = reviewVersion == null || !reviewVersion.equals(version);
            return ok(map("isAndroidPass", pass, "copyWrite", map("pass", true, "failed", true)));
        });
        route("app/reportChannel", r -> ok(null));

        userRoute("task/reward", (r, a) -> {
            String taskId = r.params.get("taskId");
            if (useDaily(a, "reward", taskId) > 0) return fail(3, "今日奖励已领取");
            credit(a, TASK_REWARD);
            return ok(null);
        });
        userRoute("task/finish", (r, a) -> {
            if (useDaily(a, "video", r.params.get("taskId")) >= VIDEO_LIMIT) return ok(map("result", 0));
            credit(a, VIDEO_REWARD);
            return ok(map("result", VIDEO_REWARD));
        });
        userRoute("ad/ecpm", (r, a) -> {
            String sign = r.params.get("sign");
            if (sign == null || sign.isEmpty()) return fail(1, "签名无效");
            a.ecpm += intParam(r, "ecpm", 0);
            return ok(true);
        });
        userRoute("ad/award", (r, a) -> {
            if (useDaily(a, "award", r.params.get("taskId")) > 0) return ok(map("result", 0));
            credit(a, AWARD);
            return ok(map("result", AWARD));
        });
        userRoute("share/url", (r, a) -> ok(map("shareUrl", url() + "share.html?inviteCode=" + a.userId,
                "shareUrl2", url() + "invite.html?inviteCode=" + a.userId)));
        userRoute("bonus/page", (r, a) -> {
            Map<String, Object> last = bonuses.isEmpty() ? new HashMap<>() : bonuses.get(0);
            return ok(map("count", bonuses.size(), "bonusNum", a.gold / FRUIT_GOLD,
                    "dragonVo", map("schedule", (a.gold % FRUIT_GOLD) * 100000 / FRUIT_GOLD),
                    "user", last.get("user"), "time", last.get("time"), "singleIncome", FRUIT_MONEY));
        });

        for (String page : new String[]{"task.html", "mall.html", "share.html", "invite.html", "help.html"}) {
            route(page, r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head>"
                    + "<body><h1>" + page + "</h1><p id=\"user\">" + escape(r.params.get("userId")) + "</p></body></html>");
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = String.valueOf(r.header("Content-Type"));
        if (type.contains("json") || r.body.trim().startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(r.body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not a JSON object: left in body only
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(r.body, r.params);
        }
        requests.add(r);

        Function<Request, String> handler = routes.get(r.path);
        byte[] file = handler == null ? file(r.path) : null;
        if (file != null) {
            send(ex, 200, r.path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
            return;
        }
        int status = 200;
        String out;
        if (handler == null) {
            status = 404;
            out = fail(404, "no such path: " + r.path);
        } else {
            try {
                synchronized (this) {
                    out = handler.apply(r);
                }
            } catch (RuntimeException e) {
                status = 500;
                out = fail(500, String.valueOf(e));
            }
        }
        send(ex, status, r.path.endsWith(".html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                (out == null ? "" : out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * The files that the answers name: an API ad's image (ad/img/<id>.png, a placeholder PNG) and
     * the APKs of user/version and of the download ads (some bytes); null for any other path.
     */
    private static byte[] file(String path) {
        if (path.matches("/ad/img/\\d+\\.png")) {
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x1E88E5);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return png.toByteArray();
        }
        if (path.matches("/(apk/klct-[\\d.]+|ad/[\\w.]+)\\.apk")) {
            return new byte[64 * 1024];
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }
}
