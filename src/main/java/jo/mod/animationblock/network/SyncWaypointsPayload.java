/*
 * Defines a message that carries a model entity's ordered waypoint list together with its model
 * id. Only the codec is here. encode writes the id, a count, each point as three doubles and the
 * model id last; decode reads them back in that order into a new list.
 */
package jo.mod.animationblock.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Carries the ordered waypoint list of a ModelEntity together with its model id.
 */
public record SyncWaypointsPayload(
        int entityId,
        List<Vec3> waypoints,
        String modelId
) implements CustomPacketPayload {

    public static final Type<SyncWaypointsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "sync_waypoints"));

    // Waypoints are written as a count followed by x/y/z doubles for each entry.
    public static final StreamCodec<FriendlyByteBuf, SyncWaypointsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<SyncWaypointsPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Codec helpers
    // -----------------------------------------------------------------------

    private static SyncWaypointsPayload decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        // The count bounds the loop and pre-sizes the list. A count of 0 yields an empty list, and
        // the model id follows straight after the 8 bytes of id and count.
        int count = buf.readInt();
        List<Vec3> waypoints = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            waypoints.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        String modelId = buf.readUtf();
        return new SyncWaypointsPayload(entityId, waypoints, modelId);
    }

    private static void encode(FriendlyByteBuf buf, SyncWaypointsPayload p) {
        buf.writeInt(p.entityId());
        buf.writeInt(p.waypoints().size());
        // Iteration follows list order, so waypoint i on the sender is waypoint i on the receiver;
        // each entry adds 24 bytes.
        for (Vec3 wp : p.waypoints()) {
            buf.writeDouble(wp.x);
            buf.writeDouble(wp.y);
            buf.writeDouble(wp.z);
        }
        buf.writeUtf(p.modelId());
    }
}
