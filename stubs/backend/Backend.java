/*
 * Stand-in for the portal's backend REST service, which can't be had here.
 * A small working replacement: a com.sun.net.httpserver on 127.0.0.1 that answers the app's calls
 * (JSON in and out, android's org.json), keeps its data in memory, seeded from the data files in
 * stubs/backend/data/, serves the files it holds under /files/ and prints to its log what a real
 * server would send by SMS. Each area of the API is a class of its own in this folder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {

    /** One API call: the path segments after its name, and the posted JSON body (null for GET). */
    public interface Route {
        Object answer(List<String> args, JSONObject body) throws Exception;
    }

    static final Path HOME = Paths.get("stubs", "backend");

    private final Map<String, Route> gets = new HashMap<>();
    private final Map<String, Route> posts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public final Accounts accounts;
    public final Messages messages;
    public final Applications applications;
    public final Chat chat;
    public final Documents documents;

    public Backend() throws Exception {
        accounts = new Accounts(this);
        messages = new Messages(this);
        applications = new Applications(this);
        chat = new Chat(this);
        documents = new Documents(this);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/files/", this::file);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address that the app's "URL" setting takes: endpoint names are appended to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void get(String name, Route route) {
        gets.put(name, route);
    }

    public void post(String name, Route route) {
        posts.put(name, route);
    }

    /** Reads stubs/backend/data/NAME.json. */
    public JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(HOME.resolve("data").resolve(name + ".json")), StandardCharsets.UTF_8));
    }

    /** Holds a file and returns the address it is served at. */
    public synchronized String putFile(String name, byte[] content) {
        files.put(name, content);
        return fileUrl(name);
    }

    /** The address of a held file, or of one shipped in stubs/backend/files/. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** What a real server would send as an SMS goes to the log. */
    public void sms(String number, String text) {
        System.out.println("[backend] SMS to " + number + ": " + text);
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/", -1)));
        String name = parts.remove(0);
        boolean post = "POST".equals(exchange.getRequestMethod());
        Route route = (post ? posts : gets).get(name);
        if (route == null) {
            send(exchange, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Object answer;
            synchronized (this) {
                answer = route.answer(parts, post ? new JSONObject(text) : null);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] content;
        synchronized (this) {
            content = files.get(name);
        }
        Path shipped = HOME.resolve("files").resolve(name).normalize();
        if (content == null && shipped.startsWith(HOME.resolve("files")) && Files.isRegularFile(shipped)) {
            content = Files.readAllBytes(shipped);
        }
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String type = Files.probeContentType(Paths.get(name));
            send(exchange, 200, type == null ? "application/octet-stream" : type, content);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
