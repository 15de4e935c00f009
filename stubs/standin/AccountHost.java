/*
 * Stand-in for the SDK's config host (main /main/ and backup /backup/, each "sdk/listener.ashx") and its account host
 * (the server root, named as domainServer by the config): sign-in, profile, phone check, link, delete, balance,
 * history, purchases, payment page. Not the real servers: it keeps what it is sent and answers from that state,
 * refusing what a server would (unknown client, wrong password, taken username, bad token, short balance, repeated
 * order). Account answers are the envelope {"_code": 1 on success, "_message", "_data"}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public final class AccountHost {
    /** The game registered after every reset(). */
    public static final String CLIENT_ID = "game-client-id";
    public static final String CLIENT_SECRET = "game-client-secret";
    public static final long TOKEN_SECONDS = 3600;
    private static final String PHONE = "\\+?[0-9]{9,15}";

    private final String base;
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> orderIds = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long lastTrans;

    /** Events the main config host was sent: m (log, tracking, quitgame) and the other fields. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** Accepted /billing/InputIAP reports: their fields plus "user". */
    public final List<Map<String, String>> purchaseReports = new CopyOnWriteArrayList<>();
    /** Payment pages opened: their query plus "user". */
    public final List<Map<String, String>> paymentPages = new CopyOnWriteArrayList<>();
    /** Numbers the verification SMS has been received from (phone check type "2"). */
    public final Set<String> smsReceived = ConcurrentHashMap.newKeySet();
    /** Unused cards, "serial:code" → value; a used card is removed. */
    public final Map<String, Long> cards = new ConcurrentHashMap<>();
    public final AtomicInteger mainConfigRequests = new AtomicInteger();
    public final AtomicInteger backupConfigRequests = new AtomicInteger();
    /** While true the main config host answers HTTP 500, so the SDK turns to the backup. */
    public volatile boolean mainDown;
    /** While true a purchase report (/billing/InputIAP) gets its connection closed unanswered: a transport failure. */
    public volatile boolean dropPurchaseReports;

    /** A registered game: client credentials, the ServerConfig JSON it is answered, its promoted apps. */
    public static final class Game {
        public final String clientId;
        public final String secret;
        /** ServerConfig JSON {gameConfig, iap: {listproductId}, buttons: {btnGame: {enabled}}, assistiveTouch}. */
        public final JsonObject config;
        /** PromoteApp JSON objects {name, packageName, icon, urlStore}. */
        public final JsonArray promoteApps = new JsonArray();

        Game(String clientId, String secret, JsonObject config) {
            this.clientId = clientId;
            this.secret = secret;
            this.config = config;
        }

        /** TabGameConfig, to change a field: game().gameConfig().addProperty("enableCheckMobileVerify", true). */
        public JsonObject gameConfig() {
            return config.getAsJsonObject("gameConfig");
        }
    }

    /** An account. password is the MD5 hex the SDK sends; null for an OAuth account not linked yet. */
    public static final class User {
        public volatile String username;
        public volatile String password;
        public volatile String mobile = "";
        public volatile String email = "";
        /** 2 once the phone number is verified. */
        public volatile int confirmCode;
        public volatile long balance;
        /** Has a username and password of its own (OAuth and device accounts get them by linking). */
        public volatile boolean linked;
        /** The last OTP sent and the number it was sent for. */
        public volatile String otp;
        public volatile String otpMobile;
        /** TransactionHistoryData JSON {trans_id, description, amount, trans_date}, newest first. */
        public final List<JsonObject> history = new CopyOnWriteArrayList<>();
        final Set<String> oauth = ConcurrentHashMap.newKeySet();
        final Set<String> services = ConcurrentHashMap.newKeySet();
        String salt;

        /** Binds an OAuth identity (OauthType and OAuthUserid as the SDK sends them) to this account. */
        public User addOAuth(int type, String userId) {
            oauth.add(type + "|id|" + userId);
            return this;
        }
    }

    private record Session(User user, String clientId, long expiresAt) {
        boolean live() {
            return expiresAt >= System.currentTimeMillis();
        }
    }

    AccountHost(String base) {
        this.base = base;
        reset();
    }

    // ---- for tests ----

    /** Forgets users, sessions, events, reports, cards and config changes; only the default game stays. */
    public synchronized void reset() {
        Stream.of(games, users, sessions, cards).forEach(Map::clear);
        Stream.of(orderIds, events, purchaseReports, paymentPages, smsReceived).forEach(Collection::clear);
        mainConfigRequests.set(0);
        backupConfigRequests.set(0);
        mainDown = false;
        dropPurchaseReports = false;
        addGame(CLIENT_ID, CLIENT_SECRET);
    }

    /** Registers a game with the default config (domainServer = this host, clientSecret = secret). */
    public synchronized Game addGame(String clientId, String secret) {
        Game game = new Game(clientId, secret, defaultConfig(secret));
        games.put(clientId, game);
        return game;
    }

    public synchronized Game game(String clientId) {
        return games.get(clientId);
    }

    /** The default game. */
    public Game game() {
        return game(CLIENT_ID);
    }

    /** Adds an account as if signed up with this password (kept as the MD5 hex the SDK sends). */
    public synchronized User addUser(String username, String plainPassword, String mobile) {
        return newUser(username, md5(plainPassword), mobile);
    }

    public synchronized User user(String username) {
        return users.get(username);
    }

    /** Ends every session; the next call with one of their tokens gets -401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    public void register(HttpServer http) {
        http.createContext("/", ex -> {
            try {
                Map<String, String> p = StandInServer.params(ex);
                synchronized (this) {
                    serve(ex, ex.getRequestURI().getPath(), p);
                }
            } catch (Throwable t) {
                try {
                    text(ex, 500, String.valueOf(t));
                } catch (IOException ignored) {
                }
            } finally {
                ex.close();
            }
        });
    }

    private void serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Game game = games.get(p.get("ClientId"));
        String m = v(p, "m");
        if (path.equals("/main/sdk/listener.ashx") && mainDown) {
            text(ex, 500, "main config host is down");
        } else if (path.equals("/billing/InputIAP") && dropPurchaseReports) {
            ex.close();
        } else if (path.equals("/backup/sdk/listener.ashx")
                || (path.equals("/main/sdk/listener.ashx") && m.equals("getconfig"))) {
            (path.startsWith("/main/") ? mainConfigRequests : backupConfigRequests).incrementAndGet();
            if (game == null) {
                text(ex, 404, "unknown client");
            } else {
                StandInServer.json(ex, game.config.toString());
            }
        } else if (path.equals("/main/sdk/listener.ashx")) {
            if (game == null) {
                text(ex, 404, "unknown client");
            } else if (m.equals("promote")) {
                StandInServer.json(ex, game.promoteApps.toString());
            } else if (m.matches("log|tracking|quitgame")) {
                events.add(p);
                StandInServer.json(ex, ok("ok", null));
            } else {
                text(ex, 400, "unknown m");
            }
        } else if (path.equals("/payment")) {
            paymentPage(ex, p);
        } else if (path.equals("/oauth/access_token")) {
            // The code looked up here is an access token from an earlier sign-in, not a separate
            // authorization code as in an OAuth code exchange; it stays live afterwards, and each
            // exchange adds one more session for the same user and client.
            Session old = sessions.get(p.get("code"));
            if (client(p) == null || old == null || !old.live()) {
                StandInServer.send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            } else {
                StandInServer.json(ex, session(old.user, old.clientId).toString());
            }
        } else if (path.startsWith("/authentication/")) {
            game = client(p);
            StandInServer.json(ex, game == null ? fail(-1, "invalid client") : authentication(path, p, game));
        } else if (path.matches("/me|/(user|verifymobile|billing)/.*")) {
            Session s = sessions.get(p.get("access_token"));
            StandInServer.json(ex, s == null || !s.live() ? fail(-401, "invalid token") : withSession(path, p, s));
        } else {
            text(ex, 404, "no such path");
        }
    }

    private String authentication(String path, Map<String, String> p, Game game) {
        String username = v(p, "username");
        User user = users.get(username);
        switch (path) {
            case "/authentication/login":
                if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                    return fail(-2, "wrong username or password");
                }
                return ok("ok", session(user, game.clientId));
            case "/authentication/salt":
                return user == null ? fail(-2, "account not found") : ok("ok", new JsonPrimitive(user.salt));
            case "/authentication/createandauthenticate":
                if (!username.matches("[A-Za-z0-9_.]{6,30}")) {
                    return fail(-4, "username must be 6-30 letters, digits, _ or .");
                } else if (v(p, "password").isEmpty()) {
                    return fail(-4, "password is empty");
                } else if (user != null) {
                    return fail(-3, "username is taken");
                }
                return ok("ok", session(newUser(username, p.get("password"), p.get("mobile")), game.clientId));
            case "/authentication/loginoauth":
                user = byOAuth(p);
                return user == null ? fail(0, "account not found") : ok("ok", session(user, game.clientId));
            case "/authentication/createaccountoauth": {
                String identity = oauthKey(p);
                if (username.isEmpty()) {
                    username = v(p, "OAuthUsername");
                    user = users.get(username);
                }
                if (identity == null || username.isEmpty()) {
                    return fail(-4, "username and OAuth identity are needed");
                } else if (user != null) {
                    return fail(-3, "username is taken");
                } else if (byOAuth(p) != null) {
                    return fail(-3, "this identity already has an account");
                }
                user = newUser(username, null, null);
                user.email = v(p, "OauthEmail");
                user.oauth.add(identity);
                return ok("ok", session(user, game.clientId));
            }
            default:
                return fail(-404, "no such call");
        }
    }

    private String withSession(String path, Map<String, String> p, Session s) {
        User user = s.user;
        String mobile = v(p, "mobile");
        switch (path) {
            case "/me":
                return ok("ok", obj("account_name", user.username, "mobile", user.mobile, "email", user.email,
                        "confirm_code", user.confirmCode));
            case "/user/update": {
                String phone = p.get("phoneNumber");
                if (phone != null && !phone.matches(PHONE)) {
                    return fail(-4, "invalid phone number");
                } else if (phone != null && !phone.equals(user.mobile)) {
                    user.mobile = phone;
                    user.confirmCode = 0;
                }
                user.email = p.getOrDefault("emailUser", user.email);
                return ok("updated", null);
            }
            case "/user/updatepassword":
                if (user.password == null || !user.password.equals(p.get("oldPassword"))) {
                    return fail(-2, "wrong password");
                } else if (v(p, "newPassword").isEmpty()) {
                    return fail(-4, "new password is empty");
                }
                user.password = p.get("newPassword");
                return ok("updated", null);
            case "/user/renameoauth":
            case "/user/renameoauth_v2": {
                String name = v(p, "newUsername");
                if (user.linked) {
                    return fail(-3, "account already has a username");
                } else if (name.length() < 6 || name.length() > 30 || v(p, "newPassword").isEmpty()) {
                    return fail(-4, "username must be 6-30 characters and the password set");
                } else if (users.containsKey(name)) {
                    return fail(-3, "username is taken");
                }
                users.remove(user.username);
                user.username = name;
                user.password = p.get("newPassword");
                user.linked = true;
                users.put(name, user);
                return ok("linked", null);
            }
            case "/user/deleteaccount":
                users.remove(user.username);
                sessions.values().removeIf(other -> other.user == user);
                return ok("deleted", null);
            case "/user/getservices": {
                JsonArray list = new JsonArray();
                user.services.forEach(clientId -> list.add(obj("client_id", clientId)));
                return ok("ok", list);
            }
            case "/verifymobile/getotp":
                if (p.get("username") != null && !p.get("username").equals(user.username)) {
                    return fail(-4, "not this user");
                } else if (!mobile.matches(PHONE)) {
                    return fail(-4, "invalid phone number");
                }
                // The six-digit code is only kept on the user, never sent by SMS as the answer
                // says; a test reads user.otp to submit it.
                user.otp = String.format("%06d", random.nextInt(1_000_000));
                user.otpMobile = mobile;
                return ok("otp sent", null);
            case "/verifymobile/submit": {
                String type = v(p, "type");
                if (type.equals("1") && (user.otp == null || !user.otp.equals(p.get("otp")) || !mobile.equals(user.otpMobile))) {
                    return fail(-7, "wrong code");
                } else if (type.equals("2") && !smsReceived.contains(mobile)) {
                    return fail(-8, "no SMS received from this number");
                } else if (!type.matches("[12]")) {
                    return fail(-4, "unknown type");
                }
                user.mobile = mobile;
                user.confirmCode = 2;
                user.otp = null;
                return ok("verified", null);
            }
            case "/billing/GetBalance":
                return ok("ok", obj("account_name", user.username, "balance", user.balance));
            case "/billing/GetHistory": {
                JsonArray list = new JsonArray();
                user.history.forEach(list::add);
                return ok("ok", list);
            }
            default:
                return client(p) == null ? fail(-1, "invalid client") : billing(path, p, user);
        }
    }

    /** Billing calls that spend or record money also carry client_id and client_secret. */
    private String billing(String path, Map<String, String> p, User user) {
        switch (path) {
            case "/billing/BuyItems": {
                long price = amount(p.get("itemprice")) > 0 ? amount(p.get("itemprice")) : amount(p.get("packetprice"));
                String itemCode = v(p, "itemcode");
                if (price <= 0 || itemCode.isEmpty()) {
                    return fail(-4, "item code and price are needed");
                } else if (user.balance < price) {
                    return fail(-5, "not enough balance");
                }
                user.balance -= price;
                JsonObject entry = history(user, "Mua " + itemCode, price);
                return ok("ok", obj("trans_id", entry.get("trans_id"), "item_code", itemCode, "amount", price,
                        "balance", user.balance));
            }
            case "/billing/InputIAP": {
                String orderId = v(p, "OrderId");
                String productId = v(p, "ProductId");
                if (orderId.isEmpty()) {
                    return fail(-4, "order id is empty");
                } else if (orderIds.contains(orderId)) {
                    return fail(-6, "order already reported");
                } else if (!hasProduct(games.get(p.get("client_id")), productId)) {
                    return fail(-4, "unknown product");
                }
                orderIds.add(orderId);
                String amount = p.getOrDefault("PartnerAmount", v(p, "packetprice"));
                JsonObject entry = history(user, "IAP " + productId, amount(amount));
                Map<String, String> report = new LinkedHashMap<>(p);
                report.put("user", user.username);
                purchaseReports.add(report);
                return ok("ok", obj("trans_id", entry.get("trans_id"), "order_id", orderId, "product_id", productId,
                        "amount", amount));
            }
            case "/billing/UseCard":
            case "/billing/UseCardAndTopup": {
                // Cards come only from the map a test fills, with no card provider behind them; a
                // pair is removed on first use, so a second use gets -7.
                Long value = cards.remove(p.get("CardSerial") + ":" + p.get("CardCode"));
                if (value == null) {
                    return fail(-7, "invalid or used card");
                }
                boolean topup = path.endsWith("Topup");
                user.balance += topup ? value : 0;
                JsonObject entry = history(user, (topup ? "Nạp thẻ " : "Dùng thẻ ") + p.get("CardSerial"), value);
                return ok("ok", obj("trans_id", entry.get("trans_id"), "amount", value, "balance", user.balance));
            }
            case "/billing/BuyCard": {
                long quantity = p.get("Quantity") == null ? 1 : amount(p.get("Quantity"));
                long total = amount(p.get("Amount")) * quantity;
                if (total <= 0) {
                    return fail(-4, "amount and quantity are needed");
                } else if (user.balance < total) {
                    return fail(-5, "not enough balance");
                }
                user.balance -= total;
                JsonObject entry = history(user, "Mua thẻ " + quantity + " x " + p.get("Amount"), total);
                return ok("ok", obj("trans_id", entry.get("trans_id"), "amount", total, "balance", user.balance));
            }
            default:
                return fail(-404, "no such call");
        }
    }

    /** The local payment form (GameServices' PATH_PAYMENT_PAGE): who pays how much, from the token and the query. */
    private void paymentPage(HttpExchange ex, Map<String, String> p) throws IOException {
        Session s = sessions.get(p.get("access_token"));
        if (s == null || !s.live()) {
            StandInServer.send(ex, 401, "text/html; charset=utf-8", "<html><body><p>invalid token</p></body></html>");
            return;
        }
        Map<String, String> opened = new LinkedHashMap<>(p);
        opened.put("user", s.user.username);
        paymentPages.add(opened);
        // The page only shows the account, its balance and packetprice; it has no form and charges
        // nothing, unlike a real payment page.
        StandInServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>Thanh toán"
                + "</title></head><body><h3>Thanh toán</h3><p>Tài khoản: " + html(s.user.username) + "</p><p>Số dư: "
                + s.user.balance + "</p><p>Số tiền: " + html(v(p, "packetprice")) + "</p></body></html>");
    }

    // ---- state helpers ----

    private User newUser(String username, String password, String mobile) {
        User user = new User();
        user.username = username;
        user.password = password;
        user.mobile = mobile == null ? "" : mobile;
        user.linked = password != null;
        user.salt = hex(8);
        users.put(username, user);
        return user;
    }

    private Game client(Map<String, String> p) {
        Game game = games.get(p.get("client_id"));
        return game != null && game.secret.equals(p.get("client_secret")) ? game : null;
    }

    /** The OAuth identity a request names: OauthType with OAuthUserid, or with OAuthUsername when there is no id. */
    private static String oauthKey(Map<String, String> p) {
        String type = v(p, "OauthType");
        String id = v(p, "OAuthUserid");
        String name = v(p, "OAuthUsername");
        if (type.isEmpty() || (id.isEmpty() && name.isEmpty())) return null;
        return id.isEmpty() ? type + "|name|" + name : type + "|id|" + id;
    }

    private User byOAuth(Map<String, String> p) {
        String key = oauthKey(p);
        if (key == null) return null;
        return users.values().stream().filter(u -> u.oauth.contains(key)).findFirst().orElse(null);
    }

    private static boolean hasProduct(Game game, String productId) {
        for (JsonElement product : game.config.getAsJsonObject("iap").getAsJsonArray("listproductId")) {
            if (productId.equals(product.getAsJsonObject().get("productIdStore").getAsString())) return true;
        }
        return false;
    }

    /** A new session: UserSession JSON {access_token, expires_in, user, is_linked}. */
    private JsonObject session(User user, String clientId) {
        String token = hex(16);
        // Sessions last TOKEN_SECONDS by wall clock and live only in memory, so reset() or
        // expireSessions() ends them at once.
        sessions.put(token, new Session(user, clientId, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        user.services.add(clientId);
        return obj("access_token", token, "expires_in", TOKEN_SECONDS, "user", user.username, "is_linked", user.linked);
    }

    private JsonObject history(User user, String description, long amount) {
        lastTrans = Math.max(System.currentTimeMillis(), lastTrans + 1);
        JsonObject entry = obj("trans_id", "T" + lastTrans, "description", description, "amount", amount,
                "trans_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.history.add(0, entry);
        return entry;
    }

    /** A whole amount from text such as "20000", "22,000 đ" or "0.99" (rounded); 0 when there is none. */
    private static long amount(String s) {
        try {
            return s == null ? 0 : Math.round(Double.parseDouble(s.replaceAll("[^0-9.]", "")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static void text(HttpExchange ex, int status, String text) throws IOException {
        StandInServer.send(ex, status, "text/plain; charset=utf-8", text);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String ok(String message, JsonElement data) {
        return obj("_code", 1, "_message", message, "_data", data == null ? JsonNull.INSTANCE : data).toString();
    }

    private static String fail(int code, String message) {
        return obj("_code", code, "_message", message, "_data", JsonNull.INSTANCE).toString();
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** The features the SDK's jobs need switched on; trackers off, phone check off (mobileVerifyType 0 = SMS). */
    private JsonObject defaultConfig(String secret) {
        JsonObject gameConfig = obj("domainServer", base, "clientSecret", secret, "facebookAppId", "",
                "enableAppflyer", false, "appsflyerKey", "", "enableGa", false, "googleAnalyticsTrackingId", "",
                "enableGgAdword", false, "googleAdwordConversionID", "", "googleAdwordLabel", "", "enableFA", false,
                "iapClientSecrets", "", "valuePotionClientId", ItsHost.CLIENT_ID, "valuePotionSecretKey", ItsHost.SECRET_KEY,
                "fastPlayByServer", false, "showLoginFacebook", true, "showLoginGoogle", true,
                "enableCloseLoginForm", true, "enableCheckMobileVerify", false, "mobileVerifyType", 0, "showBit", true,
                "urlPageFacebook", "standin.game.page", "urlGroupFacebook", "standin.game.group",
                "giftCodeEnable", true, "giftCodePackagename", "standin.giftcode",
                "giftCodeUrlStore", base + "store/standin.giftcode", "timeExpire", 3600);
        JsonArray products = new JsonArray();
        for (String[] product : new String[][] {{"60", "22000"}, {"300", "109000"}, {"980", "329000"}}) {
            products.add(obj("productIdStore", "standin.gem." + product[0], "productName", product[0] + " Gem",
                    "price", product[1]));
        }
        return obj("gameConfig", gameConfig, "iap", obj("listproductId", products),
                "buttons", obj("btnGame", obj("enabled", false)), "assistiveTouch", true);
    }
}
