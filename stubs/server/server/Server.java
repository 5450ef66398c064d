// Stand-in for the app's own rate server, which can't be had here: JDK only, it keeps in memory
// what is posted to it and listens on 127.0.0.1. Start: java stubs/server/server/Server.java 8080
//   POST /rate, /chat, /exchangers  a JSON object, kept with "time": {"_seconds": now}
//   GET /rate                       {"data": the newest rate}, 404 before any was posted
//   GET /history, /chat             {"data": [every rate or post, newest first]}
//   GET /exchangers?q=TEXT          {"data": [those with a text field containing TEXT, any case]}
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    static final Pattern TEXT_FIELD = Pattern.compile(":\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://127.0.0.1:" + args[0]);
    }

    /**
     * Starts a server that holds nothing yet; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        Map<String, List<String>> kept = new HashMap<>();
        for (String path : new String[]{"/rate", "/chat", "/exchangers"}) {
            kept.put(path, new ArrayList<>());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            List<String> items = kept.get(path.equals("/history") ? "/rate" : path);
            String query = exchange.getRequestURI().getRawQuery();
            if (items == null) {
                answer(exchange, 404, "{\"error\":\"no such path\"}");
            } else if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!body.startsWith("{") || !body.endsWith("}")) {
                    answer(exchange, 400, "{\"error\":\"a JSON object is expected\"}");
                    return;
                }
                String fields = body.substring(1, body.length() - 1).trim();
                String item = "{" + fields + (fields.isEmpty() ? "" : ",")
                        + "\"time\":{\"_seconds\":" + System.currentTimeMillis() / 1000 + "}}";
                items.add(0, item);
                answer(exchange, 200, "{\"data\":" + item + "}");
            } else if (path.equals("/rate")) {
                if (items.isEmpty()) {
                    answer(exchange, 404, "{\"error\":\"no rate posted yet\"}");
                } else {
                    answer(exchange, 200, "{\"data\":" + items.get(0) + "}");
                }
            } else {
                String text = query != null && query.startsWith("q=")
                        ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8).toLowerCase() : "";
                List<String> found = new ArrayList<>();
                for (String item : items) {
                    Matcher field = TEXT_FIELD.matcher(item);
                    boolean match = text.isEmpty();
                    while (!match && field.find()) {
                        match = field.group(1).toLowerCase().contains(text);
                    }
                    if (match) {
                        found.add(item);
                    }
                }
                answer(exchange, 200, "{\"data\":[" + String.join(",", found) + "]}");
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
