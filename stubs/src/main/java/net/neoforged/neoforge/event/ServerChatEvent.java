// Stand-in for the host.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;

public class ServerChatEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final ServerPlayer player;
    /**
     * No message text here, unlike NeoForge.
     */
    public ServerChatEvent(ServerPlayer player) { this.player = player; }
    public ServerPlayer getPlayer() { return player; }
}
