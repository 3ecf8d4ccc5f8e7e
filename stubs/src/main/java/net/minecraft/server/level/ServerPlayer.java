// Stand-in for the host.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, java.util.UUID uuid) { super(name, uuid); this.server = server; }
    public MinecraftServer getServer() { return server; }
    /**
     * Fixed here; the game reports the connection's remote address.
     */
    public String getIpAddress() { return "127.0.0.1"; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissionLevel); }
}
