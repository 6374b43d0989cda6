/*
 * Stand-in network for the servers the app talks to (the theme server, OpenWeatherMap): one HTTP
 * server on 127.0.0.1 that the JVM's standard proxy setting points every http:// request at. It
 * hands each request to the stand-in registered for the request's host; an unknown host gets 502.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubProxy {
    private static HttpServer server;
    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();

    private StubProxy() {
    }

    /** Starts the proxy once and points http.proxyHost / http.proxyPort at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubProxy::route);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static void register(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    public static void unregister(String host) {
        hosts.remove(host);
    }

    private static void route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : hosts.get(host);
        if (handler == null) {
            send(exchange, 502, "no stand-in for " + host);
        } else {
            handler.handle(exchange);
        }
    }

    /** The decoded parameters of a request's raw query. */
    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Writes a whole answer and closes the exchange. */
    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
