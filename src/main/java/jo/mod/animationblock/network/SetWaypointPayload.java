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
 * Client → Server: mutate the waypoint list of a ModelEntity.
 *
 * <p>Three operations are encoded in a single payload:
 * <ul>
 *   <li><b>action=0 add</b> — append the given world position to the list</li>
 *   <li><b>action=1 clear</b> — empty the list completely</li>
 *   <li><b>action=2 remove</b> — remove the waypoint at {@code index}</li>
 * </ul>
 * Requires the edit permission.
 */
public record SetWaypointPayload(
        int entityId,
        byte action,   // 0=add, 1=clear, 2=remove
        double x,
        double y,
        double z,
        int index      // used only for remove
) implements CustomPacketPayload {

    public static final Type<SetWaypointPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "set_waypoint"));

    public static final StreamCodec<FriendlyByteBuf, SetWaypointPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<SetWaypointPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Convenience factories
    // -----------------------------------------------------------------------

    /** Add a new waypoint at the given world-space position. */
    public static SetWaypointPayload addWaypoint(int entityId, Vec3 pos) {
        // The coordinates matter only for add; index 0 here is ignored by the handler.
        return new SetWaypointPayload(entityId, (byte) 0, pos.x, pos.y, pos.z, 0);
    }

    /** Remove all waypoints from the list. */
    public static SetWaypointPayload clearWaypoints(int entityId) {
        // Clear uses neither coordinates nor index. Zeros are sent only because every payload
        // carries all six fields.
        return new SetWaypointPayload(entityId, (byte) 1, 0, 0, 0, 0);
    }

    /** Remove the waypoint at the given index. */
    public static SetWaypointPayload removeWaypoint(int entityId, int index) {
        // Only the index is used for remove; the coordinates are ignored.
        return new SetWaypointPayload(entityId, (byte) 2, 0, 0, 0, index);
    }

    // -----------------------------------------------------------------------
    // Handler — runs on the SERVER thread
    // -----------------------------------------------------------------------

    public static void handleServer(SetWaypointPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            Entity entity = sp.serverLevel().getEntity(p.entityId());
            if (!(entity instanceof ModelEntity me)) return;

            // An action byte other than 0, 1 or 2 matches no case, and the request is ignored.
            switch (p.action()) {
                case 0 -> {
                    // Must be checked before adding. Adding to an empty list also turns gravity
                    // on; later additions leave gravity as it is. Clear and remove never touch
                    // gravity.
                    boolean firstWaypoint = me.getWaypointCount() == 0;
                    me.addWaypoint(new Vec3(p.x(), p.y(), p.z()));
                    if (firstWaypoint) me.setGravity(true);
                }
                case 1 -> me.clearWaypoints();
                case 2 -> me.removeWaypoint(p.index());
            }
        });
    }

    // -----------------------------------------------------------------------
    // Codec helpers
    // -----------------------------------------------------------------------

    private static SetWaypointPayload decode(FriendlyByteBuf buf) {
        // Reads int, byte, three doubles, int, which must mirror encode. Every message is 4 + 1 +
        // 3×8 + 4 = 33 bytes, whatever the action.
        return new SetWaypointPayload(
                buf.readInt(),
                buf.readByte(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt()
        );
    }

    private static void encode(FriendlyByteBuf buf, SetWaypointPayload p) {
        buf.writeInt(p.entityId());
        buf.writeByte(p.action());
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
        buf.writeInt(p.index());
    }
}
