// Stand-in for the host.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.*;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final java.util.Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new java.util.concurrent.ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Registration<>(codec, handler));
        return this;
    }

    public record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        public void send(CustomPacketPayload payload, ServerPlayer sender) {
            ByteBuf buffer = Unpooled.buffer();
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            // Encodes and decodes in memory, then handles on the server executor; the context
            // gives only the sender.
            sender.getServer().execute(() -> handler.handle(received, () -> sender));
        }
    }
}
