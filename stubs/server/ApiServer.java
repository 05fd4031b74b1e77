// Stand-in for the app's own HTTP server, which can't be had: the four calls the app makes
// (login, update, logout, search) on form-encoded POSTs, its users in memory, and the numbered
// videos of a folder served under /videos/. Start: java stubs/server/ApiServer.java PORT VIDEO_DIR
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {

    /** A device that has logged in. */
    public static class User {
        public int id;
        public String name, gender, chatId, status = "0";
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    private final File videos;
    private final HttpServer http;

    public ApiServer(int port, File videos) throws IOException {
        this.videos = videos;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "videos")).start();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/videos/")) {
            File file = new File(videos, path.substring("/videos/".length()));
            if (file.isFile() && file.getParentFile().equals(videos)) {
                send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        User user = users.get(form.get("android_id"));
        String json;
        switch (path) {
            case "/login":
                if (user == null) {
                    user = new User();
                    user.id = users.size() + 1;
                    users.put(form.get("android_id"), user);
                }
                user.name = form.get("name");
                user.gender = form.get("gender");
                json = "{\"status\":true,\"user_id\":" + user.id + "}";
                break;
            case "/update":
                if (user != null) {
                    user.chatId = form.get("quickblox_id");
                    user.name = form.get("name");
                }
                json = "{\"status\":" + (user != null) + "}";
                break;
            case "/logout":
                if (user != null) {
                    user.status = form.get("status");
                }
                json = "{\"status\":" + (user != null) + "}";
                break;
            case "/search":
                json = search(user, exchange.getRequestHeaders().getFirst("Host"));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String search(User user, String host) {
        for (User other : users.values()) {
            if (other != user && "1".equals(other.status) && other.chatId != null) {
                return "{\"status\":true,\"user_status\":\"1\",\"user_quick_block_id\":\"" + other.chatId + "\"}";
            }
        }
        String[] files = videos.list();
        files = files == null ? new String[0] : files;
        Arrays.sort(files);
        String link = files.length == 0 ? "" : "http://" + host + "/videos/" + files[0];
        return "{\"status\":true,\"user_status\":\"0\",\"video_count\":" + files.length + ",\"video_link\":\"" + link + "\"}";
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
