package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for YouTube's gdata v2 feed API, which is gone: a small HTTP server on
 * localhost that serves the files of a folder, ignoring the query string. XML files go
 * out as application/atom+xml (Atom) or text/xml, the rest as application/octet-stream.
 *
 * Run it alone with: java stubs/FeedServer.java [port] [folder]
 */
public final class FeedServer {
	private final HttpServer server;

	public FeedServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		// So start-index and max-results paging does nothing here, unlike gdata, which returned
		// the requested slice.
		server.createContext("/", exchange -> serve(exchange, new File(folder, exchange.getRequestURI().getPath())));
		server.start();
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String type = "application/octet-stream";
		if (file.getName().endsWith(".xml"))
			type = new String(body, StandardCharsets.UTF_8).contains("<feed") ? "application/atom+xml" : "text/xml";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File folder = new File(args.length > 1 ? args[1] : "stubs/feeds");
		new FeedServer(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
	}
}
