// Stand-in for the IP lookup service behind Constant.GET_IP, which can't be had here: a real HTTP
// server on 127.0.0.1 that answers with the caller's address as "query", and its country and city
// from a table of address ranges (stubs/ip-ranges.csv); an address in no range gets status fail.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class IpLookupServer {

    /** Starts the server on the given port (0: any free one) and returns it. */
    public static HttpServer start(int port, Path ranges) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            long address = number(ip);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "fail");
            for (String line : Files.readAllLines(ranges)) {
                String[] range = line.split(",");
                if (!line.startsWith("#") && range.length == 4
                        && number(range[0]) <= address && address <= number(range[1])) {
                    answer.addProperty("status", "success");
                    answer.addProperty("country", range[2]);
                    answer.addProperty("city", range[3]);
                    break;
                }
            }
            answer.addProperty("query", ip);
            VpnListServer.send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    /** An IPv4 address as a number, so that ranges compare. */
    private static long number(String ip) {
        long number = 0;
        for (String part : ip.split("\\.")) {
            number = number * 256 + Long.parseLong(part);
        }
        return number;
    }

    /** Run alone from the project's root: IpLookupServer [port]. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Paths.get("stubs/ip-ranges.csv"));
        System.out.println("IP lookup at http://127.0.0.1:" + server.getAddress().getPort() + "/json/");
    }
}
