/*
 * Stands in for the app's sign-in server, which can't be had here. Start it from the project's
 * root with: java stubs/LoginServer.java
 * It listens on loopback at the port of login_url in src/main/res/values/strings.xml, takes the
 * form fields username and password of a POST and checks them against stubs/accounts.txt, a name
 * and a password a line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {

    static final int PORT = 8351;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/login", LoginServer::login);
        server.start();
        System.out.println("Login server stand-in listening on http://127.0.0.1:" + PORT + "/login");
    }

    static void login(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        String username = fields.get("username");
        boolean known = false;
        for (String line : Files.readAllLines(Paths.get("stubs", "accounts.txt"))) {
            String[] account = line.trim().split("\\s+");
            known |= "POST".equals(exchange.getRequestMethod()) && account.length == 2
                    && account[0].equals(username) && account[1].equals(fields.get("password"));
        }
        String answer = known
                ? "{\"AUTHENTICATION\": {\"SUCCESS\": true, \"USERNAME\": \"" + username + "\"}, "
                        + "\"ALERTBOX\": {\"SHOW\": true, \"MESSAGE\": \"Welcome, " + username + "!\"}}"
                : "{\"AUTHENTICATION\": {\"SUCCESS\": false}, "
                        + "\"ALERTBOX\": {\"SHOW\": true, \"MESSAGE\": \"The username or password is wrong\"}}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
