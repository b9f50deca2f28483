/*
 * Replacement file service (port 8086, …/interfaceControl/NAME.do): each call that announces files
 * creates the record of a new batch and returns its batchNumber; the files then come over the block
 * socket (UploadSocketServer) and join the batch (table "file"). Finished files are served as
 * GET /files/<name>.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.GSON;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

class FileEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        // photos for the albums of the listed children: one album per child, title and type
        e.put("fileUploadDataGeneration", r -> {
            String batch = store.newId();
            List<?> md5s = GSON.fromJson(r.get("photos"), List.class);
            for (Object users : GSON.fromJson(r.get("users"), List.class)) {
                for (Object guid : (List<?>) ((Map<?, ?>) users).get("stuts")) {
                    Map<String, Object> s = store.find("student", x -> guid.equals(x.get("id")) || guid.equals(x.get("guid"))).stream().findFirst().orElse(null);
                    if (s == null) {
                        continue;
                    }
                    List<Map<String, Object>> albums = store.find("album", a -> a.get("studentId").equals(s.get("id"))
                            && a.get("title").equals(r.get("albumName")) && a.get("type").equals(r.get("activityType")));
                    Map<String, Object> album = !albums.isEmpty() ? albums.get(0) : store.add("album", "id", store.newId(),
                            "studentId", s.get("id"), "title", r.get("albumName"), "type", r.get("activityType"),
                            "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                    for (Object md5 : md5s) {
                        store.add("photo", "id", store.newId(), "albumId", album.get("id"), "studentId", s.get("id"),
                                "batchId", batch, "md5", md5, "describe", r.get("description"));
                    }
                }
            }
            return ok(Store.row("batchNumber", batch));
        });
        // type 1 a class's week plan, type 2 the cookbook of each day from startTime to stopTime
        e.put("addData", r -> {
            String batch = store.newId();
            if ("1".equals(r.get("type"))) {
                store.add("weekplan", "batchId", batch, "classId", r.get("classId"), "start", day(r.get("startTime")),
                        "stop", day(r.get("stopTime")));
            } else {
                LocalDate d = LocalDate.parse(day(r.get("startTime")));
                LocalDate last = r.get("stopTime") == null || r.get("stopTime").isEmpty() ? d : LocalDate.parse(day(r.get("stopTime")));
                for (; !d.isAfter(last); d = d.plusDays(1)) {
                    store.add("cookbook", "batchId", batch, "day", d.toString());
                }
            }
            return ok(Store.row("batchNumber", batch));
        });
        // a queued file is given up: it never joins its batch
        e.put("delFile", r -> {
            String batch = r.get("batchid"), md5 = r.get("fileMd5");
            store.add("cancelled", "batchId", batch, "md5", md5);
            store.table("photo").removeIf(p -> batch.equals(p.get("batchId")) && md5.equals(p.get("md5")));
            store.table("file").removeIf(f -> batch.equals(f.get("batchId")) && md5.equals(f.get("md5")));
            UploadSocketServer.drop(batch, md5);
            return ok(Store.row("batchNumber", batch));
        });
    }

    /** Keeps a file where the file service serves it and returns its address. */
    static String keep(String name, byte[] bytes) {
        try {
            Files.createDirectories(UploadSocketServer.DIR);
            Files.write(UploadSocketServer.DIR.resolve(name), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return address(name);
    }

    static String address(String name) {
        return "http://127.0.0.1:" + StubServer.FILE_PORT + "/files/" + name;
    }

    static boolean kept(String name) {
        return name != null && Files.exists(UploadSocketServer.DIR.resolve(name));
    }

    /** Keeps a finished file and joins it to its batch, unless its upload was cancelled. */
    static void save(String batchId, String md5, String ext, byte[] bytes) throws IOException {
        String name = md5 + "." + ext;
        String url = keep(name, bytes);
        synchronized (store) {
            boolean cancelled = !store.find("cancelled", r -> batchId.equals(r.get("batchId")) && md5.equals(r.get("md5"))).isEmpty();
            if (!cancelled && url(batchId, md5) == null) {
                store.add("file", "batchId", batchId, "md5", md5, "name", name, "url", url);
            }
        }
    }

    /** URL of a batch's uploaded file, null while it has not arrived. */
    static String url(Object batchId, Object md5) {
        Map<String, Object> f = store.find("file", r -> r.get("batchId").equals(batchId) && r.get("md5").equals(md5))
                .stream().findFirst().orElse(null);
        return f == null ? null : (String) f.get("url");
    }

    /** yyyy-M-d (as the app sends dates) to yyyy-MM-dd */
    static String day(String date) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
    }

    static void serveFile(HttpExchange ex) throws IOException {
        Path file = UploadSocketServer.DIR.resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
        byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
        ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
