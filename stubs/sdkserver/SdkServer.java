/*
 * Stand-in for the SDK's own account and order server (the paths in HttpManager; the base URL written
 * in SdkInitializer.initNetwork). That server is not in this repo and cannot be reached here, so the
 * tests and the start run this plain in-process server instead (JDK com.sun.net.httpserver on the
 * loopback address, port 0) and point NetworkClient.setBaseUrl at baseUrl(). It is not a rebuild of
 * the real server: it answers each path from what it is sent, keeping accounts, codes, roles and
 * orders in memory, and serves the few pages and images its answers name.
 * Wire format (NetworkClient): the body is Base64 of RSA/ECB/PKCS1Padding blocks of a flat UTF-8 JSON
 * object, decrypted here with the private key matching app_key in assets/dksdk.properties; a body
 * starting with '{' is plain JSON. Answers are {"code":int,"msg":String,"data":...}, code 200 = ok.
 * A code request "mails" a code: it is printed and readable through lastCode(email).
 * Orders stay unpaid unless a pay-back (SDK_PAY_BACK) reports a purchase for them.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class SdkServer {

    // PKCS#8 private key (Base64) matching app_key in assets/dksdk.properties.
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCkB15xd+bPB9PG0xZy0PZPTUkViAbXBx61SjXgHt2nIM5rMYtpMPOnILOa40lYyGo0Xp/34gp7S0E+Qlqh+wlQqwkx+hlta3gwY2L0mXCfkE3eY6zRLeERRkcd2i8Y8H381wqpxjbvrHZmg4Qe5EBqdbizXPMfMH6KYkoJC4UnTPay/p9+uEklYFoj2nYD8smD23xv2oXjE/ZvPv5Zlb6TIshQQGtlGSOaD029LzPULlSX5fNj4YGAXI29gm3YcP6HlLWuPX6tCpGMVSIXQEp7VOHoGufRUvd38GBrdUbsDLu94MOtlc5PkEB57QuN/aIj8lIRtapikbdTEb7dommvAgMBAAECggEAKuqOqEuBxSs8GqpCFlpcB5WmCI8lkv8W5sH65J/OyJqJx3wYCLa5GUIyG9VZ7HPLbdZQLnAi4+1lrZ94zSa8YjHN3xibrIhQ0wA99NdsoyMDbKtRnQ1O9NEZbFMYvYK2w/+Tl6X326+Y7ut8FwULYY9ZevxX1BJBGX3r9v/fn89U6Ke8sn+uXKyHIgXjeEHqopPOXPWApozHj7XwfJLY2IQ2WyP8RQV2S8xGWo9v6QL9QizxnC0PcVXgOxX8NGOfuxAufEWSYm3bnUCk95nGAa2s7YUZJgX40KNhmu9X0YmAH+4wdYfWssbga55ZmTb8GI+ZsbrQsdksnoPZFaQEIQKBgQDDtOTn5QPaegHdeTUDJHYHFutMWtgnmM/6KMT2rO3uPQEuJjX2/k+TV22N6hKPV5TamVAQ6cZVrzwYcQJmlmRD5sHw5NexBZU54Z/aNuutMRWQ67RPn0VcDO9sl/6QbWIdXdkcK03PjbJEamHamquHz9kBDIdmQ5GaHx+MrwhsfwKBgQDWkBauYp+XrRKd859ZnBa7ONeChwtkRrDhlqvzuH1kZ28W4cLNAmOS5iI3o16nnYGR7KMOTxGTuM0vyV596fO0e1ncDi2VR4vTcpGJJThbuhNiUQHS5bsIgBiztoutiesx3AQ+mhb2ZwLbq7ZKQ0phKXL+22ZV95aCV21T04sq0QKBgHjiZrY6hqvPyxEjSjR7tA/i/0p1nqiuwmByCF+aJ4mN0wnPfmvnX/3R9hC/seEqpv5zzrnzvJe2mvc57tKxOJOcmNUUdYqZuTg8foHKhL7A3+JZRVIdPjmCn+1C4XISrpUXIAE/WlvG2YNa9sCR4zwLja4RMB1hxTEe4l0CzMA/AoGBAIYLSJAzfv60GnBhVgkWkcDvVvvtwDkqTLDyf4RomrXSRL2n1xpaxrhsW64kuyq+JMd0bb2vugxupImZJRZGxYDYmx/2H5YmN32nErL6dMYhbqC6eQg3i2xZEpWbkpGdGzlv+Zreiz/uxQNVuDGW7m3bBkOf78P/RKEzW1LGUygxAoGAEnKw/JpL23dVpmNqY/LMsOi7q9vfy0KpCm0iESYZ+9V/ipNfXDad3RlhgAUumI4iym7WS2wCBx5rwEuBsEB2DOugEe0AUx+TzszECiP4BmSwClICvaDsb9KexVYeHe3KLolbSa6d8TokYcdrNlGUNvle30eok2J28fUbYnzwvkE=";

    // Answer codes. 10001 (already bound to another account) is the one the SDK reads.
    public static final int OK = 200, BAD_REQUEST = 400, NOT_FOUND = 404, NO_ACCOUNT = 1001, BAD_PASSWORD = 1002,
            EXISTS = 1003, BAD_CODE = 1004, NOT_LOGGED_IN = 1005, NO_ORDER = 1006, ALREADY_BOUND = 10001;

    /** One account. bound: provider ("google", "facebook", "naver") -> provider user id. */
    public static class Account {
        public String uid, uname, password, email, validJwtString, visitor, gametoken;
        public long regTime;
        public final Map<String, String> bound = new LinkedHashMap<>();
    }

    /** One order created by SDK_PAY_GET. paydata is the decoded purchase the pay-back reported. */
    public static class Order {
        public String billno, uid, cpBillno, amount, currency, commodityid, paychar, roleid, serverid, paymold, paydata;
        public String firstPay = "0";
        public boolean paid, error;
    }

    /** A request received: its path and its decoded JSON. */
    public static class Request {
        public final String path;
        public final JsonObject json;

        Request(String path, JsonObject json) {
            this.path = path;
            this.json = json;
        }

        public String get(String name) {
            return str(json, name);
        }

        @Override
        public String toString() {
            return path + " " + json;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final RSAPrivateKey key;
    private HttpServer server;
    private ExecutorService pool;
    private String baseUrl;
    private int seq = 10000;

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();   // token -> uid
    private final Map<String, String> codes = new HashMap<>();      // email -> unused code
    private final Map<String, String> mailbox = new HashMap<>();    // email -> last code sent
    private final List<JsonObject> roles = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Object[]> failures = new HashMap<>(); // lower-case path -> {code, msg}

    // Answer shaping (test-side setters below).
    private int userFloat = 1;
    private String emailVerify = "0";
    private String staffService;
    private List<String> notices = new ArrayList<>();
    private boolean newVersion = false;
    private int updateType = 1;
    private int directPay = 1;
    private List<String> payChannels = Arrays.asList("google", "onestore", "web");

    private static byte[] png;

    private SdkServer() {
        try {
            key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException("bad private key", e);
        }
    }

    // ------------------------------------------------------------------ API

    /** Starts a server on the loopback address, port 0 (any free port). */
    public static SdkServer start() {
        SdkServer s = new SdkServer();
        try {
            png();
            InetAddress lo = InetAddress.getLoopbackAddress();
            s.server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "SdkServer");
                t.setDaemon(true);
                return t;
            });
            s.server.setExecutor(s.pool);
            s.server.createContext("/", s::handle);
            s.baseUrl = "http://" + lo.getHostAddress() + ":" + s.server.getAddress().getPort();
            s.staffService = s.baseUrl + "/page/service";
            // Started from a daemon thread so the dispatcher thread is a daemon too (no hung JVM).
            Thread t = new Thread(s.server::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[SdkServer] listening at " + s.baseUrl);
        return s;
    }

    /** e.g. http://127.0.0.1:12345 (no trailing slash; HttpManager paths start with '/'). */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code "mailed" to this address (null if none), as a mailbox would show it. */
    public synchronized String lastCode(String email) {
        return mailbox.get(norm(email));
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The account with this name or email, or null. */
    public synchronized Account account(String unameOrEmail) {
        return find(unameOrEmail);
    }

    /** Roles uploaded (SDK_UP_ROLE): the request JSON plus "uid" of the session's account. */
    public synchronized List<JsonObject> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized Order order(String billno) {
        for (Order o : orders) {
            if (o.billno.equals(billno)) return o;
        }
        return null;
    }

    /** Every POST received, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to this path (case-insensitive), or null. */
    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equalsIgnoreCase(path)) return requests.get(i);
        }
        return null;
    }

    // ------------------------------------------------------------------ test-side setters

    /** For tests: an existing account to log in with (not a visitor). */
    public synchronized Account addAccount(String uname, String password) {
        Account a = newAccount(uname, password, "0");
        if (uname.contains("@")) a.email = uname;
        return a;
    }

    /** init's user_float (1 shows the floating button; default 1). */
    public synchronized SdkServer setUserFloat(int userFloat) {
        this.userFloat = userFloat;
        return this;
    }

    /** init's is_email_verify ("1": registration needs an email code; default "0"). */
    public synchronized SdkServer setEmailVerify(String isEmailVerify) {
        this.emailVerify = isEmailVerify;
        return this;
    }

    /** Notices (announcement) sent with every login answer; none by default. */
    public synchronized SdkServer setNotices(String... titles) {
        this.notices = Arrays.asList(titles);
        return this;
    }

    /** SDK_UPDATE's newversion and updatetype (2 = forced); default no new version. */
    public synchronized SdkServer setUpdate(boolean newversion, int updatetype) {
        this.newVersion = newversion;
        this.updateType = updatetype;
        return this;
    }

    /** SDK_PAY_TYPE: direct_pay (1 shows the list, else Google at once) and the paytypes (default google, onestore, web). */
    public synchronized SdkServer setPayChannels(int directPay, String... paytypes) {
        this.directPay = directPay;
        this.payChannels = Arrays.asList(paytypes);
        return this;
    }

    /** For tests only: marks an order paid, as a payment made on the web pay page would. */
    public synchronized SdkServer setOrderPaid(String billno) {
        Order o = order(billno);
        if (o != null) markPaid(o, "web", "");
        return this;
    }

    /** Answers this path (as in HttpManager) with this code and message until cleared; code 0 clears it. */
    public synchronized SdkServer setFailure(String path, int code, String msg) {
        if (code == 0) failures.remove(path.toLowerCase());
        else failures.put(path.toLowerCase(), new Object[]{code, msg});
        return this;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject in;
            String out;
            try {
                in = decode(body);
            } catch (Exception e) {
                send(ex, "application/json; charset=utf-8", answer(BAD_REQUEST, "undecodable body: " + e, null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                requests.add(new Request(path, in));
                Object[] f = failures.get(path.toLowerCase());
                out = f != null ? answer((Integer) f[0], (String) f[1], null) : dispatch(path, in);
            }
            System.out.println("[SdkServer] POST " + path + " -> " + out);
            send(ex, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, "application/json; charset=utf-8", answer(500, "server error: " + t, null).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject decode(String body) throws Exception {
        String json = body;
        if (!body.isEmpty() && !body.startsWith("{")) {
            byte[] data = Base64.getMimeDecoder().decode(body);
            int block = (key.getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                plain.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            json = new String(plain.toByteArray(), StandardCharsets.UTF_8);
        }
        return json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    private String dispatch(String path, JsonObject in) {
        switch (path.toLowerCase()) {
            case "/api/common/sdkconfig": return config();
            case "/api/common/sdkinit": return init();
            case "/api/common/sdkupdate": return update();
            case "/api/accounts/login": return login(in);
            case "/api/accounts/register": return register(in);
            case "/api/common/unregisteredout": return deleteAccount(in);
            case "/api/order/getpay": return payList(in);
            case "/api/order/centertopay": return centerToPay(in);
            case "/api/order/orderinform": return payBack(in);
            case "/api/common/requestcode": return requestCode(in);
            case "/api/common/resetpwd": return resetPwd(in);
            case "/api/rolemember/roleinfo": return upRole(in);
            case "/api/common/loginout": return logout(in);
            case "/api/common/dropout": return exit();
            case "/api/common/bindingemail": return bindEmail(in);
            case "/api/member/demandorder": return queryOrder(in);
            case "/api/member/bindinguserstatusnew": return bindAccount(in);
            case "/api/member/orderinformerror": return orderError(in);
            case "/api/order/ordershistory": return answer(OK, "ok", null);
            case "/api/order/payadvertising": return payReport(in);
            default: return answer(NOT_FOUND, "unknown path " + path, null);
        }
    }

    // ------------------------------------------------------------------ paths

    // SDK_CONFIG -> ConfigBean
    private String config() {
        return answer(OK, "ok", map("agree", baseUrl + "/page/agree", "useragree", baseUrl + "/page/useragree"));
    }

    // SDK_INIT -> InitBean
    private String init() {
        return answer(OK, "ok", map("token", "init" + hex(8), "user_float", userFloat, "is_email_verify", emailVerify,
                "third_party", Arrays.asList("visitor", "google", "facebook", "naver"), "logo_imgurl", baseUrl + "/img/logo.png", "staff_service", staffService));
    }

    // SDK_UPDATE -> UpdateBean
    private String update() {
        return answer(OK, "ok", map("newversion", newVersion, "versionurl", baseUrl + "/page/download",
                "title", "New version", "updatetype", updateType, "updatecontent", baseUrl + "/page/update"));
    }

    // SDK_EXIT -> ExitBean
    private String exit() {
        return answer(OK, "ok", map("advertising_img", baseUrl + "/img/exit.png", "advertising_url", baseUrl + "/page/ad"));
    }

    // SDK_LOGIN (LoginParams) -> LoginBean. logintype "999": uname + validJwtString; "3": thirdparty +
    // thirddata (found or created); otherwise uname (or email) + password.
    private String login(JsonObject in) {
        String type = str(in, "logintype");
        Account a;
        boolean created = false;
        String third = "";
        if ("999".equals(type)) {
            a = find(str(in, "uname"));
            if (a == null) return answer(NO_ACCOUNT, "account not found", null);
            String jwt = str(in, "validJwtString");
            if (jwt.isEmpty()) jwt = str(in, "validjwtstring");
            if (!a.validJwtString.equals(jwt)) return answer(BAD_PASSWORD, "login expired, please log in again", null);
        } else if ("3".equals(type)) {
            third = str(in, "thirdparty");
            String user = thirdUser(str(in, "thirddata"));
            if (third.isEmpty() || user == null) return answer(BAD_REQUEST, "bad third-party data", null);
            a = byProvider(third, user);
            if (a == null) {
                a = newAccount(third + "_" + (++seq), null, "0");
                a.bound.put(third, user);
                created = true;
            }
        } else {
            a = find(str(in, "uname"));
            if (a == null) return answer(NO_ACCOUNT, "account not found", null);
            if (a.password == null || !a.password.equals(str(in, "password"))) return answer(BAD_PASSWORD, "wrong password", null);
        }
        return answer(OK, created ? "register success" : "login success", loginData(a, created, third, false));
    }

    // SDK_REGISTER (RegisterParams): visitor "1" creates a guest account with a generated name and
    // password; otherwise uname + password, with verifycode checked when reg_type is "2".
    private String register(JsonObject in) {
        if ("1".equals(str(in, "visitor"))) {
            Account a = newAccount("guest" + (++seq), hex(4), "1");
            return answer(OK, "register success", loginData(a, true, "", true));
        }
        String uname = str(in, "uname"), pwd = str(in, "password");
        if (uname.isEmpty() || pwd.isEmpty()) return answer(BAD_REQUEST, "account and password required", null);
        if (find(uname) != null) return answer(EXISTS, "account already exists", null);
        boolean withCode = "2".equals(str(in, "reg_type")) || !str(in, "verifycode").isEmpty();
        if (withCode && !useCode(uname, str(in, "verifycode"))) return answer(BAD_CODE, "wrong verification code", null);
        Account a = newAccount(uname, pwd, "0");
        if (withCode || uname.contains("@")) a.email = uname;
        return answer(OK, "register success", loginData(a, true, "", true));
    }

    // SDK_DEL_ACCOUNT (uname + password; an empty password is accepted from the account's own session).
    private String deleteAccount(JsonObject in) {
        Account a = find(str(in, "uname"));
        if (a == null) return answer(NO_ACCOUNT, "account not found", null);
        String pwd = str(in, "password");
        if (pwd.isEmpty() ? session(in) != a : !pwd.equals(a.password)) return answer(BAD_PASSWORD, "wrong password", null);
        accounts.remove(a);
        sessions.values().removeIf(a.uid::equals);
        return answer(OK, "account deleted", null);
    }

    // SDK_GET_CODE (CodeParams uname + type: "1" register, "2" bind email, "3" reset password).
    private String requestCode(JsonObject in) {
        String email = str(in, "uname"), type = str(in, "type");
        if (email.isEmpty()) return answer(BAD_REQUEST, "email required", null);
        if ("3".equals(type)) {
            if (find(email) == null) return answer(NO_ACCOUNT, "account not found", null);
        } else if (find(email) != null) {
            return answer(EXISTS, "this email is already used", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(norm(email), code);
        mailbox.put(norm(email), code);
        System.out.println("[SdkServer] mail to " + email + ": your code is " + code);
        return answer(OK, "code sent", new HashMap<>());
    }

    // SDK_RESET_PWD (CodeParams uname, password, verifycode, type "3").
    private String resetPwd(JsonObject in) {
        String uname = str(in, "uname"), pwd = str(in, "password");
        Account a = find(uname);
        if (a == null) return answer(NO_ACCOUNT, "account not found", null);
        if (pwd.isEmpty()) return answer(BAD_REQUEST, "password required", null);
        if (!useCode(uname, str(in, "verifycode"))) return answer(BAD_CODE, "wrong verification code", null);
        a.password = pwd;
        return answer(OK, "password reset", null);
    }

    // SDK_BIND_EMAIL (CodeParams uname = email, password, verifycode) for the session's account.
    private String bindEmail(JsonObject in) {
        Account a = session(in);
        if (a == null) return answer(NOT_LOGGED_IN, "not logged in", null);
        String email = str(in, "uname"), pwd = str(in, "password");
        if (email.isEmpty() || pwd.isEmpty()) return answer(BAD_REQUEST, "email and password required", null);
        Account other = find(email);
        if (other != null && other != a) return answer(EXISTS, "this email is already used", null);
        if (!useCode(email, str(in, "verifycode"))) return answer(BAD_CODE, "wrong verification code", null);
        a.email = email;
        a.password = pwd;
        a.visitor = "0";
        return answer(OK, "email bound", null);
    }

    // SDK_BIND_ACCOUNT (LoginParams "3", thirdparty, thirddata) for the session's account. 10001 when
    // that provider user is bound to another account: data carries that account's uname and
    // validjwtstring, which SDKManager switches to.
    private String bindAccount(JsonObject in) {
        Account a = session(in);
        if (a == null) return answer(NOT_LOGGED_IN, "not logged in", null);
        String third = str(in, "thirdparty"), user = thirdUser(str(in, "thirddata"));
        if (third.isEmpty() || user == null) return answer(BAD_REQUEST, "bad third-party data", null);
        Account other = byProvider(third, user);
        if (other != null && other != a) {
            return answer(ALREADY_BOUND, "this " + third + " account is already bound to another account",
                    map("uid", other.uid, "uname", other.uname, "validjwtstring", other.validJwtString));
        }
        if (a.bound.containsKey(third) && !user.equals(a.bound.get(third))) {
            return answer(EXISTS, "a " + third + " account is already bound", null);
        }
        a.bound.put(third, user);
        return answer(OK, "bind success", null);
    }

    // SDK_UP_ROLE (RoleInfo) for the session's account.
    private String upRole(JsonObject in) {
        Account a = session(in);
        if (a == null) return answer(NOT_LOGGED_IN, "not logged in", null);
        JsonObject role = in.deepCopy();
        role.addProperty("uid", a.uid);
        roles.add(role);
        return answer(OK, "ok", null);
    }

    // SDK_LOGOUT: ends the session.
    private String logout(JsonObject in) {
        sessions.remove(str(in, "token"));
        return answer(OK, "logout success", null);
    }

    // SDK_PAY_TYPE (GetPayParams amount, commodityid) -> GetPayBean.
    private String payList(JsonObject in) {
        String amount = str(in, "amount"), goods = str(in, "commodityid");
        List<Object> list = new ArrayList<>();
        for (String p : payChannels) {
            list.add(map("paytype", p, "icon", baseUrl + "/img/" + p + ".png", "money", amount,
                    "goods_title", "Item " + goods, "currency", "USD", "goodsID", goods));
        }
        return answer(OK, list.isEmpty() ? "no pay channel" : "ok", map("direct_pay", directPay, "paylist", list));
    }

    // SDK_PAY_GET (CenterToPayParams) -> CenterToPayBean: a new unpaid order and its web pay page.
    private String centerToPay(JsonObject in) {
        Account a = session(in);
        if (a == null) return answer(NOT_LOGGED_IN, "not logged in", null);
        Order o = new Order();
        o.billno = "SO" + (++seq) + hex(2);
        o.uid = a.uid;
        o.cpBillno = str(in, "billno");
        o.amount = str(in, "amount");
        o.currency = str(in, "currency");
        o.commodityid = str(in, "commodityid");
        o.paychar = str(in, "paychar");
        o.roleid = str(in, "roleid");
        o.serverid = str(in, "serverid");
        orders.add(o);
        return answer(OK, "ok", map("billno", o.billno, "payUrl", baseUrl + "/page/pay?billno=" + o.billno));
    }

    // SDK_PAY_BACK (PayBackParams orderid, paydata = Base64 purchase, paymold) -> AdBean. Marks the order paid.
    private String payBack(JsonObject in) {
        Order o = order(str(in, "orderid"));
        if (o == null) return answer(NO_ORDER, "order not found", null);
        String paydata = str(in, "paydata");
        if (paydata.isEmpty()) return answer(BAD_REQUEST, "no purchase", null);
        if (!o.paid) markPaid(o, str(in, "paymold"), text(paydata));
        return answer(OK, "pay success", map("inform", true, "first_pay", o.firstPay));
    }

    // SDK_ORDER_ERR (PayBackParams): noted on the order.
    private String orderError(JsonObject in) {
        Order o = order(str(in, "orderid"));
        if (o != null) o.error = true;
        return answer(OK, "ok", null);
    }

    // SDK_PAY_REPORT_QUERY -> AdBean.
    private String payReport(JsonObject in) {
        Account a = session(in);
        String first = "0";
        for (Order o : orders) {
            if (o.paid && a != null && a.uid.equals(o.uid)) first = o.firstPay;
        }
        return answer(OK, "ok", map("inform", true, "first_pay", first));
    }

    // SDK_QUERY_ORDER (PayParam ord = Base64 of [{"oid":billno},...]) -> [{order_id, status, first_pay}].
    private String queryOrder(JsonObject in) {
        JsonArray ords;
        try {
            ords = JsonParser.parseString(text(str(in, "ord"))).getAsJsonArray();
        } catch (Exception e) {
            return answer(BAD_REQUEST, "bad ord", null);
        }
        List<Object> list = new ArrayList<>();
        for (JsonElement e : ords) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "oid") : "";
            Order o = order(id);
            list.add(map("order_id", id, "status", o != null && o.paid, "first_pay", o == null ? "0" : o.firstPay));
        }
        return answer(OK, "ok", list);
    }

    // ------------------------------------------------------------------ pages and images (GET)

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/img/")) {
            send(ex, "image/png", png());
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String title, body;
        synchronized (this) {
            switch (path) {
                case "/page/user": {
                    Account a = null;
                    for (Account x : accounts) if (x.uid.equals(q.get("uid"))) a = x;
                    title = "User centre";
                    body = a == null ? "<p>Unknown account.</p>" : "<p>UID: " + esc(a.uid) + "</p><p>Account: " + esc(a.uname)
                            + "</p><p>Email: " + esc(a.email == null ? "-" : a.email) + "</p><p>Bound: " + esc(a.bound.keySet().toString()) + "</p>";
                    body += "<button id='bind_google' onclick=\"android.toBindAccount('1')\">Bind Google</button>"
                            + "<button id='bind_facebook' onclick=\"android.toBindAccount('2')\">Bind Facebook</button>"
                            + "<button id='service' onclick=\"android.goBrowser('" + baseUrl + "/page/service','2')\">Customer service</button>"
                            + "<button id='switch' onclick=\"android.toSwitchCount()\">Switch account</button>"
                            + "<button id='close' onclick=\"android.closePopup()\">Close</button>"
                            + "<script>window.clientToH5={reloadInfo:function(){location.reload();}};</script>";
                    break;
                }
                case "/page/pay": {
                    Order o = order(q.get("billno"));
                    title = "Pay";
                    body = o == null ? "<p>Unknown order.</p>" : "<p>Order " + esc(o.billno) + ": " + esc(o.amount) + " " + esc(o.currency)
                            + " (" + esc(o.commodityid) + ")</p><p>This stand-in takes no payment; the order stays unpaid.</p>"
                            + "<button id='done' onclick=\"AndroidWebView.JavaScriptPayBack('" + esc(o.billno) + "')\">Done</button>";
                    break;
                }
                case "/page/agree": title = "Privacy policy"; body = "<p>Privacy policy (stand-in text).</p>"; break;
                case "/page/useragree": title = "Terms of service"; body = "<p>Terms of service (stand-in text).</p>"; break;
                case "/page/notice": title = "Notice"; body = "<p>" + esc(q.getOrDefault("title", "Notice")) + "</p>"; break;
                case "/page/update": title = "Update"; body = "<p>A new version is available.</p>"; break;
                case "/page/download": title = "Download"; body = "<p>Download page (stand-in).</p>"; break;
                case "/page/ad": title = "Ad"; body = "<p>Advertisement page (stand-in).</p>"; break;
                case "/page/service": title = "Customer service"; body = "<p>Customer service (stand-in).</p>"; break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // A small solid PNG, made once with javax.imageio.
    private static synchronized byte[] png() {
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0x3366CC);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
        }
        return png;
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> loginData(Account a, boolean isFirst, String third, boolean withPassword) {
        String token = "tk" + hex(16);
        sessions.put(token, a.uid);
        a.gametoken = "gt" + hex(16);
        List<Object> notes = new ArrayList<>();
        for (int i = 0; i < notices.size(); i++) {
            notes.add(map("title", notices.get(i), "acurl", baseUrl + "/page/notice?title=" + enc(notices.get(i)),
                    "title_img", baseUrl + "/img/notice" + i + ".png"));
        }
        Map<String, Object> d = map("uid", a.uid, "uname", a.uname, "nickname", a.uname, "token", token,
                "gametoken", a.gametoken, "validjwtstring", a.validJwtString, "validJwtString", a.validJwtString,
                "reg_time", a.regTime, "time", String.valueOf(Instant.now().getEpochSecond()), "is_first", isFirst ? 1 : 0,
                "visitor", a.visitor, "third", third, "float_url", baseUrl + "/page/user?uid=" + a.uid,
                "float_img", baseUrl + "/img/float.png", "bindArr", new ArrayList<>(a.bound.keySet()));
        if (!notes.isEmpty()) d.put("announcement", notes);
        if (withPassword) d.put("password", a.password);
        return d;
    }

    private Account newAccount(String uname, String password, String visitor) {
        Account a = new Account();
        a.uid = String.valueOf(++seq);
        a.uname = uname;
        a.password = password;
        a.visitor = visitor;
        a.validJwtString = "jwt." + hex(24);
        a.regTime = Instant.now().getEpochSecond();
        accounts.add(a);
        return a;
    }

    private Account find(String unameOrEmail) {
        if (unameOrEmail == null || unameOrEmail.isEmpty()) return null;
        for (Account a : accounts) {
            if (a.uname.equals(unameOrEmail) || (a.email != null && a.email.equalsIgnoreCase(unameOrEmail))) return a;
        }
        return null;
    }

    private Account byProvider(String provider, String user) {
        for (Account a : accounts) {
            if (user.equals(a.bound.get(provider))) return a;
        }
        return null;
    }

    // The account of the request's session token (BaseParams.token), or null.
    private Account session(JsonObject in) {
        String uid = sessions.get(str(in, "token"));
        for (Account a : accounts) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    // thirddata is Base64 of the provider's params JSON: userId when sent (Facebook, Naver), else the token (Google).
    private String thirdUser(String thirddata) {
        try {
            JsonObject o = JsonParser.parseString(text(thirddata)).getAsJsonObject();
            String id = str(o, "userId");
            if (id.isEmpty()) id = str(o, "token");
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean useCode(String email, String code) {
        String c = codes.get(norm(email));
        if (c == null || !c.equals(code)) return false;
        codes.remove(norm(email));
        return true;
    }

    private void markPaid(Order o, String paymold, String paydata) {
        boolean paidBefore = false;
        for (Order x : orders) {
            if (x.paid && x.uid.equals(o.uid)) paidBefore = true;
        }
        o.paid = true;
        o.firstPay = paidBefore ? "0" : "1";
        o.paymold = paymold;
        o.paydata = paydata;
    }

    private String answer(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return gson.toJson(m);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String text(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
