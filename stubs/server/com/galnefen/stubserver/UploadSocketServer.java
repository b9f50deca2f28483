/*
 * Replacement of the block-upload socket (port 9998) that UploadManager talks to: per file, an open
 * header is answered with the last block already held ("ok;K"), each block (header + data) is checked
 * against its MD5 and size and acknowledged ("ok#k", after a "b/s<speed>" message) or asked again
 * ("ok;k-1"); "/end" on a complete file saves it, links it to its batch (Store table "file") and is
 * answered "0". Blocks are kept per (batch, file MD5), so a reconnect resumes where the file stopped.
 */
package com.galnefen.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class UploadSocketServer {

    public static final int PORT = 9998;
    static final int BLOCK_SIZE = 64 * 1024;
    /** where finished files are kept; served by the file service as /files/<name> */
    static final Path DIR = Path.of("target", "stub-files");
    private static final Map<String, byte[][]> blocks = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger sessions = new java.util.concurrent.atomic.AtomicInteger();

    /** connections open now */
    public static int sessions() {
        return sessions.get();
    }

    static void start() throws IOException {
        Files.createDirectories(DIR);
        listen(PORT, "upload socket", UploadSocketServer::session);
    }

    /** Accepts connections on 127.0.0.1:port, each one served on its own daemon thread. */
    static void listen(int port, String what, Consumer<Socket> session) throws IOException {
        ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            System.err.println(what + ": port in use, assuming it runs already");
            return;
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> session.accept(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-upload");
        t.setDaemon(true);
        t.start();
    }

    /** Forgets the blocks received for a file (its upload was cancelled). */
    static void drop(String batchId, String md5) {
        blocks.remove(batchId + ";" + md5);
    }

    private static void session(Socket s) {
        sessions.incrementAndGet();
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] file = null;
            String current = null;
            while (true) {
                String tag = new String(in.readNBytes(4), StandardCharsets.ISO_8859_1);
                if (tag.equals("/end")) {
                    String reply = file == null ? "error" : finish(file);
                    current = reply.equals("0") ? null : current;
                    send(out, reply);
                    continue;
                }
                if (!tag.equals("/r/n")) {
                    return;
                }
                // fileLength;fileMD5;extType;sourceId;dataId;blockCount;blockNo;blockMD5;actualSize;guid
                file = line(in).split(";", -1);
                int count = Integer.parseInt(file[5]), no = Integer.parseInt(file[6]);
                byte[][] held = blocks.computeIfAbsent(file[4] + ";" + file[1], k -> new byte[count][]);
                if (no < 0) {
                    // the client may open the file it is sending once more: the upload already under way answers it
                    if (!(file[4] + ";" + file[1]).equals(current)) {
                        current = file[4] + ";" + file[1];
                        send(out, "ok;" + (contiguous(held) - 1));
                    }
                    continue;
                }
                long begin = System.nanoTime();
                int size = Integer.parseInt(file[8]);
                byte[] data = in.readNBytes(size);
                long expected = Math.min(BLOCK_SIZE, Long.parseLong(file[0]) - (long) no * BLOCK_SIZE);
                if (no >= count || data.length != expected || !md5(data).equals(file[7])) {
                    send(out, "ok;" + (no - 1));
                    continue;
                }
                held[no] = data;
                send(out, "b/s" + data.length * 1_000_000_000L / Math.max(1, System.nanoTime() - begin));
                send(out, "ok#" + no);
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped or a malformed message: the blocks received so far stay for a resume
        } finally {
            sessions.decrementAndGet();
        }
    }

    /** The reply to "/end": "0" once the file is whole and saved, else the last contiguous block held. */
    private static String finish(String[] file) throws IOException {
        String batchId = file[4], md5 = file[1];
        byte[][] held = blocks.get(batchId + ";" + md5);
        int have = held == null ? 0 : contiguous(held);
        if (held == null || have < held.length) {
            return "ok;" + (have - 1);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] b : held) {
            whole.write(b);
        }
        blocks.remove(batchId + ";" + md5);
        byte[] bytes = whole.toByteArray();
        if (bytes.length != Long.parseLong(file[0]) || !md5(bytes).equals(md5)) {
            return "ok;-1";
        }
        FileEndpoints.save(batchId, md5, file[2], bytes);
        return "0";
    }

    private static int contiguous(byte[][] held) {
        int k = 0;
        while (k < held.length && held[k] != null) {
            k++;
        }
        return k;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, last = -1;
        while ((c = in.read()) >= 0 && !(last == '\r' && c == '\n')) {
            b.write(c);
            last = c;
        }
        if (c < 0) {
            throw new IOException("closed");
        }
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.substring(0, s.length() - 1);
    }

    private static void send(OutputStream out, String reply) throws IOException {
        out.write(reply.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
