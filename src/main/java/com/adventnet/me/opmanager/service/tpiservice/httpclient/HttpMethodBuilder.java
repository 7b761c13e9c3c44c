package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

/**
 * Builds and sends one HTTP call. The create call picks the method; the setters may come before
 * or after it. Query params go into the URL for every method, post params into a UTF-8 form body
 * for POST and PUT. A space in the URL (a CI type or CI name in the path) is sent as %20.
 */
public class HttpMethodBuilder {

	private final OpManagerHTTPClient httpClient;
	private final String url;
	private String method = "GET";
	private Header[] headers;
	private List<NameValuePair> queryParams;
	private List<NameValuePair> postParams;
	private String contentType;

	public HttpMethodBuilder(OpManagerHTTPClient httpClient, String url) {
		this.httpClient = httpClient;
		this.url = url;
	}

	public HttpMethodBuilder createGet() {
		this.method = "GET";
		return this;
	}

	public HttpMethodBuilder createPost() {
		this.method = "POST";
		return this;
	}

	public HttpMethodBuilder createPut() {
		this.method = "PUT";
		return this;
	}

	public HttpMethodBuilder createDelete() {
		this.method = "DELETE";
		return this;
	}

	public HttpMethodBuilder setHeaders(Header[] headers) {
		this.headers = headers;
		return this;
	}

	public HttpMethodBuilder setQueryParams(List<NameValuePair> queryParams) {
		this.queryParams = queryParams;
		return this;
	}

	public HttpMethodBuilder setPostParams(List<NameValuePair> postParams) {
		this.postParams = postParams;
		return this;
	}

	public HttpMethodBuilder setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	/**
	 * Sends the call. A failure to reach the server (refused connection, unknown host) is a
	 * TPIException with code 5404.
	 */
	public OpManagerResponse execute() throws TPIException {
		String uri = url.replace(" ", "%20");
		if (queryParams != null && !queryParams.isEmpty()) {
			uri += (uri.contains("?") ? "&" : "?") + URLEncodedUtils.format(queryParams, StandardCharsets.UTF_8);
		}
		HttpRequestBase request;
		switch (method) {
			case "POST":
				request = new HttpPost(uri);
				break;
			case "PUT":
				request = new HttpPut(uri);
				break;
			case "DELETE":
				request = new HttpDelete(uri);
				break;
			default:
				request = new HttpGet(uri);
		}
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
		if (postParams != null && request instanceof HttpEntityEnclosingRequestBase) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, StandardCharsets.UTF_8);
			if (contentType != null) {
				entity.setContentType(contentType);
			}
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}
		try (CloseableHttpResponse response = httpClient.getHttpClient().execute(request)) {
			String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return new OpManagerResponse(response.getStatusLine(), content);
		} catch (IOException e) {
			throw new TPIException(String.valueOf(e.getMessage()), 5404);
		}
	}
}
