/* Stand-in for the app's backend, part 1 of 5: the HTTP server behind the app's UserService, PostService,
 * ResourceService and BusinessService and the image and download URLs built from AppConfig. Written for this
 * app's calls and its tests (JDK com.sun.net.httpserver and Gson only); state lives in memory, started from
 * stubserver/data.json. Not part of the app: the app never imports it. Run alone with main(port). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer of the JSON routes is {"code":0,"msg":"...","data":...} with HTTP 200; a refusal has a
 * non-zero code (1 refused, 2 not logged in, 3 not allowed, 4 not found) and its reason in msg. The
 * session is the SESSION cookie set by /user/login.
 */
public class BackendServer {

    static final int REFUSED = 1, NOT_LOGGED_IN = 2, NOT_ALLOWED = 3, NOT_FOUND = 4;

    /** A refusal: answered as {"code":code,"msg":msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer (image, file). */
    static final class Raw {
        int status = 200;
        /** Milliseconds to wait after each KB of the body is sent (0: all at once). */
        int pace;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    /** One request: path parameters, query, form fields (or multipart text parts), files and session. */
    static final class Call {
        final String method;
        final String[] p;
        final Map<String, String> q, f;
        final List<Part> files;
        final Map<String, String> requestHeaders = new HashMap<>();
        String uid, token, setCookie;

        Call(String method, String[] p, Map<String, String> q, Map<String, String> f, List<Part> files) {
            this.method = method;
            this.p = p;
            this.q = q;
            this.f = f;
            this.files = files;
        }

        /** The logged-in uid, or a refusal. */
        String me() {
            if (uid == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            return uid;
        }

        String f(String key) {
            String v = f.get(key);
            return v == null ? "" : v.trim();
        }

        /** A required field. */
        String need(String key) {
            String v = f(key);
            if (v.isEmpty()) throw new Fail(REFUSED, "缺少" + key);
            return v;
        }

        static int toInt(String v, int def) {
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int qi(String key, int def) {
            return toInt(q.get(key), def);
        }

        String q(String key) {
            String v = q.get(key);
            return v == null ? "" : v.trim();
        }

        List<Part> files(String name) {
            List<Part> list = new ArrayList<>();
            for (Part part : files) if (name.equals(part.name)) list.add(part);
            return list;
        }
    }

    interface Handler {
        Object handle(Call c);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    volatile int downloadPace;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        new UserRoutes(this);
        new ForumRoutes(this);
        new ResourceRoutes(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: port from args[0], default 11209. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 11209);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ test hooks (never reachable over HTTP)

    /** Makes the user a member: user info then says isVIP true. */
    public void makeMember(String uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            if (u == null) throw new IllegalArgumentException("no user " + uid);
            u.vip = true;
        }
    }

    /** Adds a redeem code that works once: it gives the coins and, if member is true, membership. */
    public void addRedeemCode(String code, int coins, boolean member) {
        synchronized (store) {
            Store.Redeem r = new Store.Redeem();
            r.coins = coins;
            r.member = member;
            store.redeems.put(code, r);
        }
    }

    /** Sends resource downloads a KB at a time with this many ms between (0: at once), so a test can act mid-way. */
    public void slowDownloads(int millisPerKilobyte) {
        downloadPace = millisPerKilobyte;
    }

    /** Makes requests to this path fail with a server error (code 500) until called again with false. */
    public void failRoute(String path, boolean fail) {
        if (fail) failing.add(path);
        else failing.remove(path);
    }

    /** The uid of the user with this phone or nickname, or null. */
    public String uidOf(String phoneOrNickname) {
        synchronized (store) {
            Store.User u = store.userByAccount(phoneOrNickname);
            return u == null ? null : u.uid;
        }
    }

    // ------------------------------------------------------------------ routing

    /** Registers a route; "{}" in the pattern stands for one path segment. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile("^" + pattern.replace("{}", "([^/]+)") + "$"), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        try {
            out = dispatch(ex);
        } catch (RuntimeException e) {
            out = json(500, "server error: " + e, null);
        }
        try {
            for (Map.Entry<String, String> h : out.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            if (out.body.length > 0) {
                OutputStream os = ex.getResponseBody();
                int step = out.pace > 0 ? 1024 : out.body.length;
                for (int i = 0; i < out.body.length; i += step) {
                    os.write(out.body, i, Math.min(step, out.body.length - i));
                    if (out.pace > 0) {
                        os.flush();
                        pause(out.pace);
                    }
                }
                os.close();
            }
        } finally {
            ex.close();
        }
    }

    private Raw dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (failing.contains(path)) return json(500, "server error", null);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            String[] p = new String[m.groupCount()];
            for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
            Call c = readCall(ex, method, p);
            Object result;
            synchronized (store) {
                c.token = cookie(ex, "SESSION");
                c.uid = c.token == null ? null : store.sessions.get(c.token);
                try {
                    result = route.handler.handle(c);
                } catch (Fail fail) {
                    return json(fail.code, fail.getMessage(), null);
                }
                if (result instanceof Raw) return (Raw) result;
                Raw raw = json(0, "success", result);
                if (c.setCookie != null) raw.headers.put("Set-Cookie", c.setCookie);
                return raw;
            }
        }
        Raw raw = json(pathKnown ? 405 : 404, pathKnown ? "method not allowed" : "no such route", null);
        raw.status = pathKnown ? 405 : 404;
        return raw;
    }

    private Raw json(int code, String msg, Object data) {
        Map<String, Object> m = Store.obj("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return new Raw("application/json; charset=utf-8", store.gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    private static void pause(int millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ request parsing

    private static Call readCall(HttpExchange ex, String method, String[] p) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> f = new HashMap<>();
        List<Part> files = new ArrayList<>();
        byte[] body = Store.read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            f = parseForm(new String(body, StandardCharsets.ISO_8859_1));
        } else if (type != null && type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                for (Part part : parseMultipart(body, m.group(1))) {
                    if (part.filename == null) f.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    else files.add(part);
                }
            }
        }
        Call c = new Call(method, p, q, f, files);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) c.requestHeaders.put("Range", range);
        return c;
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            int dataStart = headerEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
