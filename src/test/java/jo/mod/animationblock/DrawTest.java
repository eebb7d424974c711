package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import jo.mod.animationblock.client.WandModeHandler;
import jo.mod.animationblock.client.WandSettings;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.VertexRecorder;

/** The model entity's renderer and the wand overlay. */
class DrawTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        Path plain = modelDir("plain");
        write(plain.resolve("model.json"), GEOMETRY);
        write(plain.resolve("animation.json"), ANIMATIONS);
        png(plain.resolve("texture.png"), 2, 2, 0xFF0000FF);
        boot();
    }

    static ModelEntity model(String id) {
        WandSettings.mode = WandModeHandler.Mode.EDIT;
        clearWorld();
        ModelEntity e = placeModel();
        e.setModelId(id);
        return e;
    }

    static List<VertexRecorder.Vertex> drawn(RenderType type) {
        VertexRecorder r = Minecraft.getInstance().renderBuffers().bufferSource().buffers().get(type);
        return r == null ? List.of() : r.vertices();
    }

    static double span(List<VertexRecorder.Vertex> v, boolean y) {
        return v.stream().mapToDouble(p -> y ? p.y : p.x).max().getAsDouble()
                - v.stream().mapToDouble(p -> y ? p.y : p.x).min().getAsDouble();
    }

    static long lines(int r, int g, int b) {
        return drawn(RenderType.lines()).stream().filter(v -> v.red == r && v.green == g && v.blue == b).count();
    }

    @Test
    void drawsTheChosenVariantWithGlowmaskScaleAndYaw() {
        ModelEntity e = model("robot");
        e.setTextureIndex(1);
        e.setModelScale(2);
        e.setModelYaw(45);
        Host.ticks(2);
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel("robot");
        List<VertexRecorder.Vertex> cube = drawn(RenderType.entityTranslucentCull(def.textureVariants().get(1).resource()));
        assertEquals(8, cube.size());
        assertEquals(2, span(cube, true), 1e-4);
        assertEquals(2 * Math.sqrt(2), span(cube, false), 1e-4);
        assertEquals(8, drawn(RenderType.eyes(def.glowmaskResource())).size());
    }

    @Test
    void skipsDrawingUntilTheHideCountdownEndsWhileTheControllerRuns() {
        ModelEntity e = model("plain");
        e.setAnimationId("idle");
        Host.tick();
        RuntimeModelDefinition def = RuntimeModelRegistry.getModel("plain");
        RenderType texture = RenderType.entityTranslucentCull(def.textureVariants().get(0).resource());
        ModelEntity c = onClient(e);
        assertTrue(drawn(texture).isEmpty());
        assertEquals("idle", c.getAnimatableInstanceCache().getManagerForId(c.getId()).getAnimationControllers()
                .get("controller").getCurrentRawAnimation().getAnimationStages().get(0).animationName());
        Host.ticks(35);
        assertEquals(8, drawn(texture).size());
        assertTrue(drawn(RenderType.eyes(def.glowmaskResource())).isEmpty());
    }

    @Test
    void wandOverlayMarksHitboxWaypointsTargetPathLookAndSelection() {
        ModelEntity e = model("robot");
        e.setInteractionReverse(true);
        for (int x : new int[] {3, 6, 9}) e.addWaypoint(new Vec3(x + .5, 64, 8.5));
        holdNothing();
        look(0, -90);
        Host.tick();
        assertTrue(drawn(RenderType.lines()).isEmpty());
        holdWand();
        Host.tick();
        assertEquals(24, lines(255, 255, 255));
        assertEquals(48, lines(255, 255, 0));
        assertEquals(24, lines(255, 127, 0));
        assertEquals(6, lines(0, 255, 255));
        assertEquals(0, lines(0, 0, 255));
        e.setWaypointPingPong(true);
        look(0, 45);
        WandSettings.mode = WandModeHandler.Mode.WAYPOINT;
        Host.use();
        Host.tick();
        assertEquals(4, lines(0, 255, 255));
        assertEquals(24, lines(0, 0, 255));
        assertEquals(24, lines(127, 127, 255));
        e.setProximityDistance(1.6f);
        WandSettings.showProximityColor = true;
        Host.tick();
        assertEquals(24, lines(0, 255, 0));
        e.setProximityDistance(1);
        Host.tick();
        assertEquals(24, lines(255, 0, 0));
        assertEquals(0, lines(255, 255, 255));
        e.setInteractionReverse(false);
        e.setGravity(true);
        Host.tick();
        assertEquals(0, lines(255, 0, 255));
        WandSettings.showPathLine = true;
        Host.tick();
        assertTrue(lines(255, 0, 255) > 0);
        WandSettings.showPathLine = WandSettings.showProximityColor = false;
    }
}
