package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static jo.mod.animationblock.model.RuntimeModelClientLoader.getAnimationNames;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.GeoBone;

import standin.Host;

/** The client bakes a model's files when its edit screen opens or an entity with it is drawn. */
class ClientModelLoadingTest {

    @BeforeAll
    static void start() {
        boot();
    }

    @AfterEach
    void clear() {
        clearWorld();
    }

    static int pixel(ResourceLocation texture, int x) {
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels().getPixelRGBA(x, 0);
    }

    static GeoBone bone(RuntimeModelDefinition d) {
        return GeckoLibCache.getBakedModels().get(d.modelResource()).topLevelBones().get(0);
    }

    @Test
    void editScreenLoadsGeometryAnimationsAndTextures() {
        completeModel("crate");
        placeModel();
        RuntimeModelDefinition d = RuntimeModelRegistry.getModel("crate");
        assertEquals(1, bone(d).getCubes().size());
        List<String> clips = List.of("idle", "wave", "walk");
        assertEquals(clips, List.copyOf(GeckoLibCache.getBakedAnimations().get(d.animationResource()).animations().keySet()));
        assertEquals(clips, getAnimationNames("crate"));
        assertEquals(0xFF0000FF, pixel(d.textureResource(), 0));
        assertEquals(0xFF00FF00, pixel(d.textureVariants().get(1).resource(), 0));
        assertEquals(0, pixel(d.glowmaskResource(), 0));
        assertEquals(-1, pixel(d.glowmaskResource(), 1));
    }

    @Test
    void animatedTextureFollowsItsMcmetaFrames() {
        Path d = completeModel("flip");
        int r = 0xFF0000FF, g = 0xFF00FF00, b = 0xFFFF0000;
        // Three square 2x2 frames (no "height"): red, green, blue (ARGB in the file, ABGR in the texture); 9 clamps to 2.
        png(d.resolve("texture.png"), 2, 6, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, g, g, g, g, 0xFF0000FF);
        write(d.resolve("texture.png.mcmeta"), "{\"animation\":{\"frametime\":2,\"frames\":[{\"index\":0,\"time\":3},9,1]}}");
        // "width" alone: square 1x1 frames out of a 2x2 sheet.
        Path thin = completeModel("thin");
        write(thin.resolve("texture.png.mcmeta"), "{\"animation\":{\"width\":1}}");
        placeModel();
        ResourceLocation thinTexture = RuntimeModelRegistry.getModel("thin").textureResource();
        assertEquals(1, ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(thinTexture)).getPixels().getHeight());
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 7; i++, Host.tick()) seen.add(pixel(RuntimeModelRegistry.getModel("flip").textureResource(), 0));
        assertEquals(List.of(r, r, b, b, g, g, r), seen);
    }

    @Test
    void drawnEntityReloadsChangedFilesAndRetriesBrokenOnes() {
        Path d = completeModel("shift");
        placeModel();
        for (int i = 0; i < 9 && !widget(Button.class, "Model").getMessage().getString().equals("Model: shift"); i++) press("Model");
        press("Done");
        Host.tick();
        write(d.resolve("animation.json"), ANIMATIONS.replace("\"walk\"", "\"jump\":{\"animation_length\":2},\"walk\""));
        Host.tick();
        assertEquals(List.of("idle", "wave", "jump", "walk"), getAnimationNames("shift"));
        write(d.resolve("model.json"), "{");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Host.ticks(2);
        } finally {
            System.setErr(err);
        }
        // Logged on both frames: the failed load is tried again on each.
        assertEquals(3, log.toString().split("Failed to load runtime model 'shift'").length, log.toString());
        write(d.resolve("model.json"), GEOMETRY.replace("body", "head"));
        Host.tick();
        assertEquals("head", bone(RuntimeModelRegistry.getModel("shift")).getName());
    }
}
