/*
 * Holds a response's status, body bytes and charset after HttpClient has read everything. asStream
 * gives a new stream over the same bytes on each call, asString decodes once and caches the text,
 * asDocument parses the bytes as XML, and saveFile writes them only for 2xx statuses.
 */
package com.tallenex.network;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 服务器响应，内容已全部读入，可多次读取
 */
public class Response {
	private int statusCode;
	private byte[] body;
	private String charset;
	private String text = null;

	/**
	 * Package-private, so only classes in this package create responses.
	 */
	Response(int statusCode, byte[] body, String charset) {
		this.statusCode = statusCode;
		this.body = body;
		this.charset = charset;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() throws ResponseException {
		if (text == null) {
			try {
				// An unknown charset name raises UnsupportedEncodingException, which is reported
				// as a ResponseException.
				text = new String(body, charset);
			} catch (UnsupportedEncodingException e) {
				throw new ResponseException(e);
			}
		}
		return text;
	}

	public Document asDocument() throws ResponseException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体；解析器不支持时忽略
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// 不支持该特性
		}
		try {
			// Parsing the raw bytes instead of asString lets the parser take the encoding from the
			// XML declaration.
			return factory.newDocumentBuilder().parse(asStream());
		} catch (Exception e) {
			throw new ResponseException(e);
		}
	}

	public InputStream asStream() {
		return new ByteArrayInputStream(body);
	}

	/** 状态非 2xx 时不保存，避免把错误页当作文件 */
	public void saveFile(String path) throws ResponseException {
		if (statusCode < 200 || statusCode >= 300) {
			// Example: a 404 throws "HTTP 404, not saved: " followed by the path, and no file is
			// opened.
			throw new ResponseException("HTTP " + statusCode + ", not saved: " + path);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(body);
			} finally {
				// close runs even if write fails, and the IOException is then wrapped.
				out.close();
			}
		} catch (IOException e) {
			throw new ResponseException(e);
		}
	}
}
