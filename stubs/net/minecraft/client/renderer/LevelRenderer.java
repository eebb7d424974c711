// Stand-in for Minecraft's LevelRenderer: the debug line box.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** The box's twelve edges as line pairs. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX}, ys = {box.minY, box.maxY}, zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(poseStack, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], 1, 0, 0, red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], 0, 1, 0, red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], 0, 0, 1, red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack poseStack, VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2,
                             float nx, float ny, float nz, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        consumer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, (float) x2, (float) y2, (float) z2).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
    }
}
