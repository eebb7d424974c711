package jo.mod.animationblock;

import com.mojang.logging.LogUtils;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;
import jo.mod.animationblock.item.ModelWand;
import jo.mod.animationblock.model.RuntimeModelRegistry;
import jo.mod.animationblock.network.ModPackets;
import jo.mod.animationblock.network.SyncWaypointsPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.slf4j.Logger;

@Mod("animationblock")
public class animationblock {

    public static final String MODID = "animationblock";

    public static final Logger LOGGER = LogUtils.getLogger();

    /** Registro de items del mod. */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);

    /** Registro de entity types del mod. */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    /**
     * The creative tab registry is handed to the mod bus in the constructor together with the item
     * and entity registries.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** ModelEntity — entidad del bloque de animación. */
    public static final DeferredHolder<EntityType<?>, EntityType<ModelEntity>>
            MODEL_ENTITY_TYPE = ENTITY_TYPES.register(
                    "model_entity",
                    () -> EntityType.Builder
                            .of(ModelEntity::new, MobCategory.MISC)
                            .sized(1.0f, 1.0f)
                            .clientTrackingRange(10)
                            .build("model_entity")
            );

    /** WaypointMarkerEntity — marcador visual para waypoints. */
    public static final DeferredHolder<EntityType<?>, EntityType<WaypointMarkerEntity>>
            WAYPOINT_MARKER_TYPE = ENTITY_TYPES.register(
                    "waypoint_marker",
                    () -> EntityType.Builder
                            .of(WaypointMarkerEntity::new, MobCategory.MISC)
                            // Not written to the world: the owner respawns its markers on load.
                            .noSave()
                            .sized(0.8f, 0.8f)
                            .clientTrackingRange(10)
                            .build("waypoint_marker")
            );

    /**
     * Nodo de permiso para editar modelos.
     * Por defecto concedido a todos.
     */
    public static final PermissionNode<Boolean> EDIT_PERMISSION =
            new PermissionNode<>(MODID, "edit", PermissionTypes.BOOLEAN,
                    (player, uuid, context) -> true);

    /** La Varita del Modelador. */
    public static final DeferredItem<Item> MODEL_WAND =
            ITEMS.register("model_wand", ModelWand::new);

    /**
     * The icon and the item list are lambdas, so MODEL_WAND.get() is only resolved after
     * registration, when the tab is first built.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab>
            ANIMATIONBLOCK_TAB = CREATIVE_MODE_TABS.register(
                    "animationblock",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.animationblock"))
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> MODEL_WAND.get().getDefaultInstance())
                            .displayItems((parameters, output) ->
                                    output.accept(MODEL_WAND.get()))
                            .build()
            );

    /**
     * The three deferred registers must be attached to the mod bus here, during mod construction,
     * or their entries are never registered.
     */
    public animationblock(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // Payload registration has to happen on the mod bus, so the payload types are known before
        // any connection.
        modEventBus.addListener(ModPackets::register);

        // Atributos del ModelEntity — deben registrarse explícitamente, no via defaultAttributes()
        modEventBus.addListener(this::onAttributeCreate);

        // Nodos de permiso → Bus del juego
        NeoForge.EVENT_BUS.addListener(this::onPermissionGather);

        // Registering ITEMS before the tab keeps MODEL_WAND resolvable by the time the tab builds
        // its contents.
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // This subscribes the @SubscribeEvent instance methods, onServerStarting and
        // onStartTracking, to the game bus.
        NeoForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Escanear modelos en common setup por si el servidor dedicado también los necesita.
        event.enqueueWork(RuntimeModelRegistry::rescan);
    }

    /**
     * Vuelve a escanear los modelos al arrancar el servidor.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // A second rescan at server start picks up models added after common setup; the dedicated
        // server has no client login hook to do this.
        RuntimeModelRegistry.rescan();
    }

    /**
     * Registra el nodo de permiso de editar para que los gestores de permisos puedan descubrirlo.
     */
    private void onPermissionGather(PermissionGatherEvent.Nodes event) {
        // Without this call, permission handlers never see the node, and lookups on it would have
        // no registered default.
        event.addNodes(EDIT_PERMISSION);
    }

    private void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Every living entity type needs a registered attribute set, or spawning it fails;
        // ModelEntity supplies its own.
        event.put(MODEL_ENTITY_TYPE.get(), ModelEntity.createAttributes().build());
    }

    /**
     * Cuando un jugador empieza a ver una entidad, le enviamos los datos de
     * waypoints y modelId de ese ModelEntity via un paquete dedicado.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Only ModelEntity carries waypoint and model data; other tracked entities are ignored.
        if (!(event.getTarget() instanceof ModelEntity modelEntity)) return;
        // Packets can only be sent to a ServerPlayer, so this also skips a tracker that is not on
        // the server side.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        // This sync runs on every tracking start, including re-entry, so a client that drops the
        // entity gets the state again.
        PacketDistributor.sendToPlayer(serverPlayer,
                new SyncWaypointsPayload(
                        modelEntity.getId(),
                        modelEntity.getWaypoints(),
                        modelEntity.getModelId()));
    }
}
