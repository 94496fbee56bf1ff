// Stand-in for the subscription and task-upload server (api.example, tasks.example), which can't be
// had here. It serves the subscriptions listed in subscriptions.tsv beside it and keeps uploaded
// tasks in memory, one list per subscription. Run from the project's root:
//     java stubs/server/SubscriptionServer.java PORT
// and point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionServer {

    /** Uploaded tasks (their query field) by subscription id, in the order they came. */
    public static final Map<String, List<String>> TASKS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get("stubs/server/subscriptions.tsv"));
        System.out.println("Serving on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0 picks a free one) with the subscriptions of the data file. */
    public static HttpServer start(int port, Path data) throws IOException {
        // id -> {name, password}, from lines "id<TAB>name<TAB>password"; '#' starts a comment.
        Map<String, String[]> subscriptions = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 3) {
                subscriptions.put(fields[0], new String[]{fields[1], fields[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pull_subscriptions.php", exchange -> {
            if (refuseUnlessPost(exchange)) {
                return;
            }
            List<String> entries = new ArrayList<>();
            subscriptions.forEach((id, fields) -> entries.add("{\"id\":" + json(id) + ",\"name\":" + json(fields[0])
                    + ",\"password\":" + json(fields[1]) + "}"));
            answer(exchange, 200, "{\"subscriptions_array\":[" + String.join(",", entries) + "]}");
        });
        server.createContext("/upload_task.php", exchange -> {
            if (refuseUnlessPost(exchange)) {
                return;
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String subscription = form.get("subscription");
            if (subscription == null || !subscriptions.containsKey(subscription)) {
                answer(exchange, 404, "unknown subscription");
                return;
            }
            TASKS.computeIfAbsent(subscription, id -> new CopyOnWriteArrayList<>()).add(form.get("query"));
            System.out.println("task for subscription " + subscription + " (date " + form.get("date")
                    + ", days " + form.get("frequency_permutation") + "): " + form.get("query"));
            answer(exchange, 200, "OK");
        });
        server.start();
        return server;
    }

    private static boolean refuseUnlessPost(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            return false;
        }
        answer(exchange, 405, "POST only");
        return true;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
