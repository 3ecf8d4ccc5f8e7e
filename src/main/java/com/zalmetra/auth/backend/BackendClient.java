/*
 * Asynchronous JSON-over-HTTP client for the auth backend, shared through a single instance and
 * one HttpClient. Each API method builds a request body and sends it through the post or get
 * helper. Both helpers turn a bad URI, network failure, non-2xx status or non-object JSON into a
 * null result. The API methods then map null to a result with reachable false, so a backend outage
 * can be told apart from a refusal.
 */
package com.zalmetra.auth.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmetra.auth.AuthConfig;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;

public class BackendClient {

    public static final BackendClient INSTANCE = new BackendClient();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One shared client with a 5-second connect timeout; each request also gets a 6-second overall
     * timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * ok means the backend answered; allowed and authed carry its verdict. reachable is false only
     * when no usable response arrived.
     */
    public record JoinResult(boolean ok, boolean allowed, boolean authed, String nick, String uuid, String error, boolean reachable) {}
    public record VerifyResult(boolean ok, String nick, String uuid, boolean reachable) {}
    public record LoginResult(boolean ok, String nick, String uuid, String error, boolean reachable) {}
    public record WhitelistEntry(String nick, String uuid) {}

    // -- generic helpers --

    private CompletableFuture<JsonObject> post(String path, JsonObject body, boolean withInternalToken) {
        // Synchronous failures, such as URI.create rejecting a bad backend URL, are caught here.
        // Together with exceptionally below, this means the returned future always completes
        // normally, possibly with null.
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder()
                    .uri(URI.create(AuthConfig.backendUrl() + path))
                    .timeout(Duration.ofSeconds(6))
                    .header("Content-Type", "application/json");
            // The internal token header is added only on request; every API method here asks for
            // it.
            if (withInternalToken) b.header("x-internal-token", AuthConfig.INTERNAL_TOKEN.get());
            // A null body is sent as an empty JSON object.
            b.POST(HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body.toString()));

            return HTTP.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString())
                    .thenApply(resp -> {
                        // Integer division keeps the status class; for example, 204 / 100 = 2
                        // passes, while 301 / 100 = 3 is rejected.
                        if (resp.statusCode() / 100 != 2) {
                            LOGGER.warn("[ZalmeTraAuth] backend {} -> HTTP {}", path, resp.statusCode());
                            return null;
                        }
                        try {
                            // A top-level array or primitive makes getAsJsonObject throw, which is
                            // caught and yields null.
                            return JsonParser.parseString(resp.body()).getAsJsonObject();
                        } catch (Exception e) {
                            LOGGER.warn("[ZalmeTraAuth] backend {} -> bad JSON: {}", path, e.toString());
                            return null;
                        }
                    })
                    .exceptionally(e -> {
                        LOGGER.warn("[ZalmeTraAuth] backend {} unreachable: {}", path, e.toString());
                        return null;
                    });
        } catch (Exception e) {
            LOGGER.warn("[ZalmeTraAuth] backend {} error: {}", path, e.toString());
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Same contract as post, but failures are not logged.
     */
    private CompletableFuture<JsonObject> get(String path, boolean withInternalToken) {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder()
                    .uri(URI.create(AuthConfig.backendUrl() + path))
                    .timeout(Duration.ofSeconds(6))
                    .header("Content-Type", "application/json")
                    .GET();
            if (withInternalToken) b.header("x-internal-token", AuthConfig.INTERNAL_TOKEN.get());
            return HTTP.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString())
                    .thenApply(resp -> {
                        if (resp.statusCode() / 100 != 2) return null;
                        try {
                            return JsonParser.parseString(resp.body()).getAsJsonObject();
                        } catch (Exception e) {
                            return null;
                        }
                    })
                    .exceptionally(e -> null);
        } catch (Exception e) {
            return CompletableFuture.completedFuture(null);
        }
    }

    private static boolean getBoolean(JsonObject o, String key) {
        // A missing key, a JSON null or a non-primitive value yields false. A string primitive is
        // parsed as text, so "true" gives true.
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static String getString(JsonObject o, String key) {
        // Never returns null; a missing or non-primitive value gives an empty string, and numbers
        // come back as their text.
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    // -- API --

    public CompletableFuture<JoinResult> checkJoin(String nick, String uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("nick", nick);
        body.addProperty("uuid", uuid);
        return post("/api/internal/join/check", body, true)
                .thenApply(o -> {
                    // No usable response gives ok false, with a fixed error text.
                    if (o == null) return new JoinResult(false, false, false, nick, uuid,
                            "Бэкенд недоступен", false);
                    boolean allowed = getBoolean(o, "allowed");
                    boolean authed = getBoolean(o, "authed");
                    String error = getString(o, "error");
                    // ok is true whenever the backend answered, even if allowed is false; error is
                    // empty when absent.
                    return new JoinResult(true, allowed, authed, nick, uuid, error, true);
                });
    }

    public CompletableFuture<VerifyResult> verifySession(String token, String nick) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("nick", nick);
        return post("/api/internal/session/verify", body, true)
                .thenApply(o -> {
                    // When not ok, the requested nick is echoed back with an empty UUID.
                    if (o == null) return new VerifyResult(false, nick, "", false);
                    boolean ok = getBoolean(o, "ok");
                    return new VerifyResult(ok, ok ? getString(o, "nick") : nick,
                            ok ? getString(o, "uuid") : "", true);
                });
    }

    public CompletableFuture<LoginResult> login(String nick, String password, String ip) {
        JsonObject body = new JsonObject();
        body.addProperty("nick", nick);
        body.addProperty("password", password);
        body.addProperty("ip", ip);
        return post("/api/internal/login", body, true)
                .thenApply(o -> {
                    if (o == null) return new LoginResult(false, nick, "", "Бэкенд недоступен", false);
                    boolean ok = getBoolean(o, "ok");
                    // The backend's error text is read only on failure, and the UUID only on
                    // success.
                    String error = ok ? "" : getString(o, "error");
                    return new LoginResult(ok, nick, ok ? getString(o, "uuid") : "", error, true);
                });
    }

    public CompletableFuture<List<WhitelistEntry>> fetchWhitelist() {
        return get("/api/internal/whitelist", true)
                .thenApply(o -> {
                    List<WhitelistEntry> out = new ArrayList<>();
                    // Any failure, a false ok flag or a missing entries key gives an empty list,
                    // which callers cannot tell apart from a genuinely empty whitelist.
                    if (o == null || !getBoolean(o, "ok") || !o.has("entries")) return out;
                    o.getAsJsonArray("entries").forEach(el -> {
                        // Non-object elements are dropped. Entries without a nick get "", which
                        // WhitelistStore.update then skips as blank.
                        if (!el.isJsonObject()) return;
                        JsonObject e = el.getAsJsonObject();
                        out.add(new WhitelistEntry(getString(e, "nick"), getString(e, "uuid")));
                    });
                    return out;
                });
    }
}
