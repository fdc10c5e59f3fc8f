/* Stand-in for the usage-statistics upload server, which can't be had. It listens on loopback and
 * takes the uploads as their HTTP proxy (the JVM's http.proxyHost and http.proxyPort point at it,
 * so the server URL in the library stays), reads each gzipped form body, keeps the batches it
 * accepts and answers as the server does: {"errorcode":"00"} with the report policy (seconds) and
 * the monthly flow limit (MB) it hands out, or errorcode "01" for a body that is not a batch. */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class UploadServer implements AutoCloseable {
	private final HttpServer server;
	private final List<Map<String, String>> batches = new ArrayList<Map<String, String>>();
	private final long reportPolicy;
	private final int flowLimit;

	public UploadServer(long reportPolicy, int flowLimit) throws IOException {
		this.reportPolicy = reportPolicy;
		this.flowLimit = flowLimit;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Sends this JVM's plain HTTP through the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** The accepted batches, each its form fields by name. */
	public synchronized List<Map<String, String>> batches() {
		return new ArrayList<Map<String, String>>(batches);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			for (String field : body.toString(StandardCharsets.UTF_8).split("&")) {
				int at = field.indexOf('=');
				if (at > 0) {
					form.put(field.substring(0, at), field.substring(at + 1));
				}
			}
		} catch (IOException e) {
			form.clear();
		}
		String answer;
		if ("reportAllBatch".equals(form.get("method"))) {
			synchronized (this) {
				batches.add(form);
			}
			answer = "{\"errorcode\":\"00\",\"reportPolicy\":" + reportPolicy + ",\"flowLimit\":" + flowLimit + "}";
		} else {
			answer = "{\"errorcode\":\"01\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
