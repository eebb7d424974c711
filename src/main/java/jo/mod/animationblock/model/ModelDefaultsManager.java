/*
 * Keeps per-model default settings in a standard.json file inside each model's directory, located
 * through RuntimeModelRegistry. load, save and delete each resolve the model first and do nothing,
 * or return null, when the id is unknown; I/O and parse failures are logged rather than thrown.
 * applyToEntity reads the file through load and copies each recognised key onto the entity, so
 * saved defaults take effect only once an entity has a model id set.
 */
package jo.mod.animationblock.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import jo.mod.animationblock.entity.ModelEntity;

import org.slf4j.Logger;

/**
 * Manages per-model default settings stored in standard.json files.
 */
public final class ModelDefaultsManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The file name is the same for every model; only the directory differs.
     */
    private static final String FILE_NAME = "standard.json";

    private ModelDefaultsManager() {}

    /**
     * Loads the standard.json for the given model, or null if not found.
     */
    @Nullable
    public static JsonObject load(String modelId) {
        // An unknown model id returns null before any file access.
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def == null) return null;

        Path file = def.directory().resolve(FILE_NAME);
        // A missing file, or a directory with that name, yields null without logging.
        if (!Files.isRegularFile(file)) return null;

        // Read errors and bad JSON both land in the catch; getAsJsonObject throws when the
        // top-level value is an array or primitive, so that also gives null with a warning.
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.warn("Failed to read {} for model '{}': {}", FILE_NAME, modelId, e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the standard.json for the given model.
     */
    public static void delete(String modelId) {
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def == null) return;

        Path file = def.directory().resolve(FILE_NAME);
        try {
            // deleteIfExists makes removing an absent file a silent no-op; only real I/O errors
            // are logged.
            Files.deleteIfExists(file);
        } catch (IOException e) {
            LOGGER.error("Failed to delete {} for model '{}': {}", FILE_NAME, modelId, e.getMessage());
        }
    }

    /**
     * Saves the given JSON as standard.json for the given model.
     */
    public static void save(String modelId, JsonObject data) {
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def == null) return;

        Path file = def.directory().resolve(FILE_NAME);
        try {
            // With default options writeString creates the file or truncates an existing one, so
            // each save replaces the whole previous content with the compact JSON text of data.
            Files.writeString(file, data.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to write {} for model '{}': {}", FILE_NAME, modelId, e.getMessage());
        }
    }

    /**
     * Applies defaults from standard.json to the given entity.
     * Only fields present in the JSON are applied.
     */
    public static void applyToEntity(ModelEntity entity) {
        String modelId = entity.getModelId();
        // An empty model id means no model directory to look in.
        if (modelId.isEmpty()) return;

        JsonObject j = load(modelId);
        if (j == null) return;

        // Each key is applied only if present, so absent keys keep the entity's current value; for
        // example {"walkSpeed": 0.2} changes only walk speed. A value of the wrong type makes Gson
        // throw here uncaught, and setters already run stay applied.
        if (j.has("animationId")) entity.setAnimationId(j.get("animationId").getAsString());
        if (j.has("proximityAnimId")) entity.setProximityAnimId(j.get("proximityAnimId").getAsString());
        if (j.has("proximityDistance")) entity.setProximityDistance(j.get("proximityDistance").getAsFloat());
        if (j.has("transitionTicks")) entity.setTransitionTicks(j.get("transitionTicks").getAsInt());
        if (j.has("textureIndex")) entity.setTextureIndex(j.get("textureIndex").getAsInt());
        if (j.has("soundIndex")) entity.setSoundIndex(j.get("soundIndex").getAsInt());
        if (j.has("soundProximityDistance")) entity.setSoundProximityDistance(j.get("soundProximityDistance").getAsFloat());
        if (j.has("soundFadeInTicks")) entity.setSoundFadeInTicks(j.get("soundFadeInTicks").getAsInt());
        if (j.has("soundFadeOutTicks")) entity.setSoundFadeOutTicks(j.get("soundFadeOutTicks").getAsInt());
        if (j.has("soundLoop")) entity.setSoundLoop(j.get("soundLoop").getAsBoolean());
        if (j.has("interactionAnimId")) entity.setInteractionAnimId(j.get("interactionAnimId").getAsString());
        if (j.has("interactionSoundIndex")) entity.setInteractionSoundIndex(j.get("interactionSoundIndex").getAsInt());
        if (j.has("walkSpeed")) entity.setWalkSpeed(j.get("walkSpeed").getAsFloat());
        if (j.has("rotationSpeed")) entity.setRotationSpeed(j.get("rotationSpeed").getAsFloat());
        if (j.has("pushable")) entity.setPushable(j.get("pushable").getAsBoolean());
        // collidable is read as an integer, unlike the boolean pushable and knockbackEnabled, so
        // it must be stored as a number.
        if (j.has("collidable")) entity.setCollidable(j.get("collidable").getAsInt());
        if (j.has("knockbackEnabled")) entity.setKnockbackEnabled(j.get("knockbackEnabled").getAsBoolean());
        if (j.has("gravity")) entity.setGravity(j.get("gravity").getAsBoolean());
        if (j.has("interactionStop")) entity.setInteractionStop(j.get("interactionStop").getAsBoolean());
        if (j.has("interactionStopTicks")) entity.setInteractionStopTicks(j.get("interactionStopTicks").getAsInt());
        if (j.has("moveTriggerTicks")) entity.setMoveTriggerTicks(j.get("moveTriggerTicks").getAsInt());
        if (j.has("interactionReverse")) entity.setInteractionReverse(j.get("interactionReverse").getAsBoolean());
        if (j.has("proximityStop")) entity.setProximityStop(j.get("proximityStop").getAsBoolean());
        if (j.has("proximityReverse")) entity.setProximityReverse(j.get("proximityReverse").getAsBoolean());
        if (j.has("interactionTimedMode")) entity.setInteractionTimedMode(j.get("interactionTimedMode").getAsBoolean());
        // From here the keys set model scale and yaw, the six hitbox corner coordinates as floats,
        // waypoint pause ticks as an int and the ping-pong flag as a boolean.
        if (j.has("modelScale")) entity.setModelScale(j.get("modelScale").getAsFloat());
        if (j.has("modelYaw")) entity.setModelYaw(j.get("modelYaw").getAsFloat());
        if (j.has("hitboxMinX")) entity.setHitboxMinX(j.get("hitboxMinX").getAsFloat());
        if (j.has("hitboxMinY")) entity.setHitboxMinY(j.get("hitboxMinY").getAsFloat());
        if (j.has("hitboxMinZ")) entity.setHitboxMinZ(j.get("hitboxMinZ").getAsFloat());
        if (j.has("hitboxMaxX")) entity.setHitboxMaxX(j.get("hitboxMaxX").getAsFloat());
        if (j.has("hitboxMaxY")) entity.setHitboxMaxY(j.get("hitboxMaxY").getAsFloat());
        if (j.has("hitboxMaxZ")) entity.setHitboxMaxZ(j.get("hitboxMaxZ").getAsFloat());
        if (j.has("waypointPauseTicks")) entity.setWaypointPauseTicks(j.get("waypointPauseTicks").getAsInt());
        if (j.has("waypointPingPong")) entity.setWaypointPingPong(j.get("waypointPingPong").getAsBoolean());
    }
}
