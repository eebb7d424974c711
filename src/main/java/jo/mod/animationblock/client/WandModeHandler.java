/*
 * Turns wand attack and use clicks into server payloads that act on model entities, their waypoint
 * markers or the block being looked at, picking targets by casting rays from the player's eyes on
 * the client. The mode and step sizes come from WandSettings, and the handler leads each click
 * through a fixed order: waypoint markers in MOVE and WAYPOINT modes, then the nearest model
 * entity within 10 blocks, then a 20-block block raycast or the settings screen when nothing is
 * hit. The attackHeld and useHeld latches make a held key act only once, and only tickHeldState
 * clears them. selectedWaypointEntityId is shared static state that persists between clicks.
 */
package jo.mod.animationblock.client;

import java.util.Optional;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.client.screen.WandSettingsScreen;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;
import jo.mod.animationblock.network.MoveWaypointPayload;
import jo.mod.animationblock.network.ResizeHitboxPayload;
import jo.mod.animationblock.network.SetWaypointPayload;
import jo.mod.animationblock.network.TransformModelEntityPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles wand interactions on the client.
 * Determines targets via direct client-side raycasting
 * and sends precise change payloads to the server.
 */
public final class WandModeHandler {

    /**
     * Tools the wand can switch between, each carrying a display string in label.
     */
    public enum Mode {
        EDIT("Edit"),
        MOVE("Move"),
        ROTATE("Rotate"),
        SCALE("Scale"),
        HITBOX("Hitbox"),
        WAYPOINT("Waypoint");

        public final String label;

        Mode(String label) {
            this.label = label;
        }
    }

    /**
     * Set on the first trigger of each key; while set, later triggers of that key are cancelled
     * without a hand swing, so holding a button acts once until tickHeldState sees the key
     * released.
     */
    private static boolean attackHeld = false;
    private static boolean useHeld = false;
    /**
     * Id of the model entity last chosen by right-clicking it in WAYPOINT mode; -1 means none, and
     * waypoints are only placed while it is zero or more.
     */
    static int selectedWaypointEntityId = -1;

    private WandModeHandler() {}

    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // There is no local player until a world is joined, so clicks before then are ignored.
        if (player == null) return;
        if (!holdingWand(player)) return;

        boolean isAttack = event.isAttack();
        boolean isUse = event.isUseItem();
        // Pick block (middle click) is neither and is left to vanilla.
        if (!isAttack && !isUse) return;

        if (isAttack) {
            if (attackHeld) { event.setCanceled(true); event.setSwingHand(false); return; }
            attackHeld = true;
        } else if (isUse) {
            if (useHeld) { event.setCanceled(true); event.setSwingHand(false); return; }
            useHeld = true;
        }

        // Check if looking at a waypoint marker
        if (WandSettings.mode == Mode.MOVE || WandSettings.mode == Mode.WAYPOINT) {
            // Any marker on the ray takes priority over model entities, even one nearer than the
            // marker.
            Optional<WaypointMarkerEntity> wpTarget = findWaypointMarkerTarget(player);
            if (wpTarget.isPresent()) {
                event.setCanceled(true);
                event.setSwingHand(false);
                WaypointMarkerEntity marker = wpTarget.get();
                // In WAYPOINT mode only use removes the marker; an attack on it is cancelled and
                // does nothing. In MOVE mode attack sends direction 1 and use -1, both with
                // moveStep.
                if (WandSettings.mode == Mode.WAYPOINT && isUse) {
                    PacketDistributor.sendToServer(
                        SetWaypointPayload.removeWaypoint(marker.getOwnerId(), marker.getWpIndex()));
                } else if (WandSettings.mode == Mode.MOVE) {
                    int direction = isAttack ? 1 : -1;
                    PacketDistributor.sendToServer(
                        new MoveWaypointPayload(marker.getId(), direction, WandSettings.moveStep));
                }
                return;
            }
        }

