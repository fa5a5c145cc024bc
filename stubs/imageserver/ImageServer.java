/*
 * Stand-in for the picture host at HelperClass.IMAGE_DOWNLOAD_URL, which can't be had here.
 * It serves the files of a folder by their name (the last part of the request's path), with their
 * real length as Content-Length, and answers 404 for a file it does not hold. The app reaches it
 * through the JVM's http.proxyHost and http.proxyPort.
 * Start on its own: java stubs/imageserver/ImageServer.java FOLDER PORT
 */
package imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ImageServer {

	private final HttpServer server;

	/** Serves folder on 127.0.0.1:port; port 0 takes a free one. */
	public ImageServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ImageServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
