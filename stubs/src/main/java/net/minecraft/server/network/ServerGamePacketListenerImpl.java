// Stand-in for the host.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public volatile String disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /**
     * Posts logged-out at once; the game does so on connection close.
     */
    public synchronized void disconnect(net.minecraft.network.chat.Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason.getString();
        System.out.println(player.getScoreboardName() + " kicked: " + disconnectReason);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }
}
