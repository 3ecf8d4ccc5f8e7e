/*
 * Runs the whole mod end to end against one shared dedicated server. A static block starts the
 * backend replacement from a data file, loads the mod as on a client, and points the config at the
 * replacement. It then starts the server and waits for the first whitelist sync. Tests join
 * players through the server, and after each test, reset disconnects them, restores every config
 * value tests change, and re-syncs the whitelist, so no sign-in or whitelist edit leaks into the
 * next test. Backend answers arrive asynchronously, so assertions on them poll with await.
 */
package com.zalmetra.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.zalmetra.auth.backend.BackendClient.WhitelistEntry;
import com.zalmetra.auth.client.ClientAuth;
import com.zalmetra.auth.network.AuthTokenPayload;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import static net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import stubs.BackendReplacement;

/** The mod as the host loads it on a client, with a dedicated server against the backend replacement. */
class ZalmeTraAuthTest {

    static final ModContainer MOD;
    /**
     * true makes it dedicated; integratedServerStandsAside builds a separate non-dedicated one.
     */
    static final MinecraftServer SERVER = new MinecraftServer(true);
    static final String BACKEND_URL;
    /**
     * Every player joined through join, so reset can disconnect them all.
     */
    static final List<ServerPlayer> JOINED = new ArrayList<>();

    static {
        try {
            BACKEND_URL = "http://127.0.0.1:" + new BackendReplacement(Path.of("stubs/backend-data.json"), 0).port();
            MOD = ModContainer.load(ZalmeTraAuth.class, net.neoforged.api.distmarker.Dist.CLIENT);
        } catch (Exception e) {
            // Any failure here fails every test in the class instead of leaving fields unset.
            throw new ExceptionInInitializerError(e);
        }
        // Set before SERVER.start so the startup sync already talks to the replacement.
        AuthConfig.BACKEND_URL.set(BACKEND_URL);
        AuthConfig.INTERNAL_TOKEN.set("dev-internal-token");
        SERVER.start();
        // The startup sync is asynchronous; without this wait the first tests could see an empty
        // whitelist.
        await(AuthManager.WHITELIST::isLoaded);
    }

    @AfterEach
    void reset() throws InterruptedException {
        // Disconnecting posts the logged-out event, which clears AuthManager's state; players
        // already kicked are skipped by disconnect itself.
        JOINED.forEach(p -> p.connection.disconnect(Component.literal("left")));
        JOINED.clear();
        AuthConfig.BACKEND_URL.set(BACKEND_URL);
        AuthConfig.INTERNAL_TOKEN.set("dev-internal-token");
        AuthConfig.REQUIRE_AUTH.set(true);
        AuthConfig.ALLOW_JOIN_WHEN_WHITELIST_EMPTY.set(false);
        // Long enough that players in other tests are not kicked while a test is still waiting;
        // playerNotSignedInInTimeIsKicked shortens it.
        AuthConfig.LOGIN_TIMEOUT_SECONDS.set(6);
        CountDownLatch synced = new CountDownLatch(1);
        // Undoes tests that replace the whitelist with update; the result of the 10 s wait is
        // ignored.
        AuthManager.INSTANCE.syncWhitelist(synced::countDown);
        synced.await(10, TimeUnit.SECONDS);
    }

    static ServerPlayer join(String nick) {
        ServerPlayer player = SERVER.join(nick);
        JOINED.add(player);
        return player;
    }

    /** The launcher's client joins with the token property set, or none for null. */
    static ServerPlayer joinWithToken(String nick, String token) {
        // The property is read during joinServer, so it has to be set before that call and is
        // cleared after, leaving the next join with no token.
        if (token != null) System.setProperty(ClientAuth.TOKEN_PROPERTY, token);
        ServerPlayer player = join(nick);
        Minecraft.getInstance().joinServer(player);
        System.clearProperty(ClientAuth.TOKEN_PROPERTY);
        return player;
    }

    /** Returns the last message the player was sent; console(...) all that the console is sent. */
    static String command(ServerPlayer player, String command) {
        SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        // Reads the last message, so it is right only when the command answers synchronously.
        return player.messages.get(player.messages.size() - 1);
    }

    static List<String> console(String command) {
        var console = SERVER.createCommandSourceStack();
        SERVER.getCommands().performPrefixedCommand(console, command);
        // The list keeps growing after return as asynchronous replies arrive, which is why tests
        // can await on its size.
        return console.messages();
    }

