// Stand-in for the host.
package net.minecraft.world.entity.player;

import java.util.*;

public class Player extends net.minecraft.world.entity.Entity {
    private final String name;
    private final UUID uuid;
    public final List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Player(String name, UUID uuid) { this.name = name; this.uuid = uuid; }
    public String getScoreboardName() { return name; }
    public UUID getUUID() { return uuid; }

    /**
     * Records and prints the text; nothing goes to a client.
     */
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        messages.add(message.getString());
        System.out.println(name + " <- " + message.getString());
    }
}
