/*
 * Null-safe empty and blank checks, plus a full-width to half-width character conversion.
 */
package com.galnefen.util;

/**
 * 字符串相关的操作
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、空串或只含空白字符 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a string of full-width spaces (U+3000) is
		// not blank.
		return str == null || str.trim().length() == 0;
	}

	/** 全角字符转为半角（全角空格转为普通空格），排版时中英文混排不会错位 */
	public static String fullWidthToHalfWidth(String str) {
		if (str == null) {
			return null;
		}
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Example: full-width 'Ａ' (U+FF21) minus 0xFEE0 gives 'A' (U+0041); the whole
				// range U+FF01–U+FF5E maps onto ASCII '!'–'~'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
