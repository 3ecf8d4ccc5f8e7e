// Stand-in for the host.
package net.neoforged.neoforge.common;

public class NeoForge {
    public static final net.neoforged.bus.api.IEventBus EVENT_BUS = new net.neoforged.bus.EventBus();
}
