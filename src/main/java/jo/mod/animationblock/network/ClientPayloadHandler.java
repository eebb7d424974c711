/*
 * Receives the four server-to-client payloads on the physical client and turns each into
 * client-side work: opening the model edit screen, playing an interaction sound, applying a
 * waypoint list to a model entity, or snapping an entity to a position. registerClientPayloads
 * binds each payload type and codec to its handler, and ModPackets calls it only on the client
 * distribution. Every handler defers its body through enqueueWork, so the level, entities and
 * screens are touched on the client main thread rather than on the network thread.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.client.InteractionSoundPlayer;
import jo.mod.animationblock.client.screen.ModelEditScreen;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@OnlyIn(Dist.CLIENT)
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    /**
     * Each type bound here is also bound to a no-op handler in ModPackets for the dedicated
     * server, so the two lists must name the same types and codecs.
     */
    public static void registerClientPayloads(PayloadRegistrar registrar) {
        registrar.playToClient(OpenEntityEditScreenPayload.TYPE, OpenEntityEditScreenPayload.STREAM_CODEC,
                ClientPayloadHandler::handleOpenEditScreen);
        registrar.playToClient(InteractModelEntityPayload.TYPE, InteractModelEntityPayload.STREAM_CODEC,
                ClientPayloadHandler::handleInteractModelEntity);
        registrar.playToClient(SyncWaypointsPayload.TYPE, SyncWaypointsPayload.STREAM_CODEC,
                ClientPayloadHandler::handleSyncWaypoints);
        registrar.playToClient(SnapEntityPayload.TYPE, SnapEntityPayload.STREAM_CODEC,
                ClientPayloadHandler::handleSnapEntity);
    }

    public static void handleOpenEditScreen(OpenEntityEditScreenPayload p, IPayloadContext ctx) {
        // The registry is rescanned before the per-model load calls, and the screen is only
        // constructed after every ID in the payload's list has been passed to ensureClientLoaded.
        ctx.enqueueWork(() -> {
            // Rescan the available models
            RuntimeModelRegistry.rescan();
            // Ensure all models in this entity's list are loaded on the client
            p.modelIds().forEach(RuntimeModelRegistry::ensureClientLoaded);
            // Arguments are positional and mirror the payload's component order, so a field added
            // to the payload needs a matching parameter at the same position here.
            Minecraft.getInstance().setScreen(new ModelEditScreen(
                    p.entityId(), p.modelIds(), p.selectedModelId(), p.selectedAnimationId(),
                    p.proximityAnimId(), p.proximityDistance(), p.transitionTicks(),
                    p.textureIndex(), p.soundIndex(),
                    p.soundProximityDistance(), p.soundFadeInTicks(), p.soundFadeOutTicks(),
                    p.soundLoop(),
                    p.interactionAnimId(), p.interactionSoundIndex(),
                    p.walkSpeed(), p.rotationSpeed(),
                    p.pushable(), p.collidable(), p.knockbackEnabled(), p.gravity(),
                    p.interactionStop(), p.interactionStopTicks(), p.moveTriggerTicks(),
                    p.interactionReverse(), p.proximityStop(), p.proximityReverse(),
                    p.interactionTimedMode(), p.waypointPingPong()));
        });
    }

    public static void handleInteractModelEntity(InteractModelEntityPayload p, IPayloadContext ctx) {
        // The index is passed on unchanged; the disabled value -2 is already filtered out by
        // InteractModelEntityPayload.triggerSound before sending.
        ctx.enqueueWork(() -> InteractionSoundPlayer.playInteractionSound(p.entityId(), p.soundIndex()));
    }

    public static void handleSyncWaypoints(SyncWaypointsPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty model ID skips registry work, but the waypoints are still applied below.
            if (!p.modelId().isEmpty()) {
                RuntimeModelRegistry.rescan();
                RuntimeModelRegistry.ensureClientLoaded(p.modelId());
            }
            var level = Minecraft.getInstance().level;
            // With no loaded level, as on the title screen, the payload is dropped.
            if (level == null) return;
            var entity = level.getEntity(p.entityId());
            // An unknown ID or an entity of another type is ignored without error.
            if (entity instanceof ModelEntity me) {
                me.syncWaypoints(p.waypoints());
            }
        });
    }

    public static void handleSnapEntity(SnapEntityPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var e = Minecraft.getInstance().level.getEntity(p.entityId());
            if (e == null) return;
            // The interpolation target gets the new position with the entity's own rotation and a
            // single step, so any pending smooth movement ends there; setPos then places the
            // entity at once instead of waiting for the next tick.
            e.lerpTo(p.x(), p.y(), p.z(), e.getYRot(), e.getXRot(), 1);
            e.setPos(p.x(), p.y(), p.z());
        });
    }
}
