package html5.game.wrapper.server;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Embedded HTTP server; without a RequestHandler it falls back to the base class's serving of
 * wwwRoot.
 */
public class HttpServer extends NanoHTTPDPooled {
	public interface RequestHandler{
		public abstract Response onRequestReceived(String uri, String method, 
			Properties header, Properties parms, Properties files);
	}
	
	public static final String TAG = "HttpServer";
	private static int serverPort = 8080;
	private static HttpServer server;
	
	private HttpServer.RequestHandler requestHandler;
	
	/**
	 * Drops the reference only; it does not stop the running server.
	 */
	public static void destroySelf(){
		server = null;
	}
	
	/**
	 * Lazily created singleton on port 8080; a later dir argument is ignored once an instance
	 * exists. Null when the server fails to start.
	 */
	public static HttpServer getInstance(File dir) {
		if (server != null)return server;
		
		try {
			server = new HttpServer(serverPort, dir, null);
			server.start(serverPort);
		}
		catch(Exception e) {
			// a server that failed to start is not kept, so a later call starts one again
			server = null;
		}
		return server;
	}
	
	public HttpServer(int port, File wwwRoot, HttpServer.RequestHandler handler) throws IOException {
		super(port, wwwRoot);
		this.requestHandler = handler;
	}
	
	public HttpServer.RequestHandler getRequestHandler(){
		return this.requestHandler;
	}
	
	@Override
	public Response serve( String uri, String method, Properties header, Properties parms, Properties files ) {
		if (requestHandler == null ) return super.serve(uri, method, header, parms, files);
		return this.requestHandler.onRequestReceived(uri, method, header, parms, files);
	}
}
