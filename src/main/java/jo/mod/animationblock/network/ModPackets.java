/*
 * Registers every custom payload of the mod with NeoForge networking during
 * RegisterPayloadHandlersEvent, under one protocol version. Ten server-bound payloads get their
 * server handlers on every distribution. The four client-bound payloads get real handlers from
 * ClientPayloadHandler on the physical client and no-op handlers on a dedicated server. Both sides
 * therefore declare the same set of payload types, while the dedicated server never loads
 * client-only classes.
 */
package jo.mod.animationblock.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPackets {

    private ModPackets() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server when they connect, so a
        // change to any codec's wire layout needs a new value here.
        PayloadRegistrar registrar = event.registrar("1");

        // ── Server-bound (all environments) ──────────────────────────────────
        registrar.playToServer(
                UpdateModelEntityPayload.TYPE,
                UpdateModelEntityPayload.STREAM_CODEC,
                (payload, context) -> UpdateModelEntityPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                DeleteModelEntityPayload.TYPE,
                DeleteModelEntityPayload.STREAM_CODEC,
                (payload, context) -> DeleteModelEntityPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                TransformModelEntityPayload.TYPE,
                TransformModelEntityPayload.STREAM_CODEC,
                (payload, context) -> TransformModelEntityPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                ResetModelEntityPayload.TYPE,
                ResetModelEntityPayload.STREAM_CODEC,
                (payload, context) -> ResetModelEntityPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                ResizeHitboxPayload.TYPE,
                ResizeHitboxPayload.STREAM_CODEC,
                (payload, context) -> ResizeHitboxPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                ResetHitboxPayload.TYPE,
                ResetHitboxPayload.STREAM_CODEC,
                (payload, context) -> ResetHitboxPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                SetWaypointPayload.TYPE,
                SetWaypointPayload.STREAM_CODEC,
                (payload, context) -> SetWaypointPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                MoveWaypointPayload.TYPE,
                MoveWaypointPayload.STREAM_CODEC,
                (payload, context) -> MoveWaypointPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                SaveModelDefaultsPayload.TYPE,
                SaveModelDefaultsPayload.STREAM_CODEC,
                (payload, context) -> SaveModelDefaultsPayload.handleServer(payload, context)
        );
        registrar.playToServer(
                DeleteModelDefaultsPayload.TYPE,
                DeleteModelDefaultsPayload.STREAM_CODEC,
                (payload, context) -> DeleteModelDefaultsPayload.handleServer(payload, context)
        );

        // ── Client-bound ──────────────────────────────────────────────────────
        // Registered with a real handler on the physical client side;
        // elsewhere no-op handlers are registered so the server never
        // touches client-only classes (ModelEditScreen, Minecraft, etc.)
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // ClientPayloadHandler is referenced only inside this branch, so its client-only class
            // is not loaded on a dedicated server.
            ClientPayloadHandler.registerClientPayloads(registrar);
        } else {
            // No-op stubs for the dedicated server
            registrar.playToClient(OpenEntityEditScreenPayload.TYPE, OpenEntityEditScreenPayload.STREAM_CODEC, ModPackets::noop);
            registrar.playToClient(InteractModelEntityPayload.TYPE, InteractModelEntityPayload.STREAM_CODEC, ModPackets::noop);
            registrar.playToClient(SyncWaypointsPayload.TYPE, SyncWaypointsPayload.STREAM_CODEC, ModPackets::noop);
            registrar.playToClient(SnapEntityPayload.TYPE, SnapEntityPayload.STREAM_CODEC, ModPackets::noop);
        }
    }

    /**
     * The generic signature lets one method reference stand in as the handler for any payload type
     * above.
     */
    private static <T extends CustomPacketPayload> void noop(T payload, IPayloadContext ctx) {}
}
