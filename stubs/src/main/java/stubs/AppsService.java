package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the apps service (apps.adobe.io and its stage and dev hosts), which can't be had here:
 * it serves the app library's catalogue for Android in the asked language and the apps' icons from
 * its data files (src/main/resources/apps).
 */
class AppsService implements HttpHandler {
    private static final Pattern CATALOGUE = Pattern.compile("/v1/apps/android/([a-z]+)");
    private static final Pattern ICON = Pattern.compile("/v1/resources/apps/android/([a-z0-9-]+)\\.png");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher catalogue = CATALOGUE.matcher(path);
        Matcher icon = ICON.matcher(path);
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, null, new byte[0]);
        } else if (catalogue.matches()) {
            answer(exchange, "/apps/android/" + catalogue.group(1) + ".json", "application/json");
        } else if (icon.matches()) {
            answer(exchange, "/apps/icons/" + icon.group(1) + ".png", "image/png");
        } else {
            StubServer.send(exchange, 404, null, new byte[0]);
        }
    }

    /** Sends a data file, or 404 when there is none (no catalogue in that language, unknown app). */
    static void answer(HttpExchange exchange, String resource, String type) throws IOException {
        try (InputStream in = AppsService.class.getResourceAsStream(resource)) {
            if (in == null) {
                StubServer.send(exchange, 404, null, new byte[0]);
            } else {
                StubServer.send(exchange, 200, type, in.readAllBytes());
            }
        }
    }
}
