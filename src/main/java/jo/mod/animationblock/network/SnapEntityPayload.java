/*
 * Defines a message holding an entity id and a target position. It has no handler here, only a
 * codec that writes the id as an int and x, y and z as three doubles, 28 bytes in all.
 */
package jo.mod.animationblock.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries an entity id and the position to snap that entity to. */
public record SnapEntityPayload(int entityId, double x, double y, double z) implements CustomPacketPayload {

    public static final Type<SnapEntityPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "snap_entity"));

    public static final StreamCodec<FriendlyByteBuf, SnapEntityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<SnapEntityPayload> type() { return TYPE; }

    /**
     * Reads the id, then x, y and z, in the order encode writes them, because the fields carry no
     * labels on the wire.
     */
    private static SnapEntityPayload decode(FriendlyByteBuf buf) {
        return new SnapEntityPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    private static void encode(FriendlyByteBuf buf, SnapEntityPayload p) {
        buf.writeInt(p.entityId());
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
    }
}
