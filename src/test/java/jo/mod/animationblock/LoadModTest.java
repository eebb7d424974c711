/*
 * Boots the game with one complete model and checks what loading the mod registers: the wand item,
 * the model and waypoint marker entity types, a creative tab holding only the wand, and each
 * payload type in its direction. The two payload lists are shared with the dedicated-server test.
 * A second test posts four lifecycle and login events in turn. Before each event it writes a new
 * model folder, then checks that the registry lists that folder afterwards.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;
import jo.mod.animationblock.network.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** The host loads the mod on the client. */
class LoadModTest {
    /**
     * Payload types checked with the true flag of Network.isRegistered, the to-server direction.
     * LoadModDedicatedServerTest reuses this list.
     */
    static final List<CustomPacketPayload.Type<?>> TO_SERVER = List.of(UpdateModelEntityPayload.TYPE,
            DeleteModelEntityPayload.TYPE, TransformModelEntityPayload.TYPE, ResetModelEntityPayload.TYPE,
            ResizeHitboxPayload.TYPE, ResetHitboxPayload.TYPE, SetWaypointPayload.TYPE, MoveWaypointPayload.TYPE,
            SaveModelDefaultsPayload.TYPE, DeleteModelDefaultsPayload.TYPE);
    /**
     * Payload types checked with the false flag, the to-client direction.
     */
    static final List<CustomPacketPayload.Type<?>> TO_CLIENT = List.of(OpenEntityEditScreenPayload.TYPE,
            InteractModelEntityPayload.TYPE, SyncWaypointsPayload.TYPE, SnapEntityPayload.TYPE);

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("animationblock", path);
    }

    @Test
    void registersContentPayloadsAndPermission() {
        ItemStack wand = new ItemStack(BuiltInRegistries.ITEM.get(rl("model_wand")));
        assertSame(animationblock.MODEL_WAND.get(), wand.getItem());
        ModelEntity model = (ModelEntity) BuiltInRegistries.ENTITY_TYPE.get(rl("model_entity")).create(Host.serverLevel());
        assertEquals(1024, model.getMaxHealth());
        assertInstanceOf(WaypointMarkerEntity.class,
                BuiltInRegistries.ENTITY_TYPE.get(rl("waypoint_marker")).create(Host.serverLevel()));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(rl("animationblock"));
        // The tab's display items are only filled by buildContents, so they are read after that
        // call.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        assertEquals(List.of(wand.getItem()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        TO_SERVER.forEach(t -> assertTrue(Network.isRegistered(true, t), t.id().toString()));
        TO_CLIENT.forEach(t -> assertTrue(Network.isRegistered(false, t), t.id().toString()));
        // An edit request passes the permission check only for a gathered node.
        ModelEntity placed = placeModel();
        press("Model");
        press("Done");
        assertNotEquals("", placed.getModelId());
    }

    @Test
    void scansModelFoldersAtSetupServerStartAndLogin() {
        for (Event e : List.of(new FMLCommonSetupEvent(), new FMLClientSetupEvent(), new ServerStartingEvent(),
                new ClientPlayerNetworkEvent.LoggingIn(Minecraft.getInstance().player))) {
            // Each event's lowercased simple class name becomes a fresh model id, for example
            // FMLCommonSetupEvent gives fmlcommonsetupevent. Each pass therefore adds a folder
            // that no earlier scan could have seen.
            String id = e.getClass().getSimpleName().toLowerCase();
            write(modelDir(id).resolve("model.json"), GEOMETRY);
            (e instanceof IModBusEvent ? Host.modBus() : NeoForge.EVENT_BUS).post(e);
            assertTrue(RuntimeModelRegistry.getModelIds().contains(id), id);
        }
    }
}
