// Stand-in for Minecraft's PathNavigation: a straight path of block nodes to the target, walked through the move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Draws a straight line of nodes through any blocks, ending exactly at the target; Minecraft's
     * searches with its pathfinder and can return null.
     */
    @Nullable
    public Path createPath(BlockPos target) {
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX(), dy = target.getY() - start.getY(), dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = steps == 0 ? 1 : (double) i / steps;
            nodes.add(new Node(start.getX() + (int) Math.round(dx * f), start.getY() + (int) Math.round(dy * f), start.getZ() + (int) Math.round(dz * f)));
        }
        return new Path(nodes, target, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z)), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        return path != null && path.getNodeCount() > 0;
    }

    @Nullable
    public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() { path = null; }

    public void tick() {
        if (isDone()) return;
        float width = mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Node next = path.getNextNode();
        double dx = next.x + 0.5 - mob.getX(), dz = next.z + 0.5 - mob.getZ();
        if (dx * dx + dz * dz < reach * reach) {
            path.advance();
            if (path.isDone()) return;
            next = path.getNextNode();
        }
        mob.getMoveControl().setWantedPosition(next.x + 0.5, next.y, next.z + 0.5, speedModifier);
    }
}
