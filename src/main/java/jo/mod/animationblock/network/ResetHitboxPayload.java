/*
 * Defines a network message carrying only an entity id that asks the server to restore a model
 * entity's hitbox. STREAM_CODEC writes the id as a four-byte int. handleServer queues the work for
 * the main server thread, checks that the sender holds the edit permission, looks the id up in the
 * sender's own level and calls resetHitbox when it names a ModelEntity. If any check fails, the
 * request is dropped with no reply.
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

/**
 * Client → Server: reset the hitbox of a ModelEntity.
 * Requires the edit permission.
 */
public record ResetHitboxPayload(int entityId) implements CustomPacketPayload {

    /**
     * The namespaced id under which this payload is registered and matched, so sender and receiver
     * must use the same path.
     */
    public static final Type<ResetHitboxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "reset_hitbox"));

    public static final StreamCodec<FriendlyByteBuf, ResetHitboxPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<ResetHitboxPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Handler — runs on the SERVER thread
    // -----------------------------------------------------------------------

    public static void handleServer(ResetHitboxPayload p, IPayloadContext context) {
        // enqueueWork runs the lambda on the main thread, where world entities are read and
        // changed.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            // The lookup covers only the sender's current level, so an id from another dimension
            // resolves to nothing and no hitbox is reset.
            Entity entity = sp.serverLevel().getEntity(p.entityId());
            if (entity instanceof ModelEntity me) me.resetHitbox();
        });
    }

    // -----------------------------------------------------------------------
    // Codec helpers
    // -----------------------------------------------------------------------

    private static ResetHitboxPayload decode(FriendlyByteBuf buf) {
        return new ResetHitboxPayload(buf.readInt());
    }

    private static void encode(FriendlyByteBuf buf, ResetHitboxPayload p) {
        buf.writeInt(p.entityId());
    }
}
