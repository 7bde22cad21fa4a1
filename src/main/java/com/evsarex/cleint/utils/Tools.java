/*
 * Holds the request and result codes that screens pass through startActivityForResult, plus an MD5
 * helper used for request signatures and passwords.
 */
package com.evsarex.cleint.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
	// startActivityForResult 请求码，与 LoginActivity 的 1 及 RESULT_OK / RESULT_CANCELED 互不相同
	public static final int request_camera = 101;
	public static final int request_photo = 102;
	public static final int request_HOMEPAGE = 103;
	public static final int request_setting_jiugongge = 104;
	public static final int request_verify_jiugongge = 105;
	// 九宫格界面的返回码
	public static final int result_setting_jiugongge = 201;
	public static final int result_verify_jiugongge = 202;

	/**
	 * 文本 UTF-8 字节的 md5，32 位小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Each of the 16 digest bytes becomes two lowercase hex digits; masking with 0xff
			// turns a negative byte such as -1 into 255, printed "ff", and 10 prints as "0a".
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
