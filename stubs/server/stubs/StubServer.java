/*
 * Stand-in, for runs and tests on this machine, for the servers the app reads from: the file
 * server that holds the station catalogue, the news feeds and the stations' live streams. It
 * answers on loopback, both as a plain server (the catalogue's base URL is pointed at it) and as
 * an http proxy (http.proxyHost and http.proxyPort), so that the feed and stream URLs stay as
 * they are. A request path names a file under stubs/data; a path under /stream/ is a live stream
 * that sends bytes until the listener goes away or a minute has passed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Path DATA = Paths.get("stubs", "data").toAbsolutePath();

    private StubServer() {
    }

    /** Starts a server on a free loopback port and returns the port. */
    public static int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StubServer::answer);
        server.start();
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (OutputStream body = exchange.getResponseBody()) {
            if (path.startsWith("/stream/")) {
                exchange.sendResponseHeaders(200, 0);
                byte[] chunk = ("audio of " + path + "\n").repeat(400).getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 600; i++) {
                    body.write(chunk);
                    body.flush();
                    Thread.sleep(100);
                }
                return;
            }
            Path file = DATA.resolve(path.substring(1)).normalize();
            if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, bytes.length);
            body.write(bytes);
        } catch (IOException | InterruptedException listenerGone) {
            // the listener stopped reading
        }
    }
}
