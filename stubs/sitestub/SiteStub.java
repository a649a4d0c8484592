/*
 * Stand-in for the parish site (www.parafia.example) and the cemetery site (cemetery.example),
 * for runs and tests on this machine; it is not part of the app. A small HTTP server on
 * 127.0.0.1 serves the files of a folder, one sub-folder per host (default stubs/site/), and a
 * URLStreamHandlerFactory sends the app's https:// requests to it. Hosts outside .example are
 * refused, as this machine has no other network.
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SiteStub {
    /**
     * The port and folder are kept in system properties: Robolectric loads this class again for
     * each sandbox, while the server and the handler factory are set once for the whole JVM.
     */
    static final String PORT = "sitestub.port";
    static final String FOLDER = "sitestub.folder";

    private SiteStub() {
    }

    /** Serves the given folder from now on; the first call starts the server and the routing. */
    public static synchronized void start(Path folder) throws IOException {
        System.setProperty(FOLDER, folder.toAbsolutePath().toString());
        if (System.getProperty(PORT) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", SiteStub::serve);
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().toLowerCase().endsWith(".example")) {
                    throw new IOException("No network here for " + url.getHost());
                }
                String local = "/" + url.getHost().toLowerCase() + url.getFile();
                return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), local).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
    }

    public static void start() throws IOException {
        start(Paths.get("stubs", "site"));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path folder = Paths.get(System.getProperty(FOLDER)).normalize();
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        byte[] body = new byte[0];
        int status = 404;
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
            String type = file.toString().endsWith(".json") ? "application/json" : "text/html";
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
