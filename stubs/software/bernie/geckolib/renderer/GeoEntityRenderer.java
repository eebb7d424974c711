// Stand-in for GeckoLib's GeoEntityRenderer: runs the entity's controllers each frame, then writes the baked cubes'
// corners, scaled and turned, to the buffer of the model's render type, then its layers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /**
     * Passed as the overlay on every call. GeckoLib instead computes a packed overlay from the
     * entity's hurt and death state, and Minecraft's own no-overlay value is not 0.
     */
    private static final int NO_OVERLAY = 0;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    public long getInstanceId(T animatable) { return animatable.getId(); }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        scaleWidth = scale;
        scaleHeight = scale;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    @Nullable
    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return model.getRenderType(animatable, texture);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // super.render is never called, so no name tag is drawn. GeckoLib's final render step
        // hands over to the vanilla renderer for that.
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        int colour = 0xFFFFFFFF;
        poseStack.pushPose();
        preRender(poseStack, entity, bakedModel, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, colour);
        actuallyRender(poseStack, entity, bakedModel, renderType, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, colour);
        for (GeoRenderLayer<T> layer : renderLayers)
            layer.render(poseStack, entity, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        poseStack.popPose();
    }

    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable, RenderType renderType,
                         VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                          @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
    }

    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, @Nullable RenderType renderType, MultiBufferSource bufferSource,
                               @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        float bodyYaw = animatable instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : animatable.getYRot();
        applyRotations(animatable, poseStack, animatable.tickCount + partialTick, bodyYaw, partialTick, 1);
        if (!isReRender)
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), new AnimationState<>(animatable, 0, 0, partialTick, false), partialTick);
        if (buffer != null) {
            for (GeoBone bone : model.topLevelBones())
                renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Only turns by body yaw. GeckoLib also tilts dying entities, lays sleeping ones down and
        // flips upside-down ones, as the vanilla living renderer does.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - rotationYaw));
    }

    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        PoseStack.Pose pose = poseStack.last();
        for (GeoCube cube : bone.getCubes()) {
            // Writes each cube's eight corners as bare vertices with only position and colour.
            // GeckoLib instead writes quads with UV, light, overlay and normals, after applying
            // each bone's transforms, and skips hidden bones.
            for (int corner = 0; corner < 8; corner++) {
                float x = (float) (cube.origin().x + ((corner & 1) == 0 ? 0 : cube.size().x)) / 16f;
                float y = (float) (cube.origin().y + ((corner & 2) == 0 ? 0 : cube.size().y)) / 16f;
                float z = (float) (cube.origin().z + ((corner & 4) == 0 ? 0 : cube.size().z)) / 16f;
                buffer.addVertex(pose, x, y, z).setColor(colour);
            }
        }
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }
}