        Optional<ModelEntity> target = findLookTarget(player);
        if (target.isEmpty()) {
            // WAYPOINT mode + RMB on nothing + selected entity → place waypoint on the looked-at block
            if (WandSettings.mode == Mode.WAYPOINT && isUse && selectedWaypointEntityId >= 0) {
                event.setCanceled(true);
                event.setSwingHand(false);
                // The block ray reaches 20 blocks, twice the 10-block reach used for entities.
                Vec3 eyePos = player.getEyePosition();
                Vec3 lookEnd = eyePos.add(player.getLookAngle().scale(20));
                BlockHitResult hit = mc.level.clip(
                    new ClipContext(eyePos, lookEnd,
                        ClipContext.Block.OUTLINE,
                        ClipContext.Fluid.NONE, player));
                if (hit.getType() == HitResult.Type.BLOCK) {
                    // Places the waypoint at the bottom centre of the block above the hit, e.g. a
                    // hit on block (3, 64, -2) gives (3.5, 65.0, -1.5).
                    Vec3 wp = Vec3.atBottomCenterOf(hit.getBlockPos().above());
                    PacketDistributor.sendToServer(
                        SetWaypointPayload.addWaypoint(selectedWaypointEntityId, wp));
                }
                // The click stays cancelled even when the ray hits no block, so nothing is sent
                // and no swing happens.
                return;
            }
            // On attack with no target: open settings screen
            if (isAttack) {
                event.setCanceled(true);
                event.setSwingHand(false);
                mc.setScreen(new WandSettingsScreen());
            }
            return;
        }

        // In EDIT mode a use on a model entity is not cancelled and is left to vanilla.
        if (WandSettings.mode == Mode.EDIT) {
            // On attack: open settings screen
            if (isAttack) {
                event.setCanceled(true);
                event.setSwingHand(false);
                mc.setScreen(new WandSettingsScreen());
            }
            return;
        }

        // Cancel and send transform/hitbox/waypoint operation
        event.setCanceled(true);
        event.setSwingHand(false);

        // Attack steps forward (1) and use steps back (-1) for the transform modes.
        int direction = isAttack ? 1 : -1;

