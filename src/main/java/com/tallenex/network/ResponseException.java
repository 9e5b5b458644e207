/*
 * Signals that a received response cannot be used, built either from a message or by wrapping the
 * exception that caused it.
 */
package com.tallenex.network;

/**
 * 收到的响应内容不可用（XML 错误、保存文件时状态非 2xx）
 */
public class ResponseException extends HttpException {
	private static final long serialVersionUID = -2469316012851394563L;

	public ResponseException(String msg) {
		super(msg);
	}

	public ResponseException(Exception cause) {
		super(cause);
	}
}
