/*
 * Supplies the bytes of a fixed marker string that ends a transfer.
 */
package com.galnefen.uploadlib;

/**
 * 传输结束标记
 */
public class EOF {
	private final String eof = "/end";

	public byte[] bytes() {
		return eof.getBytes();
	}
}
