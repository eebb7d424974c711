package jo.mod.animationblock.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The runtime models: one folder per model under {@code animationblock/models} in the game directory, the folder name
 * being the model id. Every file in a folder is optional; the resource locations are set whether or not it exists.
 * Client-side loading is handed on to {@link RuntimeModelClientLoader}, only on the physical client.
 */
public final class RuntimeModelRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NAMESPACE = "animationblock";

    /** Sorted by id; replaced whole by each scan. */
    private static volatile Map<String, RuntimeModelDefinition> models = new TreeMap<>();
    /**
     * Set even after a failed scan, so ensureScanned does not retry. Two first callers may both
     * scan; rescan is synchronized, so the scans run one after the other.
     */
    private static volatile boolean scanned = false;

    private RuntimeModelRegistry() {}

    private static Path getModelsDirectory() {
        return FMLPaths.GAMEDIR.get().resolve(NAMESPACE).resolve("models");
    }

    /** Reads the model folders afresh, creating the models directory when it is missing. */
    public static synchronized void rescan() {
        Path root = getModelsDirectory();
        Map<String, RuntimeModelDefinition> found = new TreeMap<>();
        try {
            // An IOException here or in readDefinition ends the scan. The models read so far are
            // still published.
            Files.createDirectories(root);
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(root, Files::isDirectory)) {
                for (Path folder : folders) {
                    String id = folder.getFileName().toString();
                    // The folder name becomes part of resource paths, so names that are not valid
                    // paths, such as ones with capitals, are skipped.
                    if (!ResourceLocation.isValidPath(id)) {
                        LOGGER.warn("Skipping model folder '{}': not a valid resource path", id);
                        continue;
                    }
                    found.put(id, readDefinition(id, folder));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to scan runtime models in {}", root, e);
        }
        models = found;
        scanned = true;
        LOGGER.info("Found {} runtime model(s) in {}: {}", found.size(), root, found.keySet());
    }

    /** Scans only if no scan has run yet. */
    public static void ensureScanned() {
        if (!scanned) rescan();
    }

    private static RuntimeModelDefinition readDefinition(String id, Path folder) throws IOException {
        List<RuntimeModelDefinition.TextureVariant> textures = new ArrayList<>();
        List<RuntimeModelDefinition.SoundVariant> sounds = new ArrayList<>();
        Path texture = existing(folder.resolve("texture.png"));
        // texture.png is the first variant, the other images follow by name.
        if (texture != null) textures.add(new RuntimeModelDefinition.TextureVariant("texture", texture, textureLocation(id, "texture.png")));
        try (Stream<Path> files = Files.list(folder)) {
            // Sorted, so variant indices are the same on every scan and on every machine with the
            // same files.
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                String name = file.getFileName().toString();
                // texture.png is already first, and glowmask.png is drawn by its own layer. The
                // extension match is case-sensitive.
                boolean png = name.endsWith(".png") && !name.equals("texture.png") && !name.equals("glowmask.png");
                boolean ogg = name.endsWith(".ogg");
                if (!png && !ogg) continue;
                if (!ResourceLocation.isValidPath(name)) {
                    LOGGER.warn("Skipping file '{}' of model '{}': not a valid resource path", name, id);
                    continue;
                }
                // Drops the four-character extension, so "a.b.png" becomes "a.b".
                String displayName = name.substring(0, name.length() - 4);
                if (png) {
                    textures.add(new RuntimeModelDefinition.TextureVariant(displayName, file, textureLocation(id, name)));
                } else {
                    sounds.add(new RuntimeModelDefinition.SoundVariant(displayName, file,
                            location("sounds/runtime/" + id + "/" + displayName)));
                }
            }
        }
        return new RuntimeModelDefinition(
                id,
                folder,
                existing(folder.resolve("model.json")),
                texture,
                existing(folder.resolve("texture.png.mcmeta")),
                existing(folder.resolve("animation.json")),
                existing(folder.resolve("glowmask.png")),
                location("geo/runtime/" + id + ".json"),
                textures.isEmpty() ? textureLocation(id, "texture.png") : textures.get(0).resource(),
                location("animations/runtime/" + id + ".json"),
                textureLocation(id, "glowmask.png"),
                List.copyOf(textures),
                List.copyOf(sounds));
    }

    @Nullable
    private static Path existing(Path file) {
        return Files.isRegularFile(file) ? file : null;
    }

    private static ResourceLocation textureLocation(String id, String fileName) {
        return location("textures/runtime/" + id + "/" + fileName);
    }

    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, path);
    }

    /** The known ids, sorted. */
    public static List<String> getModelIds() {
        // A copy, so callers may change it without touching the registry.
        return new ArrayList<>(models.keySet());
    }

    @Nullable
    public static RuntimeModelDefinition getModel(@Nullable String modelId) {
        return modelId == null ? null : models.get(modelId);
    }

    /** The known id the string names, exactly or else ignoring case; null for null, "" and unknown ids. */
    @Nullable
    public static String resolveModelId(@Nullable String modelId) {
        if (modelId == null || modelId.isEmpty()) return null;
        // Ids cannot contain capitals, so the case-insensitive pass lets input typed with capitals
        // find its lowercase id.
        if (models.containsKey(modelId)) return modelId;
        for (String id : models.keySet()) {
            if (id.equalsIgnoreCase(modelId)) return id;
        }
        return null;
    }

    public static void ensureClientLoaded(@Nullable String modelId) {
        // Does nothing on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) RuntimeModelClientLoader.ensureLoaded(modelId);
    }

    public static boolean isClientModelLoaded(@Nullable String modelId) {
        return FMLEnvironment.dist == Dist.CLIENT && modelId != null && RuntimeModelClientLoader.isLoaded(modelId);
    }

    public static void tickClientAnimations() {
        RuntimeModelClientLoader.tick();
    }

    /**
     * The clip's animation_length from the model's animation.json, in ticks (20 a second, rounded up); 0 when the
     * model, the file or the clip is missing. Read from the file because GeckoLib's caches are empty on a server.
     */
    public static int getAnimationDurationTicks(String modelId, String animationName) {
        RuntimeModelDefinition def = getModel(modelId);
        if (def == null || def.animationFile() == null) return 0;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(def.animationFile(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");
            if (animations == null || !animations.has(animationName)) return 0;
            JsonObject clip = animations.getAsJsonObject(animationName);
            if (!clip.has("animation_length")) return 0;
            // The small margin keeps float noise such as 2.0000000000000004 from adding a tick.
            return (int) Math.ceil(clip.get("animation_length").getAsDouble() * 20 - 1e-6);
        } catch (Exception e) {
            LOGGER.warn("Failed to read the length of '{}' in model '{}': {}", animationName, modelId, e.getMessage());
            return 0;
        }
    }
}
