/*
 * Pairs a reply's raw bytes with an optional text message and compares either against an expected
 * value.
 */
package com.galnefen.uploadlib;

import java.util.Arrays;

public class SocketResponsePacket {
    private final byte[] data;
    private final String message;
    final SocketResponsePacket self = this;

    public SocketResponsePacket(byte[] data, String message) {
        this.data = data;
        this.message = message;
    }

    public boolean isMatch(String message) {
        // A packet without a message never matches, even when asked about null.
        if (getMessage() == null) return false;
        return getMessage().equals(message);
    }

    public boolean isMatch(byte[] bytes) {
        return Arrays.equals(getData(), bytes);
    }

    public byte[] getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
