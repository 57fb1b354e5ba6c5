package com.pelrotia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the recruit server and the other hosts the app names (*.example): a small working
 * server on this machine. The app reaches it through one setting, the JVM's HTTP proxy
 * (http.proxyHost / http.proxyPort, set by the pom for the tests and the start command), so every
 * absolute URL the code builds arrives here with its host. It stores what it is sent and answers
 * from it in the envelope {code, msg, data}. Each area of the app adds its routes in a *Routes class.
 */
public class StubServer {

    /** One request: its host, path, form or query fields and uploaded files. */
    public static class Request {
        public String host, path, method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String key) {
            return params.get(key);
        }

        /** A field the call cannot do without; its absence is refused with code 400. */
        public String need(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) throw new Fault(400, key + " is required");
            return value;
        }
    }

    /** A refusal: sent as the envelope with this code and message. */
    public static class Fault extends RuntimeException {
        public final int code;

        public Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Raw bytes answered as they are (images, pages). */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Answers a path: the returned value becomes "data" (or the whole body when it is a Raw). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static StubServer instance;

    /** Tables of stored records by name; each record is a JSON object. */
    public final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int nextId = 1;

    /** Starts the server once, on the port of the proxy setting, with every area's routes. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer(Integer.parseInt(System.getProperty("http.proxyPort", "18089")));
            new UserRoutes().register(instance);
            new ResumeRoutes().register(instance);
            new SettingRoutes().register(instance);
            new WalletRoutes().register(instance);
            new DictRoutes().register(instance);
            new AppRoutes().register(instance);
            new MyInfoRoutes().register(instance);
            new VideoCloudRoutes().register(instance);
            new JobRoutes().register(instance);
            new KitRoutes().register(instance);
            new KitWebRoutes().register(instance);
        }
        return instance;
    }

    private StubServer(int port) throws IOException {
        HttpServer bound;
        try {
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.net.BindException e) {
            // Another run holds the port: take a free one and point the proxy setting at it.
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            System.setProperty("http.proxyPort", String.valueOf(bound.getAddress().getPort()));
        }
        server = bound;
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Registers a route for a path (relative, no leading slash), on any host. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record of a table whose field equals the value, or null. */
    public JSONObject find(String table, String field, String value) {
        synchronized (table(table)) {
            for (JSONObject row : table(table)) {
                if (value != null && value.equals(row.optString(field, null))) return row;
            }
        }
        return null;
    }

    /** All records of a table whose field equals the value. */
    public List<JSONObject> findAll(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (table(table)) {
            for (JSONObject row : table(table)) {
                if (value != null && value.equals(row.optString(field, null))) found.add(row);
            }
        }
        return found;
    }

    public void insert(String table, JSONObject row) {
        synchronized (table(table)) {
            table(table).add(row);
        }
    }

    /** A page of records in the shape the app reads: {nextid, records}. */
    public static JSONObject page(List<?> all, Request request) {
        int start = parse(request.get("start_index"), 0);
        int num = parse(request.get("num"), 10);
        JSONArray records = new JSONArray();
        for (int i = start; i < all.size() && i < start + num; i++) records.put(all.get(i));
        try {
            return new JSONObject().put("nextid", String.valueOf(start + records.length())).put("records", records);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            URI uri = exchange.getRequestURI();
            request.method = exchange.getRequestMethod();
            request.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            request.path = uri.getPath().replaceFirst("^/+", "");
            parseForm(uri.getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(body, contentType, request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            Object data;
            JSONObject envelope = new JSONObject();
            Route route = routes.get(request.path);
            try {
                if (route == null) throw new Fault(404, "no such path: " + request.path);
                // A user's request with a token of an older session: the account logged in elsewhere.
                String token = exchange.getRequestHeaders().getFirst("token");
                JSONObject user = find("users", "uid", request.get("user_id"));
                if (token != null && user != null && !token.equals(user.optString("token"))) {
                    throw new Fault(401, "Your account has logged in on another device");
                }
                data = route.handle(request);
                envelope.put("code", 200).put("msg", "ok").put("data", data == null ? "" : data);
            } catch (Fault fault) {
                data = null;
                envelope.put("code", fault.code).put("msg", fault.getMessage()).put("data", "");
            }
            if (data instanceof Raw) {
                type = ((Raw) data).type;
                answer = ((Raw) data).body;
            } else {
                answer = envelope.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = ("{\"code\":500,\"msg\":\"" + e + "\",\"data\":\"\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
