/*
 * Lenient int parsing for configuration values.
 */
package com.weltaria.common.utils;

public class TypeUtil {

	/** 转成 int，转不了时返回 def */
	public static int ObjectToIntDef(Object obj, int def) {
		try {
			// Whitespace is trimmed, so " 42 " gives 42; a null obj becomes the text "null" and
			// returns def.
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
