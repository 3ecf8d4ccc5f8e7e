/*
 * Wires the mod in at load. The server config spec is registered with the container, ServerEvents
 * and AuthCommands go on the game bus, and this instance goes on the mod bus to receive payload
 * registration. The client hook is added only on a client distribution. A launcher token arriving
 * in AuthTokenPayload goes to handleLogin with no password, and the message it returns is sent
 * back to the same player.
 */
package com.zalmetra.auth;

import com.zalmetra.auth.client.ClientAuth;
import com.zalmetra.auth.network.AuthTokenPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The entry point: joins the config, the server handlers, the commands, the token payload and the client. */
@Mod("zalmetraauth")
public class ZalmeTraAuth {

    public ZalmeTraAuth(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, AuthConfig.SPEC);
        NeoForge.EVENT_BUS.register(new ServerEvents());
        NeoForge.EVENT_BUS.register(new AuthCommands());
        // Without this, onRegisterPayloads is never called and the token payload has no handler.
        modBus.register(this);
        // Checked at load so the client side is set up only where a client exists.
        if (FMLEnvironment.dist.isClient()) ClientAuth.register();
    }

    @SubscribeEvent
    public void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Registers under version "1" as client-to-server only; the player is cast to ServerPlayer
        // because only a server receives it.
        event.registrar("1").playToServer(AuthTokenPayload.TYPE, AuthTokenPayload.STREAM_CODEC,
                (payload, context) -> context.player().sendSystemMessage(AuthManager.INSTANCE.handleLogin(
                        (ServerPlayer) context.player(), payload.token(), null)));
    }
}
