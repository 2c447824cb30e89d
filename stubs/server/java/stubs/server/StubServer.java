/*
 * Stand-in for the platform's servers (mobile API, store web API, page view, accounts server): one small
 * HTTPS server that tests and examples start in-process. The hosts the code names resolve to this machine
 * through stubs/hosts (-Djdk.net.hosts.file); the certificate made at build time is trusted through
 * -Djavax.net.ssl.trustStore. Each Route answers its own endpoints from the request it gets.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String MAINTENANCE = "maintenance";
    public static final String UNREGISTERED_USER = "unregisteredUser";
    public static final String TERMS_TO_AGREE = "termsToAgree";

    /**
     * Robolectric may load this class in more than one class loader, so the one server and its state are
     * kept in JDK types under a system property that every copy sees.
     */
    private static final String STATE_KEY = "stubs.server.state";

    private StubServer() {
    }

    /** One request the server received. */
    public static final class Call {
        public final String method, host, path, query, body;
        private final Map<String, String> headers;

        @SuppressWarnings("unchecked")
        private Call(Map<String, Object> raw) {
            method = (String) raw.get("method");
            host = (String) raw.get("host");
            path = (String) raw.get("path");
            query = (String) raw.get("query");
            body = (String) raw.get("body");
            headers = (Map<String, String>) raw.get("headers");
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            String value = find(query, name);
            if (value == null && !body.startsWith("{")) {
                value = find(body, name);
            }
            return value;
        }

        private static String find(String encoded, String name) {
            if (encoded == null) {
                return null;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** What the server answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Reply(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
            this.location = location;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json, null);
        }

        public static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html, null);
        }

        public static Reply redirect(String location) {
            return new Reply(302, "text/plain", "", location);
        }
    }

    /** Answers the endpoints of one server, or null when the call is not one of them. */
    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get(STATE_KEY);
            if (state == null) {
                Map<String, Object> fresh = new ConcurrentHashMap<>();
                fresh.put("switches", ConcurrentHashMap.newKeySet());
                fresh.put("calls", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
                System.getProperties().put(STATE_KEY, fresh);
                state = fresh;
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> switches() {
        return (Set<String>) state().get("switches");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rawCalls() {
        return (List<Map<String, Object>>) state().get("calls");
    }

    /** Starts the server once in this JVM, on port 443 of the address that stubs/hosts maps the hosts to. */
    public static void start() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.containsKey("server")) {
                return;
            }
            try {
                char[] password = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer server = HttpsServer.create(new InetSocketAddress(bindAddress(), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StubServer::handle);
                server.start();
                state.put("server", server);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    private static InetAddress bindAddress() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        for (String line : Files.readAllLines(Paths.get(hosts))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return InetAddress.getByName(line.split("\\s+")[0]);
            }
        }
        return InetAddress.getLoopbackAddress();
    }

    /** All switches off, call log cleared. */
    public static void reset() {
        switches().clear();
        rawCalls().clear();
    }

    public static void set(String name, boolean on) {
        if (on) {
            switches().add(name);
        } else {
            switches().remove(name);
        }
    }

    public static boolean is(String name) {
        return switches().contains(name);
    }

    public static List<Call> calls() {
        List<Call> calls = new ArrayList<>();
        synchronized (rawCalls()) {
            for (Map<String, Object> raw : rawCalls()) {
                calls.add(new Call(raw));
            }
        }
        return calls;
    }

    public static Call lastCall(String pathPart) {
        List<Call> calls = calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.contains(pathPart)) {
                return calls.get(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> raw = new TreeMap<>();
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        String host = headers.getOrDefault("host", "");
        raw.put("method", exchange.getRequestMethod());
        raw.put("host", host.replaceFirst(":\\d+$", ""));
        raw.put("path", exchange.getRequestURI().getRawPath());
        raw.put("query", exchange.getRequestURI().getRawQuery());
        raw.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        raw.put("headers", headers);
        rawCalls().add(raw);
        Call call = new Call(raw);

        Reply reply;
        try {
            reply = answer(call);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":{\"code\":500,\"reason\":\"" + e + "\"}}");
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply answer(Call call) throws Exception {
        Route[] routes = {new StoreWebApiRoutes(), new MobileApiRoutes(), new PageViewRoutes(), new AccountsRoutes()};
        for (Route route : routes) {
            Reply reply = route.answer(call);
            if (reply != null) {
                return reply;
            }
        }
        return Reply.json(404, "{\"error\":{\"code\":404,\"reason\":\"no such endpoint: " + call.path + "\"}}");
    }
}
