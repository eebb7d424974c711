/*
 * Client-to-server request that removes a model entity by its network entity ID. The ID travels as
 * a single int. handleServer checks that the sender is a server player with edit permission, looks
 * the entity up in that player's own level and discards it.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public record DeleteModelEntityPayload(int entityId) implements CustomPacketPayload {

    public static final Type<DeleteModelEntityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "delete_model_entity"));

    public static final StreamCodec<FriendlyByteBuf, DeleteModelEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeInt(p.entityId()),
                    buf -> new DeleteModelEntityPayload(buf.readInt())
            );

    @Override
    public Type<DeleteModelEntityPayload> type() { return TYPE; }

    public static void handleServer(DeleteModelEntityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            // The lookup covers only the sender's level; an ID unknown there, or one belonging to
            // any other entity type, is ignored, so only ModelEntity instances can be removed
            // through this request.
            Entity entity = sp.serverLevel().getEntity(payload.entityId());
            if (entity instanceof ModelEntity me) {
                me.discard();
            }
        });
    }
}
