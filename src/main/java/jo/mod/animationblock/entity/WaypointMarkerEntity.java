/*
 * An invisible, physics-free but pickable entity that records an owner id and a waypoint index.
 * Both are synced entity data defaulting to -1 and are written to and read from the save tag under
 * "OwnerId" and "WpIndex". Its small hitbox lets it be targeted even though it is never drawn.
 */
package jo.mod.animationblock.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class WaypointMarkerEntity extends Entity {

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(WaypointMarkerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> WP_INDEX =
            SynchedEntityData.defineId(WaypointMarkerEntity.class, EntityDataSerializers.INT);

    public WaypointMarkerEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Both stay -1 until a setter or a loaded tag supplies a value.
        builder.define(OWNER_ID, -1);
        builder.define(WP_INDEX, -1);
    }

    public int getOwnerId() { return this.entityData.get(OWNER_ID); }
    public int getWpIndex() { return this.entityData.get(WP_INDEX); }
    public void setOwnerId(int id) { this.entityData.set(OWNER_ID, id); }
    public void setWpIndex(int idx) { this.entityData.set(WP_INDEX, idx); }

    @Override
    protected AABB makeBoundingBox() {
        // Small fixed hitbox around the marker position
        return new AABB(
            getX() - 0.4, getY() - 0.4, getZ() - 0.4,
            getX() + 0.4, getY() + 0.4, getZ() + 0.4);
    }

    @Override public boolean isPickable()             { return true; }
    /**
     * Returning false at every distance keeps it from being rendered; together with isPickable it
     * can only be found by targeting its box.
     */
    @Override public boolean shouldRenderAtSqrDistance(double dist) { return false; }
    @Override public boolean isInvisible()            { return true; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("OwnerId", getOwnerId());
        tag.putInt("WpIndex", getWpIndex());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The contains checks keep the -1 defaults when a tag lacks these keys.
        if (tag.contains("OwnerId")) this.entityData.set(OWNER_ID, tag.getInt("OwnerId"));
        if (tag.contains("WpIndex")) this.entityData.set(WP_INDEX, tag.getInt("WpIndex"));
    }
}
