/*
 * Stand-in for the BigFish sign-in server (not the real one): a small HTTP server on 127.0.0.1
 * that answers the four calls of SusiAPI from an in-memory account list. Point SusiServer at it
 * with the setting BigFishSettings.General.SusiHost = http://127.0.0.1:PORT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class SusiStandInServer {
    private static final ObjectMapper json = new ObjectMapper();

    /** Sign-up bodies by lower-case email. */
    private final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Set<String> usernames = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** Binds 127.0.0.1 on the port, 0 for a free one, and starts serving. */
    public SusiStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sallig/signin/post", exchange -> reply(exchange, true,
                signIn(json.readValue(exchange.getRequestBody(), Map.class))));
        server.createContext("/sallig/forgotpass/post", exchange -> reply(exchange, true, forgotPassword(query(exchange))));
        server.createContext("/sallig/username/post", exchange -> reply(exchange, true, username(query(exchange))));
        server.createContext("/api/rave/signup", exchange -> reply(exchange, false,
                signUp(json.readValue(exchange.getRequestBody(), Map.class))));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The sign-up body of the account, or null. */
    public Map<String, Object> getAccount(String email) {
        return accounts.get(email.toLowerCase());
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> signIn(Map<String, String> body) {
        Map<String, Object> account = accounts.get(String.valueOf(body.get("email_login")).toLowerCase());
        if (account == null) {
            return failure("email_login", field("No account uses this email address."));
        }
        if (!account.get("pass").equals(body.get("pass"))) {
            return failure("pass", field("The password is wrong."));
        }
        Map<String, Object> reply = success();
        String email = (String) account.get("email");
        reply.put("usertoken", UUID.randomUUID().toString());
        reply.put("useremail", email);
        reply.put("username", email.substring(0, email.indexOf('@')));
        return reply;
    }

    private Map<String, Object> signUp(Map<String, Object> body) {
        Object email = body.get("email");
        Object pass = body.get("pass");
        if (email == null || pass == null) {
            return failure("errors", error("1", email == null ? "email" : "pass", "An email and a password are needed."));
        }
        if (accounts.putIfAbsent(email.toString().toLowerCase(), body) != null) {
            return failure("errors", error("3", "email", "An account already uses this email address."));
        }
        return success();
    }

    private Map<String, Object> forgotPassword(Map<String, String> query) {
        String email = query.get("email_forgot");
        if (email == null || !accounts.containsKey(email.toLowerCase())) {
            return failure("email_forgot", field("No account uses this email address."));
        }
        Map<String, Object> reply = success();
        reply.put("msg", "A link to reset the password went to " + email + ".");
        return reply;
    }

    private Map<String, Object> username(Map<String, String> query) {
        String name = query.get("username");
        if (name == null || name.trim().isEmpty() || !usernames.add(name.toLowerCase())) {
            return failure("msg", "That name is empty or taken.");
        }
        return success();
    }

    private static Map<String, Object> success() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", true);
        return reply;
    }

    private static Map<String, Object> failure(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", false);
        reply.put(key, value);
        return reply;
    }

    private static Map<String, Object> field(String msg) {
        Map<String, Object> field = new HashMap<String, Object>();
        field.put("validation", "error");
        field.put("msg", msg);
        return field;
    }

    private static Map<String, Object> error(String code, String field, String message) {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("code", code);
        error.put("field", field);
        error.put("message", message);
        return error;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** The sallig calls answer in JSONP form, "(json);", the API call in plain JSON. */
    private static void reply(HttpExchange exchange, boolean jsonp, Map<String, Object> reply) throws IOException {
        String body = json.writeValueAsString(reply);
        byte[] bytes = (jsonp ? "(" + body + ");" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves on the port given, or a free one, until the process ends. */
    public static void main(String[] args) throws IOException {
        SusiStandInServer server = new SusiStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sign-in stand-in at " + server.getUrl());
    }
}
