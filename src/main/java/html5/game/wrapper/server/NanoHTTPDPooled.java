package html5.game.wrapper.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The embedded server's base on NanoHTTPD: hands each request to serve(uri, method, header,
 * parms, files), whose own version serves the file under wwwRoot.
 */
public class NanoHTTPDPooled extends NanoHTTPD {
	private final File wwwRoot;

	public NanoHTTPDPooled(int port, File wwwRoot) throws IOException {
		super(port);
		this.wwwRoot = wwwRoot;
	}

	/**
	 * Listens on the port given to the constructor, which the argument names again.
	 */
	@Override
	public void start(int port) throws IOException {
		super.start(SOCKET_READ_TIMEOUT);
	}

	public void close() {
		stop();
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> body = new HashMap<String, String>();
		try {
			session.parseBody(body);
		} catch (Exception e) {
		}
		Properties header = new Properties();
		header.putAll(session.getHeaders());
		Properties parms = new Properties();
		parms.putAll(session.getParms());
		Properties files = new Properties();
		files.putAll(body);
		return serve(session.getUri(), session.getMethod().name(), header, parms, files);
	}

	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		File file = new File(wwwRoot, uri);
		if (!file.isFile())
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		try {
			return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri),
					new FileInputStream(file), file.length());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
		}
	}
}
