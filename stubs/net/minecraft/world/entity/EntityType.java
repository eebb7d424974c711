// Stand-in for Minecraft's EntityType: creates entities through its factory.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Built with serialize true, while Minecraft builds the player type with noSave.
     */
    public static final EntityType<Player> PLAYER =
            new EntityType<>(null, MobCategory.MISC, EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F), 32, true);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final boolean serialize;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int clientTrackingRange, boolean serialize) {
        this.factory = factory;
        this.serialize = serialize;
        this.category = category;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public boolean canSerialize() { return serialize; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        public EntityType<T> build(String key) {
            return new EntityType<>(factory, category, dimensions, clientTrackingRange, serialize);
        }
    }
}
