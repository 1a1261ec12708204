/*
 * Stand-in for a back-end micro-service of the gateway (e.g. ibps-platform-provider), for a local run only.
 * Start: java stubs/ProviderStub.java <port>
 * Answers every request with JSON of the method, path, query and X-Authorization-gateway header it received.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ProviderStub {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String json = "{" + field("method", exchange.getRequestMethod()) + ","
					+ field("path", exchange.getRequestURI().getPath()) + ","
					+ field("query", exchange.getRequestURI().getQuery()) + ","
					+ field("X-Authorization-gateway", exchange.getRequestHeaders().getFirst("X-Authorization-gateway")) + "}";
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("provider stub on port " + args[0]);
	}

	private static String field(String name, String value) {
		return "\"" + name + "\":" + (value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
	}
}
