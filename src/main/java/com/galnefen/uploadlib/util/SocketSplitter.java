/*
 * Defines the carriage-return and line-feed characters and their two-character concatenation,
 * which serves as the socket message separator.
 */
package com.galnefen.uploadlib.util;

/**
 * Socket分隔符
 */
public class SocketSplitter{
    /**
     * 分隔符第一个字节
     */
    public static final char SplitterFirst='\r';
    /**
     * 分隔符第二个字节
     */
    public static final char SplitterLast = '\n';
    /**
     * 分隔符
     */
    public static final String Splitter=""+SplitterFirst+SplitterLast;
    final SocketSplitter self = this;
}
