package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the online services the parts call, which can't be had here: one HTTPS server on
 * 127.0.0.1:443 that answers each service's host (stubs/hosts maps them to this machine) from its own
 * state. Its certificate is the key store the build makes (stubs/target/stub.jks), which the JVMs that
 * run the project also use as their trust store.
 */
public class StubServer {
    private final HttpsServer server;
    private final Map<String, HttpHandler> services = new HashMap<>();

    private StubServer(HttpsServer server) {
        this.server = server;
    }

    public static StubServer start() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        StubServer stub = new StubServer(https);
        AppsService apps = new AppsService();
        stub.services.put("apps.adobe.io", apps);
        stub.services.put("apps-stage.adobe.io", apps);
        stub.services.put("apps-dev.adobe.io", apps);
        stub.services.put("actions.adobe.io", new ActionsService());
        stub.services.put("color.adobe.com", new ThemesService());
        stub.services.put("storage.adobe.io", new StorageService());
        https.createContext("/", stub::dispatch);
        https.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        HttpHandler service = services.get(host);
        try {
            if (service == null) {
                send(exchange, 404, "text/plain", ("no service at " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                service.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
