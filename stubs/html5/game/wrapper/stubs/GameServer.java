package html5.game.wrapper.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's servers: the main server, the game servers and the resource host, on
 * this machine's loopback. It serves the folder that it is given: the version file, the
 * cache3.manifest, resource files (a name.gz beside a file is sent when the client takes gzip),
 * the apk with its Content-Length and Range for a resumed download, and the notices. In .xml
 * files "{self}" stands for this server's own address. Any other path, such as the device
 * reports, is answered with an empty 200. Each request line is printed.
 */
public class GameServer {
	private final HttpServer server;
	private final File root;
	/** The request lines received, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol();
		requests.add(line);
		System.out.println("[game server] " + line);
		try {
			File file = new File(root, exchange.getRequestURI().getPath());
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			File gzip = new File(file.getPath() + ".gz");
			byte[] body = new byte[0];
			if (accept != null && accept.contains("gzip") && gzip.isFile()) {
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				body = Files.readAllBytes(gzip.toPath());
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				if (file.getName().endsWith(".xml"))
					body = new String(body, StandardCharsets.UTF_8).replace("{self}", url())
							.getBytes(StandardCharsets.UTF_8);
			}
			send(exchange, body);
		} finally {
			exchange.close();
		}
	}

	/** Sends the body, or the part of it that a "Range: bytes=from-to" header asks for. */
	private void send(HttpExchange exchange, byte[] body) throws IOException {
		int from = 0;
		int to = body.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && body.length > 0) {
			String[] parts = range.substring(6).split("-", -1);
			from = Integer.parseInt(parts[0].trim());
			if (parts[1].trim().length() > 0)
				to = Math.min(to, Integer.parseInt(parts[1].trim()));
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		int length = Math.max(to - from + 1, 0);
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		if (length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body, from, length);
			out.close();
		}
	}
}
