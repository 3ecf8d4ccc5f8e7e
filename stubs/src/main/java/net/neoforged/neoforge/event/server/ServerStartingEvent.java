// Stand-in for the host.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(net.minecraft.server.MinecraftServer server) { super(server); }
}
