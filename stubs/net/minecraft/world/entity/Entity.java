// Stand-in for Minecraft's Entity: position, rotations, bounding box, damped movement with a flat floor, removal, save and load.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** Blocks below this height are solid: the flat world's floor. */
    private static final double FLOOR = 64.0;
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    public boolean noPhysics;
    public int tickCount;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean invulnerable;
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public SynchedEntityData getEntityData() { return entityData; }

    public void tick() {
        tickCount++;
        yRotO = yRot;
        xRotO = xRot;
    }

    // ── Position and rotation ──

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    /**
     * Jumps straight to the target and ignores steps; Minecraft's LivingEntity overrides this to
     * spread the move over that many ticks.
     */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 getLookAngle() {
        float pitch = (float) Math.toRadians(xRot), yaw = (float) Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 getEyePosition() { return position.add(0, dimensions.eyeHeight(), 0); }

    public float distanceTo(Entity other) { return (float) position.distanceTo(other.position); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    // ── Size ──

    public AABB getBoundingBox() { return bb; }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
        bb = makeBoundingBox();
    }

    public float getBbWidth() { return dimensions.width(); }

    // ── Movement ──

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return false; }

    /** Moves by the given amount; unless noPhysics, lands on the floor and stops at entities that can be collided with. */
    public void move(Vec3 delta) {
        // Minecraft's move clips motion per axis against block and entity shapes; here only the y
        // 64 floor exists and a blocked horizontal move is cancelled whole.
        Vec3 next = position.add(delta);
        if (!noPhysics) {
            double bottom = bb.minY - position.y;
            boolean landed = next.y + bottom < FLOOR && position.y + bottom >= FLOOR - 1.0E-7;
            if (landed) {
                next = new Vec3(next.x, FLOOR - bottom, next.z);
                deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
            }
            onGround = landed || Math.abs(position.y + bottom - FLOOR) < 1.0E-7 && delta.y <= 0;
            AABB moved = bb.move(next.x - position.x, 0, next.z - position.z);
            for (Entity other : level.getAllEntities()) {
                if (other != this && other.canBeCollidedWith() && moved.intersects(other.bb) && !bb.intersects(other.bb)) {
                    next = new Vec3(position.x, next.y, position.z);
                    break;
                }
            }
        }
        setPos(next.x, next.y, next.z);
    }

    /** Pushes this entity away from the other one. */
    public void push(Entity other) {
        // Only this entity moves, by a fixed 0.05; Minecraft's push moves both entities apart,
        // scales the push with distance and does nothing under 0.01.
        double dx = getX() - other.getX(), dz = getZ() - other.getZ();
        double length = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
        setDeltaMovement(deltaMovement.add(dx / length * 0.05, 0, dz / length * 0.05));
    }

    // ── Properties the game asks for ──

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isInvisible() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = (bb.maxX - bb.minX + bb.maxY - bb.minY + bb.maxZ - bb.minZ) / 3 * 64;
        return distance < size * size;
    }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Whether a world save writes this entity. */
    public boolean shouldBeSaved() { return type.canSerialize(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ── Removal ──

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Only records the reason; Minecraft's setRemoved also unseats riders and notifies the level's
     * callback.
     */
    public void setRemoved(RemovalReason reason) { removalReason = reason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    // ── Network and save ──

    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        uuid = packet.getUUID();
        moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
    }

    /**
     * Pos is a compound and UUID a string here; Minecraft writes Pos and Rotation as number lists
     * and UUID as an int array.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        CompoundTag pos = new CompoundTag();
        pos.putDouble("X", getX());
        pos.putDouble("Y", getY());
        pos.putDouble("Z", getZ());
        tag.put("Pos", pos);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putString("UUID", uuid.toString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        CompoundTag pos = tag.getCompound("Pos");
        moveTo(pos.getDouble("X"), pos.getDouble("Y"), pos.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        invulnerable = tag.getBoolean("Invulnerable");
        uuid = UUID.fromString(tag.getString("UUID"));
        readAdditionalSaveData(tag);
        refreshDimensions();
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
