/*
 * Builds a GET request for the url into the request field inherited from BetterHttpRequest,
 * copying each header from the map; it is sent later with the inherited send, as Downloader does.
 */
package com.quadetia.engine.android.stat;

import com.quadetia.engine.android.net.BetterHttpRequest;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

/**
 * Generate a HttpGet request and send the message.
 */
public class SimpleHttpGet extends BetterHttpRequest {
	
	public SimpleHttpGet(String url, HashMap<String, String> reqHeaders) {
		super();
		request = new HttpGet(url);
		// A null map means no extra headers, and setHeader replaces an earlier header of the same
		// name.
		if ( reqHeaders != null ) {
			for ( String key : reqHeaders.keySet() ) {
				String value = reqHeaders.get(key);
				request.setHeader(key, value);
			}
		}
	}
	
}