        if (WandSettings.mode == Mode.HITBOX) {
            ModelEntity entity = target.get();
            // A null face means the ray crossed no face of the custom hitbox within 10 blocks; the
            // click is already cancelled, so it is simply swallowed.
            Direction face = getHitFace(player, entity);
            if (face == null) return;
            // The sign here is the reverse of direction: use sends 1 and attack sends -1.
            int hitboxDir = isUse ? 1 : -1;
            PacketDistributor.sendToServer(
                new ResizeHitboxPayload(entity.getId(), face, hitboxDir, WandSettings.hitboxStep));
        } else if (WandSettings.mode == Mode.WAYPOINT) {
            // Use selects this entity for waypoint placement; an attack is consumed with no
            // effect.
            if (isUse) selectedWaypointEntityId = target.get().getId();
            return;
        } else {
            // The default arms of both switches cannot be reached, since EDIT, HITBOX and WAYPOINT
            // all returned or branched above.
            byte modeId = (byte) switch (WandSettings.mode) {
                case MOVE -> 0;
                case ROTATE -> 1;
                case SCALE -> 2;
                default -> -1;
            };
            if (modeId < 0) return;

            float step = switch (WandSettings.mode) {
                case MOVE -> WandSettings.moveStep;
                case ROTATE -> WandSettings.rotateStep;
                case SCALE -> WandSettings.scaleStep;
                default -> 1.0f;
            };

            // E.g. an attack in ROTATE mode with rotateStep 45 sends the entity id, mode 1,
            // direction 1 and step 45.0.
            PacketDistributor.sendToServer(
                new TransformModelEntityPayload(target.get().getId(), modeId, direction, step));
        }
    }

    /**
     * Releases each latch once its key is no longer down; if this is never called, the first wand
     * press latches that key and every later press of it is swallowed.
     */
    public static void tickHeldState() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.options.keyAttack.isDown()) attackHeld = false;
        if (!mc.options.keyUse.isDown()) useHeld = false;
    }

    /**
     * The wand counts in either hand.
     */
    private static boolean holdingWand(Player player) {
        return player.getMainHandItem().is(animationblock.MODEL_WAND.get())
            || player.getOffhandItem().is(animationblock.MODEL_WAND.get());
    }

    /**
     * For each of the six faces, finds the fraction t along the 10-block eye ray where it crosses
     * that face's plane, keeps crossings that lie on the segment and inside the face rectangle,
     * and returns the face with the smallest t. E.g. with the eye at x=0 looking along +x at a box
     * spanning x 2 to 4, WEST gives t=0.2 and EAST t=0.4, so WEST wins; it returns null if no face
     * qualifies.
     */
    private static Direction getHitFace(Player player, ModelEntity entity) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(10.0));
        AABB box = entity.getCustomHitbox();
        Direction closest = null;
        double closestDist = Double.MAX_VALUE;

        for (Direction face : Direction.values()) {
            double t = switch (face) {
                case DOWN -> intersectPlane(start, end, box.minY, 1);
                case UP -> intersectPlane(start, end, box.maxY, 1);
                case NORTH -> intersectPlane(start, end, box.minZ, 2);
                case SOUTH -> intersectPlane(start, end, box.maxZ, 2);
                case WEST -> intersectPlane(start, end, box.minX, 0);
                case EAST -> intersectPlane(start, end, box.maxX, 0);
            };
            // t below 0 is behind the eye, above 1 is past 10 blocks, and the -1 returned for a
            // parallel ray is skipped here too.
            if (t < 0 || t > 1) continue;
            Vec3 hit = start.add(end.subtract(start).scale(t));
            boolean inside = switch (face) {
                case DOWN, UP -> hit.x >= box.minX && hit.x <= box.maxX && hit.z >= box.minZ && hit.z <= box.maxZ;
                case NORTH, SOUTH -> hit.x >= box.minX && hit.x <= box.maxX && hit.y >= box.minY && hit.y <= box.maxY;
                case WEST, EAST -> hit.z >= box.minZ && hit.z <= box.maxZ && hit.y >= box.minY && hit.y <= box.maxY;
            };
            if (inside && t < closestDist) {
                closestDist = t;
                closest = face;
            }
        }
        return closest;
    }

    /**
     * Returns how far along start→end the given coordinate is reached on axis 0 (x), 1 (y) or 2
     * (z), e.g. s=0, e=10 and planeVal=2 give 0.2. A ray nearly parallel to the plane returns -1
     * to mark no crossing.
     */
    private static double intersectPlane(Vec3 start, Vec3 end, double planeVal, int axis) {
        double s = axis == 0 ? start.x : axis == 1 ? start.y : start.z;
        double e = axis == 0 ? end.x : axis == 1 ? end.y : end.z;
        double d = e - s;
        if (Math.abs(d) < 1e-9) return -1;
        return (planeVal - s) / d;
    }

    /**
     * Collects markers whose boxes touch the ray's bounding box grown by 1 block, clips each
     * marker's own bounding box against the 10-block ray, and keeps the marker whose entry point
     * is nearest the eye.
     */
    static Optional<WaypointMarkerEntity> findWaypointMarkerTarget(Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(10.0));
        AABB searchBox = new AABB(start, end).inflate(1.0);
        WaypointMarkerEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (WaypointMarkerEntity marker : player.level().getEntitiesOfClass(WaypointMarkerEntity.class,
                searchBox, e -> true)) {
            AABB hitbox = marker.getBoundingBox();
            Optional<Vec3> hit = hitbox.clip(start, end);
            if (hit.isPresent()) {
                double dist = hit.get().distanceTo(start);
                if (dist < bestDist) { bestDist = dist; best = marker; }
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Works the same way as the marker search, but clips each entity's custom hitbox instead of
     * its bounding box and returns the nearest model entity.
     */
    static Optional<ModelEntity> findLookTarget(Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(10.0));
        AABB searchBox = new AABB(start, end).inflate(1.0);
        ModelEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ModelEntity entity : player.level().getEntitiesOfClass(ModelEntity.class,
                searchBox, e -> true)) {
            AABB hitbox = entity.getCustomHitbox();
            Optional<Vec3> hit = hitbox.clip(start, end);
            if (hit.isPresent()) {
                double dist = hit.get().distanceTo(start);
                if (dist < bestDist) { bestDist = dist; best = entity; }
            }
        }
        return Optional.ofNullable(best);
    }
}
