package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stand-in for the cloud storage service (storage.adobe.io), which can't be had here: keeps what
 * clients put under /assets/... as files in a folder per signed-in user (the bearer token), below the
 * folder given by -Dstubs.storage.dir (a new temporary folder by default). GET of a file answers it
 * with its etag (a hash of its bytes); GET of "folder/" lists the entries with the etag of each file,
 * or of a folder's "manifest"; PUT writes a file, refused with 412 when If-Match names another
 * version; DELETE removes a file or folder.
 */
public class StorageService implements HttpHandler {
    private final Path root;

    public StorageService() throws IOException {
        String dir = System.getProperty("stubs.storage.dir");
        root = dir != null ? Paths.get(dir) : Files.createTempDirectory("storage");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getPath();
        if (auth == null || !auth.startsWith("Bearer ")) {
            StubServer.send(exchange, 401, "text/plain", "sign in first".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.startsWith("/assets/")) {
            StubServer.send(exchange, 400, "text/plain", ("bad path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The user's folder is named after the token text itself, with any character outside
        // letters, digits and "._@-" turned into "_", so a new token for the same user opens an
        // empty folder here, unlike the real service, which keeps files with the account rather
        // than with the token.
        Path file = root.resolve(auth.substring(7).replaceAll("[^A-Za-z0-9._@-]", "_")).resolve(path.substring(1));
        switch (exchange.getRequestMethod()) {
            case "GET":
                get(exchange, file, path.endsWith("/"));
                break;
            case "PUT":
                put(exchange, file);
                break;
            case "DELETE":
                delete(exchange, file);
                break;
            default:
                StubServer.send(exchange, 405, "text/plain", new byte[0]);
        }
    }

    private void get(HttpExchange exchange, Path file, boolean listing) throws IOException {
        if (listing ? !Files.isDirectory(file) : !Files.isRegularFile(file)) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (!listing) {
            exchange.getResponseHeaders().set("ETag", etag(file));
            StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            StringBuilder list = new StringBuilder("{\"children\":[");
            try (Stream<Path> entries = Files.list(file)) {
                for (Path entry : (Iterable<Path>) entries.sorted()::iterator) {
                    Path versioned = Files.isDirectory(entry) ? entry.resolve("manifest") : entry;
                    list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                            .append("{\"name\":\"").append(entry.getFileName()).append("\",\"etag\":")
                            .append(Files.isRegularFile(versioned) ? "\"" + etag(versioned).replace("\"", "\\\"") + "\"" : "null").append('}');
                }
            }
            StubServer.send(exchange, 200, "application/json", list.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void put(HttpExchange exchange, Path file) throws IOException {
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        boolean exists = Files.isRegularFile(file);
        if (ifMatch != null && (!exists || !ifMatch.equals(etag(file)))) {
            StubServer.send(exchange, 412, "text/plain", "version changed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        exchange.getResponseHeaders().set("ETag", etag(file));
        StubServer.send(exchange, exists ? 200 : 201, "text/plain", new byte[0]);
    }

    private void delete(HttpExchange exchange, Path file) throws IOException {
        if (!Files.exists(file)) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (Stream<Path> all = Files.walk(file)) {
            for (Path entry : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(entry);
            }
        }
        StubServer.send(exchange, 204, null, new byte[0]);
    }

    private static String etag(Path file) throws IOException {
        try {
            return "\"" + new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file))).toString(16) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
