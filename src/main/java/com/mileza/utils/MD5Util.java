/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, which are used as
 * cache file names.
 */
package com.mileza.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：图片缓存的文件名（key）
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字符串（UTF-8）的MD5，32位小写十六进制；null按空串计算 */
	public static String MD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// Masking after the shift strips sign extension: byte 0xAB is -85, -85 >> 4 is -6,
				// and -6 & 0x0f is 10, which gives 'a'.
				chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide both MD5 and UTF-8, so these branches are not expected
			// to run.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
