/*
 * Client-to-server request that nudges one waypoint of a model entity, addressed through its
 * marker entity. handleServer resolves the marker, then the owning ModelEntity through the
 * marker's owner ID, and checks the marker's waypoint index against the owner's waypoint count. It
 * then shifts that waypoint by step times direction along the world axis the player looks along
 * most. The new position is stored in the owner's waypoint list, and the marker is moved to match.
 */
package jo.mod.animationblock.network;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/** Client→Server: move a waypoint marker one step along the player's dominant look axis. */
public record MoveWaypointPayload(int markerEntityId, int direction, float step) implements CustomPacketPayload {

    public static final Type<MoveWaypointPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("animationblock", "move_waypoint"));

    public static final StreamCodec<FriendlyByteBuf, MoveWaypointPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.markerEntityId()); buf.writeInt(p.direction()); buf.writeFloat(p.step()); },
            buf -> new MoveWaypointPayload(buf.readInt(), buf.readInt(), buf.readFloat())
    );

    @Override public Type<MoveWaypointPayload> type() { return TYPE; }

    public static void handleServer(MoveWaypointPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            var e = sp.serverLevel().getEntity(payload.markerEntityId());
            if (!(e instanceof WaypointMarkerEntity marker)) return;

            var owner = sp.serverLevel().getEntity(marker.getOwnerId());
            if (!(owner instanceof ModelEntity me)) return;

            int idx = marker.getWpIndex();
            // Rejects a marker whose index no longer fits the owner's list, such as index 3 when
            // only 3 waypoints exist.
            if (idx < 0 || idx >= me.getWaypointCount()) return;

            // Look direction → pick the axis to move (dominant component)
            var look = sp.getLookAngle();
            // Example: look (0.3, -0.8, 0.5) gives ay as the largest, so dy = -1; with step 0.5
            // and direction 1, delta is 0.5 and the waypoint drops by 0.5. On ties x wins over the
            // other axes, and z wins over y.
            double ax = Math.abs(look.x), ay = Math.abs(look.y), az = Math.abs(look.z);
            // The sign of direction picks forward or back along the chosen axis; any other
            // magnitude scales the move, so direction 2 moves twice the step.
            float delta = payload.step() * payload.direction();
            double dx = 0, dy = 0, dz = 0;
            if (ax >= ay && ax >= az) dx = Math.signum(look.x);
            else if (az >= ax && az >= ay) dz = Math.signum(look.z);
            else dy = Math.signum(look.y);

            var old = me.getWaypoint(idx);
            var moved = old.add(dx * delta, dy * delta, dz * delta);
            // The owner's list is updated before the marker, so the marker always follows the
            // stored waypoint position.
            me.setWaypoint(idx, moved);
            marker.moveTo(moved.x, moved.y, moved.z);
        });
    }
}
