// Stand-in for the host.
package net.minecraft.commands;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(MinecraftServer getServer, ServerPlayer getPlayer, int permissionLevel, List<String> messages) {
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this(server, player, permissionLevel, new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /**
     * Throws NullPointerException; the game throws CommandSyntaxException.
     */
    public ServerPlayer getPlayerOrException() { return java.util.Objects.requireNonNull(getPlayer, "A player is required"); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    /**
     * Ignores broadcastToOps.
     */
    public void sendSuccess(java.util.function.Supplier<Component> message, boolean broadcastToOps) { sendFailure(message.get()); }

    public void sendFailure(Component message) {
        if (getPlayer != null) {
            getPlayer.sendSystemMessage(message);
        } else {
            messages.add(message.getString());
            System.out.println("console <- " + message.getString());
        }
    }
}
