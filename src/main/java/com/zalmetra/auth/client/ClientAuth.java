package com.zalmetra.auth.client;

import com.zalmetra.auth.network.AuthTokenPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads the auth token from a JVM system property {@value #TOKEN_PROPERTY}
 * or environment var {@value #TOKEN_ENV} at the moment the client
 * logs into a world and sends it once to the server.
 *
 * Pass as a JVM argument:
 * -Dzalmetra.auth.token=&lt;token&gt;
 *
 * Or set the ZALMETRA_AUTH_TOKEN env var on the launcher process.
 */
public class ClientAuth {

    public static final String TOKEN_PROPERTY = "zalmetra.auth.token";
    public static final String TOKEN_ENV      = "ZALMETRA_AUTH_TOKEN";

    private static final ClientAuth INSTANCE = new ClientAuth();

    public static void register() {
        NeoForge.EVENT_BUS.register(INSTANCE);
    }

    @SubscribeEvent
    public void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        String propToken = System.getProperty(TOKEN_PROPERTY, "");
        String envToken  = System.getenv(TOKEN_ENV);

        String token;
        // A non-blank property wins over the env var; both are trimmed, so surrounding whitespace
        // never reaches the server.
        if (propToken != null && !propToken.isBlank()) {
            token = propToken.trim();
            // If the env var is also set it must match
            if (envToken != null && !envToken.isBlank() && !envToken.trim().equals(token)) {
                // Conflicting values send nothing at all rather than falling back to either one.
                return;
            }
        } else {
            if (envToken != null && !envToken.isBlank()) {
                token = envToken.trim();
            } else {
                // No token configured: nothing to send
                return;
            }
        }

        // Send on the client thread once a player and connection exist
        Minecraft mc = Minecraft.getInstance();
        // The check runs when the queued task does; if no player or connection exists by then, the
        // token is dropped.
        mc.execute(() -> {
            if (mc.player != null && mc.getConnection() != null) {
                try {
                    // Any send failure is swallowed and never retried for this login.
                    PacketDistributor.sendToServer(new AuthTokenPayload(token));
                } catch (Exception ignored) {
                }
            }
        });
    }
}
