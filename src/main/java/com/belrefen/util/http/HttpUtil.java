/*
 * Blocking HTTP helpers built on the Apache HttpClient that ships with Android. Each request
 * builds its own client through createClient and runs a HEAD, a GET or a form POST. Only status
 * 200 or 206 counts as success. Any failure is swallowed and reported as 0 or null rather than
 * thrown. The String variants decode the byte variants as UTF-8, and the GET variant can send and
 * collect cookies through a list owned by the caller. Work runs on the calling thread, so callers
 * must stay off the Android main thread.
 */
package com.belrefen.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Http 基础工具类
 * 
 */
public final class HttpUtil {
	/**
	 * Shared across all calls; only fetchBytesWithCookies sends it, and only when it is non-null.
	 */
	public static String userAgent = null;

	/**
	 * 获取某一内容长度
	 */
	public static final long getContentLength(String url) {
		

		// Returns the Content-Length of a HEAD response. The result is 0 for a network error, a
		// status other than 200/206, a missing header or an unparsable value, so 0 cannot tell an
		// empty resource from a failure.
		HttpHead head = new HttpHead(url);
		DefaultHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(head);
			if (isSuccess(response)) {
				Header[] header = response.getAllHeaders();
				int len = header.length;
				for (int i = 0; i < len; i++) {
					// Header names are case-insensitive: servers also send "Content-length".
					if (header[i].getName().equalsIgnoreCase("Content-Length")) {
						return Long.parseLong(header[i].getValue());
					}
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 创建Get请求
	 */
	private static final HttpGet createGet(String url,
			HashMap<String, String> headers) {
		HttpGet get = new HttpGet(url);
		// A null map adds no extra headers.
		if (headers != null) {
			for (String key : headers.keySet()) {
				get.addHeader(key, headers.get(key));
			}
		}
		return get;
	}

	/**
	 * 创建client，优先使用SSL client，失败时退回默认client
	 */
	public static final DefaultHttpClient createClient() {
			// Prefers the SSL-aware client, with a 10 s read timeout and a 5 s connect timeout. If
			// building it throws, it falls back to a plain DefaultHttpClient with 30 s timeouts.
			DefaultHttpClient client = null;
		try {
			client = createSslClient();
		} catch (Exception e) {
			client = new DefaultHttpClient();
			HttpParams pars = client.getParams();

			HttpConnectionParams.setConnectionTimeout(pars, 30000);
			HttpConnectionParams.setSoTimeout(pars, 30000);
			// This sets the hostname verifier on the process-wide default SSLSocketFactory, not
			// only on this client, so other users of that factory are affected.
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(
					new BrowserCompatHostnameVerifier());

		}
		return client;
	}

	/**
	 * 判定网络是否可用
	 * 
	 * @return true 可用
	 */
	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as unavailable.
		return (info != null && info.isConnected());
	}

	/**
	 * 判定response
	 */
	public static final boolean isSuccess(HttpResponse response) {
		if (response != null) {
			int code = response.getStatusLine().getStatusCode();
			// 206 Partial Content is accepted alongside 200, so range responses count as success.
			return code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_PARTIAL;
		}
		return false;
	}

	/**
	 * 从制定url服务器获取byte[] 会携带或返回cookie
	 * 
	 * @param url
	 *            目标url
	 * @param cookies
	 *            需要和服务器交互的Cookie对象
	 */
	public static final byte[] fetchBytesWithCookies(String url,
			List<Cookie> cookies) {
		byte[] data = null;
		HttpGet get = createGet(url, null);
		if (userAgent != null) {
			get.addHeader("User-Agent", userAgent);
		}
		// Cookies are sent as name=value pairs, each followed by a semicolon: cookies a=1 and b=2
		// give "a=1;b=2;". Domain, path and expiry are not sent.
		if (cookies != null && cookies.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cookies.size(); i++) {
				sb.append(cookies.get(i).getName());
				sb.append('=');
				sb.append(cookies.get(i).getValue());
				sb.append(';');
			}
			get.addHeader("cookie", sb.toString());
		}
		DefaultHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(get);
			if (isSuccess(response)) {
				data = EntityUtils.toByteArray(response.getEntity());
				// The list is both input and output. The new client's cookie store, holding the
				// cookies this response set, is appended to it with no check for entries already
				// present.
				if (cookies != null) {
					List<Cookie> sCookies = client.getCookieStore()
							.getCookies();
					if (sCookies != null && sCookies.size() > 0) {
						cookies.addAll(sCookies);
					}
				}
			}
		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * 向服务器提交请求
	 */
	public static final byte[] postForBytes(String url, Map<String, String> map) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair p = null;
		// map must not be null; each entry becomes one form field, URL-encoded as UTF-8.
		for (String key : map.keySet()) {
			p = new BasicNameValuePair(key, map.get(key));
			pairs.add(p);
		}
		DefaultHttpClient client = null;

		byte[] bytes = null;
		try {
			client = createClient();
			HttpPost post = new HttpPost(url);

			HttpEntity entity = new UrlEncodedFormEntity(pairs, "utf-8");
			post.setEntity(entity);

			HttpResponse response = client.execute(post);
			if (isSuccess(response)) {
				bytes = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
		}
		return bytes;
	}

	/**
	 * 从制定url服务器获取String 会携带或返回cookie
	 * 
	 * @param url
	 *            目标url
	 * @param cookies
	 *            需要和服务器交互的Cookie对象
	 */
	public static final String fetchStringWithCookies(String url,
			List<Cookie> cookies) {
		byte[] data = fetchBytesWithCookies(url, cookies);
		if (data != null) {
			try {
				// Decodes as UTF-8 whatever charset the response declares.
				return new String(data, 0, data.length, "utf-8");
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 向服务器端提交，并获取相应的String 数据
	 */
	public static final String postForString(String url,
			Map<String, String> map) {
		byte[] data = postForBytes(url, map);
		if (data != null) {
			try {
				return new String(data, 0, data.length, "utf-8");
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 创建支持https的client
	 */
	private static DefaultHttpClient createSslClient()
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		// Builds a client whose connection manager keeps a single connection. It registers https
		// on port 443 with browser-compatible hostname checking, and plain http on port 80.
		SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// The 10 s read and 5 s connect timeouts are tighter than the fallback client's 30 s.
		HttpConnectionParams.setSoTimeout(params, 1000 * 10);
		HttpConnectionParams.setConnectionTimeout(params, 1000 * 5);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sf, 443));
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SingleClientConnManager ccm = new SingleClientConnManager(params,
				registry);
		return new DefaultHttpClient(ccm, params);
	}

}
