// A stand-in for the template server that the app's URLs name (https://templates.example/), which
// cannot be had here: a small HTTP server on the loopback address that serves the files of one
// folder under their paths and answers 404 for a file that it lacks (or drops the connection part way
// through a file, when told to), and a URL handler that sends
// the app's https://templates.example/ URLs to it inside the JVM that runs the app (the tests and
// the start command). The URLs in the app stay as they are; any other https host is unreachable.
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;

public final class TemplateServer {

    private static HttpServer server;
    private static volatile File root;
    private static volatile int dropAfter;

    /**
     * Serves folder from now on; the first call starts the server and routes the URLs to it.
     */
    public static synchronized void serve(File folder) throws IOException {
        root = folder;
        dropAfter = -1;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", TemplateServer::answer);
            server.start();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Router() : null);
        }
    }

    /** From now on the connection drops after that many bytes of a file, as a failing network does. */
    public static void dropAfter(int bytes) {
        dropAfter = bytes;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            if (dropAfter >= 0) { // chunked, so that the client sees the body end too soon
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, dropAfter);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static final class Router extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"templates.example".equals(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            int port = server.getAddress().getPort();
            return new URL("http", server.getAddress().getHostString(), port, url.getFile()).openConnection();
        }
    }
}
