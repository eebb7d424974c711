/*
 * Loads a model's geometry, animation and texture files from disk into GeckoLib's caches and the
 * client texture manager, and reloads them when the files change. ensureLoaded compares a
 * fingerprint of file times and sizes with the one saved after the last full load, and reloads
 * when they differ or a needed cache entry is missing. Animation names are kept in a side map that
 * backs getPreferredAnimationName and getAnimationNames. Textures with a meta file become animated
 * textures, and each tick() call steps them by copying one frame from the source sheet and
 * uploading it. All shared state sits in concurrent maps keyed by model id.
 */
package jo.mod.animationblock.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.FastColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

@OnlyIn(Dist.CLIENT)
public final class RuntimeModelClientLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fingerprint saved per model id only after every load step succeeds; isLoaded needs an entry
     * here.
     */
    private static final Map<String, String> loadedFingerprints = new ConcurrentHashMap<>();
    /**
     * Animated textures per model id; loadTexture closes and replaces an existing entry, and
     * tick() advances all of them.
     */
    private static final Map<String, AnimatedTexture> animatedTextures = new ConcurrentHashMap<>();
    /**
     * Animation names per model id, in the key order of the "animations" JSON object, filled by
     * loadAnimation.
     */
    private static final Map<String, List<String>> animationNames = new ConcurrentHashMap<>();

    private RuntimeModelClientLoader() {}

    /**
     * A null id or an id the registry doesn't know returns without doing anything. A reload
     * happens when the fingerprint differs from the saved one, including the first call when none
     * is saved, or when a present model or animation file has no cache entry.
     */
    public static void ensureLoaded(@Nullable String modelId) {
        if (modelId == null) return;
        RuntimeModelDefinition definition = RuntimeModelRegistry.getModel(modelId);
        if (definition == null) return;

        // Проверяем, изменились ли файлы
        String newFingerprint = buildFingerprint(definition);
        String oldFingerprint = loadedFingerprints.get(modelId);
        boolean changed = !newFingerprint.equals(oldFingerprint);
        
        // Проверяем, загружена ли модель в кэш
        boolean modelReady = definition.modelFile() == null ||
                GeckoLibCache.getBakedModels().containsKey(definition.modelResource());
        
        // Проверяем, загружены ли анимации
        boolean animationReady = definition.animationFile() == null ||
                GeckoLibCache.getBakedAnimations().containsKey(definition.animationResource());

        if (!changed && modelReady && animationReady) {
            return; // Модель уже загружена и файлы не изменились
        }

        // Steps run as model, then animation, then texture. Any exception stops the remaining
        // steps and leaves the old fingerprint in place, so the next call tries again; the error
        // is logged and not rethrown.
        try {
            if (definition.modelFile() != null) loadModel(definition);
            if (definition.animationFile() != null) loadAnimation(definition);
            if (definition.textureFile() != null) loadTexture(definition);
            loadedFingerprints.put(modelId, newFingerprint);
        } catch (Exception e) {
            LOGGER.error("Failed to load runtime model '{}'", modelId, e);
        }
    }

    /**
     * True only when the needed cache entries exist and a fingerprint was saved. The current files
     * are not fingerprinted again, so a model whose files changed since loading still counts as
     * loaded.
     */
    public static boolean isLoaded(String modelId) {
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def == null) return false;
        
        // Проверяем, загружены ли все необходимые ресурсы
        if (def.modelFile() != null && !GeckoLibCache.getBakedModels().containsKey(def.modelResource())) {
            return false;
        }
        if (def.animationFile() != null && !GeckoLibCache.getBakedAnimations().containsKey(def.animationResource())) {
            return false;
        }
        
        return loadedFingerprints.containsKey(modelId);
    }

    /**
     * The order of choice is "idle" if the baked animations contain it, else their first key, then
     * the same rule over the stored name list, and "idle" when neither source has names.
     */
    public static String getPreferredAnimationName(@Nullable String modelId) {
        if (modelId == null) return "idle";
        
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def != null) {
            BakedAnimations bakedAnimations = 
                GeckoLibCache.getBakedAnimations().get(def.animationResource());
            if (bakedAnimations != null) {
                Map<String, ?> animMap = bakedAnimations.animations();
                if (animMap != null && !animMap.isEmpty()) {
                    if (animMap.containsKey("idle")) return "idle";
                    // This is the first key the map's iterator yields, which need not be the first
                    // in the file.
                    return animMap.keySet().iterator().next();
                }
            }
        }
        
        // Fallback на animationNames
        List<String> names = animationNames.get(modelId);
        if (names != null && !names.isEmpty()) {
            return names.contains("idle") ? "idle" : names.get(0);
        }
        
        return "idle";
    }

    public static List<String> getAnimationNames(@Nullable String modelId) {
        if (modelId == null || modelId.isEmpty()) return List.of();
        List<String> names = animationNames.get(modelId);
        // A copy is returned, so callers cannot change the stored list.
        return names != null ? new ArrayList<>(names) : List.of();
    }

    /**
     * One call advances every animated texture by one step, so a "frametime" in the meta file
     * counts calls to this method.
     */
    public static void tick() {
        for (AnimatedTexture t : animatedTextures.values()) {
            t.tick();
        }
    }

    /**
     * Joins ten longs with colons, the five modification times and then the five sizes, using -1
     * for an absent file, and then adds "mtime:size" for each extra texture variant. Example: with
     * only a model file of mtime 1000 and size 200, the result is
     * "1000:-1:-1:-1:-1:200:-1:-1:-1:-1". Any I/O error yields "unknown".
     */
    private static String buildFingerprint(RuntimeModelDefinition def) {
        try {
            long mt = def.modelFile() != null ? Files.getLastModifiedTime(def.modelFile()).toMillis() : -1L;
            long tt = def.textureFile() != null ? Files.getLastModifiedTime(def.textureFile()).toMillis() : -1L;
            long tmt = def.textureMetaFile() != null ? Files.getLastModifiedTime(def.textureMetaFile()).toMillis() : -1L;
            long at = def.animationFile() != null ? Files.getLastModifiedTime(def.animationFile()).toMillis() : -1L;
            long gt = def.glowmaskFile() != null ? Files.getLastModifiedTime(def.glowmaskFile()).toMillis() : -1L;
            long ms = def.modelFile() != null ? Files.size(def.modelFile()) : -1L;
            long ts = def.textureFile() != null ? Files.size(def.textureFile()) : -1L;
            long tms = def.textureMetaFile() != null ? Files.size(def.textureMetaFile()) : -1L;
            long animationSize = def.animationFile() != null ? Files.size(def.animationFile()) : -1L;
            long gs = def.glowmaskFile() != null ? Files.size(def.glowmaskFile()) : -1L;
            StringBuilder sb = new StringBuilder();
            sb.append(mt).append(':').append(tt).append(':').append(tmt).append(':').append(at).append(':').append(gt)
                .append(':').append(ms).append(':').append(ts).append(':').append(tms).append(':').append(animationSize)
                .append(':').append(gs);
            
            // Добавляем информацию о вариантах текстур
            for (RuntimeModelDefinition.TextureVariant v : def.textureVariants()) {
                // A variant pointing at the main texture file is skipped, since that file is
                // already counted above.
                if (def.textureFile() != null && v.file().equals(def.textureFile())) continue;
                sb.append(':').append(Files.getLastModifiedTime(v.file()).toMillis()).append(':').append(Files.size(v.file()));
            }
            
            return sb.toString();
        } catch (IOException e) {
            LOGGER.warn("Unable to build fingerprint for '{}'", def.id(), e);
            return "unknown";
        }
    }

    /**
     * The JSON is parsed with GeckoLib's Gson, turned into a geometry tree and baked by the
     * factory for the resource's namespace. The result replaces any earlier cache entry.
     */
    private static void loadModel(RuntimeModelDefinition def) throws IOException {
        String json = Files.readString(def.modelFile(), StandardCharsets.UTF_8);
        Model parsedModel = KeyFramesAdapter.GEO_GSON.fromJson(json, Model.class);
        GeometryTree geometryTree = GeometryTree.fromModel(parsedModel);
        BakedGeoModel bakedModel = BakedModelFactory.getForNamespace(def.modelResource().getNamespace())
            .constructGeoModel(geometryTree);
        GeckoLibCache.getBakedModels().put(def.modelResource(), bakedModel);
    }

    /**
     * The root must hold an object field "animations", and only that object is baked. The names
     * list is stored after the cache entry, so a parse failure leaves the old names in place.
     */
    private static void loadAnimation(RuntimeModelDefinition def) throws IOException {
        String json = Files.readString(def.animationFile(), StandardCharsets.UTF_8);
        JsonObject root = KeyFramesAdapter.GEO_GSON.fromJson(json, JsonObject.class);
        JsonElement animationsElement = root != null ? root.get("animations") : null;
        
        if (animationsElement == null || !animationsElement.isJsonObject()) {
            throw new JsonParseException("animation.json must contain object field 'animations'");
        }
        
        BakedAnimations bakedAnimations = KeyFramesAdapter.GEO_GSON.fromJson(animationsElement, 
            BakedAnimations.class);
        GeckoLibCache.getBakedAnimations().put(def.animationResource(), bakedAnimations);
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : animationsElement.getAsJsonObject().entrySet()) {
            names.add(entry.getKey());
        }
        animationNames.put(def.id(), names);
    }

    /**
     * An existing animated texture for this id is closed first, which frees its source image
     * before a new one is read. If a texture meta file is present, the main texture is animated;
     * otherwise it is one static image.
     */
    private static void loadTexture(RuntimeModelDefinition def) throws IOException {
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        AnimatedTexture old = animatedTextures.remove(def.id());
        if (old != null) old.close();
        
        if (def.textureMetaFile() != null) {
            AnimatedTexture animatedTexture = createAnimatedTexture(def);
            textureManager.register(def.textureResource(), animatedTexture.texture);
            animatedTextures.put(def.id(), animatedTexture);
        } else {
            try (InputStream stream = Files.newInputStream(def.textureFile())) {
                textureManager.register(def.textureResource(), new DynamicTexture(NativeImage.read(stream)));
            }
        }
        
        // Загружаем дополнительные варианты текстур
        for (int i = 1; i < def.textureVariants().size(); i++) {
            RuntimeModelDefinition.TextureVariant v = def.textureVariants().get(i);
            try (InputStream stream = Files.newInputStream(v.file())) {
                textureManager.register(v.resource(), new DynamicTexture(NativeImage.read(stream)));
            }
        }
        
        // Pixels with zero alpha in the glowmask are cleared before it is registered.
        if (def.glowmaskFile() != null) {
            try (InputStream stream = Files.newInputStream(def.glowmaskFile())) {
                NativeImage glowImage = NativeImage.read(stream);
                sanitizeTransparentPixels(glowImage);
                textureManager.register(def.glowmaskResource(), new DynamicTexture(glowImage));
            }
        }
    }

    /**
     * Each pixel whose alpha is 0 is set to 0, so invisible pixels keep no colour values.
     */
    private static void sanitizeTransparentPixels(NativeImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgba = image.getPixelRGBA(x, y);
                if (FastColor.ABGR32.alpha(rgba) == 0) image.setPixelRGBA(x, y, 0);
            }
        }
    }

    /**
     * The meta file must hold an "animation" object. Frames form a grid read row by row: a missing
     * width means the full sheet width, and a missing height means the frame width. Example: a
     * 32x64 sheet with width 16 and no height gives 16x16 frames, 2 columns, 4 rows and
     * maxFrameIndex 7.
     */
    private static AnimatedTexture createAnimatedTexture(RuntimeModelDefinition def) throws IOException {
        JsonObject metaRoot = KeyFramesAdapter.GEO_GSON.fromJson(Files.readString(def.textureMetaFile(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject animation = (metaRoot != null && metaRoot.has("animation") && metaRoot.get("animation").isJsonObject())
            ? metaRoot.getAsJsonObject("animation") : null;
        if (animation == null) throw new JsonParseException("texture.png.mcmeta must contain 'animation' object");
        NativeImage source;
        try (InputStream stream = Files.newInputStream(def.textureFile())) {
            source = NativeImage.read(stream);
        }
        try {
            int frameWidth = animation.has("width") ? Math.max(1, animation.get("width").getAsInt()) : source.getWidth();
            // When "height" is missing, the frame width is used, which makes square frames the
            // default.
            int frameHeight = animation.has("height") ? Math.max(1, animation.get("height").getAsInt()) : frameWidth;
            if (source.getWidth() < frameWidth || source.getHeight() < frameHeight) {
                throw new JsonParseException("Invalid animation frame size in texture.png.mcmeta");
            }
            int columns = Math.max(1, source.getWidth() / frameWidth);
            int rows = Math.max(1, source.getHeight() / frameHeight);
            int maxFrameIndex = (columns * rows) - 1;
            if (maxFrameIndex < 0) {
                throw new JsonParseException("No animation frames");
            }
            // Frame times are never below 1 tick, and the default is 1.
            int defaultFrameTime = animation.has("frametime") ? Math.max(1, animation.get("frametime").getAsInt()) : 1;
            List<Integer> frameIndices = new ArrayList<>();
            List<Integer> frameDurations = new ArrayList<>();
            // A number entry is a frame index with the default time. An object entry needs "index"
            // and may have "time". Indices are clamped into 0..maxFrameIndex, so with a maximum of
            // 7, index 9 becomes 7 and -2 becomes 0. Other element kinds are ignored.
            if (animation.has("frames") && animation.get("frames").isJsonArray()) {
                for (JsonElement el : animation.getAsJsonArray("frames")) {
                    if (el.isJsonPrimitive()) {
                        frameIndices.add(clamp(el.getAsInt(), maxFrameIndex));
                        frameDurations.add(defaultFrameTime);
                    } else if (el.isJsonObject()) {
                        JsonObject fo = el.getAsJsonObject();
                        frameIndices.add(clamp(fo.get("index").getAsInt(), maxFrameIndex));
                        frameDurations.add(fo.has("time") ? Math.max(1, fo.get("time").getAsInt()) : defaultFrameTime);
                    }
                }
            }
            // With no usable "frames" list, every grid cell plays in order at the default time.
            if (frameIndices.isEmpty()) {
                for (int i = 0; i <= maxFrameIndex; i++) {
                    frameIndices.add(i);
                    frameDurations.add(defaultFrameTime);
                }
            }
            // The first listed frame is copied in now, so the texture shows it before the first
            // tick.
            NativeImage currentFrame = new NativeImage(frameWidth, frameHeight, true);
            copyFrame(source, currentFrame, frameWidth, frameHeight, columns, frameIndices.get(0));
            // The source sheet stays open inside AnimatedTexture for later frame copies, and
            // close() releases it.
            return new AnimatedTexture(new DynamicTexture(currentFrame), source, currentFrame, frameWidth, frameHeight, columns, frameIndices, frameDurations);
        } catch (RuntimeException e) {
            // A bad frame size or a malformed entry (an object without "index", a value that is not
            // a number) fails the parse; the source image is released here before the error goes on.
            source.close();
            throw e;
        }
    }

    private static int clamp(int v, int max) { return Math.max(0, Math.min(v, max)); }

    /**
     * Cell idx lies at column idx % cols and row idx / cols. Example: idx 5, cols 2, 16x16 frames
     * gives a source origin of (16, 32).
     */
    private static void copyFrame(NativeImage src, NativeImage dst, int fw, int fh, int cols, int idx) {
        int sx = (idx % cols) * fw;
        int sy = (idx / cols) * fh;
        for (int y = 0; y < fh; y++) for (int x = 0; x < fw; x++) dst.setPixelRGBA(x, y, src.getPixelRGBA(sx + x, sy + y));
    }

    /**
     * Playback state for one animated texture: the full sheet, a frame-sized image shown through
     * the DynamicTexture, and the playback order with per-step durations.
     */
    private static final class AnimatedTexture {
        final DynamicTexture texture;
        final NativeImage sourceImage;
        final NativeImage currentFrameImage;
        final int frameWidth;
        final int frameHeight;
        final int columns;
        final List<Integer> frameIndices;
        final List<Integer> frameDurations;
        int tickInFrame = 0;
        /**
         * currentFrame is a position in frameIndices, not a grid cell index; tickInFrame counts
         * ticks spent at that position.
         */
        int currentFrame = 0;

        AnimatedTexture(DynamicTexture texture, NativeImage sourceImage, NativeImage currentFrameImage, int frameWidth, int frameHeight, int columns, List<Integer> frameIndices, List<Integer> frameDurations) {
            this.texture = texture;
            this.sourceImage = sourceImage;
            this.currentFrameImage = currentFrameImage;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.columns = columns;
            this.frameIndices = frameIndices;
            this.frameDurations = frameDurations;
        }

        /**
         * Each call counts one tick. Once the count reaches the current duration, playback moves
         * to the next position, wrapping at the end, copies that cell and uploads it. Example:
         * with durations [2, 1], calls 1 and 2 stay on position 0, call 2 switches to position 1,
         * and call 3 switches back to 0.
         */
        void tick() {
            if (frameIndices.isEmpty()) return;
            if (++tickInFrame >= frameDurations.get(currentFrame)) {
                tickInFrame = 0;
                currentFrame = (currentFrame + 1) % frameIndices.size();
                copyFrame(sourceImage, currentFrameImage, frameWidth, frameHeight, columns, frameIndices.get(currentFrame));
                texture.upload();
            }
        }

        /**
         * Only the source sheet is released; the registered texture and its frame image are not
         * touched here.
         */
        void close() { sourceImage.close(); }
    }
}
