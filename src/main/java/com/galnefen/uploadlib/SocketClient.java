/*
 * Keeps one TCP connection to a fixed host and port. connect() creates the socket and starts a
 * reader thread that connects, splits incoming bytes into packets and posts each one to the
 * delegate on the main looper, with onConnected posted before any packet and onDisconnected posted
 * last. Writes run on a single-thread executor and are dropped with a log when not connected.
 * disconnect() or a failed write closes the socket, which ends the reader. The socket field and
 * the connected flag change under this object's lock, so a stale reader cannot clear a newer
 * connection.
 */
package com.galnefen.uploadlib;

import android.os.Handler;
import android.os.Looper;

import com.galnefen.uploadlib.util.CharsetNames;
import com.galnefen.uploadlib.util.SocketSplitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP 客户端: 后台线程连接并读取服务器回复, 回调在主线程执行.
 * 按行模式(默认)以 "\r\n" 切分回复; 关闭后每次读到的数据即一个回复包.
 */
public class SocketClient {
    /**
     * Milliseconds allowed for the TCP connect; a timeout takes the IOException path and ends with
     * onDisconnected.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private final String host;
    private final int port;
    /**
     * Every delegate callback goes through this handler, so callbacks run on the main thread in
     * the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 写操作串行执行, 保证块头和块数据的顺序
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private SocketDelegate delegate;
    /**
     * Volatile because the reader thread checks it after every read while other threads may change
     * it.
     */
    private volatile boolean supportReadLine = true;
    // 当前连接(连接中或已连接), 断开后为 null
    private Socket socket;
    /**
     * Set true only by the reader after its connect succeeds while its socket is still the current
     * one; sendBytes reads it to decide whether to write.
     */
    private volatile boolean connected;

    public interface SocketDelegate {
        void onConnected(SocketClient client);

        void onDisconnected(SocketClient client);

        void onResponse(SocketClient client, SocketResponsePacket responsePacket);
    }

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void registerSocketDelegate(SocketDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSupportReadLine(boolean supportReadLine) {
        this.supportReadLine = supportReadLine;
    }

    /**
     * 本客户端不发送心跳包, 无需关闭任何东西
     */
    public void disableHeartBeat() {
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 已在连接或已连接时不做任何事
     */
    public synchronized void connect() {
        // A second connect while one is pending or open is ignored; after disconnect the field is
        // null again, so the next connect starts afresh with a new Socket.
        if (socket != null) return;
        final Socket s = new Socket();
        // Stored before the thread starts, so disconnect can close it even while connect is still
        // blocking.
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "SocketClient").start();
    }

    /**
     * 关闭连接, 读线程随之结束并回调 onDisconnected
     */
    public synchronized void disconnect() {
        // Clearing the field first means a reader whose connect is still pending sees a different
        // socket and never sets connected.
        Socket s = socket;
        socket = null;
        connected = false;
        closeQuietly(s);
    }

    public void send(byte[] bytes) {
        sendBytes(bytes);
    }

    public void sendBytes(final byte[] bytes) {
        final Socket s;
        synchronized (this) {
            // The current socket is captured under the lock and written outside it, so a slow
            // write never blocks connect or disconnect.
            s = connected ? socket : null;
        }
        if (s == null) {
            LogUtil.e("socket not connected, drop " + bytes.length + " bytes");
            return;
        }
        // Queued writes keep their order; a write queued before a disconnect may still run against
        // the closed socket, and its failure is only logged.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    LogUtil.e("send failed:" + e);
                    // 读线程随之结束并回调 onDisconnected
                    closeQuietly(s);
                }
            }
        });
    }

    private void read(Socket s) {
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            synchronized (this) {
                // The early return still passes through finally, which closes this socket and
                // posts onDisconnected.
                if (socket != s) return; // 连接中被 disconnect
                connected = true;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) delegate.onConnected(SocketClient.this);
                }
            });
            InputStream in = s.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int len, prev = -1;
            while ((len = in.read(buff)) != -1) {
                // Raw mode: each read() result becomes one packet, copied because buff is reused
                // by the next read.
                if (!supportReadLine) {
                    deliver(Arrays.copyOf(buff, len));
                    continue;
                }
                for (int i = 0; i < len; i++) {
                    // prev carries over between reads, so a \r at the end of one chunk and a \n at
                    // the start of the next still end a line. Example: the bytes "ab\r\ncd"
                    // deliver "ab" and keep "cd" buffered until the next \r\n.
                    if (prev == SocketSplitter.SplitterFirst && buff[i] == SocketSplitter.SplitterLast) {
                        byte[] b = line.toByteArray();
                        deliver(Arrays.copyOf(b, b.length - 1)); // 去掉 '\r'
                        line.reset();
                        // Without this reset prev would still hold the \r, and a second \n right
                        // after would end an empty line.
                        prev = -1;
                    } else {
                        line.write(buff[i]);
                        prev = buff[i];
                    }
                }
            }
        } catch (IOException e) {
            // A failed connect, a read error, or a close by disconnect or a failed write lands
            // here and is only logged; end of stream leaves the loop normally instead.
            LogUtil.e("socket closed:" + e);
        } finally {
            synchronized (this) {
                // State is cleared only if no newer connect has replaced this socket.
                if (socket == s) {
                    socket = null;
                    connected = false;
                }
            }
            closeQuietly(s);
            // Posted for every reader, including one whose connect failed or was cancelled, so
            // onDisconnected can arrive without an earlier onConnected.
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) delegate.onDisconnected(SocketClient.this);
                }
            });
        }
    }

    private void deliver(byte[] data) throws UnsupportedEncodingException {
        // Each packet carries the raw bytes together with their UTF-8 decoding.
        final SocketResponsePacket packet = new SocketResponsePacket(data, new String(data, CharsetNames.UTF_8));
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onResponse(SocketClient.this, packet);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
