/*
 * Serves every path from an HttpServer on the loopback address, at a port the system picks, always
 * with status 200 and the ETag "v1". A HEAD request gets only headers, plus a Content-Length set
 * by hand. Any other method gets the text as its body. Tests build addresses with url and must
 * close the server to stop it.
 */
package com.quadetia.engine.android.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A loopback server for the tests: every path answers the same text, with an ETag. */
class FileServer implements AutoCloseable {
	static final String TEXT = "golden level pack 1\n";
	final HttpServer server;

	FileServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = TEXT.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("ETag", "\"v1\"");
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				// A length of -1 tells HttpServer that no body follows, so Content-Length has to
				// be set explicitly.
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	@Override
	public void close() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}
}
