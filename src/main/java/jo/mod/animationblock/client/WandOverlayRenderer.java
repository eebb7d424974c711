package jo.mod.animationblock.client;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws debug-style wand lines in the world while the Model Wand is held: hitboxes, waypoints,
 * navigation paths, the looked-at target and the entity selected in Waypoint mode.
 */
public final class WandOverlayRenderer {

    /** RGB colours, one per kind of line; alpha is always 1. */
    private static final float[] HITBOX = {1f, 1f, 1f};
    private static final float[] NEAR = {0f, 1f, 0f};
    private static final float[] FAR = {1f, 0f, 0f};
    private static final float[] WAYPOINT = {1f, 1f, 0f};
    private static final float[] TARGET_WAYPOINT = {1f, 0.5f, 0f};
    private static final float[] WAYPOINT_LINE = {0f, 1f, 1f};
    private static final float[] PATH_LINE = {1f, 0f, 1f};
    private static final float[] LOOK = {0f, 0f, 1f};
    private static final float[] SELECTED = {0.5f, 0.5f, 1f};

    /** Half sizes of the waypoint boxes; the current target is drawn bigger. */
    private static final double WAYPOINT_HALF = 0.15;
    private static final double TARGET_HALF = 0.25;
    /** Model entities within this many blocks of the player are drawn. */
    private static final double RANGE = 64.0;

    private WandOverlayRenderer() {}

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for each stage. Without this check the lines would be drawn several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !holdingWand(player)) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        // Shift to world coordinates.
        poseStack.pushPose();
        // Vertices are added in world coordinates, so the pose is moved by minus the camera
        // position.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        Vec3 playerPos = player.position();
        // The search box is the player's box grown by RANGE on every side. It is a cube, not a
        // sphere, so models near its corners can be about 110 blocks away.
        for (ModelEntity model : mc.level.getEntitiesOfClass(ModelEntity.class,
                player.getBoundingBox().inflate(RANGE), e -> true)) {
            drawModel(poseStack, lines, model, playerPos);
        }

        // Looked-at model and waypoint marker, drawn slightly larger.
        WandModeHandler.findLookTarget(player)
            .ifPresent(m -> box(poseStack, lines, m.getCustomHitbox().inflate(0.02), LOOK));
        WandModeHandler.findWaypointMarkerTarget(player)
            .ifPresent(w -> box(poseStack, lines, w.getBoundingBox().inflate(0.02), LOOK));

        // Entity selected for waypoint placement.
        int selectedId = WandModeHandler.selectedWaypointEntityId;
        // A negative id means nothing is selected. The box is only shown in Waypoint mode, even if
        // an id is still stored.
        if (WandSettings.mode == WandModeHandler.Mode.WAYPOINT && selectedId >= 0) {
            Entity selected = mc.level.getEntity(selectedId);
            if (selected != null) {
                AABB b = selected instanceof ModelEntity m ? m.getCustomHitbox() : selected.getBoundingBox();
                box(poseStack, lines, b.inflate(0.05), SELECTED);
            }
        }

        poseStack.popPose();
        // Draws the queued lines now. Their positions were fixed when the vertices were added, so
        // popping the pose first does no harm.
        buffers.endBatch(RenderType.lines());
    }

    private static void drawModel(PoseStack poseStack, VertexConsumer lines, ModelEntity model, Vec3 playerPos) {
        // The pose is taken once. This holds because nothing in drawModel pushes or pops the
        // stack.
        PoseStack.Pose pose = poseStack.last();

        // Hitbox; with proximity colour on, uses the same range test as the entity.
        float[] hitboxColor = HITBOX;
        if (WandSettings.showProximityColor) {
            double d = model.getProximityDistance();
            // Squared distances are compared, so no square root is needed. The distance is to the
            // nearest point of the box, not to its centre, so a player inside the box counts as 0.
            // For example, d = 5 gives a limit of 25.
            hitboxColor = model.getBoundingBox().distanceToSqr(playerPos) <= d * d ? NEAR : FAR;
        }
        box(poseStack, lines, model.getCustomHitbox(), hitboxColor);

        // Waypoints: boxes, then lines in order.
        List<Vec3> waypoints = model.getWaypoints();
        int target = model.getWaypointTargetIndex();
        for (int i = 0; i < waypoints.size(); i++) {
            // A target index outside 0..size-1 simply highlights no waypoint.
            boolean isTarget = i == target;
            Vec3 p = waypoints.get(i);
            double s = isTarget ? TARGET_HALF : WAYPOINT_HALF;
            box(poseStack, lines, new AABB(p.x - s, p.y - s, p.z - s, p.x + s, p.y + s, p.z + s),
                isTarget ? TARGET_WAYPOINT : WAYPOINT);
        }
        // Starts at 1, so a single waypoint gives no line.
        for (int i = 1; i < waypoints.size(); i++) {
            line(lines, pose, waypoints.get(i - 1), waypoints.get(i), WAYPOINT_LINE);
        }
        // A loop closes back to the first point; with two points that would retrace the only segment.
        if (waypoints.size() > 2 && !model.getWaypointPingPong()) {
            line(lines, pose, waypoints.get(waypoints.size() - 1), waypoints.get(0), WAYPOINT_LINE);
        }

        // Live navigation path.
        if (WandSettings.showPathLine) {
            List<Vec3> nodes = model.getPathNodes();
            for (int i = 1; i < nodes.size(); i++) {
                line(lines, pose, nodes.get(i - 1), nodes.get(i), PATH_LINE);
            }
        }
    }

    private static boolean holdingWand(Player player) {
        // Either hand counts.
        return player.getMainHandItem().is(animationblock.MODEL_WAND.get())
            || player.getOffhandItem().is(animationblock.MODEL_WAND.get());
    }

    private static void box(PoseStack poseStack, VertexConsumer lines, AABB box, float[] c) {
        LevelRenderer.renderLineBox(poseStack, lines, box, c[0], c[1], c[2], 1f);
    }

    /** One line segment; zero-length segments are skipped since they have no direction. */
    private static void line(VertexConsumer lines, PoseStack.Pose pose, Vec3 from, Vec3 to, float[] c) {
        Vec3 d = to.subtract(from);
        // The 1e-4 block threshold also drops near-duplicate points, whose normal would be
        // unstable.
        if (d.length() < 1e-4) return;
        Vec3 n = d.normalize();
        // Both vertices carry the same direction as their normal. The lines render type uses it to
        // give the line its width on screen.
        lines.addVertex(pose, (float) from.x, (float) from.y, (float) from.z)
            .setColor(c[0], c[1], c[2], 1f)
            .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
        lines.addVertex(pose, (float) to.x, (float) to.y, (float) to.z)
            .setColor(c[0], c[1], c[2], 1f)
            .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }
}
