/*
 * A small stand-in for the app's web server (media.fitapp.example/firefly), for runs and tests.
 * The real server can't be had here, so this one answers the same requests in the shapes the app
 * parses, from users, activities and body parameters kept in memory. They are loaded at start from
 * a plain tab-separated data file (see stubs/server/data.txt for the format) and never written
 * back. It uses only the JDK (com.sun.net.httpserver) and builds its JSON text by hand.
 *
 *   POST /firefly/api.php         form-encoded (UTF-8) pairs with an "action" pair
 *   POST /firefly/upload.php      "name" and "image" (base64), kept in memory as <name>.png
 *   GET  /firefly/upload/<n>.png  the stored image, 404 when absent
 * Repeated slashes in paths are treated as one ("/firefly//upload/1.png").
 *
 * Standalone: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes server.WebServer [dataFile [port]]
 * Tests: WebServer.start(dataFile) or start(dataFile, port), then WebServer.stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/data.txt";
    public static final int DEFAULT_PORT = 80;

    /** Field names of each record kind, in data-file column order after the kind. */
    static final String[] USER_FIELDS = {"id_user", "email", "password", "username", "firstname",
            "lastname", "genre", "birthday", "weight", "height", "level", "serial"};
    static final String[] ACTIVITY_FIELDS = {"id_user", "created_at", "name", "duration"};
    static final String[] PARAMETER_FIELDS = {"id_user", "created_at", "heart_rate", "breatning_rate",
            "blood_oxygen_saturation", "body_temperature", "calories_burned"};
    /** The user fields sent back by login and update_serial, in this order. */
    static final String[] LOGIN_FIELDS = {"lastname", "firstname", "username", "email", "birthday",
            "weight", "height", "id_user", "level", "genre"};

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static WebServer running;

    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> activities = new ArrayList<>();
    private final List<Map<String, String>> parameters = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : DEFAULT_DATA_FILE;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        WebServer server = start(dataFile, port);
        System.out.println("WebServer on http://127.0.0.1:" + server.getPort() + "/firefly/ with "
                + server.users.size() + " users from " + dataFile);
    }

    public static WebServer start(String dataFile) throws IOException {
        return start(dataFile, DEFAULT_PORT);
    }

    /**
     * Loads dataFile (the default file when null) and listens on 127.0.0.1:port (0 picks a free
     * port, see getPort()). A server started before is stopped first.
     */
    public static synchronized WebServer start(String dataFile, int port) throws IOException {
        stop();
        WebServer server = new WebServer();
        server.load(dataFile == null ? DEFAULT_DATA_FILE : dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        running = server;
        return server;
    }

    /** Stops the server started last, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static synchronized WebServer current() {
        return running;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** A copy of the stored fields of the user with this email, or null. */
    public synchronized Map<String, String> user(String email) {
        Map<String, String> u = userByEmail(email);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** The stored bytes of the image <name>.png, or null. */
    public synchronized byte[] image(String name) {
        return images.get(name + ".png");
    }

    // ---------------------------------------------------------------- data file

    /**
     * One record a line, fields separated by tabs, the record kind first:
     *   user      id_user email password username firstname lastname genre birthday weight height level serial
     *   activity  id_user created_at name duration
     *   parameter id_user created_at heart_rate breatning_rate blood_oxygen_saturation body_temperature calories_burned
     * Blank lines and lines starting with # are skipped. A created_at of the form "today-N HH:mm:ss"
     * means N days before the day the server starts, at that time.
     */
    void load(String dataFile) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cols = line.split("\t", -1);
            String[] names;
            List<Map<String, String>> table;
            switch (cols[0]) {
                case "user": names = USER_FIELDS; table = users; break;
                case "activity": names = ACTIVITY_FIELDS; table = activities; break;
                case "parameter": names = PARAMETER_FIELDS; table = parameters; break;
                default: throw new IOException(dataFile + ":" + (n + 1) + ": unknown record kind " + cols[0]);
            }
            if (cols.length != names.length + 1)
                throw new IOException(dataFile + ":" + (n + 1) + ": " + cols[0] + " needs "
                        + names.length + " fields, has " + (cols.length - 1));
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) row.put(names[i], cols[i + 1]);
            if (row.containsKey("created_at")) row.put("created_at", resolveDate(row.get("created_at")));
            table.add(row);
        }
    }

    static String resolveDate(String value) {
        if (!value.startsWith("today-")) return value;
        String[] parts = value.substring("today-".length()).split(" ", 2);
        return LocalDate.now().minusDays(Integer.parseInt(parts[0])) + " " + parts[1];
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String method = ex.getRequestMethod();
            if (path.equals("/firefly/api.php") || path.equals("/firefly/upload.php")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "POST only");
                    return;
                }
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (path.endsWith("upload.php")) upload(ex, params);
                else api(ex, params);
            } else if (path.startsWith("/firefly/upload/") && (method.equals("GET") || method.equals("HEAD"))) {
                byte[] bytes;
                synchronized (this) {
                    bytes = images.get(path.substring("/firefly/upload/".length()));
                }
                if (bytes == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, "image/png", bytes);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "error: " + e);
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, Map<String, String> p) throws IOException {
        String action = p.getOrDefault("action", "");
        String answer;
        synchronized (this) {
            switch (action) {
                case "login": answer = login(p); break;
                case "update_serial": answer = updateSerial(p); break;
                case "logout": answer = logout(p); break;
                case "add_user": answer = addUser(p); break;
                case "update_profile": answer = updateProfile(p); break;
                case "update_profile_advanced": answer = updateProfileAdvanced(p); break;
                case "reset_password": answer = resetPassword(p); break;
                case "update_password": answer = updatePassword(p); break;
                case "read_activity": answer = readActivity(p); break;
                case "read_parameter": answer = readParameter(p); break;
                default: answer = null;
            }
        }
        if (answer == null) send(ex, 400, "text/plain", action.isEmpty() ? "missing action" : "unknown action: " + action);
        else send(ex, 200, answer.startsWith("{") ? "application/json" : "text/plain", answer);
    }

    void upload(HttpExchange ex, Map<String, String> p) throws IOException {
        String name = p.getOrDefault("name", "");
        String image = p.get("image");
        if (name.isEmpty() || name.contains("/") || image == null) {
            send(ex, 400, "text/plain", "Upload failed: name and image are needed");
            return;
        }
        byte[] bytes;
        try {
            // The MIME decoder skips the line breaks of android.util.Base64.DEFAULT. A '+' sent
            // without form encoding arrives as a space, which base64 text never holds otherwise.
            bytes = Base64.getMimeDecoder().decode(image.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "Upload failed: bad base64");
            return;
        }
        synchronized (this) {
            images.put(name + ".png", bytes);
        }
        send(ex, 200, "text/plain", "Image Uploaded Successfully");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Decodes "a=1&b=2" (UTF-8); the first value of a repeated name wins. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
        return map;
    }

    // ---------------------------------------------------------------- actions (called locked)

    Map<String, String> userByEmail(String email) {
        if (email == null) return null;
        for (Map<String, String> u : users)
            if (u.get("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Map<String, String> userById(String id) {
        for (Map<String, String> u : users)
            if (u.get("id_user").equals(id)) return u;
        return null;
    }

    /** {"result":[[{user fields}]]}, as login and update_serial answer. */
    static String userJson(Map<String, String> u) {
        return "{\"result\":[[" + object(u, LOGIN_FIELDS) + "]]}";
    }

    String login(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null || !u.get("password").equals(p.get("password"))) return "no_found_user";
        String serial = p.getOrDefault("serial", "");
        String current = u.get("serial");
        if (!current.isEmpty() && !current.equals(serial)) return "ask_disconnected";
        u.put("serial", serial);
        return userJson(u);
    }

    String updateSerial(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null) return "no_found_user";
        u.put("serial", p.getOrDefault("serial", ""));
        return userJson(u);
    }

    String logout(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null || !u.get("password").equals(p.get("password"))) return "no_found_user";
        // Only the device holding the account signs it out; another device's sign-in stays.
        if (u.get("serial").equals(p.getOrDefault("serial", ""))) u.put("serial", "");
        return "success";
    }

    String addUser(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return "missing_field";
        if (userByEmail(email) != null) return "already_user";
        int maxId = 0;
        for (Map<String, String> u : users) maxId = Math.max(maxId, Integer.parseInt(u.get("id_user")));
        Map<String, String> u = new LinkedHashMap<>();
        for (String f : USER_FIELDS) u.put(f, "");
        u.put("id_user", String.valueOf(maxId + 1));
        u.put("email", email);
        u.put("password", p.get("password"));
        u.put("username", p.getOrDefault("username", ""));
        u.put("serial", p.getOrDefault("serial", ""));
        users.add(u);
        return "user_add";
    }

    String updateProfile(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null) return "no_found_user";
        copy(p, u, "genre", "birthday", "weight", "height", "level");
        return "success";
    }

    String updateProfileAdvanced(Map<String, String> p) {
        Map<String, String> u = userById(p.getOrDefault("id", ""));
        if (u == null) return "no_found_user";
        String email = p.getOrDefault("email", "").trim();
        Map<String, String> other = userByEmail(email);
        if (other != null && other != u) return "already_user";
        if (!email.isEmpty()) u.put("email", email);
        if (!p.getOrDefault("password", "").isEmpty()) u.put("password", p.get("password"));
        copy(p, u, "username", "genre", "birthday", "weight", "height", "level", "serial");
        return "success";
    }

    static void copy(Map<String, String> from, Map<String, String> to, String... fields) {
        for (String f : fields)
            if (from.containsKey(f)) to.put(f, from.get(f));
    }

    /** {"result":[["<email> <username> <code>"]]}, the code being 6 random digits. */
    String resetPassword(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null) return "no_found_user";
        String code = String.format("%06d", random.nextInt(1000000));
        return "{\"result\":[[" + quote(u.get("email") + " " + u.get("username") + " " + code) + "]]}";
    }

    String updatePassword(Map<String, String> p) {
        Map<String, String> u = userByEmail(p.get("email"));
        if (u == null || p.getOrDefault("password", "").isEmpty()) return "no_found_user";
        u.put("password", p.get("password"));
        return "success";
    }

    /** {"result":[[[{row}, ...]]]}, oldest first; no rows gives {"result":[[[]]]}. */
    String readActivity(Map<String, String> p) {
        String activity = p.getOrDefault("activity", "all");
        StringBuilder sb = new StringBuilder("{\"result\":[[[");
        String sep = "";
        for (Map<String, String> row : inRange(activities, p)) {
            if (!activity.equals("all") && !row.get("name").equals(activity)) continue;
            sb.append(sep).append(object(row, "created_at", "id_user", "name", "duration"));
            sep = ",";
        }
        return sb.append("]]]}").toString();
    }

    /** {"result":[[{row}],[{row}], ...]}, oldest first; no rows gives {"result":[]}. */
    String readParameter(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("{\"result\":[");
        String sep = "";
        for (Map<String, String> row : inRange(parameters, p)) {
            sb.append(sep).append('[').append(object(row, "created_at", "heart_rate", "breatning_rate",
                    "blood_oxygen_saturation", "body_temperature", "calories_burned")).append(']');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    /** The rows of id_user whose created_at lies in [startDate, endDate], sorted by created_at. */
    static List<Map<String, String>> inRange(List<Map<String, String>> table, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        LocalDateTime start = parseDate(p.get("startDate"));
        LocalDateTime end = parseDate(p.get("endDate"));
        String id = p.getOrDefault("id_user", "");
        if (start == null || end == null) return rows;
        for (Map<String, String> row : table) {
            LocalDateTime at = parseDate(row.get("created_at"));
            if (row.get("id_user").equals(id) && at != null && !at.isBefore(start) && !at.isAfter(end))
                rows.add(row);
        }
        rows.sort(Comparator.comparing((Map<String, String> r) -> parseDate(r.get("created_at"))));
        return rows;
    }

    static LocalDateTime parseDate(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text.trim(), DATE_TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON text

    /** {"f1":"v1",...} with every value as a JSON string. */
    static String object(Map<String, String> row, String... fields) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append(',');
            String v = row.get(fields[i]);
            sb.append(quote(fields[i])).append(':').append(quote(v == null ? "" : v));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
