/*
 * Reads bytes up to a line ending and decodes them as UTF-8.
 */
package com.galnefen.kindergarten.service.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * 流工具
 */
public class StreamTool {

	/** 读一行 (以 \n 或 \r\n 结束, 不含行尾), 流已结束时返回 null */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c == '\r') {
				int next = in.read();
				// A lone '\r' is pushed back as the next line's first byte; at end of stream there
				// is nothing to push back.
				if (next != '\n' && next != -1) {
					in.unread(next);
				}
				break;
			}
			line.write(c);
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}
}
