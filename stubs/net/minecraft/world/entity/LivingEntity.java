// Stand-in for Minecraft's LivingEntity: attributes, health, body yaw, gravity and travel, knockback, pushing.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    /**
     * Health is a plain field here; Minecraft keeps it in synced entity data.
     */
    private float health;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Adds only three attributes; Minecraft's adds many more, such as armor, gravity and
        // knockback resistance.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getInstance(attribute).getValue(); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    @Override
    public boolean isPushable() { return isAlive(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Takes the full amount at once; Minecraft's also runs invulnerability ticks, armor,
        // knockback and death handling.
        if (isInvulnerable()) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    public void knockback(double strength, double x, double z) {
        // No knockback resistance is subtracted here, unlike Minecraft.
        if (strength <= 0) return;
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent getDeathSound() { return null; }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        aiStep();
        tickHeadTurn(getYRot(), 0);
    }

    /** The server side thinks, then moves; a client copy only follows the server's position. */
    public void aiStep() {
        if (level().isClientSide()) return;
        serverAiStep();
        pushEntities();
        travel();
    }

    protected void serverAiStep() {}

    protected void pushEntities() {
        if (!isPushable()) return;
        for (Entity other : level().getEntitiesOfClass(Entity.class, getBoundingBox(), e -> e != this && !e.noPhysics)) push(other);
    }

    protected void travel() {
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) setDeltaMovement(motion.add(0, -0.08, 0));
        move(getDeltaMovement());
        motion = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    protected float tickHeadTurn(float yRot, float animStep) {
        yBodyRot = yRot;
        return animStep;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
