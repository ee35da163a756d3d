// Stands in for the app's own server (the backend replacement), which is not available.
package com.pellezo.card.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The backend replacement: stands in for the app's own server (the API host that the setting
 * pellezo.server names), which is not available. A small HTTP server on a loopback port that serves
 * every call the app makes (see notes/server-calls.md) with its own in-memory store: accounts with
 * verify codes and tokens, cards and share codes, exchange/invite/contact requests as messages,
 * positions, groups, work entries, short links, ads, version info, uploaded images.
 * Card recognition is not done: an uploaded card image is kept and answered with status 3 (uploaded,
 * waiting to be entered by hand), or 5 (recognition failed) when its bytes are not a picture.
 *
 * Alone: main(port). In tests and the start driver: BackendServer.shared() (a free loopback port,
 * pellezo.server pointed at it) before the app's classes read the setting.
 *
 * Replies are JSON objects with "status" ("0" = OK) and "message". Parameters come as the query,
 * a form body, a JSON object body or multipart form data. A call with a token that a later login of
 * the same account replaced is refused with status "10".
 */
public class BackendServer {

    /** Message reasons (the "reason" of a message; 15 is the app's exchange request type). */
    public static final String REASON_SWAP = "15";
    public static final String REASON_REQUIRE = "16";
    public static final String REASON_AGREED = "3";
    public static final String REASON_REFUSED = "18";
    public static final String REASON_CONTACT = "20";
    public static final String REASON_FRIEND = "21";
    /** The app's card-update notice type (Contact.TYPE_CARD_UPDATE). */
    public static final String REASON_UPDATE = "8";

    public static class User {
        public String id;
        public String userName;
        public String password;
        public String token;
        public String countryCode = "86";
        public String timSign;
        public Double lon;
        public Double lat;
        public String ownCardId;
        public long timestamp;
    }

    public static class Message {
        public long id;
        public String to;
        public String senderId;
        public String reason;
        public String title;
        public String cardId = "";
        public String status = "0";
        public String extendsJsonData = "";
        public String displayPhone = "1";
        public String displayMobile = "1";
        public String refer = "";
        public long sendTime;
        /** 0 pending, 1 agreed, 2 refused. */
        public int state;
        public boolean deleted;
    }

    public static class Upload {
        public String id;
        public String userId;
        public String name;
        public byte[] data;
        public Map<String, String> params;
        /** 3: uploaded, waiting to be entered by hand; 5: not a picture, recognition failed. */
        public int status = 3;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private long nextId = 1000;

    // The store (guarded by this).
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> cards = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Set<String> contacts = new HashSet<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    public final Map<String, JsonObject> groups = new LinkedHashMap<>();
    public final Map<String, JsonObject> resumes = new LinkedHashMap<>();
    public final Map<String, String> shortLinks = new HashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<JsonObject> ads = new ArrayList<>();
    public final JsonObject newAdvert = new JsonObject();
    public final JsonObject version = new JsonObject();
    public final JsonObject licai = new JsonObject();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        newAdvert.add("list", new JsonArray());
        version.addProperty("type", 0);
    }

