/*
 * Stand-in for the video data API, for tries and tests, on 127.0.0.1 only: GET
 * /videos?search=...&fields=... lists the catalogue's videos (an id, a space and a title a line)
 * whose title holds the query; their stream URLs, /video/<id>-<quality>.mp4, answer a few bytes.
 * Start: java stubs/api/videoapi/VideoApiServer.java PORT stubs/api/videoapi/catalogue.txt
 */
package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Video API stand-in server
 */
public class VideoApiServer {
    private static final Map<String, String> QUALITIES = Map.of("stream_h264_ld_url", "ld",
            "stream_h264_url", "sd", "stream_h264_hq_url", "hq", "stream_h264_hd_url", "hd");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /**
     * Serve the catalogue on 127.0.0.1 at that port, 0 for a free one
     */
    public static HttpServer start(int port, String catalogue) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(catalogue));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String streams = "http://127.0.0.1:" + server.getAddress().getPort() + "/video/";
        server.createContext("/videos", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            List<String> found = new ArrayList<>();
            for (String line : lines) {
                String[] video = line.split(" ", 2);
                if (video[1].toLowerCase(Locale.ROOT)
                        .contains(query.get("search").toLowerCase(Locale.ROOT))) {
                    List<String> fields = new ArrayList<>();
                    for (String field : query.get("fields").split(",")) {
                        String value = field.equals("id") ? video[0]
                                : field.equals("title") ? video[1]
                                : streams + video[0] + "-" + QUALITIES.get(field) + ".mp4";
                        fields.add(quote(field) + ":" + quote(value));
                    }
                    found.add("{" + String.join(",", fields) + "}");
                }
            }
            // Every match goes into one list with no paging fields, whereas the public video API
            // returns results a page at a time with has_more.
            send(exchange, "{\"list\":[" + String.join(",", found) + "]}");
        });
        // Stream URLs answer with a short text body naming their path, not with video data as the
        // public API's stream URLs do.
        server.createContext("/video/", exchange ->
                send(exchange, "stand-in video " + exchange.getRequestURI().getPath()));
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
