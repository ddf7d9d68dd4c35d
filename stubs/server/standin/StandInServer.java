/*
 * Stand-in for the servers the app talks to, which can't be had here: the content host
 * (configuration, menu, feeds, pages, images, pre-roll), the poll service, and the analytics
 * endpoints (BigData, ShinyStat, Nielsen). One HTTP server on port 80, reached through the JVM
 * hosts file stubs/hosts. It serves the content folder, counts poll votes and answers the poll
 * XML from the counts, takes BigData POSTs with 201, and records every analytics hit.
 * GET /_hits lists the hits; PUT sets a path's content, DELETE makes it missing and
 * DELETE ?restore serves the content folder's file again, so that a run can change what the app
 * is served.
 */
package standin;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String RUNNING = "standin.server.running";
    private static final byte[] MISSING = new byte[0];

    private final Path content;
    private final List<String> hits = new ArrayList<>();
    private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();
    /** poll id -> answer id -> votes */
    private final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<>();

    private StandInServer(Path content) {
        this.content = content;
    }

    /** Starts the server once per JVM, on the sample content in stubs/content. */
    public static synchronized void start() throws IOException {
        // The system property marks a running server, so every caller of start() in one JVM shares
        // a single server.
        if (System.getProperty(RUNNING) != null)
            return;
        StandInServer server = new StandInServer(Paths.get("stubs", "content").toAbsolutePath());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", server::handle);
        http.start();
        System.setProperty(RUNNING, "80");
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on port 80, content in stubs/content");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Checked before the method, so DELETE ?restore clears an override instead of marking
            // the path missing.
            if ("restore".equals(query)) {
                overrides.remove(path);
                reply(exchange, 204, null, null);
            } else if (method.equals("PUT") || method.equals("DELETE")) {
                overrides.put(path, method.equals("PUT") ? body : MISSING);
                reply(exchange, 204, null, null);
            } else if (path.equals("/_hits")) {
                synchronized (hits) {
                    reply(exchange, 200, "text/plain", String.join("\n", hits).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/poll/")) {
                Map<String, String> params = parse(query);
                String poll = params.get("p");
                if (path.equals("/poll/vote"))
                    votes.computeIfAbsent(poll, k -> new TreeMap<>()).merge(params.get("a"), 1, Integer::sum);
                reply(exchange, 200, "text/xml", pollXml(poll));
            } else if (path.startsWith("/BigData/") || path.startsWith("/cgi-bin/") || path.startsWith("/nielsen")
                    || path.startsWith("/track/")) {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                record(method + " " + exchange.getRequestURI() + (cookie != null ? " cookie=" + cookie : "")
                        + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                if (path.startsWith("/nielsen"))
                    exchange.getResponseHeaders().add("Set-Cookie", "IMRID=" + Integer.toHexString(hits.size()) + "; Path=/");
                reply(exchange, path.startsWith("/BigData/") ? 201 : 200, "text/plain", new byte[0]);
            } else {
                serve(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void record(String hit) {
        synchronized (hits) {
            hits.add(hit);
        }
    }

    private void serve(HttpExchange exchange, String path) throws IOException {
        byte[] data = overrides.get(path);
        if (data == null) {
            Path file = content.resolve(path.substring(1)).normalize();
            if (file.startsWith(content) && Files.isRegularFile(file))
                data = Files.readAllBytes(file);
        }
        // A DELETE override (MISSING) also hides a file that does exist in the content folder.
        if (data == null || data == MISSING)
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            reply(exchange, 200, type(path), data);
    }

    /**
     * With no votes for a poll the loop is empty, so a total of 0 is never divided by; two votes
     * for a and one for b give 67 and 33.
     */
    private byte[] pollXml(String poll) {
        Map<String, Integer> counts = votes.getOrDefault(poll, new TreeMap<>());
        int total = counts.values().stream().mapToInt(Integer::intValue).sum();
        StringBuilder xml = new StringBuilder("<poll><answers>");
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            xml.append("<answer id=\"").append(e.getKey()).append("\" percentage=\"")
               .append(Math.round(100f * e.getValue() / total)).append("\" vote=\"").append(e.getValue()).append("\"/>");
        }
        return xml.append("</answers></poll>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static String type(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".html")) return "text/html";
        if (path.endsWith(".xml")) return "text/xml";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(data);
            }
        }
    }

}
