/*
 * Connects NeoForge server events to AuthManager, and acts only on dedicated servers; most
 * handlers return early on an integrated server. The whitelist is synced once when the server
 * starts and again from the tick handler whenever the configured interval has passed. The syncing
 * flag stops a new periodic sync from starting while one is still pending; the callback passed to
 * syncWhitelist clears it. The interaction, chat and command handlers cancel the event for a
 * frozen player. A player is frozen when freezing is enabled in config and AuthManager does not
 * report them as authed.
 */
package com.zalmetra.auth;

import com.mojang.brigadier.ParseResults;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * All handlers are instance methods, so the sync timing fields below belong to the registered
 * instance.
 */
public class ServerEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Wall-clock millis when the last sync was started, not when it finished, so the interval runs
     * from one start to the next.
     */
    private long lastSyncAt = 0;
    /**
     * True from the moment a periodic sync is requested until its completion callback runs.
     */
    private boolean syncing = false;
    /**
     * Counts only dedicated-server ticks, because the tick handler returns before incrementing on
     * other servers.
     */
    private long tickCounter = 0;

    // === server lifecycle ===

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        if (!event.getServer().isDedicatedServer()) return;
        // Passing a null callback leaves the syncing flag untouched, so this startup sync does not
        // block the tick-driven sync.
        AuthManager.INSTANCE.syncWhitelist(null);
        // Stamping the time here delays the first periodic sync by a full interval after startup.
        lastSyncAt = System.currentTimeMillis();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        if (!event.getServer().isDedicatedServer()) return;
        // The count is whatever the cache holds when this event fires.
        LOGGER.info("[ZalmeTraAuth] выделенный сервер запущен, whitelist в кэше: {}",
                AuthManager.WHITELIST.size());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Resetting to 0 makes the elapsed-time check pass on the first tick if ticks arrive
        // before the next starting event sets it again.
        lastSyncAt = 0;
    }

    // === player join / leave ===

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A player with no server reference is not filtered out here and still reaches onJoin.
        if (player.getServer() != null && !player.getServer().isDedicatedServer()) return;
        AuthManager.INSTANCE.onJoin(player);
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getServer() != null && !player.getServer().isDedicatedServer()) return;
        AuthManager.INSTANCE.onLeave(player);
    }

    // === tick: auth manager tick, periodic whitelist re-sync ===

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!server.isDedicatedServer()) return;

        // Pre-increment, so the first value passed is 1.
        AuthManager.INSTANCE.tick(server, ++tickCounter);

        // Config minutes converted to millis in long arithmetic; for example, 5 minutes gives 5 *
        // 60000 = 300000 ms.
        long interval = (long) AuthConfig.SYNC_INTERVAL_MINUTES.get() * 60_000L;
        if (!syncing && System.currentTimeMillis() - lastSyncAt >= interval) {
            // Set before the call, so a callback that runs at once resets the flag afterwards
            // instead of being overwritten.
            syncing = true;
            lastSyncAt = System.currentTimeMillis();
            AuthManager.INSTANCE.syncWhitelist(() -> syncing = false);
        }
    }

    // === freeze unauthorized clients ===

    private boolean frozen(Player player) {
        // Non-server player objects are never frozen.
        if (! (player instanceof ServerPlayer sp)) return false;
        // A null server here means not frozen, unlike the login handlers, which let a null server
        // through.
        if (sp.getServer() == null || !sp.getServer().isDedicatedServer()) return false;
        return AuthConfig.FREEZE_UNAUTHED.get()
                && !AuthManager.INSTANCE.isAuthed(sp);
    }

    /**
     * Highest priority makes each freeze handler run before normal-priority listeners see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        if (frozen(event.getPlayer())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        // The placing entity may be a non-player, and only players are checked.
        if (event.getEntity() instanceof Player p && frozen(p)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttack(AttackEntityEvent event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        if (frozen(event.getPlayer())) {
            event.setCanceled(true);
            // The message goes only to the player whose chat line was cancelled.
            event.getPlayer().sendSystemMessage(Component.literal(
                    "§cВход на сервер разрешён только через официальный ZalmeTra Launcher!"));
        }
    }

    /** Block commands for unauthed players on dedicated servers. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> r = event.getParseResults();
        CommandSourceStack src = r.getContext().getSource();
        // /login and /l are how a frozen player signs in, so they always pass.
        String name = r.getReader().getString().split(" ", 2)[0];
        // Name is the first space-separated token of the raw input; for example, "login abc"
        // splits to "login" and passes. The match is exact and case-sensitive, and it is checked
        // before the frozen test, so these two names pass for every source.
        if (name.equals("login") || name.equals("l")) return;
        // Sources without a player, such as the console, are never blocked.
        if (src != null && src.getPlayer() != null && frozen(src.getPlayer())) {
            event.setCanceled(true);
            src.getPlayer().sendSystemMessage(Component.literal(
                    "§cКоманды недоступны. Запустите игру через ZalmeTra Launcher!"));
        }
    }
}
