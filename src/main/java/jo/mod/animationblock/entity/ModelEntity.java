package jo.mod.animationblock.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.item.ModelWand;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;
import jo.mod.animationblock.network.InteractModelEntityPayload;
import jo.mod.animationblock.network.SyncWaypointsPayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A GeckoLib-animated model entity that can walk a chain of waypoints.
 *
 * <h3>Controller behaviour</h3>
 * Only <em>one</em> controller ("controller") is registered. The clip it plays is
 * chosen in {@link #resolveCurrentClip()}, highest priority first:
 * <ul>
 *   <li>the interaction clip, while an interaction is running;</li>
 *   <li>the proximity clip – with {@code proximityReverse=false} (default) while a
 *       player is within the radius, with {@code proximityReverse=true} while no
 *       player is within it;</li>
 *   <li>the base animation.</li>
 * </ul>
 * The proximity clip keeps playing for as long as the player stays in range / out of
 * range and stops the moment they cross the boundary.
 */
public class ModelEntity extends PathfinderMob implements GeoEntity {

    // ── Synced entity-data fields ─────────────────────────────────────────────
    private static final EntityDataAccessor<String>  MODEL_ID              = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String>  ANIMATION_ID          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float>   MODEL_SCALE           = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   MODEL_YAW             = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Animation key played while any player is within {@link #PROXIMITY_DISTANCE} blocks. Empty = disabled. */
    private static final EntityDataAccessor<String>  PROXIMITY_ANIM_ID     = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float>   PROXIMITY_DISTANCE    = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Blend duration (ticks) of the animation controller when the clip changes. */
    private static final EntityDataAccessor<Integer> TRANSITION_TICKS      = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Texture index to use; -1 = random per entity instance. */
    private static final EntityDataAccessor<Integer> TEXTURE_INDEX         = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Sound index to use; -2 = no sound, -1 = random, >= 0 = specific index. */
    private static final EntityDataAccessor<Integer> SOUND_INDEX           = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Distance from the entity at which ambient sound fades in/out. */
    private static final EntityDataAccessor<Float>   SOUND_PROXIMITY_DISTANCE = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Ticks over which sound fades in when the player enters range. */
    private static final EntityDataAccessor<Integer> SOUND_FADE_IN_TICKS   = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Ticks over which sound fades out when the player leaves range. */
    private static final EntityDataAccessor<Integer> SOUND_FADE_OUT_TICKS  = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Whether the ambient sound loops. */
    private static final EntityDataAccessor<Boolean> SOUND_LOOP            = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /** Animation key played after the entity is right-clicked. Empty = disabled. */
    private static final EntityDataAccessor<String>  INTERACTION_ANIM_ID   = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.STRING);
    /** Sound index played when the entity is right-clicked; same encoding as SOUND_INDEX. */
    private static final EntityDataAccessor<Integer> INTERACTION_SOUND_INDEX = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Collision box min X,Y,Z offsets relative to the entity position. */
    private static final EntityDataAccessor<Float>   HITBOX_MIN_X          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   HITBOX_MIN_Y          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   HITBOX_MIN_Z          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Collision box max X,Y,Z offsets relative to the entity position. */
    private static final EntityDataAccessor<Float>   HITBOX_MAX_X          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   HITBOX_MAX_Y          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   HITBOX_MAX_Z          = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Remaining ticks of the interaction animation. 0 = not playing. */
    private static final EntityDataAccessor<Integer> INTERACTION_COOLDOWN  = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Ticks the entity idles between waypoints. */
    private static final EntityDataAccessor<Integer> WAYPOINT_PAUSE_TICKS  = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Base walk speed; mirrored into the MOVEMENT_SPEED attribute. */
    private static final EntityDataAccessor<Float>   WALK_SPEED            = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** Max body-rotation speed in degrees/tick. Controls how fast the hitbox + model turn. */
    private static final EntityDataAccessor<Float>   ROTATION_SPEED        = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.FLOAT);
    /** When true, the entity can be pushed by collisions (vanilla pushEntities). */
    private static final EntityDataAccessor<Boolean> PUSHABLE              = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Hitbox collision mode.
     * <ul>
     *   <li>0 – no collision: no physics, no gravity.</li>
     *   <li>1 – Custom (default): player walks through, gravity applies if enabled.</li>
     *   <li>2 – full collision: other entities collide with the hitbox.</li>
     * </ul>
     */
    private static final EntityDataAccessor<Integer> COLLIDABLE            = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /**
     * When true, hits knock the entity away from the attacker (no damage is taken).
     * When false, hits are inert.
     */
    private static final EntityDataAccessor<Boolean> KNOCKBACK_ENABLED    = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /** When true, the entity falls to the ground instead of floating mid-air. */
    private static final EntityDataAccessor<Boolean> GRAVITY               = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true, a right-click starts a countdown of {@link #MOVE_TRIGGER_TICKS}
     * during which waypoint movement is paused; movement then resumes.
     */
    private static final EntityDataAccessor<Boolean> INTERACTION_STOP       = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /** Interaction animation duration (ticks) used in timed mode. */
    private static final EntityDataAccessor<Integer> INTERACTION_STOP_TICKS = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /** Length (ticks) of the stop/reverse countdown started by a right-click. */
    private static final EntityDataAccessor<Integer> MOVE_TRIGGER_TICKS = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /**
     * When true the entity stays still until right-clicked, then moves only while
     * the countdown started by the click is running. The interaction clip plays
     * during that countdown.
     */
    private static final EntityDataAccessor<Boolean> INTERACTION_REVERSE     = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true, the interaction animation runs for {@link #INTERACTION_STOP_TICKS}
     * instead of the clip's own duration.
     */
    private static final EntityDataAccessor<Boolean> INTERACTION_TIMED_MODE = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true, waypoint movement is paused while a player is within
     * {@link #PROXIMITY_DISTANCE} blocks.
     */
    private static final EntityDataAccessor<Boolean> PROXIMITY_STOP = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true the proximity animation plays while no player is within
     * {@link #PROXIMITY_DISTANCE} blocks and stops the moment a player comes
     * close enough. Waypoint movement is paused while no player is near.
     */
    private static final EntityDataAccessor<Boolean> PROXIMITY_REVERSE = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Index of the waypoint currently being travelled towards (destination).
     * 0-based, -1 when none. Synced so clients stay consistent with the server.
     */
    private static final EntityDataAccessor<Integer> WAYPOINT_TARGET_INDEX = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.INT);
    /**
     * Synced copy of the server AI path as an encoded string so all clients can
     * reconstruct and draw the live navigation path for admin editors.
     * Format: "x,y,z;x,y,z;…" — block coords of the <em>remaining</em> nodes
     * (from the current target up to the destination), ";"-separated.
     * Empty string when no path is active or the path is complete.
     */
    private static final EntityDataAccessor<String> PATH_NODES = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.STRING);

    /** Whether any player is within proximityDistance. Synced for clipResolver in client animation. */
    private static final EntityDataAccessor<Boolean> PROXIMITY_NEAR = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /** Whether the interaction-stop countdown is currently running. Synced for clipResolver. */
    private static final EntityDataAccessor<Boolean> INTERACTION_ACTIVE = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true the waypoints form an open path that is travelled back and forth
     * instead of a closed loop; new waypoints are added at the nearer end.
     */
    private static final EntityDataAccessor<Boolean> WAYPOINT_PING_PONG = SynchedEntityData.defineId(ModelEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * All waypoints in order. Synced via {@link SyncWaypointsPayload} — NOT via
     * entity data. The server holds the authoritative list and pushes changes to
     * clients at 128-block range.
     */
    private final List<Vec3> waypoints = new ArrayList<>();

    /**
     * Runtime-only entity IDs of the {@link WaypointMarkerEntity}
     * spawned for each waypoint. Index maps 1-to-1 with {@link #waypoints}.
     * Server-side only; markers are re-spawned when the entity is loaded.
     */
    private final List<Integer> markerIds = new ArrayList<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The clip name currently played by the controller. A change restarts the
     * loop with the new clip.
     */
    private String currentClipName = null;

    /**
     * The {@link RawAnimation} currently returned by the controller. Stored
     * (rather than rebuilt every tick) so the same instance is returned until
     * the clip changes.
     */
    private RawAnimation currentAnimation = null;

    /**
     * Controller ticks left after a clip change before {@link #isReadyToRender()}
     * allows drawing. -1 = not counting.
     */
    private int hideCountdown = -1;

    /**
     * Server-side countdown started by a right-click when interaction stop or
     * reverse is on; runs for {@link #MOVE_TRIGGER_TICKS}. Drives
     * {@link #isMovementPaused}.
     */
    private int interactionStopCountdown = 0;

    /**
     * True after the first right-click that started the interaction countdown.
     * Kept across save/load and respawns.
     */
    private boolean everInteracted = false;

    /**
     * Texture index that was randomly chosen for this spawn, when
     * {@link #getTextureIndex()} is -1. Resolved lazily on the first call to
     * {@link #resolveTextureIndex()} so it persists for the entity's lifetime
     * instead of changing on every render frame.
     */
    private int resolvedTextureIndex = -1;

    /**
     * Sound index that was randomly chosen for this spawn, when
     * {@link #SOUND_INDEX} is -1. Resolved lazily on the first call to
     * {@link #resolveSoundIndex()} and reset whenever the sound index changes.
     */
    private int resolvedSoundIndex = -2; // -2 = unresolved, -1 = no sound, >= 0 = chosen index

    /** Set when the transition ticks change on the server; the next tick replaces the entity. */
    private boolean respawnPending = false;

    // ── Constructor ───────────────────────────────────────────────────────────

    public ModelEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends PathfinderMob>) type, level);
        this.setInvulnerable(true);
        // Start body yaw at 180°.
        this.yBodyRot = 180f;
        this.yBodyRotO = 180f;
    }

    /**
     * Body control that turns {@code yBodyRot} towards {@code yRot} at up to
     * {@link #ROTATION_SPEED} degrees/tick, easing in near the target.
     */
    @Override
    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // Angular gap wrapped to 0..180 degrees so the shorter direction is measured.
                float diff = Math.abs(Mth.wrapDegrees(getYRot() - yBodyRot));
                if (diff > 0.1f) {
                    float base = getRotationSpeed();
                    // Scale down as we approach target so rotation eases into the
                    // facing instead of stopping abruptly.
                    float speed = base * Math.max(diff / 180f, 0.1f);
                    // At least 1°/tick so very low speeds still reach the target.
                    yBodyRot = Mth.approachDegrees(yBodyRot, getYRot(), Math.max(1.0f, speed));
                }
            }
        };
    }

    // ── Network serialisation ─────────────────────────────────────────────────
    // Snap the body rotation to the spawn yaw when the spawn packet arrives.

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Body yaw takes the packet's yaw and the previous-frame value is matched, so the model
        // does not swing from 180° on its first frame.
        yBodyRot  = getYRot();
        yBodyRotO = yBodyRot;
    }

    // ── Marker lifecycle ───────────────────────────────────────────────────────

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Markers exist only on the server, so they are removed there before the entity leaves the
        // world.
        if (!level().isClientSide()) removeAllMarkers();
        super.remove(reason);
    }

    // ── Attributes ────────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.SCALE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void registerGoals() {
        // The only registered goal, so all movement comes from WaypointGoal.
        this.goalSelector.addGoal(1, new WaypointGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MODEL_ID,              "");
        builder.define(ANIMATION_ID,          "");
        builder.define(MODEL_SCALE,           1.0f);
        builder.define(MODEL_YAW,             0.0f);
        builder.define(PROXIMITY_ANIM_ID,     "");
        builder.define(PROXIMITY_DISTANCE,    4.0f);
        builder.define(TRANSITION_TICKS,      10);   // default 0.5 s blend
        builder.define(TEXTURE_INDEX,         -1); // -1 = random per entity
        builder.define(SOUND_INDEX,           -2); // -2 = no sound, -1 = random, >= 0 = specific
        builder.define(SOUND_PROXIMITY_DISTANCE, 6.0f);
        builder.define(SOUND_FADE_IN_TICKS,   20);
        builder.define(SOUND_FADE_OUT_TICKS,  20);
        builder.define(SOUND_LOOP,            true);
        builder.define(INTERACTION_ANIM_ID,   "");
        builder.define(INTERACTION_SOUND_INDEX, -2);
        builder.define(INTERACTION_COOLDOWN, 0);
        builder.define(HITBOX_MIN_X, -0.5f);
        builder.define(HITBOX_MIN_Y,  0.0f);
        builder.define(HITBOX_MIN_Z, -0.5f);
        builder.define(HITBOX_MAX_X,  0.5f);
        builder.define(HITBOX_MAX_Y,  1.0f);
        builder.define(HITBOX_MAX_Z,  0.5f);
        builder.define(WAYPOINT_PAUSE_TICKS, 20);
        builder.define(WALK_SPEED, 0.25f);
        builder.define(ROTATION_SPEED, 25f);
        builder.define(PUSHABLE, false);
        builder.define(COLLIDABLE, 1);           // 1 = custom-hitbox collision, 0 = none
        builder.define(KNOCKBACK_ENABLED, false);
        builder.define(GRAVITY, false);          // false = float mode
        builder.define(INTERACTION_STOP,       false);
        builder.define(INTERACTION_STOP_TICKS, 40); // 2 s default
        builder.define(MOVE_TRIGGER_TICKS,     40); // 2 s default — pause/move window after first interaction
        builder.define(INTERACTION_REVERSE,    false);
        builder.define(INTERACTION_TIMED_MODE, false);
        builder.define(PROXIMITY_STOP,         false);
        builder.define(PROXIMITY_REVERSE,      false);
        builder.define(WAYPOINT_TARGET_INDEX,  -1);
        builder.define(PATH_NODES,             "");
        builder.define(PROXIMITY_NEAR,         false);
        builder.define(INTERACTION_ACTIVE,     false);
        builder.define(WAYPOINT_PING_PONG,     false);
    }

    @Override
    protected SoundEvent getAmbientSound() { return null; }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) { return null; }

    @Override
    protected SoundEvent getDeathSound() { return null; }

    /** Never despawn by distance. */
    @Override
    public boolean removeWhenFarAway(double dist) { return false; }

    /**
     * Whether other entities / players can push this entity. Gated by the
     * {@link #PUSHABLE} synched flag so admins can opt-in per instance.
     */
    @Override
    public boolean isPushable() {
        // entityData can be null while the superclass constructor is still running, so every
        // override reading flags checks it first.
        return this.entityData != null && this.entityData.get(PUSHABLE);
    }

    /** Solid to other entities only in full-collision mode (2). */
    @Override
    public boolean canBeCollidedWith() {
        return this.entityData != null && this.entityData.get(COLLIDABLE) == 2;
    }

    /**
     * Gravity is applied when the {@link #GRAVITY} flag is on AND the entity is
     * not in no-collision mode (0).
     */
    @Override
    public boolean isNoGravity() {
        // Gravity only when GRAVITY is on and the mode is not 0. Example: GRAVITY true with
        // COLLIDABLE 0 still floats.
        if (this.entityData == null) return true;
        if (!this.entityData.get(GRAVITY)) return true;
        return this.entityData.get(COLLIDABLE) == 0;
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // Returns true (hit accepted) without calling super, so health never changes; without
        // knockback the hit is rejected.
        if (this.entityData != null && this.entityData.get(KNOCKBACK_ENABLED)) {
            if (src.getEntity() instanceof LivingEntity attacker) {
                // Move the model away from the attacker; no health is deducted.
                double dx = attacker.getX() - this.getX();
                double dz = attacker.getZ() - this.getZ();
                this.knockback(0.4D, dx, dz);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Render regardless of the distance to the observer. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        return true;
    }

    @Override
    public boolean isDeadOrDying() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    // ── GeckoLib ──────────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Single controller for all animation modes; the chosen clip is looped.
        controllers.add(new AnimationController<>(this, "controller",
                getTransitionTicks(), state -> {
            // Defer animation until the model is loaded on the client.
            String modelId = getModelId();
            if (modelId.isEmpty()) return PlayState.STOP;
            RuntimeModelRegistry.ensureScanned();
            String resolvedModelId = RuntimeModelRegistry.resolveModelId(modelId);
            if (resolvedModelId == null) return PlayState.STOP;
            RuntimeModelRegistry.ensureClientLoaded(resolvedModelId);
            // While the client model is still loading, the cached clip is dropped so the first
            // evaluation after loading builds a fresh animation.
            if (!RuntimeModelRegistry.isClientModelLoaded(resolvedModelId)) {
                currentAnimation = null;
                currentClipName = null;
                return PlayState.STOP;
            }

            String clipName = resolveCurrentClip();
            // No clip resolved: hideCountdown goes back to -1 so the next clip change starts a
            // full countdown.
            if (clipName == null) {
                currentAnimation = null;
                currentClipName = null;
                hideCountdown = -1;
                return PlayState.STOP;
            }

            // Rebuilds the RawAnimation only when the clip name changes, so GeckoLib keeps looping
            // the same instance instead of restarting every tick.
            if (currentAnimation == null || !clipName.equals(currentClipName)) {
                currentClipName = clipName;
                currentAnimation = RawAnimation.begin().thenLoop(clipName);
                // Hide this entity for ~3 blend cycles + a small floor after a
                // clip change. Only start the countdown if not already running.
                if (hideCountdown < 0) {
                    // Example: with the default 10 transition ticks the entity stays hidden for 10
                    // * 3 + 5 = 35 controller ticks; with 0 transition ticks it still waits 5.
                    hideCountdown = getTransitionTicks() * 3 + 5;
                }
            }
            // Decrements once per controller evaluation and stops at 0, which is the value
            // isReadyToRender waits for.
            if (hideCountdown > 0) hideCountdown--;
            return state.setAndContinue(currentAnimation);
        }).setCustomInstructionKeyframeHandler(event -> {}));
    }

    /**
     * Applies the collision mode, then, server-side, counts down the interaction
     * timers and syncs the path and trigger state to clients.
     */
    @Override
    public void tick() {
        if (respawnPending) {
            respawnPending = false;
            respawn();
            return;
        }
        // Set before super() so this tick's movement sees the current value.
        // noPhysics lets entities pass through in no-collision mode (0).
        this.noPhysics = this.entityData != null
                && this.entityData.get(COLLIDABLE) == 0;
        // Server-side counters below run after super.tick(), so goals in this tick see the value
        // before the decrement.
        super.tick();
        if (!level().isClientSide()) {
            if (getInteractionCooldown() > 0) {
                setInteractionCooldown(getInteractionCooldown() - 1);
            }
            // Not synced directly; INTERACTION_ACTIVE below mirrors whether it is still above 0.
            if (interactionStopCountdown > 0) interactionStopCountdown--;
            // Sync the remaining path nodes to clients; only written when changed.
            Path currentPath = getNavigation().getPath();
            String encoded = encodePathNodes(currentPath);
            // Writes only on change, because every set of synced data sends an update to tracking
            // clients.
            if (!encoded.equals(entityData.get(PATH_NODES))) {
                entityData.set(PATH_NODES, encoded);
            }
            // Sync the trigger state so the client-side clip resolver can read it
            // without a world scan.
            boolean nearNow = isPlayerNearServer();
            if (nearNow != entityData.get(PROXIMITY_NEAR)) {
                entityData.set(PROXIMITY_NEAR, nearNow);
            }
            boolean ixActive = interactionStopCountdown > 0;
            if (ixActive != entityData.get(INTERACTION_ACTIVE)) {
                entityData.set(INTERACTION_ACTIVE, ixActive);
            }
        }
    }

    /**
     * Encodes the navigation path's remaining nodes as a compact string.
     * Format: "x,y,z;x,y,z;…" starting from {@link Path#getNextNodeIndex()}
     * so already-traversed nodes are excluded.
     */
    private static String encodePathNodes(Path path) {
        // A missing or finished path encodes as "", which getPathNodes turns into an empty list.
        if (path == null || path.isDone()) return "";
        StringBuilder sb = new StringBuilder();
        // Starts at the next node, so nodes already passed are never sent.
        for (int i = path.getNextNodeIndex(); i < path.getNodeCount(); i++) {
            Node n = path.getNode(i);
            if (!sb.isEmpty()) sb.append(';');
            sb.append(n.x).append(',').append(n.y).append(',').append(n.z);
        }
        return sb.toString();
    }

    /** Returns the server path nodes as world-space {@link Vec3}s for debug rendering. */
    public List<Vec3> getPathNodes() {
        String raw = entityData.get(PATH_NODES);
        if (raw.isEmpty()) return Collections.emptyList();
        List<Vec3> nodes = new ArrayList<>();
        for (String part : raw.split(";")) {
            String[] c = part.split(",");
            // Malformed entries are skipped rather than aborting the whole list.
            if (c.length != 3) continue;
            try {
                // Shifts block coordinates to the block-footprint centre. Example: width 1.0 gives
                // (int) 2.0 * 0.5 = 1.0; width 0.6 gives (int) 1.6 * 0.5 = 0.5.
                double off = ((int)(getBbWidth() + 1f)) * 0.5;
                nodes.add(new Vec3(Double.parseDouble(c[0]) + off, Double.parseDouble(c[1]), Double.parseDouble(c[2]) + off));
            } catch (NumberFormatException ignored) {}
        }
        return nodes;
    }

    /**
     * Right-click interaction handler.
     * Holding the model wand opens the edit screen. Otherwise, server-side, starts the
     * interaction animation for the clip's duration (or stopTicks in timed mode) and,
     * with interaction stop or reverse, the move-trigger countdown.
     * Client-side: returns SUCCESS immediately.
     */
    @Override
    protected InteractionResult mobInteract(Player player,
                                            InteractionHand hand) {
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        ItemStack held = player.getItemInHand(hand);
        // Wand check comes before the cooldown check so editing works even while an interaction is
        // running.
        if (held.getItem() == animationblock.MODEL_WAND.get()) {
            ModelWand.openEditScreenStatic((ServerPlayer) player, this);
            return InteractionResult.SUCCESS;
        }
        // Clicks during a running interaction clip or stop countdown are ignored, so a running
        // countdown is never restarted.
        if (getInteractionCooldown() > 0 || interactionStopCountdown > 0) return InteractionResult.PASS;
        String interactAnim = getInteractionAnimId();
        if (!interactAnim.isEmpty()) {
            int durationTicks = getInteractionTimedMode()
                    ? getInteractionStopTicks() // timed mode: override cooldown to stopTicks
                    : RuntimeModelRegistry.getAnimationDurationTicks(getModelId(), interactAnim);
            // A duration of 0 or less (for example an unknown clip) leaves the cooldown at 0, so
            // the clip does not play.
            if (durationTicks > 0) setInteractionCooldown(durationTicks);
        }
        // INTERACTION_STOP or INTERACTION_REVERSE: start the pause countdown.
        if (getInteractionStop() || getInteractionReverse()) {
            // Restarting on each accepted click also marks everInteracted, which lifts the initial
            // INTERACTION_REVERSE hold.
            interactionStopCountdown = getMoveTriggerTicks();
            everInteracted = true;
        }
        // Nothing started to play and no stop or reverse mode: let the click pass through.
        if (getInteractionCooldown() == 0 && !getInteractionStop() && !getInteractionReverse() && interactAnim.isEmpty()) {
            // Returns PASS only when no cooldown was started, INTERACTION_STOP and INTERACTION_REVERSE
            // are off and no interaction clip is set; with only INTERACTION_REVERSE on, the click
            // still succeeds and plays the sound.
            return InteractionResult.PASS;
        }
        InteractModelEntityPayload.triggerSound(this);
        return InteractionResult.SUCCESS;
    }

    // ── Active-clip resolver ──────────────────────────────────────────────────

    /**
     * Layered priority for which animation clip GeckoLib should play right now.
     * Lowest layer = base movement; each higher layer overrides the ones below.
     * Returns the animation name to play, or {@code null} if no clip should run.
     *
     * <h3>Priority order (high → low)</h3>
     * <ol>
     *   <li>Interaction clip: with {@link #INTERACTION_REVERSE} while
     *       {@link #INTERACTION_ACTIVE} is set, otherwise while
     *       {@link #INTERACTION_COOLDOWN} &gt; 0.</li>
     *   <li>Proximity clip layer (when proximity-anim is set):
     *       <ul>
     *         <li>{@link #PROXIMITY_REVERSE} on + no player nearby → plays</li>
     *         <li>{@link #PROXIMITY_REVERSE} off (default) + player nearby → plays</li>
     *       </ul>
     *   </li>
     *   <li>{@link #ANIMATION_ID} (movement loop, when set).</li>
     * </ol>
     */
    @Nullable
    private String resolveCurrentClip() {
        boolean interactionActive = isInteracting();
        // Synced copy of interactionStopCountdown > 0, which itself exists only on the server.
        boolean timedIxActive     = entityData.get(INTERACTION_ACTIVE);
        // Use the synced proximity flag so client and server resolve the same clip.
        boolean nearPlayer        = entityData.get(PROXIMITY_NEAR);

        // Layer 1: interaction clip.
        String interactAnim = getInteractionAnimId();
        if (!interactAnim.isEmpty()) {
            if (getInteractionReverse()) {
                // In reverse mode the clip follows the move-trigger countdown, not
                // INTERACTION_COOLDOWN.
                if (timedIxActive) return interactAnim;
                // inactive → fall through to let lower layers decide
            } else {
                if (interactionActive) return interactAnim;
                // not playing — fall through to lower layers
            }
        }

        // Layer 2: proximity
        String proximityAnim = getProximityAnimId();
        if (!proximityAnim.isEmpty()) {
            if (getProximityReverse()) {
                // Play proximity animation while no player is nearby, stop it when they come close.
                if (!nearPlayer) return proximityAnim;
            } else {
                // Play proximity animation while a player is nearby, stop when they leave.
                if (nearPlayer) return proximityAnim;
            }
        }

        // Layer 3: movement loop
        String base = getAnimationId();
        return base.isEmpty() ? null : base;
    }

    // ── Movement-pause checks ─────────────────────────────────────────────────

    /**
     * Whether waypoint movement should currently be held, based on the
     * proximity and interaction stop/reverse settings.
     */
    public boolean isMovementPaused() {
        // Reads live player positions, so it gives a meaningful result only on the server; the
        // clip resolver uses the synced PROXIMITY_NEAR instead.
        boolean playerNear = isPlayerNearServer();
        // getProximityStop(): pause while a player IS nearby
        if (getProximityStop() && playerNear) return true;
        // getProximityReverse(): pause while a player is NOT nearby
        if (getProximityReverse() && !playerNear) return true;
        // INTERACTION_STOP: stay paused while the countdown after a click runs.
        if (getInteractionStop() && interactionStopCountdown > 0) return true;
        // INTERACTION_REVERSE: paused before the first click and whenever the
        // countdown after a click has run out.
        if (getInteractionReverse() && !everInteracted) return true;
        // Together with the previous line: reverse mode moves only while the countdown from the
        // last click is above 0.
        if (getInteractionReverse() && interactionStopCountdown == 0) return true;
        return false;
    }

    /**
     * Whether the nearest player is within the configured proximity distance of
     * this entity's bounding box (squared distance ≤ distance²).
     */
    private boolean isPlayerNearServer() {
        Player nearest =
                level().getNearestPlayer(this, -1.0);
        if (nearest == null) return false;
        float dist = getProximityDistance();
        // Distance is measured to the nearest point of the bounding box, not its centre. Example:
        // the default 4.0 radius compares against 16.0.
        return getBoundingBox().distanceToSqr(nearest.position()) <= (double) dist * dist;
    }

    // ── Cache ─────────────────────────────────────────────────────────────────

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ── Waypoints ─────────────────────────────────────────────────────────────
    //
    // Server-side mutations keep the marker entities in step and call
    // broadcastWaypoints(), which sends SyncWaypointsPayload at 128-block range.

    public int getWaypointCount() { return waypoints.size(); }

    public Vec3 getWaypoint(int index) { return waypoints.get(index); }

    public List<Vec3> getWaypoints() { return Collections.unmodifiableList(waypoints); }

    public void addWaypoint(Vec3 pos) {
        int insertIdx;
        // With fewer than two points there is no segment to split, so the point is appended.
        if (waypoints.size() < 2) {
            insertIdx = waypoints.size();
        } else if (getWaypointPingPong()) {
            // Ping-pong paths are open: extend whichever end is closer to the
            // new point.
            double dToFirst = pos.distanceTo(waypoints.get(0));
            double dToLast  = pos.distanceTo(waypoints.get(waypoints.size() - 1));
            // On a tie the point is appended at the end.
            insertIdx = dToFirst < dToLast ? 0 : waypoints.size();
        } else {
            // Closed loop: split the segment with the least detour.
            double bestCost = Double.MAX_VALUE;
            int bestSeg = waypoints.size() - 1; // default: append after last
            int wn = waypoints.size();
            for (int i = 0; i < wn; i++) {
                // Wraps to index 0 so the closing segment from the last point back to the first is
                // also a candidate.
                int j = (i + 1) % wn;
                // Sum of distances to both ends of the segment, less the segment's own length: the
                // detour the new point adds.
                double cost = pos.distanceTo(waypoints.get(i)) + pos.distanceTo(waypoints.get(j))
                        - waypoints.get(i).distanceTo(waypoints.get(j));
                if (cost < bestCost) {
                    bestCost = cost;
                    bestSeg  = i;
                }
            }
            // Inserts between points bestSeg and bestSeg + 1; when bestSeg is the last index the
            // point is appended, which closes the loop through it.
            insertIdx = bestSeg + 1;
        }
        waypoints.add(insertIdx, pos);
        if (!level().isClientSide()) {
            // Marker is inserted at the same index as the waypoint, keeping markerIds
            // index-aligned with waypoints.
            spawnMarker(insertIdx, pos);
            rebuildMarkerIndices(); // keep labels and IDs consistent after mid-list insert
        }
        broadcastWaypoints();
    }

    public void setWaypoint(int index, Vec3 pos) {
        if (index < 0 || index >= waypoints.size()) return;
        waypoints.set(index, pos);
        // Move existing marker in-place if server side
        if (!level().isClientSide() && index < markerIds.size()) {
            Entity e =
                    ((ServerLevel) level()).getEntity(markerIds.get(index));
            if (e instanceof WaypointMarkerEntity wm) wm.moveTo(pos.x, pos.y, pos.z);
        }
        broadcastWaypoints();
    }

    public void removeWaypoint(int index) {
        if (index < 0 || index >= waypoints.size()) return;
        waypoints.remove(index);
        if (!level().isClientSide()) {
            // Uses the same index as the waypoint removal above, so both lists stay aligned.
            removeMarker(index);
            // After removal all IDs and labels shift by one — rebuild in-place
            rebuildMarkerIndices();
        }
        broadcastWaypoints();
    }

    public void clearWaypoints() {
        waypoints.clear();
        if (!level().isClientSide()) {
            removeAllMarkers();
            // Cancel any active navigation path so the entity stops immediately.
            getNavigation().stop();
        }
        broadcastWaypoints();
    }

    // ── Marker helpers ────────────────────────────────────────────────────────

    /**
     * Spawns a {@link WaypointMarkerEntity} at {@code pos}
     * and inserts its ID at {@code insertOrdinal} in {@link #markerIds}.
     */
    private void spawnMarker(int insertOrdinal, Vec3 pos) {
        WaypointMarkerEntity marker = animationblock.WAYPOINT_MARKER_TYPE.get().create(level());
        // If creation fails no id is inserted, and markerIds becomes shorter than waypoints.
        if (marker == null) return;
        marker.moveTo(pos.x, pos.y, pos.z);
        marker.setOwnerId(getId());
        marker.setWpIndex(insertOrdinal);
        level().addFreshEntity(marker);
        // The id is read after addFreshEntity, so the marker is already in the world when its id
        // is stored.
        markerIds.add(insertOrdinal, marker.getId());
    }

    private void removeMarker(int ordinal) {
        if (ordinal < 0 || ordinal >= markerIds.size()) return;
        int id = markerIds.remove(ordinal);
        Entity e = ((ServerLevel) level()).getEntity(id);
        // A marker that is already gone (null from getEntity) is skipped; its id is still dropped.
        if (e != null) e.discard();
    }

    private void removeAllMarkers() {
        for (int id : markerIds) {
            Entity e = ((ServerLevel) level()).getEntity(id);
            if (e != null) e.discard();
        }
        // Cleared even when some markers could not be found, so stale ids never linger.
        markerIds.clear();
    }

    /**
     * Updates the synced {@code wpIndex} on every live marker entity to match its
     * current position in {@link #markerIds}.
     * Must be called whenever the ordinal of a marker changes because another
     * waypoint was added or removed.
     */
    private void rebuildMarkerIndices() {
        for (int i = 0; i < markerIds.size(); i++) {
            Entity e = ((ServerLevel) level()).getEntity(markerIds.get(i));
            if (e instanceof WaypointMarkerEntity wm) {
                wm.setWpIndex(i);
            }
        }
    }

    private void respawnAllMarkers() {
        if (level().isClientSide()) return;
        removeAllMarkers();
        for (int i = 0; i < waypoints.size(); i++) {
            spawnMarker(i, waypoints.get(i));
        }
    }

    // ── Network sync ──────────────────────────────────────────────────────────

    /**
     * Replaces the waypoint list — called on the client when a
     * {@link SyncWaypointsPayload} arrives so the debug renderer has up-to-date positions.
     */
    public void syncWaypoints(List<Vec3> incoming) {
        // Replaces the list in place; no markers or broadcast are touched, so this is meant for
        // the client copy.
        waypoints.clear();
        waypoints.addAll(incoming);
    }

    /**
     * Sends the current waypoint list to every player within 128 blocks of this entity.
     * No-op on the client side.
     */
    private void broadcastWaypoints() {
        if (level().isClientSide()) return;
        SyncWaypointsPayload payload = new SyncWaypointsPayload(
                getId(), Collections.unmodifiableList(waypoints), getModelId());
        PacketDistributor.sendToPlayersNear(
                (ServerLevel) level(),
                null, // exclude no one
                getX(), getY(), getZ(), 128.0,
                payload);
    }

    /** Idle time (in ticks) at each waypoint. */
    public int getWaypointPauseTicks() { return entityData.get(WAYPOINT_PAUSE_TICKS); }
    /**
     * Negative pause times become 0.
     */
    public void setWaypointPauseTicks(int t) { entityData.set(WAYPOINT_PAUSE_TICKS, Math.max(0, t)); }

    /** Max body-rotation speed in degrees/tick. */
    public float getRotationSpeed() { return entityData.get(ROTATION_SPEED); }
    /**
     * Minimum 0.1°/tick so the body can still turn.
     */
    public void setRotationSpeed(float degsPerTick) { entityData.set(ROTATION_SPEED, Math.max(0.1f, degsPerTick)); }

    public boolean getPushable() { return entityData.get(PUSHABLE); }
    public void setPushable(boolean v) { entityData.set(PUSHABLE, v); }

    public int getCollidable() { return entityData.get(COLLIDABLE); }
    public void setCollidable(int v) { entityData.set(COLLIDABLE, v); }

    public boolean getKnockbackEnabled() { return entityData.get(KNOCKBACK_ENABLED); }
    public void setKnockbackEnabled(boolean v) { entityData.set(KNOCKBACK_ENABLED, v); }

    public boolean hasGravity() { return entityData.get(GRAVITY); }
    public void setGravity(boolean v) { entityData.set(GRAVITY, v); }

    public boolean getInteractionStop() { return entityData.get(INTERACTION_STOP); }
    public void setInteractionStop(boolean v) { entityData.set(INTERACTION_STOP, v); }

    public int getInteractionStopTicks() { return entityData.get(INTERACTION_STOP_TICKS); }
    public void setInteractionStopTicks(int t) { entityData.set(INTERACTION_STOP_TICKS, Math.max(1, t)); }

    public int getMoveTriggerTicks() { return entityData.get(MOVE_TRIGGER_TICKS); }
    public void setMoveTriggerTicks(int t) { entityData.set(MOVE_TRIGGER_TICKS, Math.max(1, t)); }

    public boolean getInteractionReverse() { return entityData.get(INTERACTION_REVERSE); }
    public void setInteractionReverse(boolean v) { entityData.set(INTERACTION_REVERSE, v); }

    public boolean getInteractionTimedMode() { return entityData.get(INTERACTION_TIMED_MODE); }
    public void setInteractionTimedMode(boolean v) { entityData.set(INTERACTION_TIMED_MODE, v); }

    public boolean getWaypointPingPong() { return entityData.get(WAYPOINT_PING_PONG); }
    public void setWaypointPingPong(boolean v) { entityData.set(WAYPOINT_PING_PONG, v); }

    public boolean getProximityStop() { return entityData.get(PROXIMITY_STOP); }
    public void setProximityStop(boolean v) { entityData.set(PROXIMITY_STOP, v); }

    public boolean getProximityReverse() { return entityData.get(PROXIMITY_REVERSE); }
    public void setProximityReverse(boolean v) { entityData.set(PROXIMITY_REVERSE, v); }

    /** Index of the waypoint currently being travelled to, or -1 if none. */
    public int getWaypointTargetIndex() { return entityData.get(WAYPOINT_TARGET_INDEX); }
    public void setWaypointTargetIndex(int i) { entityData.set(WAYPOINT_TARGET_INDEX, i); }

    public float getWalkSpeed() { return entityData.get(WALK_SPEED); }
    public void setWalkSpeed(float speed) {
        // Minimum 0.01, and the same value goes into the attribute so pathing speed matches.
        float clamped = Math.max(0.01f, speed);
        entityData.set(WALK_SPEED, clamped);
        // Keep the MOVEMENT_SPEED attribute in step with the walk speed.
        AttributeInstance attr = getAttribute(Attributes.MOVEMENT_SPEED);
        // The attribute is missing (null) if createAttributes was not used for this type.
        if (attr != null) attr.setBaseValue(clamped);
    }

    // ── Collision box ─────────────────────────────────────────────────────────

    /**
     * Use the synced hitbox dimensions as the entity's bounding size.
     */
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        if (this.entityData == null) return super.getDefaultDimensions(pose);
        // Width is the larger of the X and Z extents. Example: X -0.5..0.5 and Z -1..1 give width
        // 2.0.
        float w = Math.max(
                getHitboxMaxX() - getHitboxMinX(),
                getHitboxMaxZ() - getHitboxMinZ());
        float h = getHitboxMaxY() - getHitboxMinY();
        return EntityDimensions.scalable(w, h);
    }

    /**
     * Returns the actual collision box in world space, built from the synced
     * hitbox offsets rather than from the entity dimensions.
     */
    @Override
    protected AABB makeBoundingBox() {
        // Before entityData exists (early in construction) the vanilla box is used, because the
        // hitbox getters would fail.
        if (this.entityData == null) return super.makeBoundingBox();
        return getCustomHitbox();
    }

    public AABB getCustomHitbox() {
        double cx = getX(), cy = getY(), cz = getZ();
        // The box is offset from the entity position and does not follow yaw.
        return new AABB(
                cx + getHitboxMinX(), cy + getHitboxMinY(), cz + getHitboxMinZ(),
                cx + getHitboxMaxX(), cy + getHitboxMaxY(), cz + getHitboxMaxZ());
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public String getModelId()            { return entityData.get(MODEL_ID); }
    public String getAnimationId()        { return entityData.get(ANIMATION_ID); }
    public float  getModelScale()         { return entityData.get(MODEL_SCALE); }
    public float  getModelYaw()           { return entityData.get(MODEL_YAW); }
    public String getProximityAnimId()    { return entityData.get(PROXIMITY_ANIM_ID); }
    public float  getProximityDistance()  { return entityData.get(PROXIMITY_DISTANCE); }
    public int    getTransitionTicks()    { return entityData.get(TRANSITION_TICKS); }
    public int    getTextureIndex()       { return entityData.get(TEXTURE_INDEX); }
    public int    getSoundIndex()         { return entityData.get(SOUND_INDEX); }
    public float  getSoundProximityDistance() { return entityData.get(SOUND_PROXIMITY_DISTANCE); }
    public int    getSoundFadeInTicks()   { return entityData.get(SOUND_FADE_IN_TICKS); }
    public int    getSoundFadeOutTicks()  { return entityData.get(SOUND_FADE_OUT_TICKS); }
    public boolean isSoundLoop()          { return entityData.get(SOUND_LOOP); }
    public String  getInteractionAnimId()   { return entityData.get(INTERACTION_ANIM_ID); }
    public int     getInteractionSoundIndex() { return entityData.get(INTERACTION_SOUND_INDEX); }
    public int     getInteractionCooldown() { return entityData.get(INTERACTION_COOLDOWN); }
    public boolean isInteracting()          { return entityData.get(INTERACTION_COOLDOWN) > 0; }
    public float  getHitboxMinX() { return entityData.get(HITBOX_MIN_X); }
    public float  getHitboxMinY() { return entityData.get(HITBOX_MIN_Y); }
    public float  getHitboxMinZ() { return entityData.get(HITBOX_MIN_Z); }
    public float  getHitboxMaxX() { return entityData.get(HITBOX_MAX_X); }
    public float  getHitboxMaxY() { return entityData.get(HITBOX_MAX_Y); }
    public float  getHitboxMaxZ() { return entityData.get(HITBOX_MAX_Z); }

    public void setModelId(String id) {
        // An id that does not resolve is stored as "", which the controller and isReadyToRender
        // treat as no model.
        String resolved = RuntimeModelRegistry.resolveModelId(id);
        entityData.set(MODEL_ID, resolved != null ? resolved : "");
        // Switching model invalidates any previous animation cycle / random texture choice.
        entityData.set(ANIMATION_ID, "");
        currentClipName     = null;
        currentAnimation    = null;
        resolvedTextureIndex = -1;
        hideCountdown        = -1;
    }
    public void setAnimationId(String id) {
        // Idempotent guard: if same value, do nothing.
        if (id.equals(getAnimationId())) return;
        entityData.set(ANIMATION_ID, id);
        // Only invalidate the cached animation object — NOT hideCountdown.
        currentClipName     = null;
        currentAnimation    = null;
    }
    public void setTextureIndex(int idx) {
        entityData.set(TEXTURE_INDEX, idx);
        // A texture index of -1 is picked again at random on the next resolve.
        resolvedTextureIndex = -1; // re-resolve on next call
    }
    public void setSoundIndex(int idx) {
        entityData.set(SOUND_INDEX, idx);
        resolvedSoundIndex = -2; // re-resolve on next call
    }
    public void setSoundProximityDistance(float dist) {
        entityData.set(SOUND_PROXIMITY_DISTANCE, Math.max(0.1f, dist));
    }
    public void setSoundFadeInTicks(int t) {
        entityData.set(SOUND_FADE_IN_TICKS, Math.max(1, t));
    }
    public void setSoundFadeOutTicks(int t) {
        entityData.set(SOUND_FADE_OUT_TICKS, Math.max(1, t));
    }
    public void setSoundLoop(boolean loop) {
        entityData.set(SOUND_LOOP, loop);
    }
    public void setInteractionAnimId(String id) {
        entityData.set(INTERACTION_ANIM_ID, id);
    }
    public void setInteractionSoundIndex(int idx) {
        entityData.set(INTERACTION_SOUND_INDEX, idx);
    }
    public void setInteractionCooldown(int ticks) {
        entityData.set(INTERACTION_COOLDOWN, ticks);
    }
    /**
     * Each min stays at least 0.05 below its max, so the box never collapses or inverts. Example:
     * max X 0.5 caps min X at 0.45.
     */
    public void setHitboxMinX(float v) { entityData.set(HITBOX_MIN_X, Math.min(v, getHitboxMaxX() - 0.05f)); refreshDimensions(); }
    public void setHitboxMinY(float v) { entityData.set(HITBOX_MIN_Y, Math.min(v, getHitboxMaxY() - 0.05f)); refreshDimensions(); }
    public void setHitboxMinZ(float v) { entityData.set(HITBOX_MIN_Z, Math.min(v, getHitboxMaxZ() - 0.05f)); refreshDimensions(); }
    /**
     * Each max stays at least 0.05 above its min. Example: min Y 0.0 raises a max Y of -1 to 0.05.
     */
    public void setHitboxMaxX(float v) { entityData.set(HITBOX_MAX_X, Math.max(v, getHitboxMinX() + 0.05f)); refreshDimensions(); }
    public void setHitboxMaxY(float v) { entityData.set(HITBOX_MAX_Y, Math.max(v, getHitboxMinY() + 0.05f)); refreshDimensions(); }
    public void setHitboxMaxZ(float v) { entityData.set(HITBOX_MAX_Z, Math.max(v, getHitboxMinZ() + 0.05f)); refreshDimensions(); }
    public void resetHitbox() {
        entityData.set(HITBOX_MIN_X, -0.5f); entityData.set(HITBOX_MIN_Y, 0.0f); entityData.set(HITBOX_MIN_Z, -0.5f);
        entityData.set(HITBOX_MAX_X,  0.5f); entityData.set(HITBOX_MAX_Y, 1.0f); entityData.set(HITBOX_MAX_Z,  0.5f);
        // refreshDimensions recomputes the size and bounding box from the new offsets.
        refreshDimensions();
    }

    public void setProximityAnimId(String id) {
        entityData.set(PROXIMITY_ANIM_ID, id);
        currentClipName  = null;
        currentAnimation = null;
    }
    public void setProximityDistance(float dist) {
        entityData.set(PROXIMITY_DISTANCE, Math.max(0.1f, dist));
    }
    public void setTransitionTicks(int ticks) {
        int clamped = Math.max(0, ticks);
        // Returns early on an unchanged value so an edit that re-sends the same number does not
        // replace the entity.
        if (clamped == getTransitionTicks()) return;
        entityData.set(TRANSITION_TICKS, clamped);
        // The controller's blend duration is fixed at construction time, so
        // server-side the entity is replaced by a fresh copy built with the
        // new value on its next tick, after the settings applied together with
        // this one. On the client just storing the synced value is enough.
        if (!level().isClientSide()) {
            // The controller reads getTransitionTicks() only in registerControllers, so the new
            // blend length takes effect only on a new entity.
            respawnPending = true;
        }
    }
    public void setModelScale(float scale) { entityData.set(MODEL_SCALE, Math.max(0.1f, scale)); }
    /**
     * Java's % keeps the sign, so the result lies in -360..360, e.g. -370 becomes -10.
     */
    public void setModelYaw(float yaw)     { entityData.set(MODEL_YAW,   yaw % 360f); }

    /** Sets scale by adding {@code delta} to the current value (clamped to min 0.1). */
    public void adjustScale(float delta) { setModelScale(getModelScale() + delta); }
    /** Sets yaw by adding {@code delta} to the current value. */
    public void adjustYaw(float delta)   { setModelYaw(getModelYaw() + delta); }

    /**
     * Resolved texture index for rendering. Returns the stored value when it
     * is {@code >= 0}; otherwise picks a uniformly random index on the first
     * call (and caches it for the rest of this entity's lifetime).
     * Returns 0 if the model has at most one texture.
     */
    public int resolveTextureIndex() {
        int stored = getTextureIndex();
        if (stored >= 0) return stored;

        if (resolvedTextureIndex < 0) {
            RuntimeModelDefinition def =
                    RuntimeModelRegistry.getModel(getModelId());
            int count = def != null ? def.textureCount() : 1;
            // Uniform pick in 0..count-1; an unknown model counts as one texture and gives 0.
            resolvedTextureIndex = count > 1 ? (int)(Math.random() * count) : 0;
        }
        return resolvedTextureIndex;
    }

    /**
     * Resolved ambient sound index (SOUND_INDEX):
     *   -2 = no sound, -1 = random (cached after first resolve), >= 0 = specific
     *
     * @return -1 for none, >= 0 for an actual index
     */
    public int resolveSoundIndex() {
        int stored = getSoundIndex();
        // Ambient index: -2 = no sound, -1 = random, >= 0 = specific
        if (stored == -2) return -1;
        if (stored >= 0)  return stored;

        // -1 = random across model's available sounds
        if (resolvedSoundIndex == -2) {
            RuntimeModelDefinition def =
                    RuntimeModelRegistry.getModel(getModelId());
            int count = def != null ? def.soundCount() : 0;
            // Example: 3 sounds give 0, 1 or 2; 0 sounds cache -1, so the model is not looked up
            // again.
            resolvedSoundIndex = count > 0 ? (int)(Math.random() * count) : -1;
        }
        return resolvedSoundIndex;
    }

    // ── Save / load ───────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("ModelId",           getModelId());
        tag.putString("AnimationId",       getAnimationId());
        tag.putFloat("ModelScale",         getModelScale());
        tag.putFloat("ModelYaw",           getModelYaw());
        tag.putString("ProximityAnimId",   getProximityAnimId());
        tag.putFloat("ProximityDistance",  getProximityDistance());
        tag.putInt("TransitionTicks",      getTransitionTicks());
        tag.putInt("TextureIndex",         getTextureIndex());
        tag.putInt("SoundIndex",           getSoundIndex());
        tag.putFloat("SoundProximityDistance", getSoundProximityDistance());
        tag.putInt("SoundFadeInTicks",     getSoundFadeInTicks());
        tag.putInt("SoundFadeOutTicks",    getSoundFadeOutTicks());
        tag.putBoolean("SoundLoop",        isSoundLoop());
        tag.putString("InteractionAnimId",      getInteractionAnimId());
        tag.putInt("InteractionSoundIndex",     getInteractionSoundIndex());
        tag.putFloat("HitboxMinX", getHitboxMinX());
        tag.putFloat("HitboxMinY", getHitboxMinY());
        tag.putFloat("HitboxMinZ", getHitboxMinZ());
        tag.putFloat("HitboxMaxX", getHitboxMaxX());
        tag.putFloat("HitboxMaxY", getHitboxMaxY());
        tag.putFloat("HitboxMaxZ", getHitboxMaxZ());
        tag.putInt("WaypointPauseTicks", getWaypointPauseTicks());
        tag.putFloat("WalkSpeed", getWalkSpeed());
        tag.putFloat("RotationSpeed", getRotationSpeed());
        tag.putBoolean("Pushable", getPushable());
        tag.putInt("Collidable", getCollidable());
        tag.putBoolean("KnockbackEnabled", getKnockbackEnabled());
        tag.putBoolean("Gravity", hasGravity());
        tag.putBoolean("InteractionStop",       getInteractionStop());
        tag.putInt("InteractionStopTicks",      getInteractionStopTicks());
        tag.putInt("MoveTriggerTicks", getMoveTriggerTicks());
        tag.putBoolean("InteractionReverse",    getInteractionReverse());
        tag.putBoolean("InteractionTimedMode",  getInteractionTimedMode());
        tag.putBoolean("WaypointPingPong",      getWaypointPingPong());
        tag.putBoolean("EverInteracted",         everInteracted);
        tag.putInt("InteractionStopCountdown",    interactionStopCountdown);
        tag.putBoolean("ProximityStop",         getProximityStop());
        tag.putBoolean("ProximityReverse",      getProximityReverse());
        ListTag wpList = new ListTag();
        for (Vec3 wp : waypoints) {
            CompoundTag wt = new CompoundTag();
            wt.putDouble("X", wp.x); wt.putDouble("Y", wp.y); wt.putDouble("Z", wp.z);
            wpList.add(wt);
        }
        tag.put("Waypoints", wpList);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ModelId"))          entityData.set(MODEL_ID,           tag.getString("ModelId"));
        if (tag.contains("AnimationId"))      entityData.set(ANIMATION_ID,       tag.getString("AnimationId"));
        if (tag.contains("ModelScale"))       entityData.set(MODEL_SCALE,        Math.max(0.1f, tag.getFloat("ModelScale")));
        if (tag.contains("ModelYaw"))         entityData.set(MODEL_YAW,          tag.getFloat("ModelYaw"));
        if (tag.contains("ProximityAnimId"))  entityData.set(PROXIMITY_ANIM_ID,  tag.getString("ProximityAnimId"));
        if (tag.contains("ProximityDistance"))entityData.set(PROXIMITY_DISTANCE, Math.max(0.1f, tag.getFloat("ProximityDistance")));
        if (tag.contains("TransitionTicks"))  entityData.set(TRANSITION_TICKS,   Math.max(0, tag.getInt("TransitionTicks")));
        if (tag.contains("TextureIndex"))     entityData.set(TEXTURE_INDEX,      tag.getInt("TextureIndex"));
        if (tag.contains("SoundIndex"))       entityData.set(SOUND_INDEX,        tag.getInt("SoundIndex"));
        if (tag.contains("SoundProximityDistance")) entityData.set(SOUND_PROXIMITY_DISTANCE, Math.max(0.1f, tag.getFloat("SoundProximityDistance")));
        if (tag.contains("SoundFadeInTicks"))  entityData.set(SOUND_FADE_IN_TICKS,  Math.max(1, tag.getInt("SoundFadeInTicks")));
        if (tag.contains("SoundFadeOutTicks")) entityData.set(SOUND_FADE_OUT_TICKS, Math.max(1, tag.getInt("SoundFadeOutTicks")));
        if (tag.contains("SoundLoop"))         entityData.set(SOUND_LOOP,             tag.getBoolean("SoundLoop"));
        if (tag.contains("InteractionAnimId"))       entityData.set(INTERACTION_ANIM_ID,        tag.getString("InteractionAnimId"));
        if (tag.contains("InteractionSoundIndex"))   entityData.set(INTERACTION_SOUND_INDEX,    tag.getInt("InteractionSoundIndex"));
        // Loaded hitbox values bypass the setters, so the 0.05 minimum gap between min and max is
        // not enforced here.
        if (tag.contains("HitboxMinX")) entityData.set(HITBOX_MIN_X, tag.getFloat("HitboxMinX"));
        if (tag.contains("HitboxMinY")) entityData.set(HITBOX_MIN_Y, tag.getFloat("HitboxMinY"));
        if (tag.contains("HitboxMinZ")) entityData.set(HITBOX_MIN_Z, tag.getFloat("HitboxMinZ"));
        if (tag.contains("HitboxMaxX")) entityData.set(HITBOX_MAX_X, tag.getFloat("HitboxMaxX"));
        if (tag.contains("HitboxMaxY")) entityData.set(HITBOX_MAX_Y, tag.getFloat("HitboxMaxY"));
        if (tag.contains("HitboxMaxZ")) entityData.set(HITBOX_MAX_Z, tag.getFloat("HitboxMaxZ"));
        refreshDimensions();
        // Unlike setWaypointPauseTicks, negative saved values are not clamped to 0.
        if (tag.contains("WaypointPauseTicks")) entityData.set(WAYPOINT_PAUSE_TICKS, tag.getInt("WaypointPauseTicks"));
        // Goes through the setter so the MOVEMENT_SPEED attribute is updated along with the synced
        // value.
        if (tag.contains("WalkSpeed")) setWalkSpeed(tag.getFloat("WalkSpeed"));
        if (tag.contains("RotationSpeed")) setRotationSpeed(tag.getFloat("RotationSpeed"));
        if (tag.contains("Pushable")) setPushable(tag.getBoolean("Pushable"));
        if (tag.contains("Collidable")) setCollidable(tag.getInt("Collidable"));
        if (tag.contains("KnockbackEnabled")) setKnockbackEnabled(tag.getBoolean("KnockbackEnabled"));
        if (tag.contains("Gravity")) setGravity(tag.getBoolean("Gravity"));
        if (tag.contains("InteractionStop"))       setInteractionStop(tag.getBoolean("InteractionStop"));
        if (tag.contains("InteractionStopTicks"))  setInteractionStopTicks(tag.getInt("InteractionStopTicks"));
        if (tag.contains("MoveTriggerTicks"))      setMoveTriggerTicks(tag.getInt("MoveTriggerTicks"));
        if (tag.contains("InteractionReverse"))      setInteractionReverse(tag.getBoolean("InteractionReverse"));
        if (tag.contains("InteractionTimedMode"))    setInteractionTimedMode(tag.getBoolean("InteractionTimedMode"));
        if (tag.contains("WaypointPingPong"))        setWaypointPingPong(tag.getBoolean("WaypointPingPong"));
        if (tag.contains("EverInteracted")) everInteracted = tag.getBoolean("EverInteracted");
        // The countdown is saved and restored, so a reload mid-countdown resumes it instead of
        // resetting movement state.
        if (tag.contains("InteractionStopCountdown")) interactionStopCountdown = tag.getInt("InteractionStopCountdown");
        if (tag.contains("ProximityStop"))           setProximityStop(tag.getBoolean("ProximityStop"));
        if (tag.contains("ProximityReverse"))        setProximityReverse(tag.getBoolean("ProximityReverse"));
        // Cleared first so loading never appends to waypoints that already exist.
        waypoints.clear();
        // 9 is the NBT list type id and 10 the compound type id; a missing or wrongly typed list
        // leaves no waypoints.
        if (tag.contains("Waypoints", 9)) {
            ListTag wpList = tag.getList("Waypoints", 10);
            for (int i = 0; i < wpList.size(); i++) {
                CompoundTag wt = wpList.getCompound(i);
                waypoints.add(new Vec3(wt.getDouble("X"), wt.getDouble("Y"), wt.getDouble("Z")));
            }
        }
        // Sends the loaded list at once and replaces the markers from any earlier load; on the
        // client both calls return immediately.
        broadcastWaypoints(); // propagate loaded waypoints to nearby clients/editors
        respawnAllMarkers(); // spawn markers for waypoints loaded from disk
    }

    // ── Respawn ────────────────────────────────────────────────────────────────

    /**
     * Replaces this entity with an identical fresh one.
     *
     * <p>Required when the transition tick count changes, which the controller
     * reads only once when it is constructed in {@link #registerControllers}.
     */
    private void respawn() {
        ModelEntity fresh = animationblock.MODEL_ENTITY_TYPE.get().create(level());
        if (fresh == null) return;

        // Copy position
        fresh.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());

        // Copy all synced fields
        fresh.setModelId(getModelId());
        // setModelId above clears ANIMATION_ID, so the animation has to be copied after the model.
        fresh.setAnimationId(getAnimationId());
        fresh.setModelScale(getModelScale());
        fresh.setModelYaw(getModelYaw());
        fresh.setProximityAnimId(getProximityAnimId());
        fresh.setProximityDistance(getProximityDistance());
        // Written directly rather than through setTransitionTicks, which would compare against the
        // fresh entity's default and could call respawn again.
        fresh.entityData.set(TRANSITION_TICKS, getTransitionTicks()); // new value, not current old
        fresh.setTextureIndex(getTextureIndex());
        fresh.setSoundIndex(getSoundIndex());
        fresh.setSoundProximityDistance(getSoundProximityDistance());
        fresh.setSoundFadeInTicks(getSoundFadeInTicks());
        fresh.setSoundFadeOutTicks(getSoundFadeOutTicks());
        fresh.setSoundLoop(isSoundLoop());
        fresh.setInteractionAnimId(getInteractionAnimId());
        fresh.setInteractionSoundIndex(getInteractionSoundIndex());
        fresh.entityData.set(HITBOX_MIN_X, getHitboxMinX());
        fresh.entityData.set(HITBOX_MIN_Y, getHitboxMinY());
        fresh.entityData.set(HITBOX_MIN_Z, getHitboxMinZ());
        fresh.entityData.set(HITBOX_MAX_X, getHitboxMaxX());
        fresh.entityData.set(HITBOX_MAX_Y, getHitboxMaxY());
        fresh.entityData.set(HITBOX_MAX_Z, getHitboxMaxZ());
        fresh.refreshDimensions();
        fresh.entityData.set(WAYPOINT_PAUSE_TICKS, getWaypointPauseTicks());
        fresh.setWalkSpeed(getWalkSpeed());
        fresh.setRotationSpeed(getRotationSpeed());
        fresh.setPushable(getPushable());
        fresh.setCollidable(getCollidable());
        fresh.setKnockbackEnabled(getKnockbackEnabled());
        fresh.setGravity(hasGravity());
        fresh.setInteractionStop(getInteractionStop());
        fresh.setInteractionStopTicks(getInteractionStopTicks());
        fresh.setMoveTriggerTicks(getMoveTriggerTicks());
        fresh.setInteractionReverse(getInteractionReverse());
        fresh.setInteractionTimedMode(getInteractionTimedMode());
        fresh.setWaypointPingPong(getWaypointPingPong());
        fresh.everInteracted            = everInteracted;
        fresh.interactionStopCountdown  = interactionStopCountdown;
        // Set here because the fresh entity's tick only rewrites INTERACTION_ACTIVE when it
        // differs, and clients should see the carried-over countdown at once.
        fresh.entityData.set(INTERACTION_ACTIVE, interactionStopCountdown > 0);
        fresh.setProximityStop(getProximityStop());
        fresh.setProximityReverse(getProximityReverse());
        fresh.waypoints.addAll(waypoints);

        // Spawn fresh, then kill the old one.
        level().addFreshEntity(fresh);
        // discard() -> remove() discards this entity's markers; fresh.respawnAllMarkers then
        // spawns a new set owned by the fresh entity.
        discard();
        // Called after addFreshEntity so getId() on the fresh entity is its world id when set as
        // the markers' owner.
        fresh.respawnAllMarkers();
    }

    // ── Readiness gating ──────────────────────────────────────────────────────

    /**
     * True when the renderer can safely draw this entity:
     * <ul>
     *   <li>a model is set and its definition has a model file,</li>
     *   <li>the client has finished loading the model,</li>
     *   <li>if an animation is set, the {@link #hideCountdown} after the last
     *       clip change has run out.</li>
     * </ul>
     *
     * Until ready, returning false here causes the renderer to skip the entity.
     */
    public boolean isReadyToRender() {
        String modelId = getModelId();
        if (modelId.isEmpty()) return false;
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(modelId);
        if (def == null) return false;

        // A definition without a model file cannot be drawn.
        if (def.modelFile() == null) return false;
        if (!RuntimeModelRegistry.isClientModelLoaded(modelId)) return false;

        String animId = getAnimationId();
        // Without an animation there is no clip change to wait for.
        if (animId.isEmpty()) return true; // no animation configured — model-only is ready

        // Draws only once the countdown reaches exactly 0; at -1 (after the controller returned
        // STOP, or before the controller first sets a clip) the entity stays hidden while an
        // animation id is set.
        return hideCountdown == 0;
    }
}
