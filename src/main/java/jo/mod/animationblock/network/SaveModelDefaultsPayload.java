/*
 * Defines a request that stores the settings panel's current values as the defaults for one model.
 * The payload carries the model id plus twenty-six settings of string, float, int and boolean
 * type, serialized by position. On the server, the handler runs on the main thread and requires a
 * ServerPlayer with the edit permission and a non-empty model id. It copies each setting into a
 * Gson JsonObject under a key spelled like its component name. It then passes the object to
 * ModelDefaultsManager.save, keyed by the model id.
 */
package jo.mod.animationblock.network;

import com.google.gson.JsonObject;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.model.ModelDefaultsManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * Client → Server: persist the settings panel state as model defaults
 * through {@link ModelDefaultsManager}.
 * Requires the edit permission.
 */
public record SaveModelDefaultsPayload(
        String  modelId,
        String  animationId,
        String  proximityAnimId,
        float   proximityDistance,
        int     transitionTicks,
        int     textureIndex,
        int     soundIndex,
        float   soundProximityDistance,
        int     soundFadeInTicks,
        int     soundFadeOutTicks,
        boolean soundLoop,
        String  interactionAnimId,
        int     interactionSoundIndex,
        float   walkSpeed,
        float   rotationSpeed,
        boolean pushable,
        int     collidable,
        boolean knockbackEnabled,
        boolean gravity,
        boolean interactionStop,
        int     interactionStopTicks,
        int     moveTriggerTicks,
        boolean interactionReverse,
        boolean proximityStop,
        boolean proximityReverse,
        boolean interactionTimedMode,
        boolean waypointPingPong
) implements CustomPacketPayload {

    /**
     * Registration id for this payload; the path must match on both sides for the message to be
     * routed here.
     */
    public static final Type<SaveModelDefaultsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("animationblock", "save_model_defaults"));

    public static final StreamCodec<FriendlyByteBuf, SaveModelDefaultsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<SaveModelDefaultsPayload> type() { return TYPE; }

    // -----------------------------------------------------------------------
    // Handler — runs on the SERVER thread
    // -----------------------------------------------------------------------

    public static void handleServer(SaveModelDefaultsPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!PermissionAPI.getPermission(sp, animationblock.EDIT_PERMISSION)) return;
            // An empty model id leaves the defaults with no model to belong to, so the request is
            // dropped before any JSON is built.
            if (p.modelId().isEmpty()) return;

            // Each key is spelled exactly like the component it comes from. modelId is not stored
            // in the object; it is passed separately as the save key.
            JsonObject j = new JsonObject();
            j.addProperty("animationId",             p.animationId());
            j.addProperty("proximityAnimId",         p.proximityAnimId());
            j.addProperty("proximityDistance",       p.proximityDistance());
            j.addProperty("transitionTicks",         p.transitionTicks());
            j.addProperty("textureIndex",            p.textureIndex());
            j.addProperty("soundIndex",              p.soundIndex());
            j.addProperty("soundProximityDistance",  p.soundProximityDistance());
            j.addProperty("soundFadeInTicks",        p.soundFadeInTicks());
            j.addProperty("soundFadeOutTicks",       p.soundFadeOutTicks());
            j.addProperty("soundLoop",               p.soundLoop());
            j.addProperty("interactionAnimId",       p.interactionAnimId());
            j.addProperty("interactionSoundIndex",   p.interactionSoundIndex());
            j.addProperty("walkSpeed",               p.walkSpeed());
            j.addProperty("rotationSpeed",           p.rotationSpeed());
            j.addProperty("pushable",                p.pushable());
            // collidable travels and is stored as an int, not a boolean, so whatever integer the
            // client sent is saved unchanged.
            j.addProperty("collidable",              p.collidable());
            j.addProperty("knockbackEnabled",        p.knockbackEnabled());
            j.addProperty("gravity",                 p.gravity());
            j.addProperty("interactionStop",         p.interactionStop());
            j.addProperty("interactionStopTicks",    p.interactionStopTicks());
            j.addProperty("moveTriggerTicks",        p.moveTriggerTicks());
            j.addProperty("interactionReverse",      p.interactionReverse());
            j.addProperty("proximityStop",           p.proximityStop());
            j.addProperty("proximityReverse",        p.proximityReverse());
            j.addProperty("interactionTimedMode",    p.interactionTimedMode());
            j.addProperty("waypointPingPong",        p.waypointPingPong());

            // Saving happens inside the queued task after every check has passed, so a rejected
            // request writes nothing.
            ModelDefaultsManager.save(p.modelId(), j);
        });
    }

    // -----------------------------------------------------------------------
    // Codec
    // -----------------------------------------------------------------------

    private static SaveModelDefaultsPayload decode(FriendlyByteBuf buf) {
        // Decoding is by position: each read must match the type and slot of the corresponding
        // write in encode. The first three strings are modelId, animationId and proximityAnimId.
        // Swapping two reads of the same type, such as walkSpeed and rotationSpeed, would still
        // decode but put the values in the wrong fields.
        return new SaveModelDefaultsPayload(
                buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readFloat(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readFloat(), buf.readInt(), buf.readInt(),
                buf.readBoolean(), buf.readUtf(), buf.readInt(),
                buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readInt(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readInt(), buf.readInt(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean()
        );
    }

    /**
     * The write order defines the wire format and must stay in step with decode and with the
     * record's constructor order. A new setting must be added to the record, to encode, to decode
     * and to the JSON in the handler.
     */
    private static void encode(FriendlyByteBuf buf, SaveModelDefaultsPayload p) {
        buf.writeUtf(p.modelId());
        buf.writeUtf(p.animationId());
        buf.writeUtf(p.proximityAnimId());
        buf.writeFloat(p.proximityDistance());
        buf.writeInt(p.transitionTicks());
        buf.writeInt(p.textureIndex());
        buf.writeInt(p.soundIndex());
        buf.writeFloat(p.soundProximityDistance());
        buf.writeInt(p.soundFadeInTicks());
        buf.writeInt(p.soundFadeOutTicks());
        buf.writeBoolean(p.soundLoop());
        buf.writeUtf(p.interactionAnimId());
        buf.writeInt(p.interactionSoundIndex());
        buf.writeFloat(p.walkSpeed());
        buf.writeFloat(p.rotationSpeed());
        buf.writeBoolean(p.pushable());
        buf.writeInt(p.collidable());
        buf.writeBoolean(p.knockbackEnabled());
        buf.writeBoolean(p.gravity());
        buf.writeBoolean(p.interactionStop());
        buf.writeInt(p.interactionStopTicks());
        buf.writeInt(p.moveTriggerTicks());
        buf.writeBoolean(p.interactionReverse());
        buf.writeBoolean(p.proximityStop());
        buf.writeBoolean(p.proximityReverse());
        buf.writeBoolean(p.interactionTimedMode());
        // waypointPingPong is the last field written and read; anything appended after it must
        // also go at the end of decode's argument list.
        buf.writeBoolean(p.waypointPingPong());
    }
}
