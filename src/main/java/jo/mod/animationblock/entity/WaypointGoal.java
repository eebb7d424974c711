package jo.mod.animationblock.entity;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a ModelEntity through authored waypoints:
 *
 *   • ground / water — vanilla path navigation
 *   • flying (noGravity) — direct-steer {@code setDeltaMovement} toward next waypoint
 *
 * Flying mode moves straight at the target each tick and rotates to face the travel direction.
 */
public class WaypointGoal extends Goal {

    /** Multiplied by {@link ModelEntity#getWalkSpeed()} to get actual fly/swim speed. */
    private static final double MOVE_SPEED   = 1.0;
    /**
     * Distance in blocks at which a waypoint counts as reached and the index advances.
     */
    private static final double ARRIVAL_DIST = 0.75;
    /**
     * Ticks before a fresh navigation request is made, even when the current path has not
     * finished.
     */
    private static final int    STUCK_TICKS  = 80;

    private final ModelEntity entity;

    private int     currentIndex = 0;
    private int     stuckTicks   = 0;
    private boolean navigating   = false;
    /** +1 when moving forward, -1 when moving backward — used only for ping-pong. */
    private int     direction    = 1;

    public WaypointGoal(ModelEntity entity) {
        this.entity = entity;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // At least two waypoints are needed; advance relies on this for ping-pong, where count - 2
        // must be a valid index.
        return entity.getWaypointCount() >= 2;
    }

    @Override
    public boolean canContinueToUse() {
        return entity.getWaypointCount() >= 2;
    }

    @Override
    public void start() {
        stuckTicks = 0;
        navigating = false;
        direction  = 1;
        if (!isFlying()) {
            issueNav();
        } else {
            // Flying has no path to issue, so only the shown target index is updated.
            entity.setWaypointTargetIndex(currentIndex);
        }
    }

    @Override
    public void stop() {
        entity.setWaypointTargetIndex(-1);
        entity.getNavigation().stop();
        navigating = false;
    }

    @Override
    public void tick() {
        if (entity.getWaypointCount() < 2) return;

        if (entity.isMovementPaused()) {
            entity.getNavigation().stop();
            if (isFlying()) entity.setDeltaMovement(Vec3.ZERO);
            return;
        }

        if (isFlying()) {
            tickFlying();
        } else {
            tickPathfinding();
        }
    }

    // -----------------------------------------------------------------------
    // Advance index — loop vs ping-pong
    // -----------------------------------------------------------------------

    private boolean isFlying() { return entity.isNoGravity(); }

    private void advance() {
        int count = entity.getWaypointCount();
        if (entity.getWaypointPingPong()) {
            currentIndex += direction;
            // Bounces off the ends without repeating them: with 4 waypoints, 0,1,2,3 continues
            // with 2,1,0,1.
            if (currentIndex >= count) { currentIndex = count - 2; direction = -1; }
            else if (currentIndex < 0)  { currentIndex = 1;         direction =  1; }
        } else {
            // Loop mode wraps from the last waypoint back to 0.
            currentIndex = (currentIndex + 1) % count;
        }
    }

    // -----------------------------------------------------------------------
    // Flying — direct velocity steering (no ground path logic)
    // -----------------------------------------------------------------------

    private void tickFlying() {
        Vec3 target = entity.getWaypoint(currentIndex);
        Vec3 pos    = entity.position();
        double dist = pos.distanceTo(target);

        if (dist <= ARRIVAL_DIST) {
            advance();
            entity.setWaypointTargetIndex(currentIndex);
            return;
        }

        // Clamp step to remaining distance so we don't overshoot the waypoint
        double speed = entity.getWalkSpeed() * MOVE_SPEED;
        // With speed 0.3 and 0.8 blocks left, each tick moves 0.3; within 0.75 the waypoint counts
        // as reached instead.
        double step  = Math.min(speed, dist);
        Vec3 dir = target.subtract(pos).normalize();
        entity.setDeltaMovement(dir.scale(step));

        // Rotate body to face travel direction (atan2 angle converted to Minecraft yaw).
        float targetYaw = (float)(Mth.atan2(dir.z, dir.x) * (180.0 / Math.PI)) - 90.0f;
        entity.setYRot(targetYaw);
        entity.yHeadRot = targetYaw;
    }

    // -----------------------------------------------------------------------
    // Ground / water — vanilla pathfinding
    // -----------------------------------------------------------------------

    private void tickPathfinding() {
        Vec3 target = entity.getWaypoint(currentIndex);
        double dist = entity.position().distanceTo(target);

        if (dist <= ARRIVAL_DIST) {
            advance();
            stuckTicks = 0;
            issueNav();
            return;
        }

        stuckTicks++;
        // When the path is finished but the waypoint is not yet reached, the entity is steered
        // straight at it.
        if (entity.getNavigation().isDone()) {
            entity.getMoveControl().setWantedPosition(target.x, target.y, target.z, MOVE_SPEED);
        }
        // Retries when the last moveTo found no path, or after STUCK_TICKS, to replan around
        // obstacles.
        if (!navigating || stuckTicks > STUCK_TICKS) {
            stuckTicks = 0;
            issueNav();
        }
    }

    private void issueNav() {
        Vec3 wp = entity.getWaypoint(currentIndex);
        entity.setWaypointTargetIndex(currentIndex);
        // moveTo returns false when no path is found, and tickPathfinding then retries on the next
        // tick.
        navigating = entity.getNavigation().moveTo(wp.x, wp.y, wp.z, MOVE_SPEED);
    }
}
