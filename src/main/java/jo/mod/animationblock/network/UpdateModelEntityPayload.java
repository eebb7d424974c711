/*
 * Carries the full settings form for a model entity from client to server and writes every value
 * onto the entity. The codec encodes 28 fields, mixing strings, ints, floats and booleans, and
 * decodes them in the same order. The handler runs on the server thread and requires a server
 * player holding the edit permission. It rescans the runtime model registry, then resolves the
 * entity id in that player's level. If the entity is a ModelEntity, each setting is overwritten
 * from the payload. Per-model defaults are applied afterwards, but only when the entity had no
 * model id and the payload gives it one.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.ModelDefaultsManager;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/** C2S payload: applies the edited settings to a model entity. */
public record UpdateModelEntityPayload(
        int    entityId,
        String modelId,
        String animationId,
        String proximityAnimId,
        float  proximityDistance,
        int    transitionTicks,
        int    textureIndex,
        int    soundIndex,
        float  soundProximityDistance,
        int    soundFadeInTicks,
        int    soundFadeOutTicks,
        boolean soundLoop,
        String interactionAnimId,
        int    interactionSoundIndex,
        float  walkSpeed,
        float  rotationSpeed,
        boolean pushable,
        int    collidable,
        boolean knockbackEnabled,
        boolean gravity,
        boolean interactionStop,
        int     interactionStopTicks,
        int     moveTriggerTicks,
        boolean interactionReverse,
        boolean proximityStop,
        boolean proximityReverse,
        boolean interactionTimedMode,
        boolean waypointPingPong
) implements CustomPacketPayload {

    /**
     * The resource location identifies this payload type on the wire, and type() returns it for
     * every instance.
     */
    public static final CustomPacketPayload.Type<UpdateModelEntityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "update_model_entity"));

    /**
     * The write order below is the wire format. The decoder must read exactly the same sequence of
     * types, so any field added or moved needs the same change in both lambdas and in the record's
     * component order.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateModelEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Strings use FriendlyByteBuf's UTF helpers, which write a length prefix
                        // before the bytes, so an empty model id encodes as a zero length.
                        buf.writeInt(p.entityId);
                        buf.writeUtf(p.modelId);
                        buf.writeUtf(p.animationId);
                        buf.writeUtf(p.proximityAnimId);
                        buf.writeFloat(p.proximityDistance);
                        buf.writeInt(p.transitionTicks);
                        buf.writeInt(p.textureIndex);
                        buf.writeInt(p.soundIndex);
                        buf.writeFloat(p.soundProximityDistance);
                        buf.writeInt(p.soundFadeInTicks);
                        buf.writeInt(p.soundFadeOutTicks);
                        buf.writeBoolean(p.soundLoop);
                        buf.writeUtf(p.interactionAnimId);
                        buf.writeInt(p.interactionSoundIndex);
                        buf.writeFloat(p.walkSpeed);
                        buf.writeFloat(p.rotationSpeed);
                        buf.writeBoolean(p.pushable);
                        buf.writeInt(p.collidable);
                        buf.writeBoolean(p.knockbackEnabled);
                        buf.writeBoolean(p.gravity);
                        buf.writeBoolean(p.interactionStop);
                        buf.writeInt(p.interactionStopTicks);
                        buf.writeInt(p.moveTriggerTicks);
                        buf.writeBoolean(p.interactionReverse);
                        buf.writeBoolean(p.proximityStop);
                        buf.writeBoolean(p.proximityReverse);
                        buf.writeBoolean(p.interactionTimedMode);
                        buf.writeBoolean(p.waypointPingPong);
                    },
                    buf -> new UpdateModelEntityPayload(
                            buf.readInt(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readFloat(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readFloat(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readUtf(),
                            buf.readInt(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readBoolean(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean()
                    )
            );

    @Override
    public CustomPacketPayload.Type<UpdateModelEntityPayload> type() { return TYPE; }

    public static void handleServer(UpdateModelEntityPayload payload, IPayloadContext context) {
        // Deferring the work keeps entity and registry changes on the main server thread rather
        // than the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // A sender without the edit permission gets no reply and no change.
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;

            // Refresh the runtime model registry before the new settings are applied.
            RuntimeModelRegistry.rescan();

            // The rescan above has already run when this lookup fails. A stale or non-model id
            // leaves the entity untouched but still refreshes the registry.
            Entity entity = sp.serverLevel().getEntity(payload.entityId);
            if (!(entity instanceof ModelEntity modelEntity)) return;

            // The per-model defaults are applied when this entity is assigned a model for the first
            // time (modelId transitions from empty to non-empty), after the payload fields are set.
            boolean wasEmpty = modelEntity.getModelId().isEmpty() && !payload.modelId().isEmpty();

            // The first-model test must read the entity's old id, so it is computed before this
            // setter overwrites it. Switching an entity from one non-empty model to another never
            // reapplies defaults.
            modelEntity.setModelId(payload.modelId());
            // Every setting is overwritten unconditionally, with no merge against the current
            // values. The client must therefore send the complete current state, because any field
            // it leaves at a default replaces what the entity had.
            modelEntity.setAnimationId(payload.animationId());
            modelEntity.setProximityAnimId(payload.proximityAnimId());
            modelEntity.setProximityDistance(payload.proximityDistance());
            modelEntity.setTransitionTicks(payload.transitionTicks());
            modelEntity.setTextureIndex(payload.textureIndex());
            modelEntity.setSoundIndex(payload.soundIndex());
            modelEntity.setSoundProximityDistance(payload.soundProximityDistance());
            modelEntity.setSoundFadeInTicks(payload.soundFadeInTicks());
            modelEntity.setSoundFadeOutTicks(payload.soundFadeOutTicks());
            modelEntity.setSoundLoop(payload.soundLoop());
            modelEntity.setInteractionAnimId(payload.interactionAnimId());
            modelEntity.setInteractionSoundIndex(payload.interactionSoundIndex());
            modelEntity.setWalkSpeed(payload.walkSpeed());
            modelEntity.setRotationSpeed(payload.rotationSpeed());
            modelEntity.setPushable(payload.pushable());
            // Collidable is sent as an int, not a boolean. The value is passed through as
            // received, with no range check here.
            modelEntity.setCollidable(payload.collidable());
            modelEntity.setKnockbackEnabled(payload.knockbackEnabled());
            modelEntity.setGravity(payload.gravity());
            modelEntity.setInteractionStop(payload.interactionStop());
            modelEntity.setInteractionStopTicks(payload.interactionStopTicks());
            modelEntity.setMoveTriggerTicks(payload.moveTriggerTicks());
            modelEntity.setInteractionReverse(payload.interactionReverse());
            modelEntity.setProximityStop(payload.proximityStop());
            modelEntity.setProximityReverse(payload.proximityReverse());
            modelEntity.setInteractionTimedMode(payload.interactionTimedMode());
            // The setters run one after another inside the same queued task.
            modelEntity.setWaypointPingPong(payload.waypointPingPong());

            if (wasEmpty) {
                // Defaults are applied after all payload values are written. Any field the
                // defaults manager sets therefore replaces the value the player just submitted, on
                // this first assignment only.
                ModelDefaultsManager.applyToEntity(modelEntity);
            }
        });
    }
}
