// Stand-in for the two servers the app calls, on this machine: the apps API (GET /apps answers
// the apps list from a data file) and the IP lookup at web_ip (any other path answers the
// caller's country_code and in_eu from a table of client addresses; 404 for an address not in it).
// Usage: java stubs/StubServer.java PORT [APPS_JSON] [ADDRESS_TABLE]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path apps = Path.of(args.length > 1 ? args[1] : "stubs/apps.json");
        Path table = Path.of(args.length > 2 ? args[2] : "stubs/addresses.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/apps", exchange -> answer(exchange, 200, Files.readString(apps)));
        server.createContext("/", exchange -> {
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            for (String line : Files.readAllLines(table)) {
                // address country_code in_eu
                String[] row = line.trim().split("\\s+");
                if (row.length == 3 && row[0].equals(client)) {
                    answer(exchange, 200, "{\"country_code\":\"" + row[1] + "\",\"in_eu\":" + row[2] + "}");
                    return;
                }
            }
            answer(exchange, 404, "{\"error\":\"unknown address " + client + "\"}");
        });
        server.start();
        System.out.println("Stub server on port " + port);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
