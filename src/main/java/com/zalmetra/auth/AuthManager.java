/*
 * Keeps the server's sign-in state for every joined player. syncWhitelist fills WHITELIST from the
 * backend in the background, and onJoin checks each joining player against it. A player who passes
 * is either signed in at once or parked in pending, and the backend's checkJoin answer can then
 * kick them or sign them in. handleLogin signs in a parked player after the backend accepts a
 * launcher token or a password. tick, called repeatedly, enforces the deadline and the freeze.
 * onLeave drops the player from both pending and authed, so a rejoin starts over.
 */
package com.zalmetra.auth;

import com.mojang.logging.LogUtils;
import com.zalmetra.auth.backend.BackendClient;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Whitelist, join gate and sign-in (launcher token or /login). A player not signed in waits until
 * its deadline and, while freezeUnauthenticated, is held at its join position.
 */
public class AuthManager {

    public static final AuthManager INSTANCE = new AuthManager();
    public static final WhitelistStore WHITELIST = new WhitelistStore();
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * deadline is a wall-clock time in milliseconds; x, y and z are where the player stood at
     * join, the point tick teleports back to.
     */
    private record Pending(ServerPlayer player, long deadline, double x, double y, double z) {}

    /**
     * A player is in at most one of pending and authed: signIn removes from the first before
     * adding to the second, and onLeave clears both.
     */
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();
    private final Set<UUID> authed = ConcurrentHashMap.newKeySet();

    public void syncWhitelist(Runnable onDone) {
        BackendClient.INSTANCE.fetchWhitelist().whenComplete((entries, error) -> {
            // An empty answer may be a failure, so the loaded whitelist stays as the cache.
            if (entries != null && !entries.isEmpty()) {
                WHITELIST.update(entries);
                LOGGER.info("[ZalmeTraAuth] whitelist обновлён: {} записей", WHITELIST.size());
            } else {
                LOGGER.warn("[ZalmeTraAuth] whitelist не получен, в кэше остаётся: {}", WHITELIST.size());
            }
            // Runs on whichever thread completed the fetch, and runs even when it failed, so
            // callers waiting on it are always released.
            if (onDone != null) onDone.run();
        });
    }

    public void onJoin(ServerPlayer player) {
        String nick = player.getScoreboardName();
        String uuid = player.getUUID().toString();
        // A size of zero is taken as "not loaded yet": the server is closed unless allowed, and
        // when allowed, anyone passes this gate.
        if (WHITELIST.size() == 0) {
            if (!AuthConfig.ALLOW_JOIN_WHEN_WHITELIST_EMPTY.get()) {
                kick(player, "§cСервер закрыт: whitelist ещё не загружен. Попробуйте позже.");
                return;
            }
        } else if (!WHITELIST.contains(nick, uuid)) {
            kick(player, "§cВас нет в whitelist сервера.\n§7Подать заявку: §f" + AuthConfig.APPLICATION_LINK.get());
            return;
        }

        if (AuthConfig.REQUIRE_AUTH.get()) {
            // Example: with loginTimeoutSeconds 6 and a join at t ms, the deadline is t + 6000;
            // the 1000L keeps the product in long arithmetic.
            pending.put(player.getUUID(), new Pending(player,
                    System.currentTimeMillis() + AuthConfig.LOGIN_TIMEOUT_SECONDS.get() * 1000L,
                    player.getX(), player.getY(), player.getZ()));
            player.sendSystemMessage(Component.literal("§eВойдите через ZalmeTra Launcher или введите §f/login <пароль>§e за "
                    + AuthConfig.LOGIN_TIMEOUT_SECONDS.get() + " сек."));
        } else {
            // With requireAuth off, the player is signed in before the backend check below, which
            // can still kick them.
            signIn(player);
        }

        // An unreachable backend leaves the whitelist's answer standing.
        BackendClient.INSTANCE.checkJoin(nick, uuid).thenAccept(r -> player.getServer().execute(() -> {
            UUID id = player.getUUID();
            // A player who has left is in neither set, so a late answer for them does nothing; a
            // denial otherwise kicks even a player already signed in.
            if (!r.reachable() || !(pending.containsKey(id) || authed.contains(id))) return;
            if (!r.allowed()) {
                kick(player, "§cВход запрещён: " + r.error());
            } else if (r.authed() && signIn(player)) {
                player.sendSystemMessage(Component.literal("§aВы авторизованы."));
            }
        }));
    }

    public void onLeave(ServerPlayer player) {
        pending.remove(player.getUUID());
        authed.remove(player.getUUID());
    }

    public boolean isAuthed(ServerPlayer player) {
        return authed.contains(player.getUUID());
    }

    /** With the token or, when it is null, the password; waits for the backend and returns what to show. */
    public Component handleLogin(ServerPlayer player, String token, String password) {
        // A second login attempt is answered before any backend call is made.
        if (isAuthed(player)) return Component.literal("§eВы уже авторизованы.");
        String nick = player.getScoreboardName();
        String error;
        if (token != null) {
            // join blocks the calling thread until the backend answers.
            BackendClient.VerifyResult r = BackendClient.INSTANCE.verifySession(token, nick).join();
            // An unreachable backend and a refused token get different texts; a null error means
            // success.
            error = !r.reachable() ? "Бэкенд недоступен" : r.ok() ? null : "токен лаунчера недействителен";
        } else {
            BackendClient.LoginResult r = BackendClient.INSTANCE.login(nick, password, player.getIpAddress()).join();
            // On the password path the text shown is whatever error the backend result carries.
            error = r.ok() ? null : r.error();
        }
        if (error != null) {
            LOGGER.info("[ZalmeTraAuth] {} не авторизован: {}", nick, error);
            return Component.literal("§cОшибка авторизации: " + error);
        }
        signIn(player);
        return Component.literal("§aВы успешно авторизованы!");
    }

    private boolean signIn(ServerPlayer player) {
        // Removed from pending even when already signed in, so the deadline and freeze stop
        // applying either way.
        pending.remove(player.getUUID());
        // Set.add returns false for a duplicate, which is how callers tell a new sign-in from a
        // repeat.
        if (!authed.add(player.getUUID())) return false;
        LOGGER.info("[ZalmeTraAuth] {} авторизован", player.getScoreboardName());
        return true;
    }

    private void kick(ServerPlayer player, String reason) {
        LOGGER.info("[ZalmeTraAuth] кик {}: {}", player.getScoreboardName(), reason);
        player.connection.disconnect(Component.literal(reason));
    }

    /**
     * Each call checks every parked player once, so the deadline is checked only as often as tick
     * runs.
     */
    public void tick(MinecraftServer server, long tickCounter) {
        long now = System.currentTimeMillis();
        for (Pending p : pending.values()) {
            ServerPlayer player = p.player();
            // Strictly after the deadline; at exactly the deadline the player still waits.
            if (now > p.deadline()) {
                kick(player, "§cВремя на авторизацию истекло.");
            } else if (AuthConfig.FREEZE_UNAUTHED.get()
                    && (player.getX() != p.x() || player.getY() != p.y() || player.getZ() != p.z())) {
                player.teleportTo(p.x(), p.y(), p.z());
            }
        }
    }
}
