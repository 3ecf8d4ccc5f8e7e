/*
 * Defines the client-to-server message that carries one token string, tagged with a fixed channel
 * id and encoded as a single length-limited UTF-8 string.
 */
package com.zalmetra.auth.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: player's auth token. */
public record AuthTokenPayload(String token) implements CustomPacketPayload {
    public static final Type<AuthTokenPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("minedashauth", "auth_token"));

    /**
     * Only the token field is written; tokens longer than 1024 characters fail to encode or
     * decode.
     */
    public static final StreamCodec<ByteBuf, AuthTokenPayload> STREAM_CODEC =
        ByteBufCodecs.stringUtf8(1024)
            .map(AuthTokenPayload::new, AuthTokenPayload::token);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
