// Stand-in for the host.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * No level, position or block state here, unlike NeoForge's BlockEvent.
 */
public class BlockEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    public static class BreakEvent extends BlockEvent {
        private final Player player;
        public BreakEvent(Player player) { this.player = player; }
        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        public EntityPlaceEvent(Entity entity) { this.entity = entity; }
        public Entity getEntity() { return entity; }
    }
}
