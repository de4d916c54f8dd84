/*
 * Static helpers build a GET, a ranged GET, a form POST or a JSON POST and pass it to execute,
 * which sends it through one shared client. execute gives each request its own context carrying
 * connect and read timeouts. It turns any failure into a logged warning and a null result. The
 * client is the only shared state; it is built once when the class loads and used by every call.
 * The response comes back with its body unread, so callers must check for null and then read the
 * body themselves.
 */
package com.mileza.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送HTTP请求，返回HttpResponse；请求失败（连接不上、超时等）返回null
 */
public class HttpClientUtil {

	/**
	 * In milliseconds, applied in execute to both the connect wait and the wait for data. Each of
	 * those waits is capped at 10 seconds before the request fails and null is returned.
	 */
	private static final int TIMEOUT = 10000;

	// 所有请求共用一个连接池；池默认每个主机只给2个连接，放开限制，同时发出的请求不必排队。
	// 连接如以前一样每个请求一条，读完即关，不留给下一个请求（服务器可能已关掉空闲连接）
	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setMaxConnPerRoute(Integer.MAX_VALUE).setMaxConnTotal(Integer.MAX_VALUE)
			.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();

	public static HttpResponse httpGet(String url) {
		// "|"（如 店铺id|商品id）不是地址里允许的字符，转义后发送
		try {
			return execute(new HttpGet(url.replace("|", "%7C")));
		} catch (Exception e) {
			// execute never throws, so this catch only sees errors from building the request, such
			// as a null url or an address HttpGet rejects. Escaping runs first, so "a|b" is
			// checked as "a%7Cb".
			e.printStackTrace();
			return null;
		}
	}

	/** 断点续传：从start字节开始下载 */
	public static HttpResponse httpGet(String url, long start, long totalSize) {
		// Unlike httpGet(String), this form does not escape "|" and catches nothing, so a
		// malformed url throws to the caller instead of yielding null.
		HttpGet get = new HttpGet(url);
		// Example: start 1000 and totalSize 5000 give "bytes=1000-4999". A totalSize of 0 or less
		// gives the open-ended "bytes=1000-", which asks for everything from start onward.
		get.addHeader("Range", "bytes=" + start + "-" + (totalSize > 0 ? String.valueOf(totalSize - 1) : ""));
		return execute(get);
	}

	public static HttpResponse httpPost(String url, Map<String, String> paramsMap) {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Pairs are encoded as UTF-8 form data in the map's iteration order, so {a=1, b=x y}
			// is sent as a=1&b=x+y. A null map throws inside the try and yields null.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static HttpResponse httpPost(String url, String jsonString) {
		try {
			HttpPost post = new HttpPost(url);
			// APPLICATION_JSON carries UTF-8 as its charset, so the string is sent as UTF-8 bytes
			// with that content type.
			post.setEntity(new StringEntity(jsonString, ContentType.APPLICATION_JSON));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpResponse execute(HttpUriRequest request) {
		// A new config and context on every call set the timeouts for this request only and leave
		// the shared client unchanged.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		try {
			HttpClientContext context = HttpClientContext.create();
			context.setRequestConfig(config);
			// The response is returned with its entity unread, so the caller must read or close it
			// to release the connection.
			return CLIENT.execute(request, context);
		} catch (Exception e) {
			// The exception is logged with the request URI and swallowed. Callers see only null,
			// so a timeout, a refused connection and an unknown host all look the same.
			Log.w("HttpClientUtil", request.getURI() + ": " + e);
			return null;
		}
	}
}
