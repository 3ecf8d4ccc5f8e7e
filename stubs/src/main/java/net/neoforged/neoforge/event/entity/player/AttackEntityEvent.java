// Stand-in for the host.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    /**
     * No target entity, unlike NeoForge's getTarget.
     */
    public AttackEntityEvent(net.minecraft.world.entity.player.Player player) { super(player); }
}
