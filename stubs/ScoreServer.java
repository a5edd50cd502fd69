/*
 * Stand-in for the game's score server, which can't be had. A plain HTTP server on a loopback
 * port, run with `java stubs/ScoreServer.java [port]` (default 8080); the game reaches it through
 * the JVM's proxy setting. It keeps submitted scores in memory while it runs:
 *   /backend/scoresubmission.asp?game=&name=&score=&series=&email=&country=  keeps one entry;
 *   /backend/globalhighscore1.asp?game=&name=&email=  answers that game's ten best entries, best
 *   first, one "name country score" row each, empty rows filling the list, as "row~~...~~{10".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

    private static final int ROWS = 10;

    private final List<Map<String, String>> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", scores::handle);
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        if (path.endsWith("/scoresubmission.asp") && !query.getOrDefault("score", "").matches("-?[0-9]{1,9}")) {
            status = 400;
            body = "score must be a whole number";
        } else if (path.endsWith("/scoresubmission.asp")) {
            entries.add(query);
            body = "OK";
        } else if (path.endsWith("/globalhighscore1.asp")) {
            body = scorecard(query.get("game"));
        } else {
            status = 404;
            body = "not found";
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String scorecard(String game) {
        List<Map<String, String>> best = new ArrayList<>();
        for (Map<String, String> entry : entries) {
            if (String.valueOf(game).equals(entry.get("game"))) {
                best.add(entry);
            }
        }
        best.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < ROWS; i++) {
            if (i < best.size()) {
                Map<String, String> entry = best.get(i);
                // the game's parser splits on "~~" and counts from "{", so neither may stand in a row
                String row = entry.get("name") + " " + entry.get("country") + " " + entry.get("score");
                body.append(row.replace("~", "-").replace("{", "("));
            }
            body.append("~~");
        }
        return body.append('{').append(ROWS).toString();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
