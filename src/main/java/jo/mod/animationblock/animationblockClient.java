package jo.mod.animationblock;

import jo.mod.animationblock.client.ProximitySoundPlayer;
import jo.mod.animationblock.client.WandModeHandler;
import jo.mod.animationblock.client.WandOverlayRenderer;
import jo.mod.animationblock.client.renderer.ModelEntityRenderer;
import jo.mod.animationblock.entity.WaypointMarkerEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

// Dist.CLIENT + @EventBusSubscriber asegura que esta clase solo se carga
// en el cliente — nunca en el servidor dedicado.
@Mod(value = animationblock.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = animationblock.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class animationblockClient {

    public animationblockClient(ModContainer container) {
        // Animaciones, estado de la varita y sonidos de proximidad cada tick (game bus)
        NeoForge.EVENT_BUS.addListener(animationblockClient::onClientTick);
        // Resetear estado cada vez que el jugador se conecta a un mundo
        NeoForge.EVENT_BUS.addListener(animationblockClient::onLogIn);
        // Manejar keybind "Usar" (clic derecho) según modo de la varita
        NeoForge.EVENT_BUS.addListener(WandModeHandler::onInteractionKey);
        // Renderizar el overlay de la varita en el mundo
        NeoForge.EVENT_BUS.addListener(WandOverlayRenderer::onRenderLevelStage);
    }

    /**
     * The client rescans here as well, because the dedicated-server path may never run on a
     * client-only start.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Escanear los modelos al iniciar el cliente.
        RuntimeModelRegistry.rescan();
    }

    /**
     * Each entity type needs a renderer on the client, or rendering it will crash.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                animationblock.MODEL_ENTITY_TYPE.get(),
                ModelEntityRenderer::new);

        // WaypointMarkerEntity: render mínimo con textura blanca.
        event.registerEntityRenderer(
                animationblock.WAYPOINT_MARKER_TYPE.get(),
                ctx -> new EntityRenderer<WaypointMarkerEntity>(ctx) {
                    // The anonymous renderer adds no render override, so the marker draws nothing
                    // beyond base EntityRenderer behaviour.
                    @Override
                    public ResourceLocation getTextureLocation(WaypointMarkerEntity e) {
                        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
                    }
                });
    }

    // ── Handlers de eventos (cliente) ────────────────────────────────────────

    static void onClientTick(ClientTickEvent.Post event) {
        // The order is animations, then wand state, then sounds, so sounds see this tick's entity
        // state.
        RuntimeModelRegistry.tickClientAnimations();
        WandModeHandler.tickHeldState();
        ProximitySoundPlayer.tick();
    }

    /**
     * The registered-sound cache is cleared on every login, because a new world may come with its
     * own sound manager registry state.
     */
    static void onLogIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ProximitySoundPlayer.clearRegistered();
        // This rescan picks up models changed between sessions.
        RuntimeModelRegistry.rescan();
    }
}
