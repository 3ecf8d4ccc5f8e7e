// Stand-in for the host.
package net.neoforged.neoforge.network;

public class PacketDistributor {
    public static void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        // Delivers in-process through PayloadRegistrar, not over a connection.
        net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_SERVER.get(payload.type()).send(payload, net.minecraft.client.Minecraft.getInstance().player);
    }
}
