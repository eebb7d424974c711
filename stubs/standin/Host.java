// Host stand-in: FML's loading, the integrated game (server and client in one process), its ticks and frames, the
// attack and use keys, and a world save and reload.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class Host {
    /** Survival reach for entities under the crosshair. */
    private static final double ENTITY_REACH = 3.0;
    private static final int FULL_BRIGHT = 0xF000F0;

    private static IEventBus modBus;
    private static final Map<net.minecraft.world.entity.EntityType<?>, EntityRendererProvider<?>> rendererProviders = new HashMap<>();
    private static final Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;

    private Host() {}

    public static IEventBus modBus() { return modBus; }
    public static ServerLevel serverLevel() { return serverLevel; }
    public static ServerPlayer serverPlayer() { return serverPlayer; }

    // ── Loading ──

    /** Loads the given mod classes as FML does, posting the loading events in NeoForge's order. */
    public static void loadMods(Path gameDir, Class<?>... modClasses) {
        FMLPaths.loadAbsolutePaths(gameDir);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null && List.of(mod.dist()).contains(FMLEnvironment.dist)) construct(modClass, new ModContainer(mod.value(), modBus));
            EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) subscribe(modClass);
        }
        // Only these loading events are posted, and FML's others, such as the inter-mod and
        // load-complete events, never fire here.
        for (MappedRegistry<?> registry : BuiltInRegistries.REGISTRIES) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers(rendererProviders));
            rendererProviders.forEach((type, provider) -> renderers.put(type, provider.create(new EntityRendererProvider.Context())));
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : types[i] == Dist.class ? FMLEnvironment.dist : null;
                if (args[i] == null) throw new IllegalStateException("Unsupported mod constructor argument " + types[i]);
            }
            try {
                constructor.newInstance(args);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
            }
            return;
        }
        throw new IllegalStateException("No public constructor in " + modClass.getName());
    }

    /** The class's static @SubscribeEvent methods, each on the bus its event belongs to. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> subscriberClass) {
        for (Method method : subscriberClass.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            // Each listener is added at normal priority and skips cancelled events, whatever its
            // @SubscribeEvent asks for, while NeoForge honours the annotation's priority and
            // receiveCanceled.
            bus.addListener(EventPriority.NORMAL, false, eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Listener " + method + " failed", e);
                }
            });
        }
    }

    // ── The game ──

    /** Starts the integrated server and, on the client, logs the player in. */
    public static void startGame() {
        serverLevel = new ServerLevel();
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        serverPlayer = new ServerPlayer(serverLevel);
        serverPlayer.moveTo(0.5, 64, 0.5, 0, 0);
        serverLevel.addFreshEntity(serverPlayer);
        Network.connect(serverPlayer);
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level);
        mc.player.setId(serverPlayer.getId());
        mc.level.addEntity(mc.player);
        placePlayer(0.5, 64, 0.5, 0, 0);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
    }

    /** Puts the player (both its server and client side) at a position, looking along yaw and pitch. */
    public static void placePlayer(double x, double y, double z, float yRot, float xRot) {
        serverPlayer.moveTo(x, y, z, yRot, xRot);
        Minecraft.getInstance().player.moveTo(x, y, z, yRot, xRot);
    }

    /** Puts the stack in the player's main hand. */
    public static void hold(ItemStack stack) {
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** One game tick: the server ticks, the client copies are brought up to date, the client ticks, then one frame. */
    public static void tick() {
        for (Entity entity : serverLevel.getAllEntities()) {
            // Only non-player entities are ticked here, while the game also ticks players, block
            // entities and the level itself.
            if (!(entity instanceof Player) && !entity.isRemoved()) entity.tick();
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        syncClient(mc.level);
        for (Entity entity : mc.level.getAllEntities()) {
            if (!(entity instanceof Player)) entity.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        mc.getSoundManager().tick();
        renderFrame(mc);
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    private static void syncClient(ClientLevel level) {
        // Every non-player entity is copied to the client each tick whatever its distance, whereas
        // the game only sends entities within the player's tracking range, as network packets.
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity instanceof Player) continue;
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(level);
                if (copy == null) continue;
                copy.recreateFromPacket(new ClientboundAddEntityPacket(entity));
                copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
                entity.getEntityData().packDirty();
                level.addEntity(copy);
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(serverPlayer, entity));
            } else {
                copy.getEntityData().assignValues(entity.getEntityData().packDirty());
                copy.setYRot(entity.getYRot());
                copy.setXRot(entity.getXRot());
            }
            copy.setPos(entity.getX(), entity.getY(), entity.getZ());
        }
        for (Entity copy : level.getAllEntities()) {
            if (!(copy instanceof Player) && serverLevel.getEntity(copy.getId()) == null) copy.remove(Entity.RemovalReason.DISCARDED);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderFrame(Minecraft mc) {
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.buffers().clear();
        Camera camera = new Camera(mc.player.getEyePosition());
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        // Only three of the game's render stages are posted here.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, camera));
        for (Entity entity : mc.level.getAllEntities()) {
            EntityRenderer renderer = renderers.get(entity.getType());
            if (renderer == null || !entity.shouldRenderAtSqrDistance(entity.position().distanceToSqr(cam))) continue;
            poseStack.pushPose();
            poseStack.translate(entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z);
            // Entities are drawn at full-bright light and a partial tick of 1, where the game uses
            // the level's light at the entity and the frame's partial tick.
            renderer.render(entity, entity.getYRot(), 1.0F, poseStack, buffers, FULL_BRIGHT);
            poseStack.popPose();
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, camera));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, camera));
        // The open screen is drawn with the mouse fixed at 0, 0 rather than at the cursor.
        if (mc.screen != null) mc.screen.render(new GuiGraphics(), 0, 0, 1.0F);
    }

    // ── Input ──

    /** The use key (right click): unless a listener cancels it, interact with the entity under the crosshair, else use the held item. */
    public static void use() {
        Minecraft mc = Minecraft.getInstance();
        if (press(mc.options.keyUse, 1)) return;
        Optional<Entity> target = entityUnderCrosshair(mc.player);
        if (target.isPresent()) {
            // The interaction runs directly on both the client and the server entity, where the
            // game sends the server an interaction packet.
            boolean consumed = target.get().interact(mc.player, InteractionHand.MAIN_HAND).consumesAction();
            Entity onServer = serverLevel.getEntity(target.get().getId());
            if (onServer != null) onServer.interact(serverPlayer, InteractionHand.MAIN_HAND);
            if (consumed) return;
        }
        ItemStack held = mc.player.getMainHandItem();
        if (held.isEmpty()) return;
        held.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        // The item is used on each side directly, without the game's use-item packet.
        serverPlayer.getMainHandItem().getItem().use(serverLevel, serverPlayer, InteractionHand.MAIN_HAND);
    }

    /** The attack key (left click): unless a listener cancels it, hurt the entity under the crosshair. */
    public static void attack() {
        Minecraft mc = Minecraft.getInstance();
        if (press(mc.options.keyAttack, 0)) return;
        entityUnderCrosshair(mc.player).map(e -> serverLevel.getEntity(e.getId()))
                .ifPresent(e -> e.hurt(new DamageSource(serverPlayer), 1.0F));
    }

    /** The pick-block key (middle click); the game's part, copying the looked-at block into the hand, is left out. */
    public static void pickBlock() {
        press(Minecraft.getInstance().options.keyPickItem, 2);
    }

    /** Presses and releases the key; true when a listener cancelled the action. */
    private static boolean press(KeyMapping key, int button) {
        key.setDown(true);
        boolean cancelled = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND)).isCanceled();
        key.setDown(false);
        return cancelled;
    }

    private static Optional<Entity> entityUnderCrosshair(LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        double blockDistance = player.pick(ENTITY_REACH, 1.0F, false).getLocation().distanceTo(eye);
        Vec3 end = eye.add(player.getLookAngle().scale(ENTITY_REACH));
        Entity best = null;
        double bestDistance = blockDistance;
        for (Entity entity : player.level().getAllEntities()) {
            if (entity == player || !entity.isPickable()) continue;
            Optional<Vec3> hit = entity.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && hit.get().distanceTo(eye) <= bestDistance) {
                bestDistance = hit.get().distanceTo(eye);
                best = entity;
            }
        }
        return Optional.ofNullable(best);
    }

    // ── Saving ──

    /** Saves every server entity the game saves (not the player) to tags, unloads them, and loads them back (a world reload). */
    public static void saveAndReload() {
        // Only entities are saved and reloaded, in memory, while the game's reload also writes
        // chunks and the player to disk.
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity instanceof Player) continue;
            entity.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            if (!entity.shouldBeSaved()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            saved.add(entity.saveWithoutId(tag));
        }
        serverLevel.getAllEntities();
        for (CompoundTag tag : saved) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(serverLevel);
            entity.load(tag);
            serverLevel.addFreshEntity(entity);
        }
    }

    @Nullable
    public static EntityRenderer<?> renderer(net.minecraft.world.entity.EntityType<?> type) { return renderers.get(type); }
}
