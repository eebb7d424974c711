/*
 * Immutable description of one runtime model: its id and folder, optional file paths, the resource
 * locations used to register each part, and its texture and sound variant lists. The loader treats
 * a null path as an absent part and skips it.
 */
package jo.mod.animationblock.model;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record RuntimeModelDefinition(
    String id,
    Path directory,
    @Nullable Path modelFile,
    @Nullable Path textureFile,
    @Nullable Path textureMetaFile,
    @Nullable Path animationFile,
    @Nullable Path glowmaskFile,
    ResourceLocation modelResource,
    ResourceLocation textureResource,
    ResourceLocation animationResource,
    ResourceLocation glowmaskResource,
    List<TextureVariant> textureVariants,
    List<SoundVariant> soundVariants
) {
    public int textureCount() {
        return this.textureVariants.size();
    }

    public int soundCount() {
        return this.soundVariants.size();
    }

    public record TextureVariant(String displayName, Path file, ResourceLocation resource) {
    }

    public record SoundVariant(String displayName, Path file, ResourceLocation resource) {
    }
}
