package jo.mod.animationblock.network;

import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sent server → clients tracking a model entity on interaction. Carries entity ID and sound index. */
public record InteractModelEntityPayload(int entityId, int soundIndex) implements CustomPacketPayload {

    public static final Type<InteractModelEntityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "interact_model_entity"));

    /**
     * Fields are written and read in the same order, entity id then sound index; changing one side
     * without the other breaks the packet.
     */
    public static final StreamCodec<FriendlyByteBuf, InteractModelEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeInt(p.entityId()); buf.writeInt(p.soundIndex()); },
                    buf -> new InteractModelEntityPayload(buf.readInt(), buf.readInt())
            );

    @Override
    public Type<InteractModelEntityPayload> type() { return TYPE; }

    /** Sends to all players tracking the entity (and the entity itself if it's a player).
     *  Sound index is read directly from the entity — -2 means disabled. */
    public static void triggerSound(ModelEntity entity) {
        int soundIdx = entity.getInteractionSoundIndex();
        // -2 means the sound is disabled, so no packet is sent; any other value, including -1, is
        // sent on for the client to handle.
        if (soundIdx == -2) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity, new InteractModelEntityPayload(entity.getId(), soundIdx));
    }
}
