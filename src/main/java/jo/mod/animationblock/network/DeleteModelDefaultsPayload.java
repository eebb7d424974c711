/*
 * Client-to-server request that removes the saved entity defaults for one model ID. The record
 * carries only the ID, encoded as a single UTF string. handleServer runs on the server thread and
 * forwards to ModelDefaultsManager.delete only after confirming the sender is a server player
 * holding the edit permission and the ID is non-empty.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.model.ModelDefaultsManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/** Client → Server: delete saved entity defaults for a model (requires edit permission) */
public record DeleteModelDefaultsPayload(String modelId) implements CustomPacketPayload {

    public static final Type<DeleteModelDefaultsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "delete_model_defaults"));

    public static final StreamCodec<FriendlyByteBuf, DeleteModelDefaultsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.modelId()),
                    buf -> new DeleteModelDefaultsPayload(buf.readUtf())
            );

    @Override
    public Type<DeleteModelDefaultsPayload> type() { return TYPE; }

    public static void handleServer(DeleteModelDefaultsPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The checks run in order: no server player, missing permission, or an empty ID each
            // end the request silently, with nothing sent back to the client.
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            if (p.modelId().isEmpty()) return;
            ModelDefaultsManager.delete(p.modelId());
        });
    }
}
