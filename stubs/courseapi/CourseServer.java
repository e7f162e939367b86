package courseapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the course API at ApiClient.ApiUrls.COURSES_URL, which cannot be reached: a small
 * working replacement on the loopback address. It serves the endpoints as the app calls them from
 * its own data (courses.json beside this file) and keeps users, subscriptions, view and download
 * counts and reports in memory. Every call needs the basic-auth and token headers. Run it alone
 * with a port ({@code main}), or start it in-process and point COURSES_URL at {@link #url()}.
 */
public class CourseServer {
    /** How many requests have come in. */
    public final AtomicInteger requests = new AtomicInteger();
    /** Users by device id (IMEI): id, auth_key and FCM token. */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** The sub-category ids each user id subscribed to, as sent. */
    public final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    /** Each report as its form fields. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final JsonObject data;
    private final HttpServer server;

    private CourseServer(int port) throws IOException {
        try (InputStream in = CourseServer.class.getResourceAsStream("courses.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CourseServer start(int port) throws IOException {
        return new CourseServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Course API at " + start(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        form.putAll(parse(body.toString("UTF-8")));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || exchange.getRequestHeaders().getFirst("token") == null) {
            reply(exchange, 401, "Missing credentials");
            return;
        }
        JsonObject out = new JsonObject();
        switch (exchange.getRequestURI().getPath().substring(1)) {
            case "Course/all":
                out.add("courses", data.get("courses"));
                break;
            case "category/list":
                out.add("categories", data.get("categories"));
                break;
            case "SubCategory/ByCategory":
                out.add("subCategories", having("subCategories", "categoryId", form.get("CategoryId")));
                break;
            case "SubCategory/course":
                JsonArray courses = having("courses", "subCategoryId", form.get("SubCategory"));
                if (courses.size() == 0) {
                    reply(exchange, 404, "No courses in these sub-categories");
                    return;
                }
                out.add("courses", courses);
                break;
            case "docs/privacy":
                out.add("text", data.get("privacy"));
                break;
            case "docs/terms":
                out.add("text", data.get("terms"));
                break;
            case "users/add":
                String imei = form.get("IMEI");
                if (imei == null || imei.isEmpty()) {
                    reply(exchange, 406, "No device id");
                    return;
                }
                Map<String, String> user = users.get(imei);
                if (user == null) {
                    user = new HashMap<>();
                    user.put("id", String.valueOf(users.size() + 1));
                    user.put("auth_key", UUID.randomUUID().toString().replace("-", ""));
                    users.put(imei, user);
                }
                user.put("FCM", form.get("FCM"));
                JsonObject details = new JsonObject();
                details.addProperty("id", user.get("id"));
                details.addProperty("auth_key", user.get("auth_key"));
                out.add("UserDetails", details);
                break;
            case "Users/Subscribe":
                if (!userIds().contains(form.get("UserId"))) {
                    reply(exchange, 406, "Unknown user");
                    return;
                }
                subscriptions.put(form.get("UserId"), String.valueOf(form.get("SubCategory")));
                break;
            case "course/view":
            case "course/download":
                String courseId = form.get("CourseId");
                if (find("courses", courseId) == null) {
                    reply(exchange, 406, "Unknown course");
                    return;
                }
                Map<String, Integer> counts = exchange.getRequestURI().getPath().endsWith("view") ? views : downloads;
                counts.merge(courseId, 1, Integer::sum);
                out.addProperty("count", counts.get(courseId));
                break;
            case "course/reason":
                if (form.get("project") == null || form.get("project").isEmpty()) {
                    reply(exchange, 406, "No project");
                    return;
                }
                out.add("options", data.get("reasons"));
                break;
            case "course/report":
                if (find("courses", form.get("CourseId")) == null) {
                    reply(exchange, 406, "Unknown course");
                    return;
                }
                if (find("reasons", form.get("OptionId")) == null) {
                    reply(exchange, 406, "Please select a reason");
                    return;
                }
                reports.add(form);
                break;
            default:
                reply(exchange, 404, "Not found");
                return;
        }
        out.addProperty("code", 200);
        send(exchange, 200, out);
    }

    private List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> user : users.values()) {
            ids.add(user.get("id"));
        }
        return ids;
    }

    /** The items of a data list whose field is one of the comma-joined ids. */
    private JsonArray having(String list, String field, String ids) {
        List<String> wanted = ids == null ? Collections.<String>emptyList() : Arrays.asList(ids.split(","));
        JsonArray found = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (wanted.contains(item.getAsJsonObject().get(field).getAsString())) {
                found.add(item);
            }
        }
        return found;
    }

    private JsonObject find(String list, String id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        send(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
