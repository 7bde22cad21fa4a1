/*
 * Holds one name and value pair for a request; toString renders it as a query fragment with a
 * leading ampersand, so fragments can be joined by plain concatenation.
 */
package com.evsarex.cleint.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 一个请求参数，toString 给出 "&name=value"，value 按 UTF-8 做 URL 编码
 */
public class RequestParams {
	private String name;
	private String value;

	public RequestParams(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static RequestParams build(String name, String value) {
		return new RequestParams(name, value);
	}

	public static RequestParams build(String name, int value) {
		return new RequestParams(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	// 每个参数都参与签名
	public boolean isSign() {
		return true;
	}

	@Override
	public String toString() {
		try {
			// Only the value is URL-encoded and the name is appended as given, e.g. name a with
			// value "x y" gives "&a=x+y".
			return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
