/*
 * Server-to-client message carrying the full configuration of one model entity, plus the list of
 * model IDs to offer, so the client can open its edit screen. The record is a flat set of fields
 * grouped by the inline comments. STREAM_CODEC writes them in declaration order and rebuilds the
 * record by reading them back positionally into the canonical constructor.
 * ClientPayloadHandler.handleOpenEditScreen consumes it, passing the same fields to
 * ModelEditScreen in the same order.
 */
package jo.mod.animationblock.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: open the edit screen for the given ModelEntity.
 * All animation config included plus available model IDs.
 */
public record OpenEntityEditScreenPayload(
        int entityId,
        List<String> modelIds,
        String selectedModelId,
        String selectedAnimationId,
        String proximityAnimId,
        float proximityDistance,
        int transitionTicks,
        int textureIndex,
        // Sound
        int soundIndex,
        float soundProximityDistance,
        int soundFadeInTicks,
        int soundFadeOutTicks,
        boolean soundLoop,
        // Interaction
        String interactionAnimId,
        int interactionSoundIndex,
        // Physics
        float walkSpeed,
        float rotationSpeed,
        boolean pushable,
        int collidable,
        boolean knockbackEnabled,
        boolean gravity,
        // Modes
        boolean interactionStop,
        int interactionStopTicks,
        int moveTriggerTicks,
        boolean interactionReverse,
        boolean proximityStop,
        boolean proximityReverse,
        boolean interactionTimedMode,
        boolean waypointPingPong
) implements CustomPacketPayload {

    public static final Type<OpenEntityEditScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "open_entity_edit"));

    /**
     * The record components, the write calls and the read calls must list the same types in the
     * same order, because the decoder feeds its reads straight into the constructor. Swapping two
     * adjacent fields of the same type still decodes without error but puts values in the wrong
     * fields, and a field added on one side only shifts every later read.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenEntityEditScreenPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.entityId());
                        // Written as a count followed by each string; readList reads the same form
                        // back, and an empty list is just a zero count.
                        buf.writeCollection(p.modelIds(), FriendlyByteBuf::writeUtf);
                        buf.writeUtf(p.selectedModelId());
                        buf.writeUtf(p.selectedAnimationId());
                        buf.writeUtf(p.proximityAnimId());
                        // From here the layout runs float, then three ints for transition, texture
                        // and sound index, then another float.
                        buf.writeFloat(p.proximityDistance());
                        buf.writeInt(p.transitionTicks());
                        buf.writeInt(p.textureIndex());
                        buf.writeInt(p.soundIndex());
                        buf.writeFloat(p.soundProximityDistance());
                        buf.writeInt(p.soundFadeInTicks());
                        buf.writeInt(p.soundFadeOutTicks());
                        // soundLoop is the first boolean; the interaction animation string and its
                        // int sound index follow.
                        buf.writeBoolean(p.soundLoop());
                        buf.writeUtf(p.interactionAnimId());
                        buf.writeInt(p.interactionSoundIndex());
                        buf.writeFloat(p.walkSpeed());
                        buf.writeFloat(p.rotationSpeed());
                        buf.writeBoolean(p.pushable());
                        // collidable is an int rather than a boolean, so it is written with
                        // writeInt and read with readInt as the nineteenth constructor argument.
                        buf.writeInt(p.collidable());
                        buf.writeBoolean(p.knockbackEnabled());
                        buf.writeBoolean(p.gravity());
                        // The tail runs boolean, int, int, then five booleans; the two ints are
                        // interactionStopTicks and moveTriggerTicks.
                        buf.writeBoolean(p.interactionStop());
                        buf.writeInt(p.interactionStopTicks());
                        buf.writeInt(p.moveTriggerTicks());
                        buf.writeBoolean(p.interactionReverse());
                        buf.writeBoolean(p.proximityStop());
                        buf.writeBoolean(p.proximityReverse());
                        buf.writeBoolean(p.interactionTimedMode());
                        // The last value written must match the last read, waypointPingPong;
                        // nothing follows it in the buffer.
                        buf.writeBoolean(p.waypointPingPong());
                    },
                    buf -> new OpenEntityEditScreenPayload(
                            buf.readInt(),
                            buf.readList(FriendlyByteBuf::readUtf),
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
    public Type<OpenEntityEditScreenPayload> type() { return TYPE; }
}
