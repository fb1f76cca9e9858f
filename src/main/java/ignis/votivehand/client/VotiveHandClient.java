/*
 * Registers the server-to-client transform payload and its receiver, clears all transform state on
 * disconnect, and periodically sweeps finished transforms at the end of client ticks. The payload
 * type must be registered before the receiver for that id is registered. Each received payload is
 * handed to PacketHandler on the client thread, so the transform controller is only changed on
 * that thread.
 */
package ignis.votivehand.client;

import ignis.votivehand.client.net.HandTransformPayload;
import ignis.votivehand.client.net.PacketHandler;
import ignis.votivehand.client.runtime.TransformController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VotiveHandClient implements ClientModInitializer {
    public static final String MOD_ID = "votivehand";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        PayloadTypeRegistry.playS2C().register(HandTransformPayload.ID, HandTransformPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(HandTransformPayload.ID, (payload, context) -> {
            byte[] data = payload.data();
            // The bytes are taken from the payload on the network thread, but parsing and
            // controller changes run inside execute on the client thread.
            context.client().execute(() -> PacketHandler.handle(context.client(), data));
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> TransformController.get().clearEverything());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no world loaded there is no tick to test, so the sweep is skipped. Masking the
            // world time with 31 keeps its low five bits: tick 96 gives 0 and sweeps, while tick
            // 97 gives 1 and skips.
            if (client.field_1687 == null) return;
            // Sweep finished transforms every 32 ticks.
            if ((client.field_1687.method_8510() & 31L) == 0L) {
                TransformController.get().expireFinished(client.field_1687.method_8510());
            }
        });

        LOG.info("VotiveHandTransform client ready on payload {}", HandTransformPayload.ID.comp_2242());
    }
}
