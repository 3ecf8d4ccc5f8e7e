// Stand-in for the host.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;

public class ServerTickEvent extends net.neoforged.bus.api.Event {
    private final MinecraftServer server;
    ServerTickEvent(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }

    /**
     * NeoForge also has a Pre subclass.
     */
    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) { super(server); }
    }
}
