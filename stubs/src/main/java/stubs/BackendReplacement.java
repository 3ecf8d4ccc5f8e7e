// Backend replacement: a small working stand-in for the ZalmeTra backend's internal API, the four calls that BackendClient makes.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;

public class BackendReplacement {
    record Account(String nick, String uuid, String password, List<String> tokens, boolean whitelisted) {}
    record Data(String internalToken, List<Account> accounts) {}

    private static final Gson GSON = new Gson();
    private final Data data;
    /** Lowercase nicks that signed in (login or verify) since the start. */
    private final Set<String> signedIn = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    /** Answers from the data file on 127.0.0.1:port (0: a free port). */
    public BackendReplacement(Path dataFile, int port) throws IOException {
        data = GSON.fromJson(Files.readString(dataFile), Data.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("join/check", this::joinCheck);
        route("session/verify", in -> {
            Account a = find(in);
            return a != null && a.tokens().contains(in.get("token")) ? signIn(a) : Map.of("ok", false);
        });
        route("login", in -> {
            Account a = find(in);
            if (a != null && a.password().equals(in.get("password"))) return signIn(a);
            return Map.of("ok", false, "error", a == null ? "Аккаунт не найден" : "Неверный пароль");
        });
        route("whitelist", in -> Map.of("ok", true, "entries", data.accounts().stream()
                .filter(Account::whitelisted).map(a -> Map.of("nick", a.nick(), "uuid", a.uuid())).toList()));
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** A wrong or missing x-internal-token gets HTTP 401. */
    private void route(String path, Function<Map<String, String>, Map<String, ?>> handler) {
        http.createContext("/api/internal/" + path, exchange -> {
            try (exchange) {
                boolean allowed = data.internalToken().equals(exchange.getRequestHeaders().getFirst("x-internal-token"));
                Map<String, String> in = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), Map.class);
                byte[] out = allowed ? GSON.toJson(handler.apply(in == null ? Map.of() : in)).getBytes("UTF-8") : new byte[0];
                exchange.sendResponseHeaders(allowed ? 200 : 401, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
            }
        });
    }

    private Account find(Map<String, String> in) {
        return data.accounts().stream().filter(a -> a.nick().equalsIgnoreCase(in.get("nick"))).findFirst().orElse(null);
    }

    private Map<String, ?> signIn(Account a) {
        signedIn.add(a.nick().toLowerCase(Locale.ROOT));
        return Map.of("ok", true, "nick", a.nick(), "uuid", a.uuid());
    }

    /** Allowed: a whitelisted account whose stored uuid, if any, is the player's; authed: it signed in since the start. */
    private Map<String, ?> joinCheck(Map<String, String> in) {
        Account a = find(in);
        String uuid = in.getOrDefault("uuid", "");
        String error = a == null || !a.whitelisted() ? "Вас нет в whitelist"
                : !a.uuid().isEmpty() && !uuid.isEmpty() && !a.uuid().equalsIgnoreCase(uuid) ? "UUID не совпадает с аккаунтом" : "";
        return Map.of("allowed", error.isEmpty(), "authed", error.isEmpty() && signedIn.contains(a.nick().toLowerCase(Locale.ROOT)), "error", error);
    }

    /** Arguments: the data file, then the port (8787 when left out). */
    public static void main(String[] args) throws IOException {
        int port = new BackendReplacement(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8787).port();
        System.out.println("Backend replacement on http://127.0.0.1:" + port);
    }
}
