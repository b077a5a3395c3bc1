// Stand-in for the SDK's own backend (the api / test.api / event.api / logcollect.api hosts that
// network/AppCompatApiManager talks to), which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver. It checks the _sign of every signed request (AppCompatMD5Util: md5 of the
// values ordered by key, plus the app secret), decrypts AES bodies (AppCompatAESEncrypt), keeps its
// state in memory (BackendState) and answers every path the app calls with the fields it reads.
// The ad config comes from the data file adconfig.json beside this file; the files in files/ beside
// it are served under /files/ for download.
//
// Run alone:   java -cp <classes>:<gson.jar> backend.BackendServer [port] [secret] [aesKey]
// In-process:  BackendServer.startIfNeeded() (127.0.0.1:18760) or BackendServer.start(0) (free port).
// The app is pointed at it by the manifest meta-data APPCOMPAT_SERVER (e.g. http://127.0.0.1:18760).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    public static final int DEFAULT_PORT = 18760;
    public static final String DEFAULT_SECRET = "demo_secret_salt";
    public static final String DEFAULT_AES_KEY = "0123456789abcdef";
    /** The ad config data file, relative to the project root (Maven's working directory). */
    public static final String ADCONFIG_FILE = "stubs/backend/adconfig.json";
    /** The folder of the files that the configs hand out for download (APKs), served under /files/. */
    public static final String FILES_DIR = "stubs/backend/files";
    /** Classpath fallback for the data file (when it is copied in as a resource). */
    public static final String ADCONFIG_RESOURCE = "/backend/adconfig.json";
    /** System property that names another data file. */
    public static final String ADCONFIG_PROPERTY = "backend.adconfig";

    // Answer codes in "status" (0 = success).
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_BAD_SIGN = 401;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_BAD_METHOD = 405;
    public static final int STATUS_SERVER_ERROR = 500;
    public static final int STATUS_NOT_LOGGED_IN = 1001;
    public static final int STATUS_NO_USER = 1002;
    public static final int STATUS_COIN_NOT_ENOUGH = 2001;
    public static final int STATUS_REWARD_GONE = 2002;
    public static final int STATUS_WECHAT_CODE = 3001;
    public static final int STATUS_WECHAT_BOUND = 3002;

    private static final String[] OPTIMIZE_EVENT_IDS = {
            "open_record", "open_match", "authwrite_reject", "exit_left", "authimei_reject"};

    private static BackendServer shared;

    private volatile String secret;
    private final byte[] aesKey;
    private final String adConfigJson;
    private final BackendState state = new BackendState();
    private final Map<String, Route> routes = new HashMap<>();
    private volatile JsonObject announcement;
    private volatile JsonObject appUpdate;
    private volatile long clockOffset;
    private volatile boolean verbose;
    private HttpServer server;
    private ExecutorService executor;

    private interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final boolean signed;
        final Handler handler;

        Route(String method, boolean signed, Handler handler) {
            this.method = method;
            this.signed = signed;
            this.handler = handler;
        }
    }

    /** One request: method, path, and its parameters (the query of a GET, the body of a POST/PUT). */
    private static final class Call {
        final String method;
        final String path;
        final JsonObject params;

        Call(String method, String path, JsonObject params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** The parameter as text, "" when absent. */
        String str(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int integer(String key, int def) {
            try {
                String s = str(key).trim();
                return s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean bool(String key) {
            String s = str(key);
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
    }

    /** A client error answered with an HTTP error code. */
    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public BackendServer() {
        this(DEFAULT_SECRET, DEFAULT_AES_KEY);
    }

    /**
     * @param secret the signing salt (the app's APPCOMPAT_SECRET)
     * @param aesKey the body key (the app's APPCOMPAT_AES_KEY), 16, 24 or 32 bytes
     */
    public BackendServer(String secret, String aesKey) {
        this.secret = secret;
        this.aesKey = aesKey.getBytes(StandardCharsets.UTF_8);
        this.adConfigJson = loadAdConfig();
        registerRoutes();
    }

    // ---------- start / stop ----------

    /**
     * Starts one server on 127.0.0.1 at the port of the system property backend.port (default
     * 18760) unless one is already running in this process or some server already listens there.
     * Returns the base URL.
     */
    public static synchronized String startIfNeeded() {
        int port = Integer.getInteger("backend.port", DEFAULT_PORT);
        String base = "http://127.0.0.1:" + port;
        if (shared != null) {
            return shared.getBaseUrl();
        }
        if (isListening(port)) {
            return base;
        }
        try {
            shared = new BackendServer().listen(port, true);
        } catch (IOException e) {
            if (isListening(port)) {
                return base;
            }
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
        return shared.getBaseUrl();
    }

    /** The server started by startIfNeeded in this process, or null. */
    public static synchronized BackendServer shared() {
        return shared;
    }

    /** Starts a new server with the default secret and key on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer().listen(port, true);
    }

    /** Starts this server on 127.0.0.1:port (0 = a free port). Its threads do not keep the JVM alive. */
    public BackendServer listen(int port) throws IOException {
        return listen(port, true);
    }

    private synchronized BackendServer listen(int port, boolean daemon) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on port " + getPort());
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(daemon);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", this::serve);
        s.createContext("/files/", this::serveFile);
        if (daemon) {
            // The dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            s.start();
        }
        server = s;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        synchronized (BackendServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public BackendState getState() {
        return state;
    }

    /**
     * Changes the signing salt while running. A salt other than the app's makes every signed call
     * fail with status 401, as a backend whose secret does not match the app's would.
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /** Sets how far the clock that Home/CurrentMilliseconds reports runs ahead of this machine's (ms). */
    public void setClockOffset(long millis) {
        this.clockOffset = millis;
    }

    /** Prints one line per request to standard output. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The announcement that Home/AppOffNoticeWeb answers; null url = none (the default). */
    public void setAnnouncement(String noticeUrl, boolean forceClose) {
        if (noticeUrl == null) {
            announcement = null;
            return;
        }
        JsonObject model = new JsonObject();
        model.addProperty("noticeUrl", noticeUrl);
        model.addProperty("forceClose", forceClose ? 1 : 0);
        announcement = model;
    }

    /**
     * The newest app version that appupdate offers to older versions; null version = none (the
     * default).
     */
    public void setAppUpdate(String version, String apkUrl, boolean must, String content) {
        if (version == null) {
            appUpdate = null;
            return;
        }
        JsonObject model = new JsonObject();
        model.addProperty("version", version);
        model.addProperty("apk", apkUrl == null ? "" : apkUrl);
        model.addProperty("must", must ? 1 : 0);
        model.addProperty("content", content == null ? "" : content);
        model.addProperty("ignore", 0);
        appUpdate = model;
    }

    private static boolean isListening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String secret = args.length > 1 ? args[1] : DEFAULT_SECRET;
        String aesKey = args.length > 2 ? args[2] : DEFAULT_AES_KEY;
        BackendServer backend = new BackendServer(secret, aesKey);
        backend.setVerbose(true);
        backend.listen(port, false);
        System.out.println("backend listening on " + backend.getBaseUrl()
                + (backend.adConfigJson == null ? " (no ad config found: " + ADCONFIG_FILE + ")" : ""));
    }

    // ---------- the ad config data file ----------

    /**
     * Reads the ad config: the file named by -Dbackend.adconfig, else stubs/backend/adconfig.json
     * under the working directory, else the classpath resource /backend/adconfig.json. Null when
     * none is found (Jbhuowa then answers an error).
     */
    static String loadAdConfig() {
        try {
            String property = System.getProperty(ADCONFIG_PROPERTY);
            if (property != null && new File(property).isFile()) {
                return new String(Files.readAllBytes(new File(property).toPath()), StandardCharsets.UTF_8);
            }
            File file = new File(ADCONFIG_FILE);
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            try (InputStream in = BackendServer.class.getResourceAsStream(ADCONFIG_RESOURCE)) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            System.err.println("backend: cannot read the ad config: " + e);
        }
        return null;
    }

    private JsonObject adConfig() throws HttpError {
        if (adConfigJson == null) {
            return null;
        }
        try {
            return JsonParser.parseString(adConfigJson).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(500, "ad config is not valid JSON: " + e.getMessage());
        }
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange exchange) throws IOException {
        int httpCode = 200;
        JsonObject answer;
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        try {
            answer = dispatch(exchange, method, path);
        } catch (HttpError e) {
            httpCode = e.code;
            answer = fail(e.code, e.getMessage());
        } catch (Exception e) {
            httpCode = 500;
            answer = fail(STATUS_SERVER_ERROR, "server error: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        if (verbose) {
            System.out.println(method + " " + exchange.getRequestURI() + " -> " + httpCode + " " + answer);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(FILES_DIR, exchange.getRequestURI().getPath().substring("/files/".length()));
        boolean found = file.isFile();
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(HttpExchange exchange, String method, String path) throws Exception {
        String key = normalize(path);
        Route route = routes.get(key);
        if (route == null && key.startsWith("/sdk/")) {
            // /sdk/<log type>/<app id>/ : the log posts of uploadLog
            route = routes.get("/sdk/*");
        }
        if (route == null) {
            throw new HttpError(404, "unknown path: " + path);
        }
        if (!route.method.equals(method)) {
            throw new HttpError(405, "method " + method + " not allowed on " + path);
        }
        JsonObject params;
        if ("GET".equals(method)) {
            params = parseQuery(exchange.getRequestURI().getRawQuery());
        } else {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            params = parseBody(new String(body, StandardCharsets.UTF_8));
        }
        if (route.signed && !checkSign(params)) {
            return fail(STATUS_BAD_SIGN, "sign error");
        }
        return route.handler.handle(new Call(method, path, params));
    }

    private static String normalize(String path) {
        String p = path == null || path.isEmpty() ? "/" : path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.toLowerCase(Locale.ROOT);
    }

    private static JsonObject parseQuery(String rawQuery) throws HttpError {
        JsonObject params = new JsonObject();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.addProperty(k, v);
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new HttpError(400, "bad query: " + e.getMessage());
        }
        return params;
    }

    /** A plain JSON body, or Base64(IV + AES/CBC/PKCS5Padding ciphertext) of one. */
    private JsonObject parseBody(String body) throws HttpError {
        String text = body.trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{")) {
            text = decrypt(text);
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "body is not a JSON object");
        }
    }

    String decrypt(String base64) throws HttpError {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            if (data.length < 32) {
                throw new HttpError(400, "body too short to be encrypted");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (HttpError e) {
            throw e;
        } catch (Exception e) {
            throw new HttpError(400, "cannot decrypt the body");
        }
    }

    // ---------- signature ----------

    /**
     * The client's rule (AppCompatMD5Util): drop _sign, order the rest by key, join the values as
     * org.json's optString gives them, append the secret, md5 in lower-case hex. The client hashes
     * with the platform charset, so both UTF-8 and this JVM's default charset are accepted.
     */
    boolean checkSign(JsonObject params) {
        JsonElement signElement = params.get("_sign");
        if (signElement == null || !signElement.isJsonPrimitive()) {
            return false;
        }
        String sign = signElement.getAsString();
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (!"_sign".equals(entry.getKey())) {
                sorted.put(entry.getKey(), optString(entry.getValue()));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String value : sorted.values()) {
            sb.append(value);
        }
        sb.append(secret);
        String source = sb.toString();
        return sign.equalsIgnoreCase(md5(source, StandardCharsets.UTF_8))
                || sign.equalsIgnoreCase(md5(source, Charset.defaultCharset()));
    }

    static String md5(String source, Charset charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value as org.json's optString gives it: strings raw, nested values in org.json's text form. */
    private static String optString(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "null";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        writeOrgJson(e, sb);
        return sb.toString();
    }

    /** Writes a value the way org.json's toString does (no spaces, "/" escaped). */
    private static void writeOrgJson(JsonElement e, StringBuilder sb) {
        if (e == null || e.isJsonNull()) {
            sb.append("null");
        } else if (e.isJsonObject()) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeOrgString(entry.getKey(), sb);
                sb.append(':');
                writeOrgJson(entry.getValue(), sb);
            }
            sb.append('}');
        } else if (e.isJsonArray()) {
            sb.append('[');
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeOrgJson(array.get(i), sb);
            }
            sb.append(']');
        } else {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString()) {
                writeOrgString(p.getAsString(), sb);
            } else {
                sb.append(p.getAsString());
            }
        }
    }

    private static void writeOrgString(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                case '/':
                    sb.append('\\').append(c);
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c <= 0x1F) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    // ---------- answers ----------

    private static JsonObject ok(JsonObject model, JsonObject ext) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("msg", "ok");
        if (model != null) {
            answer.add("model", model);
        }
        if (ext != null) {
            answer.add("ext", ext);
        }
        return answer;
    }

    private static JsonObject fail(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The device that sent the call: _imei2, else the androidId inside _pData, else androidid. */
    private static String device(Call call) {
        String id = call.str("_imei2");
        if (!id.isEmpty()) {
            return id;
        }
        String pData = call.str("_pData");
        if (!pData.isEmpty()) {
            try {
                String json = new String(Base64.getMimeDecoder().decode(pData), StandardCharsets.UTF_8);
                JsonElement androidId = JsonParser.parseString(json).getAsJsonObject().get("androidId");
                if (androidId != null && androidId.isJsonPrimitive() && !androidId.getAsString().isEmpty()) {
                    return androidId.getAsString();
                }
            } catch (RuntimeException ignored) {
            }
        }
        id = call.str("androidId");
        if (id.isEmpty()) {
            id = call.str("androidid");
        }
        return id.isEmpty() ? "anonymous" : id;
    }

    private JsonObject userExt(BackendState.User user) {
        JsonObject ext = new JsonObject();
        synchronized (state) {
            ext.addProperty("token", user.token);
            ext.addProperty("coin", user.coin);
            ext.addProperty("bonusCash", user.bonusCash);
        }
        return ext;
    }

    private BackendState.User requireUser(Call call) throws NotLoggedIn {
        BackendState.User user = state.userByToken(call.str("_token"));
        if (user == null) {
            throw new NotLoggedIn();
        }
        return user;
    }

    private static final class NotLoggedIn extends Exception {
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }

    // ---------- routes ----------

    private void route(String method, String path, boolean signed, Handler handler) {
        routes.put(normalize(path), new Route(method, signed, call -> {
            try {
                return handler.handle(call);
            } catch (NotLoggedIn e) {
                return fail(STATUS_NOT_LOGGED_IN, "用户未登录");
            }
        }));
    }

    private void registerRoutes() {
        // --- start and config ---
        route("GET", "/Home/CurrentMilliseconds", false, call -> {
            JsonObject model = new JsonObject();
            model.addProperty("ts", System.currentTimeMillis() + clockOffset);
            return ok(model, null);
        });
        route("POST", "/v1/Jbhuowa", true, this::adConfigAnswer);
        route("GET", "/Home/AppOffNoticeWeb", true, call -> {
            JsonObject notice = announcement;
            return ok(notice == null ? null : notice.deepCopy(), null);
        });
        route("GET", "/v1/CheckIsMatch", true, call -> {
            JsonObject model = new JsonObject();
            model.addProperty("isMatch", !state.isRisky(call.str("androidid"), call.str("oaid"), call.str("_imei2")));
            return ok(model, null);
        });
        route("GET", "/v1/appupdate", true, call -> {
            JsonObject update = appUpdate;
            if (update == null || compareVersion(call.str("_av"), update.get("version").getAsString()) >= 0) {
                return ok(null, null);
            }
            return ok(update.deepCopy(), null);
        });

        // --- users and coins ---
        route("POST", "/v1/binduser", true, call -> {
            String device = device(call);
            state.firstSeen(device);
            Object[] login = state.login(call.str("id"), device);
            BackendState.User user = (BackendState.User) login[0];
            JsonObject model = new JsonObject();
            model.addProperty("id", user.id);
            model.addProperty("newMember", (Boolean) login[1]);
            model.addProperty("time", formatTime(user.registerTime));
            return ok(model, userExt(user));
        });
        route("GET", "/v1/getuser", true, call -> {
            BackendState.User user = requireUser(call);
            JsonObject model = new JsonObject();
            synchronized (state) {
                model.addProperty("id", user.id);
                model.addProperty("wechat", user.openId != null ? 1 : 0);
                model.addProperty("nickname", user.nickname == null ? "" : user.nickname);
                model.addProperty("coin", user.coin);
                model.addProperty("bonusCash", user.bonusCash);
                model.addProperty("time", formatTime(user.registerTime));
            }
            return ok(model, userExt(user));
        });
        route("POST", "/v1/reward", true, call -> coinChange(call, true));
        route("POST", "/v1/deduct", true, call -> coinChange(call, false));
        route("POST", "/v1/RewardPreview", true, call -> {
            BackendState.User user = requireUser(call);
            int count = call.integer("count", 0);
            if (count <= 0) {
                return fail(STATUS_BAD_REQUEST, "count must be positive");
            }
            BackendState.RewardTicket ticket = state.newRewardTicket(user, count);
            JsonObject item = new JsonObject();
            item.addProperty("id", ticket.id);
            item.addProperty("coin", ticket.coin);
            item.addProperty("title", "金币奖励");
            item.addProperty("necessary", call.bool("necessary"));
            JsonArray list = new JsonArray();
            list.add(item);
            JsonObject model = new JsonObject();
            model.add("list", list);
            return ok(model, null);
        });
        route("POST", "/v1/RewardDo", true, call -> payReward(call, false));
        route("POST", "/v1/RewardDoubleDo", true, call -> payReward(call, true));

        // --- WeChat ---
        route("GET", "/v2/WeiXin/GetUserInfo", true, call -> {
            String code = call.str("code");
            if (code.isEmpty() || !state.useWechatCode(code)) {
                return fail(STATUS_WECHAT_CODE, "invalid or used code");
            }
            // The WeChat user is the person on the device that asked for the code.
            String device = device(call);
            String openId = "o" + md5(call.str("appId") + "|" + device, StandardCharsets.UTF_8).substring(0, 27);
            JsonObject model = new JsonObject();
            model.addProperty("openid", openId);
            model.addProperty("unionid", "u" + md5("union|" + device, StandardCharsets.UTF_8).substring(0, 27));
            model.addProperty("nickname", "微信用户" + openId.substring(openId.length() - 4));
            model.addProperty("sex", 0);
            model.addProperty("province", "");
            model.addProperty("city", "");
            model.addProperty("country", "CN");
            model.addProperty("headimgurl", "");
            model.addProperty("language", "zh_CN");
            return ok(model, null);
        });
        route("POST", "/share/bindwechat", true, call -> {
            BackendState.User user = requireUser(call);
            String openId = call.str("openId");
            if (openId.isEmpty()) {
                return fail(STATUS_BAD_REQUEST, "openId is empty");
            }
            String expected = templateString("weChatAppID");
            if (expected != null && !expected.equals(call.str("wechatId"))) {
                return fail(STATUS_BAD_REQUEST, "unknown wechatId");
            }
            if (!state.bindWechat(user, openId, call.str("unionId"), call.str("nickname"))) {
                return fail(STATUS_WECHAT_BOUND, "该微信已绑定其他账号");
            }
            JsonObject model = new JsonObject();
            model.addProperty("openId", openId);
            model.addProperty("nickname", call.str("nickname"));
            return ok(model, null);
        });

        // --- device risk ---
        route("POST", "/v1/DefenceBrushConfig", true, call -> {
            JsonObject info = null;
            try {
                info = JsonParser.parseString(call.str("ext")).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            if (info != null) {
                state.putDeviceInfo(device(call), info);
            }
            // The deeper check runs (at most 3 times) for a device that shows a risk sign.
            boolean check = info != null && (flag(info, "isHook") || flag(info, "runInXposed")
                    || flag(info, "isSimulator") || flag(info, "isRoot"));
            JsonObject model = new JsonObject();
            model.addProperty("isImplement", check);
            if (check) {
                model.addProperty("checkTime", 3);
            }
            return ok(model, null);
        });
        route("POST", "/v1/DefenceBrushIsRisk", true, call -> {
            String device = device(call);
            JsonObject info = state.deviceInfo(device);
            boolean risk = state.isRisky(device, call.str("deviceToken"))
                    || (info != null && (flag(info, "isHook") || flag(info, "runInXposed") || flag(info, "isSimulator")));
            JsonObject model = new JsonObject();
            model.addProperty("isImplement", risk);
            return ok(model, null);
        });
        route("POST", "/v1/RiskDeviceDaysAdd", true, call -> {
            String deviceKey = call.str("device_key");
            if (deviceKey.isEmpty()) {
                return fail(STATUS_BAD_REQUEST, "device_key is empty");
            }
            long[] days = state.addRiskDay(deviceKey);
            JsonObject model = new JsonObject();
            model.addProperty("days", days[0]);
            model.addProperty("updateTime", days[1]);
            return ok(model, null);
        });
        route("POST", "/v1/RiskDeviceCollect", true, call -> {
            String deviceKey = call.str("device_key");
            if (deviceKey.isEmpty()) {
                return fail(STATUS_BAD_REQUEST, "device_key is empty");
            }
            int count = state.addRiskReport(deviceKey, call.params.deepCopy(),
                    call.str("androidid"), call.str("oaid"), call.str("_imei2"));
            JsonObject model = new JsonObject();
            model.addProperty("device_key", deviceKey);
            model.addProperty("count", count);
            return ok(model, null);
        });
        route("GET", "/v1/RiskDeviceCheck", true, call -> {
            JsonObject model = new JsonObject();
            model.addProperty("hasRisk", state.isRisky(call.str("device_key"), call.str("_imei2")));
            return ok(model, null);
        });
        route("GET", "/v1/RiskDeviceDaysCheck", true, call -> {
            long[] days = state.riskDays(call.str("device_key"));
            JsonObject model = new JsonObject();
            model.addProperty("days", days[0]);
            model.addProperty("updateTime", days[1]);
            return ok(model, null);
        });

        // --- analytics and logs ---
        route("POST", "/v1/SaveSensorsProperties", true, call -> {
            state.putDistinctId(device(call), call.str("distinctId"));
            return report("sensorsProperties", call);
        });
        route("POST", "/v1/eventreport", true, call -> report("eventreport", call));
        route("POST", "/SensorsData/Track", true, call -> {
            JsonObject event = call.params.deepCopy();
            String data = call.str("_sensorData");
            if (!data.isEmpty()) {
                try {
                    String json = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
                    event.add("sensorData", JsonParser.parseString(json));
                } catch (RuntimeException ignored) {
                }
            }
            state.addEvent("track", event);
            return ok(null, null);
        });
        route("POST", "/sdk/*", true, call -> {
            // /sdk/<log type>/<app id>/
            String[] parts = call.path.split("/");
            JsonObject event = call.params.deepCopy();
            event.addProperty("logType", parts.length > 2 ? parts[2] : "");
            event.addProperty("logAppId", parts.length > 3 ? parts[3] : "");
            state.addEvent("log", event);
            return ok(null, null);
        });
        route("POST", "/sdk", true, call -> report("online", call));
        route("GET", "/home/OptimizeEvent", true, call -> {
            String id = call.str("id");
            for (String known : OPTIMIZE_EVENT_IDS) {
                if (known.equals(id)) {
                    return report("optimize", call);
                }
            }
            return fail(STATUS_BAD_REQUEST, "unknown event id: " + id);
        });
    }

    private JsonObject adConfigAnswer(Call call) throws HttpError {
        JsonObject config = adConfig();
        if (config == null) {
            return fail(STATUS_SERVER_ERROR, "no ad config");
        }
        JsonElement model = config.get("model");
        if (model != null && model.isJsonObject()) {
            // Registration of this device: the first time the server saw it.
            long registerTime = state.firstSeen(device(call));
            long days = (System.currentTimeMillis() - registerTime) / (24L * 60 * 60 * 1000);
            model.getAsJsonObject().addProperty("register_time", registerTime);
            model.getAsJsonObject().addProperty("day", days + 1);
        }
        return config;
    }

    private String templateString(String name) {
        try {
            JsonObject config = adConfig();
            JsonElement value = config.getAsJsonObject("model").getAsJsonObject("template").get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject coinChange(Call call, boolean add) throws NotLoggedIn {
        BackendState.User user = requireUser(call);
        int coin = call.integer("coin", 0);
        if (coin <= 0) {
            return fail(STATUS_BAD_REQUEST, "coin must be positive");
        }
        if (add) {
            state.addCoin(user, coin);
        } else if (!state.deductCoin(user, coin)) {
            return fail(STATUS_COIN_NOT_ENOUGH, "金币不足");
        }
        JsonObject event = call.params.deepCopy();
        event.addProperty("userId", user.id);
        event.addProperty("change", add ? coin : -coin);
        state.addEvent("coin", event);
        JsonObject model = new JsonObject();
        model.addProperty("coin", coin);
        model.addProperty("state", call.str("state"));
        model.addProperty("title", call.str("title"));
        return ok(model, userExt(user));
    }

    private JsonObject payReward(Call call, boolean doubleReward) throws NotLoggedIn {
        BackendState.User user = requireUser(call);
        String id = call.str("id");
        int paid = state.payRewardTicket(user, id, doubleReward);
        if (paid <= 0) {
            return fail(STATUS_REWARD_GONE, "奖励不存在或已领取");
        }
        JsonObject model = new JsonObject();
        model.addProperty("id", id);
        model.addProperty("coin", paid);
        return ok(model, userExt(user));
    }

    private JsonObject report(String kind, Call call) {
        state.addEvent(kind, call.params.deepCopy());
        return ok(null, null);
    }

    private static boolean flag(JsonObject info, String name) {
        JsonElement e = info.get(name);
        return e != null && e.isJsonPrimitive() && "true".equals(e.getAsString());
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); non-numeric parts count as 0. */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int y = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
