/*
 * Checks that the runtime model registry rebuilds its definitions from the model folders at each
 * rescan. A folder that existed at boot and is deleted afterwards must drop out. A new complete
 * folder must yield one definition carrying every file path and resource location derived from its
 * folder name.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static jo.mod.animationblock.model.RuntimeModelRegistry.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelDefinition.SoundVariant;
import jo.mod.animationblock.model.RuntimeModelDefinition.TextureVariant;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Model folders under the models directory become definitions at each rescan. */
class ModelFoldersTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        // This folder holds only model.json, yet it is listed at boot, so geometry alone is enough
        // for a folder to appear.
        write(modelDir("gone").resolve("model.json"), GEOMETRY);
        boot();
    }

    static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("animationblock", path);
    }

    @Test
    void rescanGivesOneDefinitionPerFolder() throws Exception {
        assertEquals(List.of("gone", "robot"), getModelIds());
        Path d = completeModel("alpha");
        write(d.resolve("texture.png.mcmeta"), "{\"animation\":{}}");
        // Caps has geometry but is missing from the ids after the rescan, so a folder name with
        // capitals is not listed.
        write(modelDir("Caps").resolve("model.json"), GEOMETRY);
        Files.delete(modelDir("gone").resolve("model.json"));
        Files.delete(modelDir("gone"));
        // The id list is checked only after placeModel, which is where the added and removed
        // folders show up.
        placeModel();
        assertEquals(List.of("alpha", "robot"), getModelIds());
        // Textures share the prefix textures/runtime/<id>/. Geometry and animation use
        // <kind>/runtime/<id>.json, and sound locations drop the .ogg extension.
        String t = "textures/runtime/alpha/";
        assertEquals(new RuntimeModelDefinition("alpha", d, d.resolve("model.json"), d.resolve("texture.png"),
                d.resolve("texture.png.mcmeta"), d.resolve("animation.json"), d.resolve("glowmask.png"),
                rl("geo/runtime/alpha.json"), rl(t + "texture.png"), rl("animations/runtime/alpha.json"),
                rl(t + "glowmask.png"),
                List.of(new TextureVariant("texture", d.resolve("texture.png"), rl(t + "texture.png")),
                        new TextureVariant("alt", d.resolve("alt.png"), rl(t + "alt.png"))),
                List.of(new SoundVariant("hum", d.resolve("hum.ogg"), rl("sounds/runtime/alpha/hum")),
                        new SoundVariant("ping", d.resolve("ping.ogg"), rl("sounds/runtime/alpha/ping")))),
                getModel("alpha"));
        assertNull(getModel("gone"));
        assertNull(resolveModelId("nope"));
        assertEquals(30, getAnimationDurationTicks("alpha", "idle"));
    }
}
