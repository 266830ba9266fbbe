/*
 * Stand-in for the coverage server, which can't be had: a small HTTPS server on loopback that
 * draws coverage tiles from the tile's position and the filter it is asked for, and serves the
 * operator list (operators whose area meets the asked bounds) and the city list from its data
 * folder (stubs/data/coverage). Its key and certificate are in that folder's keystore; the JVM
 * that talks to it trusts the same file through javax.net.ssl.trustStore. Each request is logged to
 * standard output. It runs in a JVM of its own (Robolectric's security providers break the JDK's
 * TLS server in the tests' JVM).
 * Start: java stubs/java/stub/coverage/CoverageServer.java [port] [data folder]
 */
package stub.coverage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CoverageServer {

    private static final String PASSWORD = "coverage-stub";
    private static final int TILE = 256;

    private final HttpsServer server;
    private final File dataDir;

    public CoverageServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "coverage-server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/coverage");
        new CoverageServer(port, data).start();
        System.out.println("coverage server on https://localhost:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("GET " + path + "?" + query);
        Map<String, String> params = parse(query);
        byte[] body;
        String type;
        int status = 200;
        try {
            if (path.startsWith("/tiles/")) {
                String[] parts = path.substring(7).replace(".png", "").split("/");
                body = tile(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), params);
                type = "image/png";
            } else if (path.equals("/operators")) {
                body = operators(params).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (path.equals("/cities")) {
                body = cities().getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) rows.add(line.split(",", -1));
        }
        return rows;
    }

    private String cities() throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] c : rows("cities.csv")) {
            if (json.length() > 1) json.append(',');
            json.append("{\"countryName\":").append(quote(c[0])).append(",\"name\":").append(quote(c[1]))
                .append(",\"asciiName\":").append(quote(c[2])).append(",\"region\":").append(quote(c[3]))
                .append(",\"latitude\":").append(c[4]).append(",\"longitude\":").append(c[5]).append('}');
        }
        return json.append(']').toString();
    }

    /** Operators whose area (min lat, min lng, max lat, max lng) meets the asked bounds. */
    private String operators(Map<String, String> p) throws IOException {
        double minLat = Double.parseDouble(p.get("minLat")), maxLat = Double.parseDouble(p.get("maxLat"));
        double minLng = Math.min(Double.parseDouble(p.get("minLng")), Double.parseDouble(p.get("maxLng")));
        double maxLng = Math.max(Double.parseDouble(p.get("minLng")), Double.parseDouble(p.get("maxLng")));
        StringBuilder json = new StringBuilder("[");
        for (String[] o : rows("operators.csv")) {
            boolean meets = Double.parseDouble(o[4]) <= maxLat && Double.parseDouble(o[6]) >= minLat
                && Double.parseDouble(o[5]) <= maxLng && Double.parseDouble(o[7]) >= minLng;
            if (!meets) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"networkId\":").append(o[0]).append(",\"name\":").append(quote(o[1]))
                .append(",\"hexColor\":").append(quote(o[2]))
                .append(",\"twitterHandle\":").append(o[3].isEmpty() ? "null" : quote(o[3])).append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * A 256x256 PNG: each pixel's signal quality is a smooth field over its latitude and longitude
     * that depends on the operator; each ticked network type adds its share. Red is bad and green
     * good (blue to orange on the colour-blind map); no type ticked gives a clear tile.
     */
    private static byte[] tile(int zoom, int x, int y, Map<String, String> p) throws IOException {
        boolean g23 = "true".equals(p.get("net2g3g")), g4 = "true".equals(p.get("net4g")), g5 = "true".equals(p.get("net5g"));
        boolean colorBlind = "true".equals(p.get("colorBlind"));
        int network = Integer.parseInt(p.getOrDefault("networkId", "0"));
        double n = 1 << zoom;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int py = 0; py < TILE; py++) {
            raw.write(0);
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (py + 0.5) / TILE) / n))));
            for (int px = 0; px < TILE; px++) {
                double lng = (x + (px + 0.5) / TILE) / n * 360 - 180;
                double field = 0.5 + 0.25 * Math.sin(lat * 3.1 + network) + 0.25 * Math.cos(lng * 2.3 - network * 0.7);
                double quality = (g23 ? 0.35 : 0) + (g4 ? 0.45 * field : 0) + (g5 ? 0.2 * field * field : 0);
                boolean any = g23 || g4 || g5;
                int r, g, b;
                if (colorBlind) {
                    r = (int) (255 * quality); g = (int) (140 * quality); b = (int) (255 * (1 - quality));
                } else {
                    r = (int) (255 * (1 - quality)); g = (int) (200 * quality); b = 40;
                }
                raw.write(r); raw.write(g); raw.write(b); raw.write(any ? 110 : 0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(TILE); h.writeInt(TILE); h.write(new byte[] {8, 6, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            raw.writeTo(z);
        }
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
