// Stand-in for Minecraft's TextureManager: registered textures by location; a replaced one is closed.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation path) { return byPath.get(path); }
}
