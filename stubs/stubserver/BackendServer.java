// Stand-in for the app's backend, which can't be had here: app-config, the client profile and its
// photo, kept in memory. Run: java stubs/stubserver/BackendServer.java PORT [MIN_BUILD [STORE_URL]]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String[] FIELDS = {"client_id", "slc_id", "salon_id", "firstname", "lastname", "email", "phone"};
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");

    /** Builds below this number are told to update. */
    public int minBuild;
    private final String storeUrl;
    private final HttpServer server;
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    public BackendServer(int port, int minBuild, String storeUrl) throws IOException {
        this.minBuild = minBuild;
        this.storeUrl = storeUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app-config", this::appConfig);
        server.createContext("/get-profile", this::getProfile);
        server.createContext("/put-profile", this::putProfile);
        server.createContext("/wsimagesharing/imageInsert", this::imageInsert);
        server.createContext("/images/", this::image);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? args[2] : "");
        System.out.println("Backend stand-in at " + s.url());
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void appConfig(HttpExchange ex) throws IOException {
        String build = ex.getRequestHeaders().getFirst("build-number");
        if (build == null || !build.matches("\\d+")) {
            send(ex, 400, "{\"status\":false,\"message\":\"build-number is required\"}".getBytes(UTF_8));
            return;
        }
        boolean force = Integer.parseInt(build) < minBuild;
        String message = force ? "Build " + build + " is no longer supported. Please update to build " + minBuild + " or later." : "";
        json(ex, "{\"status\":true,\"message\":\"\",\"data\":{\"is_force_update_required\":" + force + ",\"store_url\":" + quote(storeUrl)
                + ",\"alert_title\":\"Update required\",\"alert_message\":" + quote(message) + "}}");
    }

    private void getProfile(HttpExchange ex) throws IOException {
        String query = "&" + ex.getRequestURI().getQuery() + "&";
        Map<String, String> p = profiles.getOrDefault(param(query, "salon_id") + "/" + param(query, "slc_id"), Map.of());
        String client = p.get("client_id");
        String image = client != null && photos.containsKey(client) ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + client : "";
        StringBuilder out = new StringBuilder("{");
        for (String field : new String[]{"firstname", "lastname", "phone", "email"}) {
            out.append(quote(field)).append(':').append(quote(p.getOrDefault(field, ""))).append(',');
        }
        json(ex, out.append("\"image\":").append(quote(image)).append('}').toString());
    }

    private static String param(String query, String name) {
        int at = query.indexOf("&" + name + "=");
        return at < 0 ? null : query.substring(at + name.length() + 2, query.indexOf('&', at + 1));
    }

    private void putProfile(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        Map<String, String> p = new HashMap<>();
        for (String field : FIELDS) {
            if (!parts.containsKey(field)) {
                json(ex, "{\"status\":false}");
                return;
            }
            p.put(field, new String(parts.get(field), UTF_8));
        }
        profiles.put(p.get("salon_id") + "/" + p.get("slc_id"), p);
        if (parts.containsKey("image")) {
            photos.put(p.get("client_id"), parts.get("image"));
        }
        json(ex, "{\"status\":true}");
    }

    private void imageInsert(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        boolean ok = parts.containsKey("image") && parts.containsKey("client_id");
        if (ok) {
            photos.put(new String(parts.get("client_id"), UTF_8), parts.get("image"));
        }
        json(ex, "{\"status\":" + ok + "}");
    }

    private void image(HttpExchange ex) throws IOException {
        byte[] photo = photos.get(ex.getRequestURI().getPath().substring("/images/".length()));
        if (photo == null) {
            send(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            send(ex, 200, photo);
        }
    }

    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (end > 0 && name.find() && name.start() < end) {
                parts.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1));
            }
        }
        return parts;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
