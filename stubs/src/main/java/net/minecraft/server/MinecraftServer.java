// Stand-in for the host.
package net.minecraft.server;

import java.util.UUID;
import net.minecraft.commands.*;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import static net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

public class MinecraftServer {
    private final boolean dedicated;
    private final Commands commands = new Commands();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private volatile boolean running;

    public MinecraftServer(boolean dedicated) { this.dedicated = dedicated; }
    public boolean isDedicatedServer() { return dedicated; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    public void execute(Runnable task) { tasks.add(task); }

    public void start() {
        EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        EVENT_BUS.post(new ServerStartingEvent(this));
        EVENT_BUS.post(new ServerStartedEvent(this));
        running = true;
        // A throwing task or tick is printed and ticking continues; the game would crash instead.
        Thread thread = new Thread(() -> {
            while (running) {
                try {
                    for (Runnable task; (task = tasks.poll()) != null; ) task.run();
                    EVENT_BUS.post(new ServerTickEvent.Post(this));
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /**
     * Not a game method: gives an offline-mode UUID and posts the logged-in event on the caller's
     * thread.
     */
    public ServerPlayer join(String nick) {
        ServerPlayer player = new ServerPlayer(this, nick, UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }
}
