package com.quadetia.engine.android.net;

import android.content.Context;

import com.quadetia.engine.android.util.CheckSystem;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A request that goes through the proxy that the current network needs.
 */
public abstract class BetterHttpRequest {
	private static HttpHost proxy = null;

	protected HttpUriRequest request;

	/**
	 * Takes the proxy that CheckSystem.checkNetwork found, or none.
	 */
	public static void updateProxySettings(Context context) {
		if (CheckSystem.IS_USING_PROXY && CheckSystem.PROXY_HOST != null) {
			proxy = new HttpHost(CheckSystem.PROXY_HOST, CheckSystem.PROXY_PORT);
		} else {
			proxy = null;
		}
	}

	/**
	 * @return the response, or null when the request failed
	 */
	public HttpResponse send() {
		DefaultHttpClient client = new DefaultHttpClient();
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		try {
			return client.execute(request);
		} catch (IOException e) {
			return null;
		}
	}
}
