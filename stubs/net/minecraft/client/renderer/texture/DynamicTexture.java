// Stand-in for Minecraft's DynamicTexture: holds its image; an upload has no GPU to go to.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() {}

    @Override
    public void close() { pixels.close(); }
}
