/*
 * Defines a request that pushes one face of a model entity's hitbox in or out by a signed amount.
 * The message holds the entity id, the face as its Direction ordinal in one byte, an int sign
 * multiplier and a float step. The server handler runs on the main thread and requires the edit
 * permission and a ModelEntity found in the sender's level. It then moves exactly one bound of the
 * box.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * Client → Server: expand or contract the hitbox of a ModelEntity along one face.
 *
 * <p>Requires the edit permission.
 */
public record ResizeHitboxPayload(
        int entityId,
        Direction face,   // which face to move: NORTH/SOUTH/EAST/WEST/UP/DOWN
        int direction,    // +1 = expand outward, -1 = contract inward
        float step        // magnitude of change in blocks
) implements CustomPacketPayload {

    public static final Type<ResizeHitboxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "resize_hitbox"));

    public static final StreamCodec<FriendlyByteBuf, ResizeHitboxPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<ResizeHitboxPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Handler — runs on the SERVER thread
    // -----------------------------------------------------------------------

    public static void handleServer(ResizeHitboxPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            Entity entity = sp.serverLevel().getEntity(p.entityId());
            if (!(entity instanceof ModelEntity me)) return;

            // Signed change: step 0.5 with direction -1 gives -0.5. Min faces subtract delta and
            // max faces add it, so a positive delta widens the box. WEST with -0.5 raises minX by
            // 0.5, shrinking the box.
            float delta = p.step() * p.direction();
            // Only the bound tied to the chosen face is written; the opposite bound on that axis
            // and the other two axes keep their values.
            switch (p.face()) {
                case WEST  -> me.setHitboxMinX(me.getHitboxMinX() - delta);
                case EAST  -> me.setHitboxMaxX(me.getHitboxMaxX() + delta);
                case DOWN  -> me.setHitboxMinY(me.getHitboxMinY() - delta);
                case UP    -> me.setHitboxMaxY(me.getHitboxMaxY() + delta);
                case NORTH -> me.setHitboxMinZ(me.getHitboxMinZ() - delta);
                case SOUTH -> me.setHitboxMaxZ(me.getHitboxMaxZ() + delta);
            }
        });
    }

    // -----------------------------------------------------------------------
    // Codec helpers
    // -----------------------------------------------------------------------

    private static ResizeHitboxPayload decode(FriendlyByteBuf buf) {
        // The face byte is used as an index into Direction.values(), so it must be the ordinal
        // written by encode; both sides rely on the same enum order.
        return new ResizeHitboxPayload(
                buf.readInt(),
                Direction.values()[buf.readByte()],
                buf.readInt(),
                buf.readFloat()
        );
    }

    private static void encode(FriendlyByteBuf buf, ResizeHitboxPayload p) {
        buf.writeInt(p.entityId());
        buf.writeByte(p.face().ordinal());
        buf.writeInt(p.direction());
        buf.writeFloat(p.step());
    }
}
