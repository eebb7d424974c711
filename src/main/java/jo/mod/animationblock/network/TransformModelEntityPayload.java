/*
 * Carries an inline transform request from client to server and applies it to a model entity. The
 * codec writes four fields and reads them back in the same order. The handler runs on the main
 * server thread through enqueueWork and acts only when the sender is a server player with the edit
 * permission and the id resolves to a ModelEntity in that player's level. It multiplies step by
 * direction into one signed delta and uses it as a move, yaw or scale change according to mode.
 * Only a move sends a SnapEntityPayload back to the sender.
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * C2S payload: inline position/rotation/scale edits of a model entity.
 *
 * Mode 0 = move along the dominant axis of the player's look direction
 * Mode 1 = yaw rotation
 * Mode 2 = scale
 */
public record TransformModelEntityPayload(
        int    entityId,
        byte   mode,
        int    direction,
        float  step
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransformModelEntityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "transform_model_entity"));

    /**
     * The encoder and decoder must keep the same field order and types, or every field after a
     * mismatch is read from the wrong bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, TransformModelEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.entityId);
                        buf.writeByte(p.mode);
                        buf.writeInt(p.direction);
                        buf.writeFloat(p.step);
                    },
                    buf -> new TransformModelEntityPayload(buf.readInt(), buf.readByte(), buf.readInt(), buf.readFloat())
            );

    @Override
    public CustomPacketPayload.Type<TransformModelEntityPayload> type() {
        return TYPE;
    }

    public static void handleServer(TransformModelEntityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            Entity entity = sp.serverLevel().getEntity(payload.entityId);
            if (!(entity instanceof ModelEntity me)) return;

            // Direction carries the sign and step the size, so step 0.5 with direction -1 gives a
            // delta of -0.5.
            float delta = payload.step() * payload.direction();
            // A mode other than 0, 1 or 2 matches no case, so the request is dropped without
            // effect.
            switch (payload.mode()) {
                case 0 -> {
                    // Move along the dominant axis of the player's look direction.
                    Vec3 look = sp.getLookAngle();
                    double ax = Math.abs(look.x), ay = Math.abs(look.y), az = Math.abs(look.z);
                    double dx = 0, dy = 0, dz = 0;
                    // Ties go to x first, then z, so y is chosen only when it is strictly largest.
                    // For example, a look of (0.3, -0.9, 0.3) picks y with signum -1, so a
                    // positive delta moves the entity down.
                    if (ax >= ay && ax >= az) dx = Math.signum(look.x);
                    else if (az >= ax && az >= ay) dz = Math.signum(look.z);
                    else dy = Math.signum(look.y);
                    me.moveTo(me.getX() + dx * delta, me.getY() + dy * delta, me.getZ() + dz * delta);
                    // The new position is sent only to the editing player, built from the
                    // coordinates moveTo has just set.
                    PacketDistributor.sendToPlayer(sp, new SnapEntityPayload(me.getId(), me.getX(), me.getY(), me.getZ()));
                }
                case 1 -> me.adjustYaw(delta);
                case 2 -> me.adjustScale(delta);
            }
        });
    }
}
