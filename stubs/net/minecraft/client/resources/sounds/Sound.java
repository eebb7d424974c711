// Stand-in for Minecraft's Sound: one sound file entry of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.Weighted;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound implements Weighted<Sound> {
    private final ResourceLocation location;
    private final int weight;
    private final boolean stream;

    /**
     * Volume, pitch, type, preload and attenuation distance are dropped; the game's Sound keeps
     * and exposes them.
     */
    public Sound(ResourceLocation location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        this.location = location;
        this.weight = weight;
        this.stream = stream;
    }

    public ResourceLocation getLocation() { return location; }

    @Override
    public int getWeight() { return weight; }

    @Override
    public Sound getSound(RandomSource random) { return this; }

    public enum Type { FILE, SOUND_EVENT }
}
