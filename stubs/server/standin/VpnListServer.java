// Stand-in for the VPN list API behind Constant.GET_SERVER, which can't be had here: a real HTTP
// server on 127.0.0.1 that answers any GET with the servers of a JSON data file (stubs/servers.json),
// success false when it lists none, and serves /flag.png, the placeholder that their flag URLs name.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VpnListServer {

    /** Starts the server on the given port (0: any free one) and returns it. */
    public static HttpServer start(int port, Path servers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String json = Files.readString(servers).replace("{base}", base);
            JsonArray list = JsonParser.parseString(json).getAsJsonArray();
            JsonObject answer = new JsonObject();
            answer.addProperty("success", list.size() > 0);
            answer.add("message", list);
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/flag.png", exchange ->
                send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs/flag.png"))));
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Run alone from the project's root: VpnListServer [port]. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs/servers.json"));
        System.out.println("VPN list API at http://127.0.0.1:" + server.getAddress().getPort() + "/listServer");
    }
}