    static void await(BooleanSupplier condition) {
        // Polls every 20 ms (20_000_000 ns) and fails after 10 s (10_000_000_000 ns).
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
            assertTrue(System.nanoTime() < end, "not within 10 s");
        }
    }

    static boolean canceledBreak(ServerPlayer player) {
        // A canceled event means the mod blocked the break.
        return EVENT_BUS.post(new BlockEvent.BreakEvent(player)).isCanceled();
    }

    @Test
    void startRegistersCommandsEventsAndPayload() {
        assertTrue(console("mdauth status").get(0).contains("ZalmeTra Auth"));
        // Dave gets at least the login prompt, showing the join event reached AuthManager.
        assertFalse(join("Dave").messages.isEmpty(), "ServerEvents passed the join on");
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(AuthTokenPayload.TYPE));
    }

    @Test
    void startingServerSyncsWhitelist() {
        // Six entries, as served from the backend data file; Mallory is not among them.
        assertEquals(6, AuthManager.WHITELIST.size());
        assertFalse(AuthManager.WHITELIST.isWhitelisted("Mallory"));
    }

    @Test
    void configFileIsReadWithinRanges(@TempDir Path dir) throws Exception {
        // Expected to come back trimmed of the trailing slashes, and the out-of-range sync
        // interval of 0 to read back as 5.
        Files.writeString(dir.resolve("zalmetraauth-server.toml"), "backendUrl = \"" + BACKEND_URL + "//\"\n"
                + "syncIntervalMinutes = 0\nloginTimeoutSeconds = 9\nfreezeUnauthenticated = false\n");
        MOD.loadConfigs(dir);
        assertEquals(BACKEND_URL, AuthConfig.backendUrl());
        assertEquals(5, AuthConfig.SYNC_INTERVAL_MINUTES.get());
        assertEquals(9, AuthConfig.LOGIN_TIMEOUT_SECONDS.get());
        assertFalse(AuthConfig.FREEZE_UNAUTHED.get());
        // reset does not restore freezeUnauthenticated, so it is set back here.
        AuthConfig.FREEZE_UNAUTHED.set(true);
    }

    @Test
    void integratedServerStandsAside() {
        // Mallory is not whitelisted, yet on a non-dedicated server she is neither kicked,
        // prompted nor blocked.
        ServerPlayer player = new MinecraftServer(false).join("Mallory");
        assertNull(player.connection.disconnectReason);
        assertTrue(player.messages.isEmpty());
        assertFalse(canceledBreak(player));
    }

    @Test
    void joinGateKeepsWhitelistedNickAndUuid() {
        assertNull(join("Alice").connection.disconnectReason);
        assertTrue(join("Mallory").connection.disconnectReason.contains(AuthConfig.APPLICATION_LINK.get()));
        // Notch's name is whitelisted, but the UUID this server gives him does not match.
        assertNotNull(join("Notch").connection.disconnectReason, "uuid differs from the whitelisted one");
    }

    @Test
    void emptyWhitelistClosesServerUnlessAllowed() {
        // An empty update brings the size to zero, which the join gate reads as not loaded.
        AuthManager.WHITELIST.update(List.of());
        assertTrue(join("Dave").connection.disconnectReason.contains("закрыт"));
        AuthConfig.ALLOW_JOIN_WHEN_WHITELIST_EMPTY.set(true);
        assertNull(join("Erin").connection.disconnectReason);
    }

    @Test
    void reachableBackendDeniesStaleWhitelistEntry() {
        // Mallory with an empty UUID passes the local gate; only the backend's checkJoin denial
        // kicks her, hence the await.
        AuthManager.WHITELIST.update(List.of(new WhitelistEntry("Mallory", "")));
        ServerPlayer mallory = join("Mallory");
        await(() -> mallory.connection.disconnectReason != null);
        assertTrue(mallory.connection.disconnectReason.contains("Вход запрещён"));
    }

    @Test
    void leaveForgetsSignInAndBackendPreAuthorizesRejoin() {
        ServerPlayer alice = join("Alice");
        command(alice, "login alice-pass");
        assertTrue(AuthManager.INSTANCE.isAuthed(alice));
        // The event is posted directly to imitate leaving without a kick.
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        assertFalse(AuthManager.INSTANCE.isAuthed(alice));
        ServerPlayer again = join("Alice");
        // No /login on the rejoin: the backend's checkJoin answer signs Alice in.
        await(() -> AuthManager.INSTANCE.isAuthed(again));
    }

    @Test
    void launcherTokenSignsPlayerIn() {
        ServerPlayer quiet = joinWithToken("Dave", null);
        ServerPlayer carol = joinWithToken("Carol", "carol-launcher-token");
        await(() -> carol.messages.contains("§aВы успешно авторизованы!"));
        // The one message is the login prompt, showing that a client with no token sends nothing.
        assertEquals(1, quiet.messages.size(), "with no token nothing is sent, only the prompt shown");
        quiet.connection.disconnect(Component.literal("left"));
        ServerPlayer dave = joinWithToken("Dave", "carol-launcher-token");
        // Two messages: the prompt, then the error for Carol's token used by Dave.
        await(() -> dave.messages.size() == 2);
        assertTrue(dave.messages.get(1).contains("токен лаунчера недействителен"));
    }

    @Test
    void loginCommandSignsInWithPassword() {
        ServerPlayer bob = join("Bob");
        assertTrue(command(bob, "login wrong").contains("Неверный пароль"));
        assertFalse(AuthManager.INSTANCE.isAuthed(bob));
        // "l  bob pass " uses the l alias: after stripping, the greedy argument gets "bob pass",
        // spaces inside kept.
        assertTrue(command(bob, "l  bob pass ").contains("успешно"));
        assertTrue(command(bob, "login bob pass").contains("уже"));
        // The console has no player, so login refuses it.
        assertEquals(List.of("Команда доступна только игрокам."), console("login bob pass"));
    }

    @Test
    void loginFailsWhenBackendUnreachableOrRefusesToken() {
        ServerPlayer dave = join("Dave");
        // A wrong internal token is expected to show as the backend being unreachable, the same as
        // a closed port.
        AuthConfig.INTERNAL_TOKEN.set("wrong");
        assertTrue(command(dave, "login dave-pass").contains("Бэкенд недоступен"));
        AuthConfig.BACKEND_URL.set("http://127.0.0.1:1");
        assertTrue(command(dave, "login dave-pass").contains("Бэкенд недоступен"));
        assertFalse(AuthManager.INSTANCE.isAuthed(dave));
    }

    @Test
    void playerNotSignedInInTimeIsKicked() {
        // A deadline of 2 s gives tick time to kick well inside await's 10 s limit.
        AuthConfig.LOGIN_TIMEOUT_SECONDS.set(2);
        ServerPlayer dave = join("Dave");
        await(() -> dave.connection.disconnectReason != null);
        assertTrue(dave.connection.disconnectReason.contains("истекло"));
    }

    @Test
    void freezeHoldsUnsignedPlayerUntilLogin() {
        ServerPlayer erin = join("Erin");
        erin.teleportTo(10, 64, 10);
        // tick puts Erin back at her join position, which this test takes to be x 0 and y 0.
        await(() -> erin.getX() == 0 && erin.getY() == 0);
        assertTrue(canceledBreak(erin));
        // While not signed in, even mdauth is blocked.
        assertTrue(command(erin, "mdauth status").contains("Команды недоступны"));
        assertTrue(command(erin, "login erin-pass").contains("успешно"));
        assertFalse(canceledBreak(erin));
    }

    @Test
    void mdauthSyncReportsCountAndKeepsCacheOnFailure() {
        List<String> done = console("mdauth sync");
        // The first reply is synchronous; the count follows once the asynchronous sync ends.
        assertTrue(done.get(0).contains("Запрашиваем"));
        await(() -> done.size() == 2);
        assertTrue(done.get(1).contains("6 записей"));
        AuthConfig.BACKEND_URL.set("http://127.0.0.1:1");
        List<String> failed = console("mdauth sync");
        await(() -> failed.size() == 2);
        // With the backend unreachable, the six cached entries remain.
        assertTrue(failed.get(1).contains("6 записей"));
    }

    @Test
    void mdauthStatusShowsStateToOperatorsOnly() {
        String status = String.join("\n", console("mdauth status"));
        for (String part : List.of(BACKEND_URL, "загружен: §fда", "Записей: §f6", "авторизацию: §ftrue", "Заморозка: §ftrue")) {
            assertTrue(status.contains(part), part);
        }
        AuthConfig.REQUIRE_AUTH.set(false);
        ServerPlayer dave = join("Dave");
        // With requireAuth off, Dave is signed in at join without /login.
        assertTrue(AuthManager.INSTANCE.isAuthed(dave), "requireAuth false signs in at once");
        // Dave has permission level 0, so mdauth does not match for him and the dispatcher reports
        // an unknown command.
        assertTrue(command(dave, "mdauth status").contains("Unknown"));
    }
}
