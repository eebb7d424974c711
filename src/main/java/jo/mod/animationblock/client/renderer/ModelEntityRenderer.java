package jo.mod.animationblock.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import jo.mod.animationblock.client.model.ModelEntityGeoModel;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a model entity with the texture variant ModelEntityGeoModel picks, its model scale and its model yaw, plus a
 * glowing layer for models with a glowmask.
 */
public class ModelEntityRenderer extends GeoEntityRenderer<ModelEntity> {

    public ModelEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelEntityGeoModel());
        addRenderLayer(new GlowmaskLayer(this));
    }

    @Override
    public void render(ModelEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isReadyToRender()) {
            // Nothing is drawn, but the controller still runs: the hide countdown that readiness waits for only
            // counts down there.
            getGeoModel().handleAnimations(entity, getInstanceId(entity),
                    new AnimationState<>(entity, 0, 0, partialTick, false), partialTick);
            return;
        }
        // One renderer draws every model entity, so the scale must be set again for each entity
        // before it is drawn.
        withScale(entity.getModelScale());
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** The model yaw turns the model on top of the body's rotation. */
    @Override
    protected void applyRotations(ModelEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick, nativeScale);
        // Negated to match the sign of Minecraft yaw, which the base rotation also applies
        // negated.
        poseStack.mulPose(Axis.YP.rotationDegrees(-animatable.getModelYaw()));
    }

    /** Redraws the model with the glowmask texture, for models that have a glowmask file. */
    private static final class GlowmaskLayer extends GeoRenderLayer<ModelEntity> {
        GlowmaskLayer(GeoRenderer<ModelEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, ModelEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                           MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
                           int packedOverlay) {
            // def is null when the entity has no known model; then no glow layer is drawn.
            RuntimeModelDefinition def = ((ModelEntityGeoModel) getGeoModel()).resolveDefinition(animatable);
            if (def == null || def.glowmaskFile() == null) return;
            // The eyes render type draws at full brightness whatever the packed light is, so the
            // glowmask shows in the dark.
            RenderType glow = RenderType.eyes(def.glowmaskResource());
            // An all-ones colour leaves the glow texture untinted.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow, bufferSource.getBuffer(glow),
                    partialTick, packedLight, packedOverlay, 0xFFFFFFFF);
        }
    }
}
