// Stand-in for GeckoLib's GeoModel: resolves an animatable's resources; a resource the cache lacks is read from the
// mod's assets on the classpath (what the game's resource reload does), and handleAnimations runs the controllers.
package software.bernie.geckolib.model;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return cached(GeckoLibCache.getBakedModels(), location, reader -> BakedModelFactory.getForNamespace(location.getNamespace())
                .constructGeoModel(GeometryTree.fromModel(KeyFramesAdapter.GEO_GSON.fromJson(reader, Model.class))));
    }

    public BakedAnimations getBakedAnimations(ResourceLocation location) {
        return cached(GeckoLibCache.getBakedAnimations(), location, reader -> KeyFramesAdapter.GEO_GSON.fromJson(
                KeyFramesAdapter.GEO_GSON.fromJson(reader, JsonObject.class).get("animations"), BakedAnimations.class));
    }

    private static <V> V cached(Map<ResourceLocation, V> cache, ResourceLocation location, Function<InputStreamReader, V> parser) {
        V value = cache.get(location);
        if (value != null) return value;
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream stream = GeoModel.class.getResourceAsStream(path)) {
            if (stream == null) throw new IllegalStateException("Unable to find resource " + location);
            value = parser.apply(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.put(location, value);
        return value;
    }

    /** Runs each of the animatable's controllers once. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        // The result is dropped: unlike GeckoLib, no bone is posed from the clips and no animation
        // time is kept.
        getBakedAnimations(getAnimationResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) controller.process(animationState);
    }
}
