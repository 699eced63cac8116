// Stand-in for the pay-later (lansaro) approvals server: no user is approved, no transaction authorized.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class PayLaterServer {
    private PayLaterServer() {
    }

    /** Serves GET /paylater/simpl_buy/approved and GET /paylater/simpl_buy/authorize. */
    public static void register(HttpServer server) {
        server.createContext("/paylater", PayLaterServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/simpl_buy/approved")) {
            System.out.println("[paylater] approval asked: " + exchange.getRequestURI().getRawQuery() + " -> not approved");
            reply(exchange, 200, "application/json; charset=utf-8",
                    "{\"success\":true,\"data\":{\"approved\":false,\"first_transaction\":false}}");
        } else if (path.endsWith("/simpl_buy/authorize")) {
            // The SDK's authorization page reports through its SimplAndroid script interface.
            reply(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>Not authorized.<script>SimplAndroid.onError('Transaction not authorized');</script></body></html>");
        } else {
            reply(exchange, 404, "application/json; charset=utf-8",
                    "{\"errors\":[\"Not found\"],\"error_message\":\"No such pay-later resource\"}");
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
