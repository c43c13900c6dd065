// Stand-in for the bus app's two web services (the JSON query server and the
// api.thebus.org XML feeds), which can't be had here: serves both over HTTPS (443)
// and HTTP (80), answering every request from TransitData and the real clock.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String STARTED = "stubserver.started";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static TransitData data;

    private StubServer() {}

    /** Starts the server once per JVM (even across class loaders); later calls return at once. */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                data = new TransitData(Path.of(System.getProperty("stub.data", "stubs/server/data")));
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
                for (HttpServer server : List.of(https, http)) {
                    server.createContext("/", StubServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool());
                    server.start();
                }
            } catch (IOException e) {
                throw new UncheckedIOException("stub server failed to start", e);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on https://0.0.0.0:443 and http://0.0.0.0:80");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        Path file = Path.of(System.getProperty("stub.keystore", "target/stub-server.p12"));
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            Query q = Query.parse(exchange.getRequestURI().getRawQuery());
            LocalDateTime now = LocalDateTime.now();
            switch (path) {
                case "/tb2s/query/gsdsbl" -> json(exchange, "stops",
                        data.stopsNear(number(q, "lat"), number(q, "lon"), number(q, "zoom")));
                case "/tb2s/query/gsdsbsc" -> json(exchange, "stops", data.stopsByCode(q.get("c")));
                case "/tb2s/query/gsdsbsn" -> json(exchange, "stops", data.stopsByName(q.get("sn")));
                case "/tb2s/query/gshdsbshid" -> json(exchange, "shapes", data.shape(q.get("shid")));
                case "/tb2s/query/gsdsbshid" -> json(exchange, "stops", data.stopsOnShape(q.get("shid")));
                case "/tb2s/query/gsdids" -> json(exchange, "mainList", data.serviceDays(now.toLocalDate()));
                case "/tb2s/query/gsabdsb" -> json(exchange, "trips",
                        data.routesAtStop(q.get("stop_id"), date(q.get("selected_date"))));
                case "/tb2s/query/gsatds" -> json(exchange, "trips", data.timesAtStop(q.get("stop_id"),
                        q.get("route_id"), q.get("trip_headsign"), date(q.get("selected_date"))));
                case "/arrivals" -> xml(exchange, "stopTimes", "arrival", data.arrivals(q.get("stop"), now),
                        "stop", q.get("stop"), "timestamp", TransitData.TIMESTAMP.format(now));
                case "/vehicle" -> xml(exchange, "vehicles", "vehicle", data.vehicle(q.get("num"), now),
                        "timestamp", TransitData.TIMESTAMP.format(now));
                case "/route" -> xml(exchange, "routes", "route", data.routes(q.get("route"), q.get("headsign")));
                default -> send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Stub server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** URL-decoded query parameters; a missing parameter reads as "". */
    private record Query(Map<String, String> params) {
        static Query parse(String raw) {
            Map<String, String> params = new HashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            return new Query(params);
        }

        String get(String name) {
            return params.getOrDefault(name, "");
        }
    }

    private static double number(Query q, String name) {
        try {
            return Double.parseDouble(q.get(name).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), TransitData.DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static void json(HttpExchange exchange, String name, List<Map<String, String>> rows) throws IOException {
        StringBuilder sb = new StringBuilder("{\"").append(name).append("\":[");
        for (int i = 0; i < rows.size(); i++) {
            sb.append(i == 0 ? "{" : ",{");
            String sep = "";
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                sb.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                sep = ",";
            }
            sb.append('}');
        }
        send(exchange, 200, "application/json; charset=UTF-8", sb.append("]}").toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /** An XML document: root, then the header elements (alternating names and texts), then one element per item. */
    private static void xml(HttpExchange exchange, String root, String item, List<Map<String, String>> items,
            String... header) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root).append('>');
        for (int i = 0; i < header.length; i += 2) {
            element(sb, header[i], header[i + 1]);
        }
        for (Map<String, String> fields : items) {
            sb.append('<').append(item).append('>');
            fields.forEach((k, v) -> element(sb, k, v));
            sb.append("</").append(item).append('>');
        }
        send(exchange, 200, "text/xml; charset=UTF-8", sb.append("</").append(root).append(">\n").toString());
    }

    private static void element(StringBuilder sb, String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(name).append('>').append(escaped).append("</").append(name).append('>');
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
