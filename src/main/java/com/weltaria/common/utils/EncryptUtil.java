/*
 * Computes a file's MD5 by streaming it in 8 KB blocks, so a large file is never read into memory
 * all at once.
 */
package com.weltaria.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	/** 文件的 MD5，小写十六进制 */
	public static String getFileMD5String(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// try-with-resources closes the stream even when a read throws.
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			// %02x pads each byte to two digits, e.g. 0x0a becomes "0a"; the 16 digest bytes give
			// 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
