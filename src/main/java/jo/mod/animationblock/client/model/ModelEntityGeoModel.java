/*
 * Supplies GeckoLib with the geometry, texture and animation locations for each model entity,
 * looked up through the runtime model registry. When the entity's model id does not resolve, is
 * not registered, or names a model file whose client resources are not loaded yet, each getter
 * falls back to bundled placeholder resources. Each getter resolves the definition again on every
 * call, so the results follow registry changes without caching. Rendering uses the translucent,
 * back-face-culled entity render type.
 */
package jo.mod.animationblock.client.model;

import javax.annotation.Nullable;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ModelEntityGeoModel extends GeoModel<ModelEntity> {
    /**
     * The placeholders returned whenever resolveDefinition yields null.
     */
    private static final ResourceLocation EMPTY_MODEL =
            ResourceLocation.fromNamespaceAndPath("animationblock", "geo/runtime/empty.json");
    private static final ResourceLocation EMPTY_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("animationblock", "animations/runtime/empty.json");
    private static final ResourceLocation EMPTY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("animationblock", "textures/block/model_block.png");

    /**
     * Resolves the entity's model id through the registry and returns null on any failed step, so
     * callers only need one null check.
     */
    @Nullable
    public RuntimeModelDefinition resolveDefinition(ModelEntity entity) {
        String resolvedId = RuntimeModelRegistry.resolveModelId(entity.getModelId());
        if (resolvedId == null) {
            return null;
        }
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(resolvedId);
        if (def == null) {
            return null;
        }
        // Only use definitions that have client-side resources loaded
        if (def.modelFile() != null && !RuntimeModelRegistry.isClientModelLoaded(resolvedId)) {
            return null;
        }
        return def;
    }

    @Override
    public ResourceLocation getModelResource(ModelEntity entity) {
        RuntimeModelDefinition def = resolveDefinition(entity);
        return def != null ? def.modelResource() : EMPTY_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ModelEntity entity) {
        RuntimeModelDefinition def = resolveDefinition(entity);
        if (def == null) {
            return EMPTY_TEXTURE;
        }
        // An index out of range falls back to the main texture, the first variant's resource (or
        // texture.png's location for a definition without textures).
        int idx = entity.resolveTextureIndex();
        if (idx >= 0 && idx < def.textureVariants().size()) {
            return def.textureVariants().get(idx).resource();
        }
        return def.textureResource();
    }

    @Override
    public ResourceLocation getAnimationResource(ModelEntity entity) {
        RuntimeModelDefinition def = resolveDefinition(entity);
        return def != null ? def.animationResource() : EMPTY_ANIMATION;
    }

    @Override
    public RenderType getRenderType(ModelEntity entity, ResourceLocation texture) {
        // Allows partly transparent texture pixels while culling back faces.
        return RenderType.entityTranslucentCull(texture);
    }
}
