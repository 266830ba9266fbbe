/*
 * Stand-in for the speed-test server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers GET /ping with the caller's address, streams GET /download?bytes=n random bytes and
 * counts the bytes of POST /upload. With refuseUploads set it answers uploads 403 unread.
 * Start: java -cp <classes> stub.speedtest.SpeedTestServer [port] [--refuse-uploads]
 */
package stub.speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    private final HttpServer server;
    private final byte[] block = new byte[64 * 1024];
    private volatile boolean refuseUploads;

    public SpeedTestServer(int port) throws IOException {
        // Small replies are sent at once rather than held back for more data (Nagle).
        System.setProperty("sun.net.httpserver.nodelay", "true");
        new Random().nextBytes(block);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        });
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:8087. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setRefuseUploads(boolean refuseUploads) {
        this.refuseUploads = refuseUploads;
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        long bytes;
        try {
            bytes = Long.parseLong(query.substring(query.indexOf("bytes=") + 6));
        } catch (RuntimeException e) {
            reply(exchange, 400, "bytes=n expected");
            return;
        }
        exchange.sendResponseHeaders(200, bytes);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = bytes; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(block.length, left));
            }
        } catch (IOException e) {
            // The client stopped reading; its download phase is over.
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (refuseUploads || !"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 403, "uploads refused");
            return;
        }
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.read(buffer)) >= 0; ) {
                count += read;
            }
        }
        reply(exchange, 200, String.valueOf(count));
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        if (args.length > 1 && args[1].equals("--refuse-uploads")) {
            server.setRefuseUploads(true);
        }
        System.out.println("Speed-test server stand-in on " + server.url());
    }
}
