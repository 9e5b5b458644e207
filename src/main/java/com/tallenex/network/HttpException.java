/*
 * Checked exception for a failed request, built from a message or wrapping the underlying cause.
 */
package com.tallenex.network;

/**
 * 网络请求失败（主机、超时、I/O 或地址错误）
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 4786390513244826716L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Exception cause) {
		super(cause);
	}
}
