/* Stand-in for the update server that the version check reads, which can't be had. It listens on
 * loopback and serves, for the version it is given, the version document at /<app>.xml and the
 * package at /<app>.apk; the check_uri setting points the check at it. */
package versionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer implements AutoCloseable {
	private final HttpServer server;
	private final String app;

	/**
	 * @param app the package name, which names the two files
	 * @param code the offered versionCode, name its versionName, desc what it brings
	 */
	public UpdateServer(String app, int code, String name, String desc, byte[] apk) throws IOException {
		this.app = app;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] document = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version code=\"" + code + "\" name=\""
				+ name + "\" link=\"" + url(".apk") + "\" type=\"application/vnd.android.package-archive\" desc=\""
				+ desc + "\"/>\n").getBytes(StandardCharsets.UTF_8);
		server.createContext("/" + app + ".xml", exchange -> send(exchange, document));
		server.createContext("/" + app + ".apk", exchange -> send(exchange, apk));
		server.start();
	}

	private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The address of the document (".xml") or of the package (".apk"). */
	public String url(String file) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + app + file;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