    /** Starts on the given loopback port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    private static BackendServer shared;

    /**
     * The one server of this process (tests, the start driver): started on a free port the first
     * time, with pellezo.server pointed at it. Call it before any app class reads the setting.
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("pellezo.server", shared.getUrl());
        return shared;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement at " + server.getUrl()
                + " (run the app with -Dpellezo.server=" + server.getUrl() + ")");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---- store helpers used by tests and the start driver ----

    /**
     * Creates an account and returns its user id; with a name the account has its own card, as one
     * whose user made it (registration gives none: the user makes or claims it later).
     */
    public synchronized String addUser(String userName, String password, String name, String company) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.userName = userName;
        u.password = password;
        u.timestamp = System.currentTimeMillis();
        users.put(u.id, u);
        if (name == null) {
            return u.id;
        }
        JsonObject card = newCard(u.id, u.id);
        card.addProperty("lastName", name);
        card.addProperty("name", name);
        card.addProperty("company", company == null ? "" : company);
        card.addProperty("mobile", userName.contains("@") ? "" : userName.substring(userName.indexOf('+') + 1));
        card.addProperty("email", userName.contains("@") ? userName : "");
        card.addProperty("cardType", "1");
        card.addProperty("isupload", "1");
        card.addProperty("issuccess", "1");
        u.ownCardId = card.get("cardID").getAsString();
        return u.id;
    }

    public synchronized User userByName(String userName) {
        for (User u : users.values()) {
            if (u.userName != null && (u.userName.equals(userName) || bare(u.userName).equals(bare(userName)))) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Message> messagesTo(String userId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.to.equals(userId) && !m.deleted) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized List<JsonObject> cardsOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cards.values()) {
            if (userId.equals(str(c, "userID")) && !"1".equals(str(c, "deleted"))) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized void addAd(String advPic, String advPicLink) {
        JsonObject ad = new JsonObject();
        ad.addProperty("advPic", advPic);
        ad.addProperty("advPicLink", advPicLink);
        ads.add(ad);
    }

    public synchronized boolean areContacts(String a, String b) {
        return contacts.contains(pair(a, b));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = params(ex);
            if (path.startsWith("/image/")) {
                Upload up;
                synchronized (this) {
                    up = uploads.get(path.substring("/image/".length()));
                }
                if (up == null) {
                    code = 404;
                    out = new byte[0];
                } else {
                    type = "image/jpeg";
                    out = up.data;
                }
            } else if (path.startsWith("/s/")) {
                String target;
                synchronized (this) {
                    target = shortLinks.get(path.substring(3));
                }
                if (target == null) {
                    code = 404;
                    out = new byte[0];
                } else {
                    ex.getResponseHeaders().add("Location", target);
                    code = 302;
                    out = new byte[0];
                }
            } else if (path.equals("/s")) {
                JsonObject card;
                synchronized (this) {
                    card = sharedCard(p.get("scode"));
                }
                type = "text/html; charset=utf-8";
                code = card == null ? 404 : 200;
                out = ("<html><body>" + (card == null ? "名片不存在" : "<h1>" + html(name(card)) + "</h1><p>"
                        + html(str(card, "company") + " " + str(card, "position")) + "</p><p>"
                        + html(str(card, "mobile")) + "</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/qa/")) {
                type = "text/html; charset=utf-8";
                out = ("<html><body><h1>常见问题 " + html(p.getOrDefault("index", "")) + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject reply;
                synchronized (this) {
                    reply = route(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
                }
                if (reply == null) {
                    code = 404;
                    reply = fail("404", "no such call: " + path);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = fail("500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) {
            return p;
        }
        if (ct.startsWith("multipart/form-data")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                parseForm(text, p);
            }
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Multipart fields go into p; a file part's bytes are kept under "\u0000file" as ISO-8859-1 text. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=\"")) {
                p.put("\u0000file", value);
                int f = headers.indexOf("filename=\"") + 10;
                p.put("\u0000filename", headers.substring(f, headers.indexOf('"', f)));
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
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

    // ---- the calls ----

    private JsonObject route(String path, Map<String, String> p, String base) {
        String me = p.getOrDefault("userId", "");
        User self = users.get(me);
        String token = p.getOrDefault("token", "");
        if (self != null && self.token != null && !token.isEmpty() && !token.equals(self.token)) {
            // a later login of the account replaced the session this token was issued to
            return fail("10", "你的账号已在其他设备登录");
        }
        switch (path) {
            // accounts
            case "/user/sendcode": return verifyCode(p.get("userName"));
            case "/user/resetpassword": return resetPassword(p);
            case "/user/resetpassword/email": return resetByEmail(p.get("email"));
            case "/user/setpassword": return setPassword(p);
            case "/user/login": return login(p.get("userName"), p.get("password"));
            case "/user/logout": return logout(me);
            case "/jw/user/bind-phone": return bindPhone(p);
            case "/account/change": return changeAccount(p);
            case "/account/change/confirm": return confirmChangeAccount(p);
            case "/sns/get": return snsGet(me);
            // messages
            case "/message/count": return messageCount(me);
            case "/message/list": return messageList(me, p);
            case "/card/require": return request(me, p.get("target"), p.get("cardId"), REASON_REQUIRE, p, "0");
            case "/card/require/reply": return reply(me, p, false);
            case "/card/swap": return request(me, p.get("target"), "-1", REASON_SWAP, p, "0");
            case "/card/swap/reply": return reply(me, p, true);
            case "/card/swap/invite": return swapInvite(me, p);
            case "/card/ref": return p.containsKey("msgids") ? deleteMessages(me, p.get("msgids")) : refState(me, p);
            case "/exchange/request": return request(me, p.get("target"), p.get("cardId"), REASON_SWAP, p, "0");
            case "/contact/add": return request(me, p.get("target"), p.get("cardId"), REASON_CONTACT, p, "0");
            case "/exchange/invite": return invite(me, p.get("cardId"));
            case "/jw/friend/request": return request(me, p.get("targetId"), "-1", REASON_FRIEND, p, "301");
            case "/jw/friend/agree": return friendAgree(me, p.get("targetId"));
            case "/newpeople/status": return newPeopleStatus(me, p.get("targetIds"));
            // cards
            case "/card/share": return shareCard(me, p.get("scode"));
            case "/jw/card/get": return cardById(p.get("cardId"));
            case "/jw/qrcode/scan": return scanQr(me, p.get("json"));
            case "/card/claim": return claim(me, p.get("targetIds"), p.get("cardId"));
            case "/card/claim/list": return cardList(cardFields(claimable(me)));
            case "/card/sync": return cardSync(me, p.get("cards"), "1".equals(p.get("notify")));
            case "/card/upload": return upload(me, p, base);
            case "/rank/userrank": return rank(me);
            case "/fcardscount": return counts(me, p.getOrDefault("targetId", me));
            case "/recommend/list": return recommend(me, p);
            // positions
            case "/lbs/near": return position(me, p.get("lon"), p.get("lat"));
            case "/lbs/page": return nearby(me, p);
            case "/lbs/erase": return position(me, null, null);
            // groups
            case "/group/add": return groupAdd(me, p.get("groupName"));
            case "/modifygroup": return groupRename(me, p.get("groupId"), p.get("oldName"), p.get("newName"));
            case "/group/delete": return groupDelete(me, p.get("groupId"));
            // work entries
            case "/resume/add": return resumeSave(p.get("resume"), true);
            case "/resume/update": return resumeSave(p.get("resume"), false);
            case "/resume/delete": return resumeDelete(me, p.get("workId"));
            // links, ads, versions, push, IM
            case "/shorturl": return shortUrl(p.get("url"), base, "result");
            case "/jw/link/short": return shortUrl(p.get("longUrl"), base, "url");
            case "/jw/advertisement": return advertisement();
            case "/jw/advert/new": return copy(newAdvert);
            case "/jw/version/update": return copy(version);
            case "/licai/url": return withData(licai.deepCopy());
            case "/push/create":
            case "/push/statistics":
            case "/jw/push/mi/register": return push(p);
            case "/jw/socket/register": return socketRegister(me);
            default: return null;
        }
    }

    // accounts

    private JsonObject verifyCode(String userName) {
        if (empty(userName)) {
            return fail("13", "账号为空");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        verifyCodes.put(bare(userName), code);
        System.out.println("backend replacement: verify code for " + userName + " is " + code);
        return ok();
    }

    /** The code the server last issued for an account (as the phone or mailbox would show it). */
    public synchronized String lastVerifyCode(String account) {
        return verifyCodes.get(bare(account));
    }

    private JsonObject setPassword(Map<String, String> p) {
        String name = p.get("userName");
        String code = verifyCodes.get(bare(name));
        if (empty(name) || code == null || !code.equals(p.get("verifyCode"))) {
            return fail("15", "验证码错误");
        }
        String pw = p.getOrDefault("password", "");
        if (pw.length() < 6 || !pw.equals(p.get("passwordConfirm"))) {
            return fail("16", "两次密码不一致");
        }
        verifyCodes.remove(bare(name));
        User u = userByName(name);
        String tourist = p.getOrDefault("touristUser", "-1");
        if (u == null && users.containsKey(tourist) && users.get(tourist).userName == null) {
            u = users.get(tourist);
            u.userName = name;
        }
        if (u == null) {
            u = users.get(addUser(name, pw, null, null));
        }
        u.password = pw;
        return session(u);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String name = p.get("userName");
        User u = empty(name) ? null : userByName(name);
        String code = verifyCodes.get(bare(name));
        if (u == null) {
            return fail("11", "账号不存在");
        }
        if (code == null || !code.equals(p.get("verifyCode"))) {
            return fail("15", "验证码错误");
        }
        String pw = p.getOrDefault("password", "");
        if (pw.length() < 6) {
            return fail("16", "密码格式错误");
        }
        verifyCodes.remove(bare(name));
        u.password = pw;
        return ok();
    }

    /** A reset code for the mailbox of an e-mail account (the mail itself is not sent here). */
    private JsonObject resetByEmail(String email) {
        if (empty(email) || userByName(email) == null) {
            return fail("11", "账号不存在");
        }
        return verifyCode(email);
    }

    private JsonObject login(String userName, String password) {
        User u = empty(userName) ? null : userByName(userName);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        if (!String.valueOf(u.password).equals(password)) {
            return fail("12", "密码错误");
        }
        return session(u);
    }

    private JsonObject session(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        u.timestamp = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("userId", u.id);
        data.addProperty("token", u.token);
        data.addProperty("timestamp", String.valueOf(u.timestamp));
        data.addProperty("countryCode", u.countryCode);
        data.addProperty("userName", bare(u.userName));
        // 1 a mobile account, 2 an e-mail one (config.AccountType)
        data.addProperty("loginType", u.userName.contains("@") ? 2 : 1);
        JsonObject user = new JsonObject();
        user.addProperty("userId", u.id);
        user.addProperty("username", bare(u.userName));
        user.addProperty("countryCode", u.countryCode);
        user.add("card", cards.get(u.ownCardId));
        data.add("user", user);
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    private JsonObject logout(String userId) {
        User u = users.get(userId);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        u.token = null;
        return ok();
    }

    private JsonObject bindPhone(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userId", ""));
        if (u == null) {
            return fail("11", "账号不存在");
        }
        String name = p.getOrDefault("username", "");
        String pw = p.getOrDefault("password", "");
        if (pw.length() < 6 || !pw.equals(p.get("passwordConfirm"))) {
            return fail("16", "两次密码不一致");
        }
        User other = userByName(name);
        if (other != null && other != u) {
            return fail("17", "该账号已被使用");
        }
        u.userName = name;
        u.password = pw;
        return ok();
    }

    private JsonObject changeAccount(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userId", ""));
        if (u == null) {
            return fail("11", "账号不存在");
        }
        String newAccount = p.getOrDefault("newAccount", "");
        if (empty(newAccount) || userByName(newAccount) != null) {
            return fail("17", "该账号已被使用");
        }
        return verifyCode(newAccount);
    }

    private JsonObject confirmChangeAccount(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userId", ""));
        String account = p.getOrDefault("account", "");
        String code = verifyCodes.get(bare(account));
        if (u == null) {
            return fail("11", "账号不存在");
        }
        if (code == null || !code.equals(p.get("code"))) {
            return fail("15", "验证码错误");
        }
        verifyCodes.remove(bare(account));
        u.userName = account;
        return ok();
    }

    private JsonObject snsGet(String userId) {
        User u = users.get(userId);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        JsonObject sns = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("sns", sns.toString());
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    // messages and requests

    private Message message(String to, String from, String reason, String title, String cardId) {
        Message m = new Message();
        m.id = nextId++;
        m.to = to;
        m.senderId = from;
        m.reason = reason;
        m.title = title;
        m.cardId = cardId == null ? "" : cardId;
        m.sendTime = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    private JsonObject messageCount(String userId) {
        int n = 0;
        for (Message m : messagesTo(userId)) {
            if ("0".equals(m.status)) {
                n++;
            }
        }
        JsonObject r = ok();
        r.addProperty("count", String.valueOf(n));
        return r;
    }

    private JsonObject messageList(String userId, Map<String, String> p) {
        long after = "true".equals(p.get("needAll")) ? 0 : parseLong(p.get("afterMessageId"));
        JsonArray list = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (Message m : messages) {
            if (!m.to.equals(userId)) {
                continue;
            }
            if (m.deleted) {
                deleted.add(m.id);
                continue;
            }
            if (m.id <= after) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(m.id));
            o.addProperty("title", m.title);
            o.addProperty("senderId", m.senderId);
            JsonObject card = "-1".equals(m.senderId) ? cards.get(m.cardId) : ownCard(m.senderId);
            o.addProperty("senderName", card == null ? "" : name(card));
            o.addProperty("senderCompany", card == null ? "" : str(card, "company"));
            o.addProperty("senderTitle", card == null ? "" : str(card, "position"));
            o.addProperty("senderHeadPic", card == null ? "" : str(card, "photoRemotePath"));
            o.addProperty("distance", distanceText(users.get(userId), users.get(m.senderId)));
            o.addProperty("reason", m.reason);
            o.addProperty("cardId", m.cardId);
            o.addProperty("sendTime", String.valueOf(m.sendTime));
            o.addProperty("status", m.status);
            o.addProperty("extendsJsonData", m.extendsJsonData);
            list.add(o);
            m.status = "1";
        }
        JsonObject r = ok();
        r.add("messages", list);
        r.add("deleteMessages", deleted);
        r.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return r;
    }

    /** A request from me to target: a message for target; failStatus when one is already pending. */
    private JsonObject request(String me, String target, String cardId, String reason, Map<String, String> p,
                               String failStatus) {
        User from = users.get(me);
        if (from == null) {
            return fail("11", "账号不存在");
        }
        if (target == null || !users.containsKey(target) || target.equals(me)) {
            return fail("20", "对方不存在");
        }
        if (areContacts(me, target)) {
            return fail(REASON_FRIEND.equals(reason) ? "112" : "21", "已经是联系人");
        }
        for (Message m : messages) {
            if (m.to.equals(target) && m.senderId.equals(me) && m.state == 0 && !m.deleted
                    && m.reason.equals(reason)) {
                if (!"0".equals(failStatus)) {
                    return fail(failStatus, "请求已发送，请等待对方回复");
                }
                JsonObject r = ok();
                r.addProperty("result", String.valueOf(m.id));
                return r;
            }
        }
        String title;
        switch (reason) {
            case REASON_REQUIRE: title = name(ownCard(me)) + "请求查看您的名片"; break;
            case REASON_CONTACT: title = name(ownCard(me)) + "请求添加您为联系人"; break;
            case REASON_FRIEND: title = name(ownCard(me)) + "请求加您为好友"; break;
            default: title = name(ownCard(me)) + "请求与您交换名片"; break;
        }
        Message m = message(target, me, reason, title, "-1".equals(cardId) || cardId == null ? from.ownCardId : cardId);
        m.displayPhone = p.getOrDefault("displayPhone", "1");
        m.displayMobile = p.getOrDefault("displayMobile", "1");
        m.refer = p.getOrDefault("refer", p.getOrDefault("source", ""));
        JsonObject r = ok();
        r.addProperty("result", String.valueOf(m.id));
        return r;
    }

    /** Agree (1) or refuse (2) the request mid sent to me. */
    private JsonObject reply(String me, Map<String, String> p, boolean giveCard) {
        Message req = null;
        long mid = parseLong(p.get("mid"));
        for (Message m : messages) {
            if (m.id == mid && m.to.equals(me) && !m.deleted) {
                req = m;
            }
        }
        if (req == null) {
            return fail("30", "消息不存在");
        }
        if (req.state != 0) {
            return fail("31", "该请求已处理");
        }
        boolean agree = "1".equals(p.get("reply"));
        req.state = agree ? 1 : 2;
        req.status = "1";
        JsonObject r = ok();
        r.addProperty("result", agree);
        if (agree) {
            // the requester gets my card, stored as the accepting side stores theirs; an exchange also gives me theirs
            JsonObject given = collect(req.senderId, ownCard(me));
            if (given != null) {
                given.addProperty("store", "true");
            }
            if (!REASON_REQUIRE.equals(req.reason)) {
                contacts.add(pair(me, req.senderId));
                JsonObject theirs = collect(me, ownCard(req.senderId));
                if (giveCard && theirs != null) {
                    r.add("card", theirs);
                }
            }
            message(req.senderId, me, REASON_AGREED, name(ownCard(me)) + "同意了您的请求", given == null ? null : str(given, "cardID"));
        } else {
            message(req.senderId, me, REASON_REFUSED, name(ownCard(me)) + "拒绝了您的请求", "");
        }
        return r;
    }

    private JsonObject friendAgree(String me, String target) {
        for (Message m : messages) {
            if (m.to.equals(me) && m.senderId.equals(target) && m.state == 0 && !m.deleted) {
                Map<String, String> p = new HashMap<>();
                p.put("mid", String.valueOf(m.id));
                p.put("reply", "1");
                return reply(me, p, false);
            }
        }
        return fail("30", "没有该好友请求");
    }

    private JsonObject swapInvite(String me, Map<String, String> p) {
        JsonObject card = cards.get(p.getOrDefault("cardId", ""));
        if (card == null) {
            return fail("40", "名片不存在");
        }
        String target = str(card, "targetId");
        if (users.containsKey(target) && !target.equals(me)) {
            return request(me, target, "-1", REASON_SWAP, p, "0");
        }
        return invite(me, p.get("cardId"));
    }

    /** An invitation to the owner of a card who has no account, sent to the card's mobile. */
    private JsonObject invite(String me, String cardId) {
        JsonObject card = cards.get(cardId == null ? "" : cardId);
        if (card == null) {
            return fail("40", "名片不存在");
        }
        if (empty(str(card, "mobile"))) {
            return fail("41", "名片没有手机号");
        }
        return ok();
    }

    private JsonObject deleteMessages(String me, String ids) {
        int n = 0;
        for (String id : String.valueOf(ids).split(",")) {
            for (Message m : messages) {
                if (m.to.equals(me) && String.valueOf(m.id).equals(id.trim()) && !m.deleted) {
                    m.deleted = true;
                    n++;
                }
            }
        }
        JsonObject r = ok();
        r.addProperty("result", String.valueOf(n));
        return r;
    }

    /** result: 2 contacts, 1 a request is pending between us, 0 nothing. */
    private JsonObject refState(String me, Map<String, String> p) {
        String target = p.getOrDefault("target", "");
        String state = "0";
        if (areContacts(me, target)) {
            state = "2";
        } else {
            for (Message m : messages) {
                if (m.state == 0 && !m.deleted && (m.to.equals(target) && m.senderId.equals(me)
                        || m.to.equals(me) && m.senderId.equals(target))) {
                    state = "1";
                }
            }
        }
        JsonObject r = ok();
        r.addProperty("result", state);
        return r;
    }

    /** For each user id: 0 nothing yet, 1 my request waits, 2 contacts, 6 their request waits for me. */
    private JsonObject newPeopleStatus(String me, String targetIds) {
        JsonArray list = new JsonArray();
        for (String id : String.valueOf(targetIds).split(",")) {
            String target = id.trim();
            if (!users.containsKey(target) || target.equals(me)) {
                continue;
            }
            String status = "0";
            if (areContacts(me, target)) {
                status = "2";
            } else {
                for (Message m : messages) {
                    if (m.state == 0 && !m.deleted && m.senderId.equals(me) && m.to.equals(target)) {
                        status = "1";
                    } else if (m.state == 0 && !m.deleted && m.senderId.equals(target) && m.to.equals(me)) {
                        status = "6";
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("targetId", target);
            o.addProperty("status", status);
            list.add(o);
        }
        JsonObject r = ok();
        r.add("data", list);
        return r;
    }

    // cards

    private JsonObject newCard(String holder, String targetId) {
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextId++);
        c.addProperty("cardID", id);
        c.addProperty("userID", holder);
        c.addProperty("targetId", targetId);
        c.addProperty("dateLine", String.valueOf(System.currentTimeMillis()));
        cards.put(id, c);
        return c;
    }

    /** The user's own card: the one he was given, else the first own card (cardType 1) his phone sent. */
    private JsonObject ownCard(String userId) {
        User u = users.get(userId);
        if (u != null && u.ownCardId == null) {
            for (JsonObject c : cardsOf(userId)) {
                if ("1".equals(str(c, "cardType")) && u.ownCardId == null) {
                    u.ownCardId = str(c, "cardID");
                    c.addProperty("targetId", userId);
                }
            }
        }
        return u == null ? null : cards.get(u.ownCardId);
    }

    /** Puts a copy of card into holder's cards (once per person); returns it. */
    private JsonObject collect(String holder, JsonObject card) {
        if (card == null || holder == null) {
            return null;
        }
        String target = str(card, "targetId");
        for (JsonObject c : cardsOf(holder)) {
            if (!"-1".equals(target) && target.equals(str(c, "targetId"))) {
                return c;
            }
        }
        JsonObject copy = card.deepCopy();
        JsonObject fresh = newCard(holder, target);
        for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
            if (!e.getKey().equals("cardID") && !e.getKey().equals("userID") && !e.getKey().equals("cardType")) {
                fresh.add(e.getKey(), e.getValue());
            }
        }
        return fresh;
    }

    private JsonObject withCard(JsonObject card) {
        if (card == null) {
            return fail("40", "名片不存在");
        }
        JsonObject r = ok();
        r.add("card", card);
        return r;
    }

    /** The card of the app's share code "ownerId_cardId". */
    private JsonObject sharedCard(String scode) {
        return scode == null ? null : cards.get(scode.substring(scode.lastIndexOf('_') + 1));
    }

    private JsonObject shareCard(String me, String scode) {
        JsonObject card = sharedCard(scode);
        if (card != null && users.containsKey(me) && !me.equals(str(card, "userID"))) {
            card = collect(me, card);
        }
        return withCard(card);
    }

    private JsonObject cardById(String cardId) {
        return withCard(cards.get(String.valueOf(cardId)));
    }

    /** The scanner's SCAN_QR_CODE message names the scanned card (card_ID); the scanner gets a copy. */
    private JsonObject scanQr(String me, String json) {
        String cardId = find(json == null ? null : JsonParser.parseString(json), "card_ID");
        if (cardId == null) {
            cardId = find(json == null ? null : JsonParser.parseString(json), "cardId");
        }
        JsonObject card = cardId == null ? null : cards.get(cardId);
        if (card != null && users.containsKey(me) && !me.equals(str(card, "userID"))) {
            card = collect(me, card);
        }
        return withCard(card);
    }

    /** The value of key anywhere in el (also inside string values that hold JSON). */
    private static String find(JsonElement el, String key) {
        if (el == null) {
            return null;
        }
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String s = el.getAsString().trim();
            if (s.startsWith("{") || s.startsWith("[")) {
                try {
                    return find(JsonParser.parseString(s), key);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                if (e.getKey().equals(key) && e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsString();
                }
                String v = find(e.getValue(), key);
                if (v != null) {
                    return v;
                }
            }
        }
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                String v = find(e, key);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Cards other users hold of someone with no account (target id not a user) whose mobile or
     * e-mail is this user's account: the cards he may claim as his.
     */
    private List<JsonObject> claimable(String me) {
        List<JsonObject> list = new ArrayList<>();
        String account = users.containsKey(me) ? "@@@" + bare(users.get(me).userName) + "@@@" : null;
        for (JsonObject c : cards.values()) {
            if (account != null && !me.equals(str(c, "userID")) && !users.containsKey(str(c, "targetId"))
                    && !"1".equals(str(c, "deleted"))
                    && ("@@@" + str(c, "mobile").replace(" ", "") + "@@@" + str(c, "email") + "@@@").contains(account)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * The user says the claimable cards of the given owners (comma-joined target ids) are his: they
     * now name him as their owner, and his own card takes the fields of the one he chose (cardId,
     * else the last); the reply names his own card (cardId).
     */
    private JsonObject claim(String me, String targetIds, String cardId) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        if (empty(targetIds)) {
            return fail("72", "没有要认领的名片");
        }
        java.util.Set<String> owners = new java.util.HashSet<>(java.util.Arrays.asList(targetIds.split(",")));
        JsonObject chosen = null;
        int n = 0;
        for (JsonObject c : claimable(me)) {
            if (owners.contains(str(c, "targetId"))) {
                c.addProperty("targetId", me);
                chosen = chosen != null && str(chosen, "cardID").equals(cardId) ? chosen : c;
                n++;
            }
        }
        if (chosen == null) {
            return fail("72", "没有要认领的名片");
        }
        JsonObject mine = ownCard(me);
        if (mine == null) {
            mine = newCard(me, me);
            users.get(me).ownCardId = str(mine, "cardID");
        }
        for (Map.Entry<String, JsonElement> e : chosen.entrySet()) {
            if (!HOLDER_KEYS.contains(e.getKey())) {
                mine.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        mine.addProperty("cardType", "1");
        JsonObject r = ok();
        r.addProperty("result", String.valueOf(n));
        r.addProperty("cardId", str(mine, "cardID"));
        return r;
    }

    /** The cards' own fields, not their holders' (HOLDER_KEYS), with the ids a claim names them by. */
    private static List<JsonObject> cardFields(List<JsonObject> found) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : found) {
            JsonObject f = new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                if (!HOLDER_KEYS.contains(e.getKey()) || e.getKey().equals("cardID") || e.getKey().equals("targetId")) {
                    f.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            list.add(f);
        }
        return list;
    }

    private JsonObject cardList(List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            list.add(c);
        }
        JsonObject r = ok();
        r.add("cards", list);
        return r;
    }

    /**
     * Cards the app changed: each object with "cardID" (a server id, or a local one for a new card)
     * and "op" (new, update, delete). New cards get a server id; the reply maps local ids to them.
     * With notify (the user chose to tell his contacts), each holder of his card gets a notice.
     */
    private JsonObject cardSync(String me, String json, boolean notify) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        JsonObject map = new JsonObject();
        if (json != null) {
            for (JsonElement el : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject in = el.getAsJsonObject();
                String op = str(in, "op");
                String id = str(in, "cardID");
                JsonObject card = cards.get(id);
                if (card != null && !me.equals(str(card, "userID"))) {
                    continue;
                }
                if (card == null && !"delete".equals(op)) {
                    card = newCard(me, empty(str(in, "targetId")) ? "-1" : str(in, "targetId"));
                    map.addProperty(id, str(card, "cardID"));
                }
                if (card == null) {
                    continue;
                }
                if ("delete".equals(op)) {
                    card.addProperty("deleted", "1");
                    continue;
                }
                if ((parseLong(str(in, "flag")) & 4) != 0) { // merge flag: the cards in other.sourceCardIds go
                    JsonObject merge = JsonParser.parseString(str(in, "other")).getAsJsonObject();
                    for (String old : str(merge, "sourceCardIds").split(",")) {
                        JsonObject gone = cards.get(old);
                        if (gone != null && me.equals(str(gone, "userID"))) {
                            gone.addProperty("deleted", "1");
                        }
                    }
                }
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getKey().equals("cardID") && !e.getKey().equals("userID") && !e.getKey().equals("op")) {
                        card.add(e.getKey(), e.getValue());
                    }
                }
                if ("1".equals(str(card, "cardType"))) {
                    ownCardUpdated(me, in, false);
                }
            }
        }
        if (notify) {
            ownCardUpdated(me, new JsonObject(), true);
        }
        JsonObject r = cardList(cardsOf(me));
        r.add("cardIdMap", map);
        return r;
    }

    /** Fields of a held copy that are the holder's own, kept when the owner's edit is copied in. */
    private static final Set<String> HOLDER_KEYS = new HashSet<>(java.util.Arrays.asList("cardID", "localCardId",
            "userID", "targetId", "cardType", "op", "store", "reqStatus", "groupID", "groupName", "remark", "sync",
            "flag", "isnew", "contactRawId", "is_save_contact"));

    /** The user edited his own card (in): the copies others hold take the edit; with notify each holder gets a notice. */
    private void ownCardUpdated(String me, JsonObject in, boolean notify) {
        Set<String> told = new HashSet<>();
        for (JsonObject c : cards.values()) {
            String holder = str(c, "userID");
            if (!me.equals(str(c, "targetId")) || me.equals(holder) || "1".equals(str(c, "deleted"))) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!HOLDER_KEYS.contains(e.getKey())) {
                    c.add(e.getKey(), e.getValue());
                }
            }
            if (notify && told.add(holder)) {
                message(holder, me, REASON_UPDATE, name(ownCard(me)) + "更新了名片", users.get(me).ownCardId);
            }
        }
    }

    private JsonObject upload(String me, Map<String, String> p, String base) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        if (!p.containsKey("\u0000file")) {
            return fail("42", "没有图片");
        }
        Upload up = new Upload();
        up.id = empty(p.get("imageId")) ? String.valueOf(nextId++) : p.get("imageId");
        up.userId = me;
        up.name = p.get("\u0000filename");
        up.data = p.remove("\u0000file").getBytes(StandardCharsets.ISO_8859_1);
        if (!isPicture(up.data)) {
            up.status = 5;
        }
        up.params = new HashMap<>(p);
        uploads.put(up.id, up);
        JsonObject r = ok();
        JsonObject data = new JsonObject();
        data.addProperty("imageId", up.id);
        data.addProperty("url", base + "/image/" + up.id);
        data.addProperty("recognizeStatus", up.status);
        r.add("data", data);
        r.addProperty("result", base + "/image/" + up.id);
        return r;
    }

    /** The bytes begin as a JPEG, PNG, GIF, BMP or WebP image does. */
    private static boolean isPicture(byte[] data) {
        String head = new String(data, 0, Math.min(12, data.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u00ff\u00d8\u00ff") || head.startsWith("\u0089PNG") || head.startsWith("GIF8")
                || head.startsWith("BM") || (head.startsWith("RIFF") && head.startsWith("WEBP", 8));
    }

    /** How many people hold each user's card. */
    private Map<String, Integer> holders() {
        Map<String, Integer> n = new HashMap<>();
        for (String id : users.keySet()) {
            n.put(id, 0);
        }
        for (JsonObject c : cards.values()) {
            String t = str(c, "targetId");
            if (n.containsKey(t) && !t.equals(str(c, "userID")) && !"1".equals(str(c, "deleted"))) {
                n.put(t, n.get(t) + 1);
            }
        }
        return n;
    }

    private JsonObject rank(String me) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        Map<String, Integer> n = holders();
        int mine = n.get(me);
        int next = Integer.MAX_VALUE;
        for (int v : n.values()) {
            if (v > mine && v < next) {
                next = v;
            }
        }
        if (next == Integer.MAX_VALUE) {
            next = mine + 1;
        }
        JsonObject r = ok();
        r.addProperty("ownerCount", String.valueOf(mine));
        r.addProperty("nextCount", String.valueOf(next));
        r.addProperty("curPercent", percentBelow(n, mine) + "%");
        r.addProperty("nextPercent", percentBelow(n, next) + "%");
        return r;
    }

    private static int percentBelow(Map<String, Integer> n, int value) {
        int below = 0;
        for (int v : n.values()) {
            if (v < value) {
                below++;
            }
        }
        return n.isEmpty() ? 0 : below * 100 / n.size();
    }

    /** My counts (cards of others I hold, contacts, holders of my card), and (resultBody) holders of target's card. */
    private JsonObject counts(String me, String target) {
        int contactCount = 0;
        for (String c : contacts) {
            if (c.startsWith(me + "|") || c.endsWith("|" + me)) {
                contactCount++;
            }
        }
        Integer saved = holders().get(target);
        JsonObject r = ok();
        int cardCount = 0;
        for (JsonObject c : cardsOf(me)) {
            if (!me.equals(str(c, "targetId"))) {
                cardCount++;
            }
        }
        r.addProperty("cardCount", String.valueOf(cardCount));
        r.addProperty("contactCount", String.valueOf(contactCount));
        r.addProperty("beSavedCount", String.valueOf(saved == null ? 0 : saved));
        r.addProperty("resultCode", "0");
        r.addProperty("resultBody", String.valueOf(saved == null ? 0 : saved));
        return r;
    }

    /** Other users who are not my contacts yet, 25 (pageSize) a page. */
    private JsonObject recommend(String me, Map<String, String> p) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        List<User> others = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.id.equals(me) && !areContacts(me, u.id) && u.userName != null) {
                others.add(u);
            }
        }
        int size = Math.max(1, (int) parseLong(p.getOrDefault("pageSize", "25")));
        int page = Math.max(1, (int) parseLong(p.getOrDefault("pageNum", "1")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
            User u = others.get(i);
            JsonObject card = ownCard(u.id);
            JsonObject o = new JsonObject();
            o.addProperty("cardId", u.ownCardId);
            o.addProperty("userId", u.id);
            o.addProperty("name", name(card));
            o.addProperty("company", str(card, "company"));
            o.addProperty("title", str(card, "position"));
            o.addProperty("headUrl", str(card, "photoRemotePath"));
            JsonArray mobile = new JsonArray();
            JsonArray email = new JsonArray();
            if (!empty(str(card, "mobile"))) {
                mobile.add(str(card, "mobile"));
            }
            if (!empty(str(card, "email"))) {
                email.add(str(card, "email"));
            }
            o.add("mobile", mobile);
            o.add("email", email);
            o.addProperty("reqStatus", "1".equals(refState(me, java.util.Collections.singletonMap("target", u.id))
                    .get("result").getAsString()) ? 1 : 0);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("totalPages", (others.size() + size - 1) / size);
        data.addProperty("pageKey", me + "-" + page);
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    // positions

    private JsonObject position(String me, String lon, String lat) {
        User u = users.get(me);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        try {
            u.lon = lon == null ? null : Double.valueOf(lon);
            u.lat = lat == null ? null : Double.valueOf(lat);
        } catch (NumberFormatException e) {
            return fail("50", "位置错误");
        }
        return ok();
    }

    private static double meters(User a, User b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(User a, User b) {
        if (a == null || b == null || a.lat == null || b.lat == null) {
            return "";
        }
        double m = meters(a, b);
        return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
    }

    /** Users with a stored position, nearest first: 20 a page plus one more when another page follows. */
    private JsonObject nearby(String me, Map<String, String> p) {
        User u = users.get(me);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        if (p.get("lon") != null && p.get("lat") != null) {
            position(me, p.get("lon"), p.get("lat"));
        }
        if (u.lat == null) {
            return fail("51", "没有位置");
        }
        List<User> near = new ArrayList<>();
        for (User o : users.values()) {
            if (o != u && o.lat != null) {
                near.add(o);
            }
        }
        near.sort((a, b) -> Double.compare(meters(u, a), meters(u, b)));
        int page = Math.max(0, (int) parseLong(p.get("page")));
        JsonArray list = new JsonArray();
        for (int i = page * 20; i < Math.min(near.size(), page * 20 + 21); i++) {
            User o = near.get(i);
            JsonObject card = ownCard(o.id);
            JsonObject row = new JsonObject();
            row.addProperty("uid", o.id);
            row.addProperty("name", name(card));
            row.addProperty("company", str(card, "company"));
            row.addProperty("title", str(card, "position"));
            row.addProperty("img", str(card, "photoRemotePath"));
            String state = refState(me, java.util.Collections.singletonMap("target", o.id)).get("result").getAsString();
            row.addProperty("type", "2".equals(state) ? 3 : "1".equals(state) ? 2 : 1);
            row.addProperty("meters", String.valueOf(Math.round(meters(u, o))));
            row.addProperty("distance", distanceText(u, o));
            list.add(row);
        }
        JsonObject r = ok();
        JsonObject data = new JsonObject();
        data.add("list", list);
        r.add("data", data);
        return r;
    }

    // groups

    private JsonObject groupAdd(String me, String name) {
        if (!users.containsKey(me)) {
            return fail("11", "账号不存在");
        }
        if (empty(name)) {
            return fail("60", "分组名为空");
        }
        for (JsonObject g : groups.values()) {
            if (me.equals(str(g, "userId")) && name.equals(str(g, "groupName"))) {
                return fail("61", "分组已存在");
            }
        }
        JsonObject g = new JsonObject();
        String id = String.valueOf(nextId++);
        g.addProperty("groupId", id);
        g.addProperty("userId", me);
        g.addProperty("groupName", name);
        groups.put(id, g);
        JsonObject r = ok();
        r.add("data", g);
        r.addProperty("result", id);
        return r;
    }

    private JsonObject groupRename(String me, String groupId, String oldName, String newName) {
        JsonObject g = groups.get(String.valueOf(groupId));
        if (g == null || !me.equals(str(g, "userId"))) {
            return fail("62", "分组不存在");
        }
        if (empty(newName)) {
            return fail("60", "分组名为空");
        }
        if (oldName != null && !oldName.equals(str(g, "groupName"))) {
            return fail("63", "分组名已变化");
        }
        g.addProperty("groupName", newName);
        return ok();
    }

    private JsonObject groupDelete(String me, String groupId) {
        JsonObject g = groups.get(String.valueOf(groupId));
        if (g == null || !me.equals(str(g, "userId"))) {
            return fail("62", "分组不存在");
        }
        groups.remove(groupId);
        return ok();
    }

    // work entries

    private JsonObject resumeSave(String json, boolean add) {
        if (json == null) {
            return fail("70", "没有工作经历");
        }
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        String userId = str(in, "userId");
        if (!users.containsKey(userId)) {
            return fail("11", "账号不存在");
        }
        String id = str(in, "workId");
        if (empty(id)) {
            id = str(in, "id");
        }
        if (add) {
            id = String.valueOf(nextId++);
        } else if (!resumes.containsKey(id) || !userId.equals(str(resumes.get(id), "userId"))) {
            return fail("71", "工作经历不存在");
        }
        in.addProperty("workId", id);
        resumes.put(id, in);
        JsonObject r = ok();
        r.add("data", in);
        r.addProperty("result", id);
        return r;
    }

    private JsonObject resumeDelete(String me, String workId) {
        JsonObject w = resumes.get(String.valueOf(workId));
        if (w == null || !me.equals(str(w, "userId"))) {
            return fail("71", "工作经历不存在");
        }
        resumes.remove(workId);
        return ok();
    }

    // links, ads, push, IM

    private JsonObject shortUrl(String url, String base, String key) {
        if (empty(url)) {
            return fail("80", "链接为空");
        }
        String code = null;
        for (Map.Entry<String, String> e : shortLinks.entrySet()) {
            if (e.getValue().equals(url)) {
                code = e.getKey();
            }
        }
        if (code == null) {
            code = Long.toString(nextId++, 36);
            shortLinks.put(code, url);
        }
        JsonObject r = ok();
        r.addProperty(key, base + "/s/" + code);
        return r;
    }

    private JsonObject advertisement() {
        JsonArray list = new JsonArray();
        for (JsonObject ad : ads) {
            list.add(ad);
        }
        JsonObject r = ok();
        r.add("result", list);
        return r;
    }

    private JsonObject push(Map<String, String> p) {
        if (!users.containsKey(p.getOrDefault("userId", ""))) {
            return fail("11", "账号不存在");
        }
        return ok();
    }

    private JsonObject socketRegister(String me) {
        User u = users.get(me);
        if (u == null) {
            return fail("11", "账号不存在");
        }
        if (u.timSign == null) {
            u.timSign = Long.toHexString(random.nextLong());
        }
        JsonObject judge = new JsonObject();
        judge.addProperty("sign", u.timSign);
        JsonObject r = ok();
        r.add("judgeRegister", judge);
        return r;
    }

    // small helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", "");
        return o;
    }

    private static JsonObject fail(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject r = o.deepCopy();
        if (!r.has("status")) {
            r.addProperty("status", "0");
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String name(JsonObject card) {
        return str(card, "lastName") + str(card, "firstName");
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** An account without its "86+" style country prefix. */
    private static String bare(String account) {
        return account == null ? "" : account.substring(account.indexOf('+') + 1);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
