package com.bugtags.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tracker server, which cannot be had here: it serves the library's API under
 * /api over HTTPS on this machine, stores what it receives and answers from its settings and store.
 * Tests read what arrived through the synchronized accessors and may change the init settings.
 */
public class TrackerServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String DEFAULT_INIT = "{\"members\":[{\"id\":\"1\",\"nickname\":\"Alice\",\"avatar\":\"\"},"
            + "{\"id\":\"2\",\"nickname\":\"Bob\",\"avatar\":\"\"}],"
            + "\"settings\":{\"anon\":0,\"mode\":2,\"p\":0,\"dp\":[],\"ea\":false},\"extra\":{\"rc\":{}},\"v\":true}";

    private final SSLContext ssl;
    private HttpsServer server;
    private ExecutorService executor;
    private final Random random = new Random();

    private final JSONObject initData;
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final List<JSONObject> issues = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final Map<String, Map<String, String>> lastHeaders = new HashMap<String, Map<String, String>>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private JSONObject lastInit;
    private int failures;
    private boolean captchaRequired;
    private int uploads;

    public TrackerServer(String keystorePath, String keystorePassword) {
        try {
            char[] password = keystorePassword.toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystorePath)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            initData = new JSONObject(DEFAULT_INIT);
        } catch (Exception e) {
            throw new IllegalStateException("cannot set up the tracker stand-in", e);
        }
        users.put("tester@example.com", "secret");
    }

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getHost() { return "localhost:" + getPort(); }

    public String getBaseUrl() { return "https://localhost:" + getPort() + "/api"; }

    public static void main(String[] args) throws Exception {
        TrackerServer tracker = new TrackerServer(args[0], args[1]);
        tracker.start();
        System.out.println("tracker stand-in listening on " + tracker.getHost());
        Thread.currentThread().join();
    }

    // ---- settings and store, for tests ----

    /** The live object answered as "data" of the init call. */
    public synchronized JSONObject initData() { return initData; }

    public synchronized void addUser(String email, String password) { users.put(email, password); }

    public synchronized void setCaptchaRequired(boolean required) { captchaRequired = required; }

    public synchronized List<JSONObject> issues() { return new ArrayList<JSONObject>(issues); }

    public synchronized byte[] file(String key) { return files.get(key); }

    public synchronized JSONObject lastInit() { return lastInit; }

    public synchronized Map<String, String> lastHeaders(String path) {
        Map<String, String> headers = lastHeaders.get(path);
        return headers == null ? null : new HashMap<String, String>(headers);
    }

    public synchronized String captchaCode(String nonce) { return captchas.get(nonce); }

    public synchronized int requestCount(String path) {
        Integer count = counts.get(path);
        return count == null ? 0 : count;
    }

    public synchronized boolean isSignedIn(String token) { return token != null && sessions.containsKey(token); }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = JSON_TYPE;
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            record(path, headers);
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> fileNames = new HashMap<String, String>();
            Map<String, byte[]> fileParts = new HashMap<String, byte[]>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF8), params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(contentType), params, fileNames, fileParts);
            }
            String route = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            if (route.equals("/api/passport/captcha")) {
                out = captcha(params);
                type = "image/png";
            } else {
                JSONObject answer = answer(route, headers.get("access-token"), params, fileNames, fileParts);
                if (answer == null) {
                    status = 404;
                    answer = new JSONObject().put("ret", 404).put("msg", "not found");
                }
                out = answer.toString().getBytes(UTF8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"ret\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized void record(String path, Map<String, String> headers) {
        lastHeaders.put(path, headers);
        counts.put(path, requestCount(path) + 1);
    }

    /** The JSON answer for a route, or null when the route is unknown. */
    private synchronized JSONObject answer(String route, String token, Map<String, String> params,
            Map<String, String> fileNames, Map<String, byte[]> fileParts) throws Exception {
        if (route.equals("/api/stat/init")) {
            lastInit = decodeInit(params.get("data"));
            JSONObject data = new JSONObject(initData.toString());
            data.put("user", isSignedIn(token) ? user(sessions.get(token)) : new JSONObject());
            return new JSONObject().put("ret", 0).put("data", data);
        } else if (route.equals("/api/members")) {
            if (!isSignedIn(token)) return new JSONObject().put("ret", 100401).put("msg", "sign in first");
            return new JSONObject().put("ret", 0).put("data", initData.optJSONArray("members"));
        } else if (route.equals("/api/passport/login")) {
            return login(params.get("email"), params.get("password"), params.get("captcha"), params.get("_t"));
        } else if (route.equals("/api/issues")) {
            String text = params.get("issue");
            if (text == null) return new JSONObject().put("ret", 100301).put("msg", "issue missing");
            JSONObject issue;
            try {
                issue = new JSONObject(text);
            } catch (Exception e) {
                issue = new JSONObject().put("raw", text);
            }
            issues.add(issue);
            return new JSONObject().put("ret", 0).put("data", new JSONObject().put("id", issues.size()));
        } else if (route.equals("/api/files/upload")) {
            byte[] bytes = fileParts.get("file");
            if (bytes == null) return new JSONObject().put("ret", 100303).put("msg", "file missing");
            String type = params.containsKey("type") ? params.get("type") : "file";
            String key = type + "/" + (++uploads) + "-" + fileNames.get("file");
            files.put(key, bytes);
            JSONObject data = new JSONObject().put("key", key).put("url", "https://localhost:" + getPort() + "/files/" + key);
            return new JSONObject().put("ret", 0).put("data", data);
        }
        return null;
    }

    private JSONObject login(String email, String password, String captcha, String nonce) throws Exception {
        JSONObject captchaUrl = new JSONObject().put("url", getBaseUrl() + "/passport/captcha");
        if ((captchaRequired || failures >= 3) && (captcha == null || !captcha.equals(captchas.get(nonce)))) {
            return new JSONObject().put("ret", 100007).put("msg", "captcha needed").put("data", captchaUrl);
        }
        if (email == null || !users.containsKey(email) || !users.get(email).equals(password)) {
            failures++;
            JSONObject answer = new JSONObject().put("msg", "wrong email or password");
            return failures >= 3 ? answer.put("ret", 100006).put("data", captchaUrl) : answer.put("ret", 100101);
        }
        failures = 0;
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        JSONObject data = new JSONObject().put("access_token", token).put("user", user(email))
                .put("members", initData.optJSONArray("members"));
        return new JSONObject().put("ret", 0).put("data", data);
    }

    private JSONObject user(String email) throws Exception {
        int at = email.indexOf('@');
        return new JSONObject().put("id", "1").put("nickname", at < 0 ? email : email.substring(0, at))
                .put("avatar", "https://localhost:" + getPort() + "/avatars/1.png").put("my", "https://localhost:" + getPort() + "/my");
    }

    private static JSONObject decodeInit(String data) {
        try {
            // form decoding turns an unescaped '+' into a space; line breaks come from wrapped Base64
            String text = data.trim().replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
            while (text.length() % 4 != 0) text += "=";
            return new JSONObject(new String(Base64.getDecoder().decode(text), UTF8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private byte[] captcha(Map<String, String> params) throws IOException {
        int w = intParam(params.get("w"), 160);
        int h = intParam(params.get("h"), 72);
        String code;
        synchronized (this) {
            code = String.valueOf(1000 + random.nextInt(9000));
            captchas.put(params.get("_t"), code);
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, h / 2)));
        g.drawString(code, w / 8, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- request parsing ----

    private static int intParam(String value, int fallback) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1).trim() : null;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, String> fileNames, Map<String, byte[]> fileParts) {
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, UTF8);
            int contentStart = headersEnd + blank.length;
            int contentEnd = Math.max(contentStart, next - 2); // drop the CRLF before the delimiter
            byte[] content = Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null && filename != null) {
                fileNames.put(name, filename);
                fileParts.put(name, content);
            } else if (name != null) {
                params.put(name, new String(content, UTF8));
            }
            at = next;
        }
    }

    /** The value of {@code key="..."} in a part's headers (its Content-Disposition), or null. */
    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
