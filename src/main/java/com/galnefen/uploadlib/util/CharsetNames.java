/*
 * Holds charset name strings as shared constants for callers.
 */
package com.galnefen.uploadlib.util;

/**
 * 字符集名称
 */
public class CharsetNames{
    /**
     * UTF-8格式
     */
    public static final String UTF_8 = "UTF-8";
    final CharsetNames self=this;
}
