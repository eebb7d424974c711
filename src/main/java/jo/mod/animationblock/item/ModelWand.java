/*
 * Turns a right-click with the wand into placing a model entity and opening its editor. On the
 * server, use first casts a 10-block look ray for a model entity already in the way; only when
 * none is found does placeEntity spawn one on the looked-at block and call openEditScreen.
 * openEditScreen rescans the model registry and sends the player one payload with the entity's id,
 * the known model ids and the entity's current settings.
 */
package jo.mod.animationblock.item;

import java.util.List;
import java.util.Optional;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;
import jo.mod.animationblock.network.OpenEntityEditScreenPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ModelWand extends Item {

    public ModelWand() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; spawning and sending run on the server, which is what
        // makes the ServerPlayer cast in placeEntity hold.
        if (level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }

        Optional<ModelEntity> target = findLookTarget(level, player);

        if (target.isEmpty()) {
            placeEntity(level, player);
        }

        return InteractionResultHolder.consume(stack);
    }

    /**
     * Candidates come from the ray's box grown by one block; each is then tested against a fixed
     * box one block wide and one tall around its feet, not its own bounding box. clip gives the
     * entry point and the smallest distance from the eye wins; the result is empty when no box is
     * hit.
     */
    private static Optional<ModelEntity> findLookTarget(Level level, Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(10.0));
        AABB searchBox = new AABB(start, end).inflate(1.0);

        ModelEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ModelEntity entity : level.getEntitiesOfClass(ModelEntity.class, searchBox, e -> true)) {
            AABB hitbox = new AABB(
                entity.position().subtract(0.5, 0, 0.5),
                entity.position().add(0.5, 1, 0.5)
            );
            Optional<Vec3> hit = hitbox.clip(start, end);
            if (hit.isPresent()) {
                double dist = hit.get().distanceTo(start);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = entity;
                }
            }
        }
        return Optional.ofNullable(best);
    }

    private static void placeEntity(Level level, Player player) {
        // Picks up to 10 blocks ahead, ignoring fluids; BlockPos.containing floors the point, so a
        // hit at (12.3, 64.0, -3.7) on a top face gives block (12, 64, -4) and an entity centered
        // at (12.5, 64.0, -3.5).
        HitResult hitResult = player.pick(10.0, 0.0f, false);
        BlockPos targetBlock = BlockPos.containing(hitResult.getLocation());

        double cx = targetBlock.getX() + 0.5;
        double cy = targetBlock.getY();
        double cz = targetBlock.getZ() + 0.5;

        ModelEntity entity = animationblock.MODEL_ENTITY_TYPE.get().create(level);
        // When create returns null, nothing is spawned and no editor opens.
        if (entity == null) {
            return;
        }

        // Snap the facing to the nearest quarter turn, facing the player
        float yaw = Math.round((player.getYRot() + 180.0f) / 90.0f) * 90.0f;
        // With player yaw 30, (30 + 180) / 90 = 2.33 rounds to 2, giving yaw 180 and zero pitch.
        entity.moveTo(cx, cy, cz, yaw, 0.0f);

        // Setting both current and previous body rotation keeps the first rendered frame from
        // interpolating a turn from an older angle.
        entity.yBodyRot = yaw;
        entity.yBodyRotO = yaw;

        level.addFreshEntity(entity);

        openEditScreen((ServerPlayer) player, entity);
    }

    public static void openEditScreenStatic(ServerPlayer player, ModelEntity entity) {
        openEditScreen(player, entity);
    }

    private static void openEditScreen(ServerPlayer player, ModelEntity entity) {
        // Rescanning first makes the model list sent to the client match what the registry finds
        // right now.
        RuntimeModelRegistry.rescan();
        List<String> modelIds = RuntimeModelRegistry.getModelIds();

        // Arguments are positional, so their order must match the payload constructor's.
        PacketDistributor.sendToPlayer(player, new OpenEntityEditScreenPayload(
            entity.getId(),
            modelIds,
            entity.getModelId(),
            entity.getAnimationId(),
            entity.getProximityAnimId(),
            entity.getProximityDistance(),
            entity.getTransitionTicks(),
            entity.getTextureIndex(),
            entity.getSoundIndex(),
            entity.getSoundProximityDistance(),
            entity.getSoundFadeInTicks(),
            entity.getSoundFadeOutTicks(),
            entity.isSoundLoop(),
            entity.getInteractionAnimId(),
            entity.getInteractionSoundIndex(),
            entity.getWalkSpeed(),
            entity.getRotationSpeed(),
            entity.getPushable(),
            entity.getCollidable(),
            entity.getKnockbackEnabled(),
            entity.hasGravity(),
            entity.getInteractionStop(),
            entity.getInteractionStopTicks(),
            entity.getMoveTriggerTicks(),
            entity.getInteractionReverse(),
            entity.getProximityStop(),
            entity.getProximityReverse(),
            entity.getInteractionTimedMode(),
            entity.getWaypointPingPong()
        ));
    }
}
