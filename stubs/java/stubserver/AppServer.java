// Stand-in for the app's server (the .../cppcc/?s=/portal/rongCloud/... API), which can't be had
// here. It answers the three calls the app makes, routed by the "s" query parameter, on the JDK's
// own HTTP server: getImUserList (the users of stubs/users.json), createGroup and getGroupInfo
// (groups kept in memory). Start it from the project root:
//   java stubs/java/stubserver/AppServer.java 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    private final HttpServer server;
    private final String users;
    private final Set<String> userIds = new HashSet<>();
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    private final AtomicInteger lastGroup = new AtomicInteger();

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public AppServer(int port) throws IOException {
        users = new String(Files.readAllBytes(Paths.get("stubs/users.json")), StandardCharsets.UTF_8);
        Matcher id = Pattern.compile("\"ry_id\":\\s*\"([^\"]*)\"").matcher(users);
        while (id.find())
            userIds.add(id.group(1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(Integer.parseInt(args[0]));
        System.out.println("app server stand-in on http://127.0.0.1:" + appServer.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        switch (query.getOrDefault("s", "")) {
            case "/portal/rongCloud/getImUserList":
                answer = answer("1", "", users);
                break;
            case "/portal/rongCloud/createGroup":
                answer = createGroup(form.getOrDefault("group_name", ""), form.getOrDefault("join_ids", ""));
                break;
            case "/portal/rongCloud/getGroupInfo":
                String group = groups.get(form.getOrDefault("group_id", ""));
                answer = group == null ? answer("0", "群聊不存在", "null") : answer("1", "", group);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The app appends the creator's id last to join_ids; every member must be a known user. */
    private String createGroup(String name, String joinIds) {
        if (name.trim().isEmpty() || joinIds.trim().isEmpty())
            return answer("0", "群聊名称和成员不能为空", "null");
        String[] ids = joinIds.split(",");
        for (String member : ids)
            if (!userIds.contains(member))
                return answer("0", "用户不存在：" + member, "null");
        String id = "g" + lastGroup.incrementAndGet();
        String group = "{\"id\":" + quote(id) + ",\"group_id\":" + quote(id) + ",\"group_name\":" + quote(name)
                + ",\"create_time\":" + quote(String.valueOf(System.currentTimeMillis() / 1000))
                + ",\"create_user_id\":" + quote(ids[ids.length - 1]) + ",\"joins\":" + quote(joinIds) + "}";
        groups.put(id, group);
        return answer("1", "", group);
    }

    private static String answer(String code, String msg, String data) {
        return "{\"code\":" + quote(code) + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Parses a query string or a form body. */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
