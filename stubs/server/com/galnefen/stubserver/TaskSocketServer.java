/*
 * Replacement of the older upload socket (port 8091) that UploadTask's TCP mode talks to: a header line
 * "Content-Length=N;filename=F;sourceid=S;params=<json>" is answered "sourceid=<id>;position=<bytes held>";
 * the rest of the file follows, and once all N bytes are held the file joins batch <id> (Store table
 * "file") and the reply is a JSON envelope line. A dropped upload resumes from the bytes held.
 */
package com.galnefen.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TaskSocketServer {

    static final int PORT = 8091;
    private static final Map<String, ByteArrayOutputStream> held = new ConcurrentHashMap<>();

    static void start() throws IOException {
        UploadSocketServer.listen(PORT, "task upload socket", TaskSocketServer::session);
    }

    private static void session(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Map<String, String> head = new ConcurrentHashMap<>();
            for (String item : line(in).split(";", 4)) {
                head.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
            }
            String id = head.get("sourceid").isEmpty() ? StubServer.store.newId() : head.get("sourceid");
            ByteArrayOutputStream bytes = held.computeIfAbsent(id, k -> new ByteArrayOutputStream());
            long length = Long.parseLong(head.get("Content-Length"));
            s.getOutputStream().write(("sourceid=" + id + ";position=" + bytes.size() + "\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[8192];
            int n;
            while (bytes.size() < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - bytes.size()))) > 0) {
                bytes.write(buffer, 0, n);
            }
            if (bytes.size() < length) {
                return;
            }
            held.remove(id);
            String name = head.get("filename");
            FileEndpoints.save(id, UploadSocketServer.md5(bytes.toByteArray()), name.substring(name.lastIndexOf('.') + 1), bytes.toByteArray());
            s.getOutputStream().write((StubServer.GSON.toJson(StubServer.ok(Store.row("sourceid", id))) + "\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // dropped: the bytes held stay for a resume
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
