// Stand-in for the host.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    /**
     * Carries no player or connection, unlike NeoForge's.
     */
    public static class LoggingIn extends ClientPlayerNetworkEvent {}
}
