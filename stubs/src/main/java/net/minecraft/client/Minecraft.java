// Stand-in for the host.
package net.minecraft.client;

import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public volatile ServerPlayer player;

    public static Minecraft getInstance() { return INSTANCE; }
    public void execute(Runnable task) { task.run(); }
    public net.minecraft.server.network.ServerGamePacketListenerImpl getConnection() { return player == null ? null : player.connection; }

    /**
     * Not a client method: only sets player and posts LoggingIn.
     */
    public void joinServer(ServerPlayer player) {
        this.player = player;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
    }
}
