package com.torreto.lexue.student.server;

// Stand-in for the app's own data service (which can't be had): a small HTTP server on
// 127.0.0.1:18931 that answers the app's form POSTs to /user/, /homework/, /resource/ and
// /system/ (the path is the name after "inter_") with the envelope
// {"result":0 or a code,"message":"...","value":...}, computed from the in-memory Store that
// seed.json fills at start, and serves the files its answers point at under /files/.
// Runs once per JVM on daemon threads: tests and the launcher call start().

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class BackendServer {

    public static final int PORT = 18931;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Endpoints whose value is a list, or an object: an error answer still carries an empty one (readers parse it). */
    private static final Set<String> LIST_VALUES = new HashSet<>(Arrays.asList("getcities", "getdistricts",
            "getschools", "getclasses", "getuserclasses", "getuserparents", "getmessages", "notice",
            "gethomeworklist", "getfavoritemathpoints", "getfavoritemathques", "getexamlist"));
    private static final Set<String> OBJECT_VALUES = new HashSet<>(Arrays.asList("login", "regist",
            "getclasscard", "getparentinfo", "checkupdate", "getBooks", "homeworkdetail", "submithomefinish",
            "gethomeworkresult", "getexamdetail", "submitexam", "getexamresult"));

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static Store store;
    private static UserService user;
    private static HomeworkService homework;
    private static SystemService system;

    private BackendServer() {
    }

    /** Loads the seed and starts serving; later calls do nothing. */
    public static synchronized void start() {
        if (store != null) return;
        Store s = Store.load();
        user = new UserService(s);
        homework = new HomeworkService(s);
        system = new SystemService(s);
        store = s;
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        final IOException[] error = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 64);
                h.createContext("/", BackendServer::handle);
                h.setExecutor(Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "backend-worker");
                    t.setDaemon(true);
                    return t;
                }));
                h.start();
                server = h;
            } catch (IOException e) {
                error[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] instanceof BindException) {
            System.out.println("[backend] port " + PORT + " is taken: another instance in this JVM serves it");
        } else if (error[0] != null) {
            throw new IllegalStateException("backend can't start", error[0]);
        } else {
            System.out.println("[backend] serving " + BASE + "/");
        }
    }

    /** The live state (read it, or change it under synchronized (state()) while the app runs). */
    public static Store state() {
        return store;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                StaticFiles.File f;
                synchronized (store) {
                    f = StaticFiles.serve(store, path);
                }
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.data);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String[] parts = path.split("/");
            String service = parts.length == 3 ? parts[1] : "", name = parts.length == 3 ? parts[2] : "";
            JsonObject answer = call(service, name, params);
            System.out.println("[backend] " + path + " -> " + answer.get("result")
                    + (answer.get("result").getAsInt() == 0 ? "" : " " + answer.get("message").getAsString()));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs one inter_* call under the store's lock and wraps its value in the envelope. */
    private static JsonObject call(String service, String name, Map<String, String> params) {
        JsonObject answer = new JsonObject();
        try {
            JsonElement value;
            synchronized (store) {
                Req r = new Req(params, store);
                switch (service) {
                    case "user": value = user.call(name, r); break;
                    case "homework": value = homework.call(name, r); break;
                    case "system": value = system.call(name, r); break;
                    case "resource": value = system.resource(name, r); break;
                    default: throw new Req.Fail(404, "未知服务：" + service);
                }
            }
            answer.addProperty("result", 0);
            answer.addProperty("message", "");
            answer.add("value", value);
        } catch (Req.Fail f) {
            answer.addProperty("result", f.code);
            answer.addProperty("message", f.getMessage());
            answer.add("value", emptyValue(name));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("result", 500);
            answer.addProperty("message", "服务器内部错误：" + e);
            answer.add("value", emptyValue(name));
        }
        return answer;
    }

    private static JsonElement emptyValue(String name) {
        return LIST_VALUES.contains(name) ? new JsonArray() : OBJECT_VALUES.contains(name) ? new JsonObject() : null;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
