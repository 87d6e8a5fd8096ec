/*
 * Server stand-in (stubs/server): a small working replacement for the portal server the app talks
 * to, on the JDK's com.sun.net.httpserver, listening on 127.0.0.1. It keeps its state in memory,
 * starts from the seed files in seed/ (on the class path), answers each call at HOST + path with
 * the envelope in Resp, and serves seed and uploaded files at /files/<name>, with Range support.
 * Each area's calls are registered by one class: AccountApi, CourseApi, ExamApi, ForumApi.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PortalServer {

    /** The path prefix every call has, as in the app's HttpUrlUtils.HOST. */
    public static final String PREFIX = "/m/";

    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    private final Set<String> publicPaths = new HashSet<>();
    private final AtomicLong ids = new AtomicLong(10000);

    /** token → user id */
    public final Map<String, Long> tokens = Collections.synchronizedMap(new HashMap<String, Long>());
    /** the users, from seed/accounts.json and registration */
    public final JSONArray users;
    /** files served at /files/<name>: the seed files, then uploads */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** every SMS code the stand-in "sent", in order: {"phone","code","type"} */
    public final List<JSONObject> smsLog = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** study time the viewers posted (1033): {"userId","courseAttachmentId","time"} */
    public final List<JSONObject> studyRecords = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** every call path served, in order, for tests that check what the app asked for */
    public final List<String> callLog = Collections.synchronizedList(new ArrayList<String>());
    /** every file asked for at /files/, in order: "<name>" or "<name> <Range header>" */
    public final List<String> fileLog = Collections.synchronizedList(new ArrayList<String>());
    /** bytes per second /files/ answers are sent at; 0 sends at full speed (tests that pause a download set it) */
    public volatile int fileRate;

    public final AccountApi accounts;
    public final CourseApi courses;
    public final ExamApi exams;
    public final ForumApi forum;

    public PortalServer(int port) throws IOException {
        users = seed("accounts.json").getJSONArray("users");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Throwable e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        accounts = new AccountApi(this);
        courses = new CourseApi(this);
        exams = new ExamApi(this);
        forum = new ForumApi(this);
    }

    /** Starts a stand-in on a free loopback port. */
    public static PortalServer start() throws IOException {
        PortalServer server = new PortalServer(0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app's HttpUrlUtils.HOST must hold: http://127.0.0.1:port/m/ */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** The address a served file has. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** Registers a call that needs a known token (else code -2). */
    public void route(String path, Api api) {
        routes.put(path, api);
    }

    /** Registers a call that needs no token (login, register, SMS codes). */
    public void routePublic(String path, Api api) {
        routes.put(path, api);
        publicPaths.add(path);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Stores bytes as a served file and gives its URL. */
    public String storeFile(String suffix, byte[] bytes) {
        String name = UUID.randomUUID().toString().replace("-", "") + suffix;
        files.put(name, bytes);
        return fileUrl(name);
    }

    /** Makes a token for the user, as a login does. */
    public String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getLongValue("idStr"));
        return token;
    }

    public JSONObject user(long id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getLongValue("idStr") == id) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** What other users and lists see of a user: no password. */
    public JSONObject publicUser(JSONObject user) {
        if (user == null) {
            return null;
        }
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }

    /** Reads seed/<name> from the class path, and loads the files it names into the file store. */
    public static JSONObject seed(String name) throws IOException {
        InputStream in = PortalServer.class.getClassLoader().getResourceAsStream("seed/" + name);
        if (in == null) {
            throw new IOException("no seed/" + name + " on the class path");
        }
        return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
    }

    /** Reads seed/files/<name> (a seed attachment) and serves it; returns its URL. */
    public String seedFile(String name) throws IOException {
        InputStream in = PortalServer.class.getClassLoader().getResourceAsStream("seed/files/" + name);
        if (in == null) {
            throw new IOException("no seed/files/" + name + " on the class path");
        }
        files.put(name, readAll(in));
        return fileUrl(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        if (!path.startsWith(PREFIX)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String call = path.substring(PREFIX.length());
        callLog.add(call);
        Req req = new Req(call);
        parseQuery(exchange.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), req);
        }
        Api api = routes.get(call);
        String prefixMatch = null;
        if (api == null) {
            // calls with ids in the path, such as user/third_login/{clientId}/0
            for (String p : routes.keySet()) {
                if (p.endsWith("/") && call.startsWith(p) && (prefixMatch == null || p.length() > prefixMatch.length())) {
                    prefixMatch = p;
                }
            }
            api = prefixMatch == null ? null : routes.get(prefixMatch);
        }
        if (api == null) {
            sendJson(exchange, Resp.error(404, "没有这个接口：" + call));
            return;
        }
        String routeKey = prefixMatch == null ? call : prefixMatch;
        Long userId = tokens.get(req.param("token"));
        if (userId != null) {
            req.user = user(userId);
        }
        if (!publicPaths.contains(routeKey) && req.user == null) {
            sendJson(exchange, Resp.error(-2, "登录已失效，请重新登录"));
            return;
        }
        JSONObject answer;
        try {
            answer = api.call(req);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Resp.error(500, "服务器错误：" + e);
        }
        if (answer.containsKey("result")) {
            sendJson(exchange, answer);
        } else {
            // a page, not an envelope
            send(exchange, 200, "text/html; charset=utf-8", answer.getString("html").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = files.get(URLDecoder.decode(name, "UTF-8"));
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        fileLog.add(range == null ? name : name + " " + range);
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), bytes.length - 1) : bytes.length - 1;
            if (start >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, "application/octet-stream", new byte[0]);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(bytes, start, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            sendFile(exchange, 206, part);
            return;
        }
        sendFile(exchange, 200, bytes);
    }

    private void sendFile(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        int rate = fileRate;
        if (rate <= 0 || bytes.length == 0) {
            send(exchange, status, "application/octet-stream", bytes);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        int chunk = Math.max(1, rate / 10);
        try {
            for (int i = 0; i < bytes.length; i += chunk) {
                out.write(bytes, i, Math.min(chunk, bytes.length - i));
                out.flush();
                Thread.sleep(100);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download)
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseQuery(String query, Req req) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (fileName != null) {
                req.uploads.add(new Req.Upload(name, fileName, contentType, data));
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        int s = i + 2 + marker.length();
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
