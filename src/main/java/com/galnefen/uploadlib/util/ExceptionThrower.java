/*
 * Throws an IllegalStateException carrying the given message from one static helper.
 */
package com.galnefen.uploadlib.util;

/**
 * Exception公共抛出器
 */
public class ExceptionThrower {

    public static void throwIllegalStateException(String message){
        throw new IllegalStateException(message);
    }

    final ExceptionThrower self = this;
}
