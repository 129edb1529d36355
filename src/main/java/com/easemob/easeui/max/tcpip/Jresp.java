/*
 * Immutable result of one request: the HTTP status code and the response body text.
 */
package com.easemob.easeui.max.tcpip;

/**
 * 请求结果：状态码和返回内容
 */
public class Jresp {

	public final int code;
	public final String body;

	public Jresp(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
