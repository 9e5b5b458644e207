/*
 * HTTP client over commons-httpclient 3. get and post build an escaped URI with toURI and pass the
 * method to execute, which runs it, copies the whole body and releases the connection. Every
 * status code, errors included, comes back as a Response, while I/O and URI failures are wrapped
 * in HttpException.
 */
package com.tallenex.network;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.http.NameValuePair;

/**
 * 基于 commons-httpclient 的 HTTP 请求，任何状态码都返回 Response
 */
public class HttpClient {
	private static final String CHARSET = "UTF-8";
	/**
	 * In milliseconds; used both as the connect timeout and as the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;
	private org.apache.commons.httpclient.HttpClient client;
	private String userId = null;
	private String password = null;

	public HttpClient() {
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		manager.getParams().setConnectionTimeout(TIMEOUT);
		manager.getParams().setSoTimeout(TIMEOUT);
		client = new org.apache.commons.httpclient.HttpClient(manager);
	}

	public HttpClient(String userId, String password) {
		this();
		setCredentials(userId, password);
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public void setCredentials(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public Response get(String url) throws HttpException {
		return execute(new GetMethod(), toURI(url, null));
	}

	/** params 追加在 url 已有的查询串之后 */
	public Response get(String url, ArrayList<NameValuePair> params) throws HttpException {
		return execute(new GetMethod(), toURI(url, params));
	}

	/** 以 UTF-8 表单提交 */
	public Response post(String url, ArrayList<NameValuePair> params) throws HttpException {
		PostMethod post = new PostMethod();
		// The charset in this header tells the server to decode the form as UTF-8, and execute
		// sets the same charset for encoding the body.
		post.setRequestHeader("Content-Type", PostMethod.FORM_URL_ENCODED_CONTENT_TYPE + "; charset=" + CHARSET);
		post.setRequestBody(toPairs(params));
		return execute(post, toURI(url, null));
	}

	private static org.apache.commons.httpclient.NameValuePair[] toPairs(ArrayList<NameValuePair> params) {
		org.apache.commons.httpclient.NameValuePair[] pairs = new org.apache.commons.httpclient.NameValuePair[params.size()];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new org.apache.commons.httpclient.NameValuePair(params.get(i).getName(), params.get(i).getValue());
		}
		return pairs;
	}

	// url 中可能有未转义的中文、空格（搜索词、邮箱）
	private static URI toURI(String url, ArrayList<NameValuePair> params) throws HttpException {
		try {
			String uri = new URI(url, false, CHARSET).getEscapedURI();
			if (params != null && !params.isEmpty()) {
				uri += (uri.indexOf('?') < 0 ? "?" : "&") + EncodingUtil.formUrlEncode(toPairs(params), CHARSET);
			}
			return new URI(uri, true, CHARSET);
		} catch (IOException e) {
			// This library's URI parsing errors are IOExceptions, so they are wrapped here as
			// well.
			throw new HttpException(e);
		}
	}

	private Response execute(HttpMethodBase method, URI uri) throws HttpException {
		try {
			method.setURI(uri);
			method.getParams().setContentCharset(CHARSET);
			int status = client.executeMethod(method);
			byte[] body = method.getResponseBody();
			// A missing body becomes an empty array, so a Response never holds null. The charset
			// comes from the response Content-Type or the library default.
			return new Response(status, body == null ? new byte[0] : body, method.getResponseCharSet());
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			// Runs on success and failure alike, returning the connection to the manager. The body
			// is already copied, so the Response stays readable afterwards.
			method.releaseConnection();
		}
	}
}
