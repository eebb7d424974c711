// Stand-in for Minecraft's Level: the entities of one side of a flat world whose blocks below y = 64 are solid.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private static final double FLOOR = 64.0;
    private final boolean isClientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public boolean addFreshEntity(Entity entity) {
        // Always true, and an entity with the same id is replaced; Minecraft's server level
        // returns false for a duplicate UUID.
        entities.put(entity.getId(), entity);
        return true;
    }

    /** The entities in the world, removed ones dropped. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (clazz.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(clazz.cast(entity))) found.add(clazz.cast(entity));
        }
        return found;
    }

    public List<? extends Player> players() {
        return getEntitiesOfClass(Player.class, new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7), p -> true);
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            double d = player.position().distanceToSqr(entity.position());
            // No spectator check, unlike Minecraft, which skips spectators here.
            if ((distance < 0 || d < distance * distance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** The ray's first solid block: the floor's top face, or the point it starts from when that is inside the floor. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        // The context's block and fluid modes play no part; Minecraft steps through each block the
        // ray crosses.
        if (from.y < FLOOR) return new BlockHitResult(from, Direction.UP, BlockPos.containing(from), true);
        if (to.y >= FLOOR) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        Vec3 hit = from.add(to.subtract(from).scale((FLOOR - from.y) / (to.y - from.y)));
        return new BlockHitResult(hit, Direction.UP, new BlockPos((int) Math.floor(hit.x), (int) FLOOR - 1, (int) Math.floor(hit.z)), false);
    }
}
