/*
 * Defines a request that restores one property of a model entity, chosen by a selector byte: scale
 * goes back to 1, yaw to 0, or position is snapped. The message is an int entity id followed by
 * that byte. On the server, the handler runs on the main thread and requires a ServerPlayer
 * holding the edit permission. It resolves the id in that player's level and acts only on a
 * ModelEntity. Any other selector value matches no case and changes nothing.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * Client → Server: reset model entity properties to their defaults.
 * Supports scale, rotation, and position reset.
 * Requires the edit permission.
 */
public record ResetModelEntityPayload(int entityId, byte what) implements CustomPacketPayload {

    /**
     * Selector values for the what field; they travel as a single byte, so the encoder and the
     * handler must share these numbers.
     */
    public static final byte SCALE    = 0;
    public static final byte ROTATION = 1;
    public static final byte POSITION = 2;

    public static final Type<ResetModelEntityPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "reset_model_entity"));

    public static final StreamCodec<FriendlyByteBuf, ResetModelEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<ResetModelEntityPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Handler — runs on the SERVER thread
    // -----------------------------------------------------------------------

    public static void handleServer(ResetModelEntityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            Entity entity = sp.serverLevel().getEntity(payload.entityId());
            if (entity instanceof ModelEntity me) {
                switch (payload.what()) {
                    case SCALE    -> me.setModelScale(1.0f);
                    case ROTATION -> me.setModelYaw(0.0f);
                    case POSITION -> {
                        // When waypoints exist, the entity returns to the start of its path,
                        // waypoint 0, instead of being aligned to the block grid.
                        if (me.getWaypointCount() > 0) {
                            // Snap to first waypoint
                            Vec3 wp = me.getWaypoint(0);
                            me.moveTo(wp.x, wp.y, wp.z);
                        } else {
                            // Snap to block center at current block elevation
                            double nx = Math.floor(me.getX()) + 0.5;
                            double ny = Math.floor(me.getY());
                            double nz = Math.floor(me.getZ()) + 0.5;
                            me.moveTo(nx, ny, nz);
                        }
                    }
                }
            }
        });
    }

    // -----------------------------------------------------------------------
    // Codec helpers
    // -----------------------------------------------------------------------

    private static ResetModelEntityPayload decode(FriendlyByteBuf buf) {
        // Reads the fields in the same order encode writes them: the int id, then the selector
        // byte.
        return new ResetModelEntityPayload(buf.readInt(), buf.readByte());
    }

    private static void encode(FriendlyByteBuf buf, ResetModelEntityPayload p) {
        buf.writeInt(p.entityId());
        buf.writeByte(p.what());
    }
}
