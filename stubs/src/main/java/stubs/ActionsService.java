package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the workflow actions service (actions.adobe.io), which can't be had here: it serves
 * the actions that apps offer from its data file (src/main/resources/actions/actions.json).
 */
class ActionsService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && "/v1/actions".equals(exchange.getRequestURI().getPath())) {
            AppsService.answer(exchange, "/actions/actions.json", "application/json");
        } else {
            StubServer.send(exchange, 404, null, new byte[0]);
        }
    }
}
