/*
 * Replacement of the teacher web service and the file service that the app talks to (the real backend
 * can't be had). Plain JDK HTTP server, in-memory store (Store) with seed data; every reply is the
 * {m_istatus, m_strMessage, m_object} envelope the app parses. Each area's endpoints live in their own
 * *Endpoints class, registered in ENDPOINTS below.
 *
 * Run alone: java -cp <test class path> com.galnefen.stubserver.StubServer
 */
package com.galnefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int TEACHER_PORT = 8095, FILE_PORT = 8086;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A request: its form fields and its uploaded files. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String key) {
            return params.get(key);
        }
    }

    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** endpoint name (with .do where the app sends it) -> handler */
    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    public static final Store store = new Store();
    private static boolean started;

    static {
        AccountEndpoints.register(ENDPOINTS);
        NoticeEndpoints.register(ENDPOINTS);
        FileEndpoints.register(ENDPOINTS);
        AlbumEndpoints.register(ENDPOINTS);
        PlanEndpoints.register(ENDPOINTS);
        ClassWorkEndpoints.register(ENDPOINTS);
        BusPlanEndpoints.register(ENDPOINTS);
        VideoEndpoints.register(ENDPOINTS);
        ChatEndpoints.register(ENDPOINTS);
        TalkEndpoints.register(ENDPOINTS);
        SettingEndpoints.register(ENDPOINTS);
    }

    public static Map<String, Object> reply(int status, String message, Object object) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("m_istatus", status);
        m.put("m_strMessage", message);
        m.put("m_object", object);
        return m;
    }

    public static Map<String, Object> ok(Object object) {
        return reply(1, "成功", object);
    }

    public static Map<String, Object> fail(String message) {
        return reply(0, message, "");
    }

    /** Starts both services on this machine once per JVM; an address already in use means they run. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        try {
            for (int port : new int[] {TEACHER_PORT, FILE_PORT}) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.createContext("/", StubServer::serve);
                if (port == FILE_PORT) {
                    server.createContext("/files/", FileEndpoints::serveFile);
                }
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-" + port);
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (java.net.BindException e) {
            System.err.println("stub server: ports in use, assuming it runs already");
        }
        UploadSocketServer.start();
        TaskSocketServer.start();
        started = true;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".do")) {
            name = name.substring(0, name.length() - 3);
        }
        if (path.endsWith("teacherServerV2findPnMessage.do")) {
            name = "findPnMessage";
        }
        Object result;
        try {
            Request request = parse(ex);
            Endpoint endpoint = ENDPOINTS.get(name);
            if (endpoint == null) {
                System.err.println("stub server: no endpoint " + path);
                result = fail("接口不存在");
            } else {
                synchronized (store) {
                    result = endpoint.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = fail("服务器异常");
        }
        byte[] body = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Request parse(HttpExchange ex) throws IOException {
        Request request = new Request();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, request);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), request);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void form(String text, Request request) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String data = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                request.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                request.fileNames.put(name, fileName);
            } else {
                request.params.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:" + TEACHER_PORT + " and :" + FILE_PORT);
        Thread.currentThread().join();
    }
}
